/*
 * Shows a grid of memes loaded page by page from the server, with a topic header and a load-more
 * footer inside one RecyclerView. Creating the view and pull-to-refresh both clear everything and
 * reload from the start, while a tap on the footer appends the next page. Each reply adds memes to
 * the adapter, replaces the header's topic lists, and sets the footer to LoadMore, NoMore or back
 * to LoadMore after an error. Through its selector and header callbacks, choosing a meme opens the
 * pager activity with all loaded memes, choosing a topic opens its gallery, and adding a meme
 * requires login first.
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

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.gui.activities.AddMemeActivity;
import com.priberia.lapapaya.gui.activities.ImagePagerActivity;
import com.priberia.lapapaya.gui.activities.MemesGalleryActivity;
import com.priberia.lapapaya.gui.activities.TemasMemeActivity;
import com.priberia.lapapaya.gui.adapters.MemesAdapter;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.gui.viewholders.MemeHeaderHolder;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.interfaces.MemeHeaderManager;
import com.priberia.lapapaya.interfaces.MemeSelector;
import com.priberia.lapapaya.interfaces.TemaMemeSelector;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MemeSelector, TemaMemeSelector, MemeHeaderManager {

    private RecyclerView mRecyclerView;
    private MemesAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Header and footer holders are created once per view and passed to the adapter; loadMore
     * updates them directly.
     */
    private MemeHeaderHolder header;
    private LoadMoreFooterHolder footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_memes, container, false);
        // Both holders must exist before the adapter is built below, because its constructor takes
        // them.
        footer = LoadMoreFooterHolder.newInstance(inflater,container);
        header = MemeHeaderHolder.newInstance(inflater,container,getActivity(),this,this);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        // Two columns is only the starting value; the layout listener replaces it once the list
        // has been measured.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the column count is computed
                // once per view; before Jelly Bean the older method name is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int viewWidth = mRecyclerView.getMeasuredWidth();
                float cardViewWidth = getActivity().getResources().getDimension(R.dimen.meme_item_width);
                // Columns are the whole number of item widths that fit. For example, 1080 px / 340
                // px = 3.17, giving 3 columns. A list narrower than one item still gets one.
                int newSpanCount = Math.max(1, (int) Math.floor(viewWidth / cardViewWidth));
                mLayoutManager.setSpanCount(newSpanCount);
                // A new layout pass is requested so that the changed span count takes effect.
                mLayoutManager.requestLayout();
            }
        });
        // Header and footer rows span every column and each meme takes one; with 3 columns the
        // header takes 3.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(mAdapter.isPositionHeader(position) || mAdapter.isPositionFooter(position)){
                    return mLayoutManager.getSpanCount();
                }
                return 1;
            }

        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MemesAdapter(header,footer,new ArrayList<Meme>(),this);
        mRecyclerView.setAdapter(mAdapter);

        // The footer appends the next page without clearing what is already loaded.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(false);
            }
        });

        // The first load is a reset, so it starts from an empty adapter and empty header lists.
        loadMore(true);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh discards the loaded memes and starts again from the first page.
        loadMore(true);
    }

    /**
     * When reset is true, items and header topics are cleared; otherwise the footer shows Loading
     * while the request runs.
     */
    private void loadMore(Boolean reset) {
        if(reset){
            mAdapter.clearItems();
            //resetear headers
            header.updateData(new ArrayList<TemaMeme>(), new ArrayList<TemaMeme>(), true);
        }else{
            footer.setFooterStatus(FooterStatus.Loading);
        }
        // A reply to a page asked for before a later reset is dropped.
        final int clears = mAdapter.getClearCount();
        // mAdapter.getInfoSize() is read after any clearing above, so a reset request is built
        // from the emptied adapter.
        NetConnection.loadMemesInfoInicial(mAdapter.getInfoSize(),new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("Alfaro","inicio");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A stale reply returns before stopping the refresh indicator and leaves the
                // footer alone; the newer request's reply handles both.
                if (clears != mAdapter.getClearCount()) return;
                // Stops the pull-to-refresh indicator on every branch below, whether or not
                // parsing succeeds.
                mSwipeLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(responseString);
                    Integer rc = json.getInt("rc");
                    // On a non-zero rc nothing is added, and the footer goes back to LoadMore so
                    // the user can retry.
                    if (rc== 0){
                        JSONArray memesArr = json.getJSONArray("memes");
                        JSONArray temasArr = json.getJSONArray("temas");
                        JSONArray temasActArr = json.getJSONArray("temasActivos");
                        // A missing key throws JSONException. The catch logs it and offers
                        // LoadMore again.
                        Boolean more = json.getBoolean("hasMore");
                        ArrayList<TemaMeme> temas = new ArrayList<TemaMeme>();
                        ArrayList<TemaMeme> temasActivos = new ArrayList<TemaMeme>();

                        // Memes are appended to the adapter in the order the server sent them.
                        for (int i= 0; i < memesArr.length();i++){
                            JSONObject jsonObject = memesArr.getJSONObject(i);
                            Meme meme = new Meme(jsonObject);
                            mAdapter.addItem(meme);
                        }
                        if(temasArr != null) {
                            for (int i = 0; i < temasArr.length(); i++) {
                                JSONObject jsonObject = temasArr.getJSONObject(i);
                                TemaMeme temaMeme = new TemaMeme(jsonObject);
                                temas.add(temaMeme);
                            }
                        }
                        if(temasActArr != null) {
                            for (int i = 0; i < temasActArr.length(); i++) {
                                JSONObject jsonObject = temasActArr.getJSONObject(i);
                                TemaMeme temaMeme = new TemaMeme(jsonObject);
                                temasActivos.add(temaMeme);
                            }
                        }
                        // The header's topic lists are replaced with this reply's lists on every
                        // page, not only the first.
                        header.updateData(temas,temasActivos,true);
                        // hasMore decides the footer: true offers LoadMore, false shows NoMore.
                        if (more)
                            footer.setFooterStatus(FooterStatus.LoadMore);
                        else
                            footer.setFooterStatus(FooterStatus.NoMore);
                    }else{
                        footer.setFooterStatus(FooterStatus.LoadMore);
                    }
                } catch (Exception e) {
                    // Any JSON or constructor failure while reading the reply ends up here.
                    Log.e("Alfaro", "Exception!",e);
                    footer.setFooterStatus(FooterStatus.LoadMore);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Stale failures are ignored for the same reason as stale successes.
                if (clears != mAdapter.getClearCount()) return;
                mSwipeLayout.setRefreshing(false);
                footer.setFooterStatus(FooterStatus.LoadMore);
                Log.e("Alfaro", "", throwable);
                if (responseString != null) {
                    String[] lines = responseString.split("\n");
                    for (String line : lines) {
                        Log.e("Alfaro", line);
                    }
                }
            }
        });
    }

    @Override
    public void selectMeme(Meme meme) {
        // The position and list are sent under the same keys that ImagePagerFragment reads from
        // its arguments.
        int position = mAdapter.getPositionForMeme(meme);
        Intent i = new Intent(getActivity(), ImagePagerActivity.class);
        // Every loaded meme is sent, so the pager can swipe past the ones visible in the grid.
        i.putParcelableArrayListExtra("memelist",mAdapter.getMemes());
        i.putExtra("imagepagerposition", position);
        startActivity(i);
    }


    @Override
    public void selectTemaMeme(TemaMeme temaMeme) {
        // The chosen topic is sent to the gallery under the key "temameme".
        Intent i = new Intent(getActivity(), MemesGalleryActivity.class);
        i.putExtra("temameme", temaMeme);
        startActivity(i);
    }


    @Override
    public void addMeme() {
        // Without a user, a login prompt is shown; after login, addMeme runs again and re-checks
        // before opening the add screen.
        if (!PapayaApp.hasUsuario()) {
            final MemesFragment fragment = this;
            Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
                @Override
                public void loginCompleted() {
                    fragment.addMeme();
                }
            });
        }else{
            Intent i = new Intent(getActivity(), AddMemeActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void addMemeWithTema(final TemaMeme temaMeme) {
        if (!PapayaApp.hasUsuario()) {
            final MemesFragment fragment = this;
            Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
                @Override
                public void loginCompleted() {
                    fragment.addMemeWithTema(temaMeme);
                }
            });
        }else {
            Intent i = new Intent(getActivity(), AddMemeActivity.class);
            // Same login flow as addMeme, except that the topic is passed under "temameme" so the
            // add screen starts with it.
            i.putExtra("temameme", temaMeme);
            startActivity(i);
        }
    }

    @Override
    public void verTodoTemas(ArrayList<TemaMeme> temasMemes) {
        // The full topic list is passed under "temamemelist".
        Intent i = new Intent(getActivity(), TemasMemeActivity.class);
        i.putParcelableArrayListExtra("temamemelist", temasMemes);
        startActivity(i);
    }
}
