/*
 * Shows one interview and its comments in a pull-to-refresh list. The interview sits in the
 * header, and a footer loads more comments. onCreateView reads the interview from the arguments,
 * builds header, footer and adapter, and starts a reset load. Swipe refresh and footer taps both
 * go through loadMore, which checks the adapter's clear count so that replies sent before a later
 * reset are ignored. The fragment is also the header's commentator and socializer: addComment
 * posts a comment, asking for a login first when no user is set, and the share methods pass the
 * interview's short URL to the social helpers.
 */
package com.priberia.lapapaya.gui.fragments;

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
import com.priberia.lapapaya.TextHttpResponseHandlerMessage;
import com.priberia.lapapaya.dto.ComentarioEntrevista;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.gui.adapters.EntrevistaDetalleAdapter;
import com.priberia.lapapaya.gui.viewholders.EntrevistaDetalleHeaderHolder;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.gui.widgets.SwipeRefreshLayoutRecycler;
import com.priberia.lapapaya.interfaces.EntrevistaCommentator;
import com.priberia.lapapaya.interfaces.EntrevistaSocializer;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.ScreenUtils;
import com.priberia.lapapaya.utilities.SocialUtils;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntrevistaDetalleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EntrevistaCommentator, EntrevistaSocializer {

    private final static String TAG = "EntrevistaDetalleFragment";

    /**
     * Footer whose status (Loading, LoadMore, NoMore) is set by loadMore and its reply handlers; a
     * click on it asks for the next page.
     */
    private LoadMoreFooterHolder footer;
    /**
     * Built with this fragment as both commentator and socializer, so header actions call back
     * into addComment and the share methods.
     */
    private EntrevistaDetalleHeaderHolder header;

    private SwipeRefreshLayoutRecycler mSwipeLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private EntrevistaDetalleAdapter mAdapter;

    /**
     * Interview being shown, read from the "entrevista" argument and sent with every comment page
     * request.
     */
    private Entrevista mEntrevista;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrevista_detalle, container, false);

        // The arguments must hold a parcelable under "entrevista" before the view is created; the
        // header and each page request use it.
        mEntrevista = getArguments().getParcelable("entrevista");

        footer = LoadMoreFooterHolder.newInstance(inflater, container);
        header = EntrevistaDetalleHeaderHolder.newInstance(inflater, container, mEntrevista, this, this, getActivity());

        mSwipeLayout = (SwipeRefreshLayoutRecycler) view.findViewById(R.id.refresh_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);

        mSwipeLayout.setRecyclerView(mRecyclerView);

        // Wide screens show comments two per row; others show one per row.
        if (ScreenUtils.isSW600()) {
            final GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take the full span count of 2 so each fills a row, and
                    // each comment takes 1; e.g. after the header at 0, comments at 1 and 2 share
                    // the next row.
                    return mAdapter.isPositionHeader(position) || mAdapter.isPositionFooter(position) ? gridManager.getSpanCount() : 1;
                }
            });

            mLayoutManager = gridManager;
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The list starts empty and is filled only by loadMore replies.
        mAdapter = new EntrevistaDetalleAdapter(header, footer, new ArrayList<ComentarioEntrevista>());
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

    /**
     * Pull to refresh drops the shown comments and reloads from the start.
     */
    public void onRefresh() {
        loadMore(true);
    }

    /**
     * With reset true the list is cleared and the footer is left as it is. With false the list is
     * kept and the footer shows Loading. Either way the offset sent is the adapter's size after
     * any clear, so a footer load asks for the page after the comments already held.
     */
    private void loadMore(final Boolean reset) {
        if (reset) {
            mAdapter.clearItems();
        } else {
            footer.setFooterStatus(FooterStatus.Loading);
        }

        // A reply to a page asked for before a later reset is dropped.
        final int clears = mAdapter.getClearCount();
        NetConnection.getComentariosEntrevista(mAdapter.getInfoSize(), mEntrevista, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("DevLog", "inicio comentarios");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A clear since this request was sent makes the reply stale; returning here keeps
                // it from adding to the new list or touching the footer and spinner.
                if (clears != mAdapter.getClearCount()) return;
                // The spinner stops before parsing, so it stops even when the reply can't be
                // parsed.
                mSwipeLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(responseString);

                    Integer rc = json.getInt("rc");
                    if (rc == 0) {
                        JSONArray dataArr = json.getJSONArray("data");
                        Boolean more = json.getBoolean("hasMore");

                        // Items are appended in server order. If an element fails to parse, the
                        // ones before it stay in the list and the footer offers LoadMore.
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject jsonObject = dataArr.getJSONObject(i);
                            ComentarioEntrevista comentario = new ComentarioEntrevista(jsonObject);
                            mAdapter.addItem(comentario);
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
                    // Each line of the error body is logged as its own entry.
                    String[] parts = responseString.split("\n");
                    for (String s : parts) {
                        Log.e("DevLog", s);
                    }
                }
            }
        });
    }

    @Override
    public void addComment(final Entrevista entrevista, final String comentario) {
        // Without a user a login prompt is shown. Once login completes, addComment runs again with
        // the same interview and text, so the comment is sent without retyping.
        if (!PapayaApp.hasUsuario()) {
            final EntrevistaDetalleFragment fragment = this;
            Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
                @Override
                public void loginCompleted() {
                    fragment.addComment(entrevista, comentario);
                }
            });
        } else {
            NetConnection.addComentarioEntrevista(PapayaApp.getUsuario(), entrevista, comentario, new TextHttpResponseHandlerMessage() {
                @Override
                public void onStart() {
                    // The progress message stays until hideMessage runs in onSuccess or onFailure.
                    showMessage(EntrevistaDetalleFragment.this.getActivity(), "Enviando...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideMessage();
                    try {
                        JSONObject json = new JSONObject(responseString);

                        Integer rc = json.getInt("rc");
                        if (rc == 0) {
                            JSONObject dataDic = json.getJSONObject("data");
                            ComentarioEntrevista comentario = new ComentarioEntrevista(dataDic);
                            // The comment object built from the server's reply, not the typed
                            // text, is inserted at index 0, ahead of the loaded comments.
                            mAdapter.insertItem(comentario, 0);
                        } else if (rc == -2) {
                            Utils.showErrorMessage("Usuario invalido", "Inicia sesión nuevamente");
                        } else if (rc == -21) {
                            // For rc -21 the reply's "wait" field gives the seconds; e.g. wait 30
                            // shows "30 segundos antes de comentar nuevamente". If "wait" is
                            // missing, getInt throws and only the log records it.
                            Integer secs = json.getInt("wait");
                            Utils.showErrorMessage("Debes esperar", secs + " segundos antes de comentar nuevamente");
                        } else {
                            Utils.showErrorMessage("Error!", "Ocurrio un error mientras guardabamos tu comentario, intenta mas tarde");
                        }
                    } catch (Exception e) {
                        // A reply that isn't JSON or lacks "rc" shows nothing to the user; it is
                        // only logged.
                        Log.e("DevLog", "Exception!", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideMessage();
                    // Transport and HTTP failures show an alert, and the comment is not sent
                    // again.
                    Utils.createAlert(EntrevistaDetalleFragment.this.getActivity(), "Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");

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
    public void likeEntrevista(Entrevista entrevista) {

    }

    @Override
    public void shareFb(Entrevista entrevista) {
        // Both share methods pass a string resource, the interview's short URL and this fragment
        // to the social helper.
        SocialUtils.shareFb(PapayaApp.getContext().getString(R.string.fb_share_entrevista), entrevista.getShortUrl(), this);
    }

    @Override
    public void shareTw(Entrevista entrevista) {
        SocialUtils.shareTw(PapayaApp.getContext().getString(R.string.tw_share_entrevista), entrevista.getShortUrl(), this);
    }
}
