/*
 * Shows a paged grid of memes for one theme and opens a tapped meme in a full-screen pager.
 * onCreateView wires a swipe-to-refresh container, a grid whose column count is set once after the
 * first layout, and an adapter that starts empty, then asks for the first page. loadMore serves
 * both the pull-to-refresh reset and the footer tap that appends, and both go through one response
 * handler that fills the adapter and moves the footer between Loading, LoadMore and NoMore. The
 * adapter's clear count is the shared state that lets a reset invalidate replies still in flight.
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
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.gui.activities.ImagePagerActivity;
import com.priberia.lapapaya.gui.adapters.MemesAdapter;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.interfaces.MemeSelector;
import com.priberia.lapapaya.network.NetConnection;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener and as the adapter's meme-selection callback, so taps on grid
 * items come back to selectMeme.
 */
public class MemesGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MemeSelector {

    private SwipeRefreshLayout mSwipeLayout;
    private MemesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    /**
     * Theme taken from the fragment arguments and passed with every page request, so only its
     * memes are fetched.
     */
    private TemaMeme mTemaMeme;

    /**
     * Footer view holder shared with the adapter; its status is the only paging state this
     * fragment keeps, and its click starts an append.
     */
    private LoadMoreFooterHolder footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meme_gallery, container, false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // Read under the key "temameme"; arguments must be set before the view is created or this
        // call fails.
        mTemaMeme = getArguments().getParcelable("temameme");
        footer = LoadMoreFooterHolder.newInstance(inflater, container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView.setHasFixedSize(true);

        // Two columns is only the starting count until the measured width is known.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Once measured, fit as many columns as the list width allows
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so it runs once; otherwise the requestLayout
                    // below would fire it again after each layout. Below API 16 only the older
                    // method name exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int viewWidth = mRecyclerView.getMeasuredWidth();
                    float cardViewWidth = getActivity().getResources().getDimension(R.dimen.meme_item_width);
                    // Width over card width is float division, then floored: a 1080 px list with
                    // 320 px cards gives 3.375, so 3 columns; a list narrower than one card gives
                    // 0, which max lifts to 1.
                    int newSpanCount = Math.max(1, (int) Math.floor(viewWidth / cardViewWidth));
                    mLayoutManager.setSpanCount(newSpanCount);
                    mLayoutManager.requestLayout();
                }
            });

        // Header and footer take the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span count is read on each call, so full-width rows follow the column count
                // set after measuring.
                return !mAdapter.isPositionHeader(position) && !mAdapter.isPositionFooter(position) ? 1 : mLayoutManager.getSpanCount();
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list; every meme arrives through loadMore.
        mAdapter = new MemesAdapter(null, footer, new ArrayList<Meme>(), this);
        mRecyclerView.setAdapter(mAdapter);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(false);
            }
        });
        // reset is true here, so the first request leaves the footer status untouched instead of
        // showing Loading.
        loadMore(true);

        return view;
    }

    @Override
    public void onRefresh() {
        loadMore(true);
    }

    /**
     * A reset empties the adapter before the clear count is read, so the request it starts carries
     * the new count and its own reply is not dropped as stale.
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
        // getInfoSize is read after any clear, so a reset sends the value for the emptied adapter.
        NetConnection.getMemes(mAdapter.getInfoSize(), mTemaMeme, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("Veltrano", "inicio");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The guard comes before setRefreshing so a stale reply cannot stop the spinner of
                // a newer refresh.
                if (clears != mAdapter.getClearCount()) return;

                mSwipeLayout.setRefreshing(false);

                try {

                    JSONObject json = new JSONObject(responseString);
                    Integer rc = json.getInt("rc");

                    // Only rc 0 reads data and hasMore; any other rc adds nothing and just makes
                    // the footer tappable again.
                    if(rc == 0) {
                        JSONArray dataArr = json.getJSONArray("data");
                        Boolean more = json.getBoolean("hasMore");
                        int i;
                        // Items are added one by one in response order; if one entry fails to
                        // parse, the ones before it stay in the adapter and the rest are skipped.
                        for (i = 0; i < dataArr.length(); i++) {
                            JSONObject jsonObject = dataArr.getJSONObject(i);
                            Meme meme = new Meme(jsonObject);
                            mAdapter.addItem(meme);
                        }
                        // hasMore decides whether the footer ends at LoadMore or NoMore.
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
                    // A malformed body or missing key ends up here. It is logged, and the footer
                    // returns to LoadMore so a tap retries.
                    Log.e("Veltrano", "Exception!", ex);
                    footer.setFooterStatus(FooterStatus.LoadMore);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Same staleness guard as onSuccess; a failure resets only the spinner and footer
                // and keeps items already shown.
                if (clears != mAdapter.getClearCount()) return;

                mSwipeLayout.setRefreshing(false);
                footer.setFooterStatus(FooterStatus.LoadMore);

                Log.e("Veltrano", statusCode + " " + headers + " " + responseString, throwable);
            }
        });
    }


    @Override
    public void selectMeme( Meme meme) {
        // The position is looked up in the adapter so the pager opens on the tapped meme within
        // the full list passed alongside it.
        int position = mAdapter.getPositionForMeme(meme);
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putParcelableArrayListExtra("memelist", mAdapter.getMemes());
        intent.putExtra("imagepagerposition", position);
        startActivity(intent);
    }
}
