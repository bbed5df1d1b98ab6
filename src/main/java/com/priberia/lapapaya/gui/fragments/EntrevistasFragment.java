/*
 * Lists interviews in a pull-to-refresh list with a search header and a paging footer, filtered by
 * the current search text and order. onCreateView builds header, footer and adapter and starts a
 * reset load. Refresh, footer taps and filterEntrevistas all go through loadMore, which sends
 * searchText and orden and ignores replies sent before a later reset by checking the adapter's
 * clear count. Selecting an interview records a visit and opens the detail screen. Liking asks for
 * a login when no user is set and changes the item only after the server accepts.
 */
package com.priberia.lapapaya.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.enums.Orden;
import com.priberia.lapapaya.gui.activities.EntrevistaDetalleActivity;
import com.priberia.lapapaya.gui.adapters.EntrevistasAdapter;
import com.priberia.lapapaya.gui.viewholders.EntrevistaHeaderHolder;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.gui.widgets.SwipeRefreshLayoutRecycler;
import com.priberia.lapapaya.interfaces.EntrevistaFilterer;
import com.priberia.lapapaya.interfaces.EntrevistaSelector;
import com.priberia.lapapaya.interfaces.EntrevistaSocializer;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.ScreenUtils;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntrevistasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EntrevistaSelector, EntrevistaFilterer, EntrevistaSocializer {

    /**
     * Footer whose status is set by loadMore, its reply handlers and filterEntrevistas; a click on
     * it asks for the next page.
     */
    private LoadMoreFooterHolder footer;
    private EntrevistaHeaderHolder header;

    private SwipeRefreshLayoutRecycler mSwipeLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private EntrevistasAdapter mAdapter;

    /**
     * Search text sent with each page request; it starts empty and only filterEntrevistas replaces
     * it.
     */
    private String searchText = "";
    /**
     * Sort order sent with each page request; it starts as Orden.Fecha.
     */
    private Orden orden = Orden.Fecha;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrevistas, container, false);

        footer = LoadMoreFooterHolder.newInstance(inflater, container);
        // Built with this fragment as filterer, so the header's search controls call
        // filterEntrevistas.
        header = EntrevistaHeaderHolder.newInstance(inflater, container, this);

        mSwipeLayout = (SwipeRefreshLayoutRecycler) view.findViewById(R.id.refresh_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);

        mSwipeLayout.setRecyclerView(mRecyclerView);

        // Wide screens show interviews two per row; others show one per row.
        if (ScreenUtils.isSW600()) {
            final GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take both columns; each interview takes 1, so positions 1
                    // and 2 share the row after the header.
                    return mAdapter.isPositionHeader(position) || mAdapter.isPositionFooter(position) ? gridManager.getSpanCount() : 1;
                }
            });

            mLayoutManager = gridManager;
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // This fragment is passed as selector and socializer, so item taps and likes come back to
        // selectEntrevista and likeEntrevista.
        mAdapter = new EntrevistasAdapter(header, footer, new ArrayList<Entrevista>(), this, this);
        mRecyclerView.setAdapter(mAdapter);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(false);
            }
        });

        loadMore(true);

        return view;
    }

    public void onRefresh() {
        loadMore(true);
    }

    /**
     * With reset true the list is cleared and the footer is left as it is. With false the list is
     * kept and the footer shows Loading. The offset sent is the adapter's size after any clear, so
     * a footer load asks for the page after the interviews already held.
     */
    private void loadMore(final Boolean reset) {
        if (reset) {
            mAdapter.clearItems();
        } else {
            footer.setFooterStatus(FooterStatus.Loading);
        }

        // A reply to a page asked for before a later reset is dropped.
        final int clears = mAdapter.getClearCount();
        // Filters are read when the request is made, so a filter change only affects requests made
        // after it.
        NetConnection.getEntrevistas(mAdapter.getInfoSize(), searchText, orden, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("DevLog", "inicio entrevista");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A clear since this request was sent makes the reply stale; returning here keeps
                // results for old filters out of the new list.
                if (clears != mAdapter.getClearCount()) return;
                // The spinner stops before parsing, so it stops even when the reply can't be
                // parsed.
                mSwipeLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(responseString);

                    Integer rc = json.getInt("rc");
                    if (rc == 0) {
                        JSONArray dataArr = json.getJSONArray("data");
                        // "hasMore" is read before the loop. If it is missing, no items are
                        // appended, the exception is logged and the footer offers LoadMore.
                        Boolean more = json.getBoolean("hasMore");

                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject jsonObject = dataArr.getJSONObject(i);
                            Entrevista entrevista = new Entrevista(jsonObject);
                            mAdapter.addItem(entrevista);
                        }

                        if (more) {
                            footer.setFooterStatus(FooterStatus.LoadMore);
                        } else {
                            footer.setFooterStatus(FooterStatus.NoMore);
                        }
                    } else {
                        // A nonzero rc appends nothing and leaves the footer ready to retry.
                        footer.setFooterStatus(FooterStatus.LoadMore);
                    }
                } catch (Exception e) {
                    Log.e("DevLog", "Exception!", e);
                    footer.setFooterStatus(FooterStatus.LoadMore);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Same staleness check as onSuccess, so an old failure can't reset the footer of a
                // newer load.
                if (clears != mAdapter.getClearCount()) return;
                mSwipeLayout.setRefreshing(false);
                footer.setFooterStatus(FooterStatus.LoadMore);
                Log.e("DevLog", "", throwable);

                if (responseString != null) {
                    String[] parts = responseString.split("\n");
                    for (String s : parts) {
                        Log.e("DevLog", s);
                    }
                }
            }
        });
    }

    @Override
    public void selectEntrevista(Entrevista entrevista) {
        // The visit is recorded before the detail screen opens. The interview goes into the intent
        // under "entrevista", the same key the detail fragment reads from its arguments.
        visitaEntrevista(entrevista);
        Intent intent = new Intent(getActivity(), EntrevistaDetalleActivity.class);
        intent.putExtra("entrevista", entrevista);
        startActivity(intent);
    }

    @Override
    public void filterEntrevistas(String text, Orden orden) {
        searchText = text;
        this.orden = orden;
        // A reset load doesn't set Loading itself, so it is set here. The reset that follows
        // clears the list, so results for the old filters don't mix with the new ones.
        footer.setFooterStatus(FooterStatus.Loading);

        loadMore(true);
    }

    private void visitaEntrevista(Entrevista entrevista) {
        if (entrevista != null) {
            // The play count is raised locally before the server is told, and it stays raised if
            // the request fails.
            entrevista.aumentaReprods();

            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both layouts
            // chosen in onCreateView.
            LinearLayoutManager layout = (LinearLayoutManager) mLayoutManager;
            int start = layout.findFirstVisibleItemPosition();
            int end = layout.findLastVisibleItemPosition();

            // Only on-screen rows are redrawn; e.g. first visible 3 and last visible 7 give a
            // range starting at 3 with 5 items.
            mAdapter.notifyItemRangeChanged(start, end - start + 1);

            NetConnection.visitaEntrevista(PapayaApp.getUsuario(), entrevista, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject json = new JSONObject(responseString);

                        // The visit reply changes no state; whatever rc holds, only a reply that
                        // can't be parsed is logged.
                        Integer rc = json.getInt("rc");
                        if (rc == 0) {

                        } else {

                        }
                    } catch (Exception e) {
                        Log.e("DevLog", "Exception!", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("DevLog", "", throwable);

                    if (responseString != null) {
                        String[] parts = responseString.split("\n");
                        for (String s : parts) {
                            Log.e("DevLog", s);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void likeEntrevista(final Entrevista entrevista) {
        if (entrevista != null) {
            // Without a user a login prompt is shown, and likeEntrevista runs again with the same
            // interview once login completes.
            if (!PapayaApp.hasUsuario()) {
                final EntrevistasFragment fragment = this;
                Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
                    @Override
                    public void loginCompleted() {
                        fragment.likeEntrevista(entrevista);
                    }
                });
            } else if (entrevista.isLiked()) {
                Utils.showErrorMessage("Like", "Ya habias dado like a este video");
            } else {
                NetConnection.likeEntrevista(PapayaApp.getUsuario(), entrevista, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject json = new JSONObject(responseString);

                            Integer rc = json.getInt("rc");
                            if (rc == 0) {
                                // The like count and liked flag change only after the server
                                // returns rc 0, and then the visible rows are redrawn.
                                entrevista.aumentaLikes();
                                entrevista.setLiked(true);

                                LinearLayoutManager layout = (LinearLayoutManager) mLayoutManager;
                                int start = layout.findFirstVisibleItemPosition();
                                int end = layout.findLastVisibleItemPosition();
                                mAdapter.notifyItemRangeChanged(start, end - start + 1);
                            } else if (rc == -2) {
                                Utils.showErrorMessage("Usuario invalido", "Inicia sesión nuevamente");
                            } else {
                                // Other rc values show the server's "msg", or "Intenta mas tarde"
                                // when it is absent.
                                Utils.showErrorMessage("Error", json.optString("msg", "Intenta mas tarde"));
                            }
                        } catch (Exception e) {
                            Log.e("DevLog", "Exception!", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On failure a message is shown and the interview's like state stays
                        // unchanged.
                        Utils.showErrorMessage("Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");
                        Log.e("DevLog", "", throwable);

                        if (responseString != null) {
                            String[] parts = responseString.split("\n");
                            for (String s : parts) {
                                Log.e("DevLog", s);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void shareFb(Entrevista entrevista) {

    }

    @Override
    public void shareTw(Entrevista entrevista) {

    }
}
