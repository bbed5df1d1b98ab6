/*
 * Shows memes from the fragment arguments in a swipeable pager, with a caption, previous and next
 * arrows, a share popup and a like button. Whenever a page becomes current, at creation and on
 * each later selection, its meme is handed to the host activity through FotoManager and a visit is
 * sent to the server. The host must implement FotoManager, because onAttach stores that reference
 * before onCreateView uses it. The current position is kept in saved state, so a recreated view
 * reopens the same page. Liking requires a logged-in user; without one, a login prompt appears and
 * the like is retried once login completes.
 */
package com.priberia.lapapaya.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.gui.adapters.GaleriaPagerAdapter;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.interfaces.FotoManager;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.SocialUtils;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ImagePagerFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Key for the current page in saved state; on restore it takes precedence over the
     * "imagepagerposition" argument.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private ViewPager pager;
    private GaleriaPagerAdapter pagerAdapter;
    /**
     * Host activity, set in onAttach; it is told which meme is showing each time the page changes.
     */
    private FotoManager _fotoManager;
    private ImageButton btnPrev, btnNext, btnShare, btnLike;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FotoManager fails here at attach time, and the
            // rethrown message includes the activity's description.
            _fotoManager = (FotoManager) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " debe implementar FotoManager");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.image_pager_fragment, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        btnPrev = (ImageButton) rootView.findViewById(R.id.btnLeftArrowPager);
        btnNext = (ImageButton) rootView.findViewById(R.id.btnRightArrowPager);
        btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);
        btnLike = (ImageButton) rootView.findViewById(R.id.btnLike);
        final TextView txtCaption = (TextView) rootView.findViewById(R.id.txtCaption);


        // Arguments are required: "memelist" supplies the memes and "imagepagerposition" the
        // starting page, which defaults to 0.
        Bundle bundle = getArguments();
        List<Meme> memes = bundle.getParcelableArrayList("memelist");
        int pagerPosition = bundle.getInt("imagepagerposition", 0);
        // A restored position wins over the argument: a pager opened at page 2 and rotated while
        // on page 4 reopens at page 4.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pagerAdapter = new GaleriaPagerAdapter(memes);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerPosition);
        // The page listener is registered only at 81, after setCurrentItem, so the first page gets
        // no onPageSelected; caption, visit, host update and arrows are done by hand here.
        txtCaption.setText(pagerAdapter.getPageTitle(pagerPosition));

        Meme meme = pagerAdapter.getFotoAtPosition(pagerPosition);
        visitaMeme(meme);
        _fotoManager.setCurrentFoto(meme);
        // Reads pager.getCurrentItem, so it must run after setCurrentItem above.
        checkVisibilityArrows();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the initial-page setup for each newly selected page: arrows, caption,
                // host notification and visit.
                checkVisibilityArrows();
                txtCaption.setText(pagerAdapter.getPageTitle(position));
                Meme meme = pagerAdapter.getFotoAtPosition(position);
                _fotoManager.setCurrentFoto(meme);
                visitaMeme(meme);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow is hidden on the first page by checkVisibilityArrows, and the next
                // arrow on the last page, so taps normally stay in range.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped share button, and its item clicks go to
                // onMenuItemClick on this fragment.
                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_share, popup.getMenu());
                popup.setOnMenuItemClickListener(ImagePagerFragment.this);
                popup.show();
            }
        });
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likes the page that is current at tap time, not the one shown when the view was
                // created.
                Meme meme = pagerAdapter.getFotoAtPosition(pager.getCurrentItem());
                likeMeme(meme);
            }
        });
        return rootView;
    }

    /**
     * Hides the previous arrow on page 0 and the next arrow on the last page; with 5 memes on page
     * 4, only the previous arrow is visible, and with a single meme both are hidden.
     */
    private void checkVisibilityArrows() {
        if (pager.getCurrentItem() == 0) {
            btnPrev.setVisibility(View.INVISIBLE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * Reports a visit for a non-null meme; the reply's "rc" is parsed but does not change any
     * state.
     */
    private void visitaMeme(Meme meme) {
        if (meme != null) {
            NetConnection.visitaMeme(PapayaApp.getUsuario(), meme, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // The response code is only read; nothing else is done with it
                        json.getInt("rc");
                    } catch (Exception e) {
                        // Parse failures are only logged; the user sees nothing for a failed
                        // visit.
                        Log.e("Alfaro", "Exception!", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("Alfaro", "", throwable);
                    if (responseString != null) {
                        // The body is split so that each line becomes its own log entry.
                        String[] lines = responseString.split("\n");
                        for (String line : lines) {
                            Log.e("Alfaro", line);
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks login first, then the local liked flag, and only then sends the like request.
     */
    private void likeMeme(final Meme meme) {
        if (meme != null) {
            if (!PapayaApp.hasUsuario()) {
                // Keeps this fragment for the login callback, which calls likeMeme again with the
                // same meme and so re-runs the login check.
                final ImagePagerFragment fragment = this;
                Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
                    @Override
                    public void loginCompleted() {
                        fragment.likeMeme(meme);
                    }
                });
            } else {
                // The local flag stops a second request; it becomes true only when the server
                // answers rc 0.
                if (meme.isLiked()) {
                    Utils.showErrorMessage("Like", "Ya habias dado like a este meme");
                } else {
                    NetConnection.likeMeme(PapayaApp.getUsuario(), meme, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                Integer rc = json.getInt("rc");
                                // rc 0 marks the meme as liked, so the next tap shows the
                                // already-liked message; -2 asks the user to log in again; any
                                // other code shows the server's "msg" or a fallback text.
                                if (rc == 0) {
                                    meme.setLiked(true);
                                } else {
                                    if (rc == -2) {
                                        Utils.showErrorMessage("Usuario invalido", "Inicia sesión nuevamente");
                                    } else {
                                        Utils.showErrorMessage("Error", json.optString("msg", "Intenta mas tarde"));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Alfaro", "Exception!", e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Unlike a failed visit, a failed like is always reported to the user
                            // as well as logged.
                            Utils.showErrorMessage("Error de servidor","El servidor esta presentando problemas, intenta mas tarde");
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
            }
        }
    }


    /**
     * Returns true only for the Facebook and Twitter items, so any other item is reported as
     * unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        // The meme is read from the page that is current when the menu item is clicked.
        Meme meme = pagerAdapter.getFotoAtPosition(pager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.share_fb:
                shareFb(meme);
                handled = true;
                break;
            case R.id.share_tw:
                shareTw(meme);
                handled = true;
                break;
        }
        return handled;
    }

    private void shareFb(Meme meme) {
        // Passes the share text from a string resource, the meme's short URL and this fragment to
        // SocialUtils.
        SocialUtils.shareFb(PapayaApp.getContext().getString(R.string.fb_share_meme),meme.getShortUrl(),this);
    }

    private void shareTw(Meme meme) {
        SocialUtils.shareTw(PapayaApp.getContext().getString(R.string.tw_share_meme),meme.getShortUrl(),this);
    }
}
