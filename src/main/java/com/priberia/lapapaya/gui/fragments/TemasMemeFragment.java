/*
 * Shows a paged grid of meme themes and opens the meme gallery for a tapped theme. The list is
 * seeded from the themes passed in the fragment arguments, then onCreateView asks for one more
 * page through loadMore, which also serves pull-to-refresh (reset) and footer taps (append).
 * Replies go through one handler that adds themes to the adapter and sets the footer to LoadMore
 * or NoMore. The adapter's clear count, captured per request, lets a refresh discard replies to
 * requests made before it.
 */
package com.priberia.lapapaya.gui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.gui.activities.MemesGalleryActivity;
import com.priberia.lapapaya.gui.adapters.TemaMemesAdapter;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.interfaces.TemaMemeSelector;
import com.priberia.lapapaya.network.NetConnection;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the theme-selection callback handed to the adapter, so taps on a theme reach
 * selectTemaMeme.
 */
public class TemasMemeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TemaMemeSelector {

    private SwipeRefreshLayout mSwipeLayout;
    private TemaMemesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    /**
     * Themes passed in under "temamemelist" and handed to the adapter as its starting items, so
     * they show before any request returns.
     */
    private ArrayList<TemaMeme> mTemasMemes;

    /**
     * Footer holder shared with the adapter; its status tracks paging and its click asks for the
     * next page.
     */
    private LoadMoreFooterHolder footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temas_meme, container, false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mTemasMemes = getArguments().getParcelableArrayList("temamemelist");
        footer = LoadMoreFooterHolder.newInstance(inflater, container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView.setHasFixedSize(true);

        // Starts at two columns until the measured width replaces the count.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Once measured, fit as many columns as the list width allows
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed before resizing so the requestLayout below does not run this
                        // listener again; below API 16 only the older method name exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        int viewWidth = mRecyclerView.getMeasuredWidth();
                        float cardViewWidth = getActivity().getResources().getDimension(R.dimen.meme_item_width);
                        // Float division then floor: 720 px over 300 px cards is 2.4, giving 2
                        // columns; any width under one card floors to 0 and is lifted to 1.
                        int newSpanCount = Math.max(1, (int) Math.floor(viewWidth / cardViewWidth));
                        mLayoutManager.setSpanCount(newSpanCount);
                        mLayoutManager.requestLayout();
                    }
                });

        // Header and footer take the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer span the current column count; every other position takes one
                // cell.
                return !mAdapter.isPositionHeader(position) && !mAdapter.isPositionFooter(position) ? 1 : mLayoutManager.getSpanCount();
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new TemaMemesAdapter(footer, mTemasMemes, this);
        mRecyclerView.setAdapter(mAdapter);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(false);
            }
        });
        // Unlike the gallery fragment this first load is an append, so the themes from the
        // arguments stay and the footer shows Loading.
        loadMore(false);

        return view;
    }

    @Override
    public void onRefresh() {
        loadMore(true);
    }

    /**
     * A reset clears the adapter and leaves the footer for the reply to set; an append marks the
     * footer Loading first.
     */
    private void loadMore(Boolean reset){

        if(reset){
            mAdapter.clearItems();
        }
        else{
            footer.setFooterStatus(FooterStatus.Loading);
        }

        // A reply to a page asked for before a later reset is dropped.
        final int clears = mAdapter.getClearCount();
        // getInfoSize is read after any clear, at the same point as the clear count above, so a
        // reset's own request is neither dropped nor sent with the old size.
        NetConnection.getTemasMemes(mAdapter.getInfoSize(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("Veltrano", "inicio");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Checked before setRefreshing so an old reply leaves a newer refresh spinner
                // running.
                if (clears != mAdapter.getClearCount()) return;

                mSwipeLayout.setRefreshing(false);

                try {

                    JSONObject json = new JSONObject(responseString);
                    Integer rc = json.getInt("rc");

                    // Any rc other than 0 skips data and hasMore and only makes the footer
                    // tappable again.
                    if(rc == 0) {
                        JSONArray dataArr = json.getJSONArray("data");
                        Boolean more = json.getBoolean("hasMore");
                        int i;
                        // Themes are appended in response order; a bad entry throws into the
                        // catch, keeping those already added.
                        for (i = 0; i < dataArr.length(); i++) {
                            JSONObject jsonObject = dataArr.getJSONObject(i);
                            TemaMeme temaMeme = new TemaMeme(jsonObject);
                            mAdapter.addItem(temaMeme);
                        }
                        // hasMore picks LoadMore for another page or NoMore at the end.
                        if(more){
                            footer.setFooterStatus(FooterStatus.LoadMore);
                        }
                        else{
                            footer.setFooterStatus(FooterStatus.NoMore);
                        }
                    }
                    else{
                        footer.setFooterStatus(FooterStatus.LoadMore);
                    }

                } catch (Exception ex) {
                    // Parse errors are logged, and the footer returns to LoadMore so a tap retries.
                    Log.e("Veltrano", "Exception!", ex);
                    footer.setFooterStatus(FooterStatus.LoadMore);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A stale failure is ignored entirely; otherwise items stay and only the footer
                // and spinner reset.
                if (clears != mAdapter.getClearCount()) return;

                mSwipeLayout.setRefreshing(false);
                footer.setFooterStatus(FooterStatus.LoadMore);
                Log.e("Veltrano", "", throwable);
                // A null body is skipped; otherwise the body is split on newlines and each line is
                // logged as its own entry.
                if(responseString != null) {
                    for (String line : responseString.split("\n")) {
                        Log.e("Veltrano", line);
                    }
                }
            }
        });
    }


    @Override
    public void selectTemaMeme( TemaMeme temaMeme) {
        // The chosen theme goes out under "temameme", the same key the gallery fragment reads from
        // its arguments.
        Intent intent = new Intent(getActivity(), MemesGalleryActivity.class);
        intent.putExtra("temameme", temaMeme);
        startActivity(intent);
    }
}
