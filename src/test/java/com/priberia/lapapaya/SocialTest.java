/*
 * Each test builds MainActivity after resetting the Backend, the stored user and the active
 * Facebook session. It reaches rows through TestBackend.section and opens detail and viewer
 * screens by building them from the intent the previous screen started. Counts and toasts follow
 * from the Backend's handlers: like adds one to a record's likes once per user, addComentario
 * enforces a 30 s wait per user and entrevista, and each short_url ends in /s/ followed by the
 * kind and id. openedAddress consumes one started intent per call.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.section;
import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.gui.activities.EntrevistaDetalleActivity;
import com.priberia.lapapaya.gui.activities.ImagePagerActivity;
import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.adapters.GaleriaPagerAdapter;
import com.priberia.lapapaya.gui.fragments.ImagePagerFragment;
import com.priberia.lapapaya.gui.viewholders.ChisteViewHolder;
import com.priberia.lapapaya.social.FacebookLoginDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in, likes, comments and shares, through the app's screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SocialTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        PapayaApp.deleteUsuario();
        // Clears the static Facebook session so that one opened in an earlier test can't carry
        // over.
        Session.setActiveSession(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The row now showing that adapter position: a changed item is bound to a new view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String openedAddress(android.app.Activity activity) {
        // Pops the next queued intent; when none is queued it is null and getAction throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void signIn() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Para continuar debes iniciar sesión con Facebook", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper until the login reply has stored a user.
        waitFor(PapayaApp::hasUsuario);
    }

    @Test
    public void aLikeAsksToSignInThenLikesAndSigningOutForgetsTheUser() throws Exception {
        RecyclerView list = section(activity, 0);
        // Position 0 is the header, so position 1 is the first chiste, which has 4 likes before
        // the test.
        assertEquals("4", text(row(list, 1), R.id.lblLikes));

        row(list, 1).findViewById(R.id.btnLike).performClick();
        signIn();
        // Backend.like adds one, so 4 becomes 5 once the reply is handled.
        waitFor(() -> text(row(list, 1), R.id.lblLikes).equals("5"));

        row(list, 1).findViewById(R.id.btnLike).performClick();
        // Checked right after the click with no looper run in between, so this refusal is raised
        // before any reply is handled.
        assertEquals("Like\nYa habias dado like a este chiste", ShadowToast.getTextOfLatestToast());

        FacebookLoginDelegate.closeSession();
        assertFalse(PapayaApp.hasUsuario());
    }

    @Test
    public void signingOutWithNoSessionOpenStillForgetsTheStoredUser() {
        PapayaApp.saveUsuario("1");
        // setUp left no active session, yet closing still deletes the stored user.
        FacebookLoginDelegate.closeSession();
        assertFalse(PapayaApp.hasUsuario());
    }

    @Test
    public void aLoginTheBackendRefusesShowsAnErrorAndStoresNobody() throws Exception {
        // A one-element array so that the lambda can set it.
        boolean[] completed = {false};
        Session sinToken = new Session(activity);
        // A Session built but never opened holds no access token, and Backend.login answers an
        // empty token with rc -1 and no user.
        FacebookLoginDelegate.onSessionStateChange(sinToken, SessionState.OPENED, null, activity, false, () -> completed[0] = true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Error!\nOcurrio un error error al iniciar sesion", ShadowToast.getTextOfLatestToast());
        assertFalse(PapayaApp.hasUsuario());
        assertFalse(completed[0]);
    }

    @Test
    public void aLikeFromAUserTheBackendDoesNotKnowShowsUsuarioInvalido() throws Exception {
        // An id the Backend's users don't include, so Backend.like answers rc -2 before it looks
        // up the entrevista.
        PapayaApp.saveUsuario("999");
        View row = section(activity, 1).getChildAt(1);
        row.findViewById(R.id.btnLike).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Usuario invalido\nInicia sesión nuevamente", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(row, R.id.lblLikes));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aLikeOnTheLastVisibleRowShowsTheNewCount() throws Exception {
        PapayaApp.saveUsuario("1");
        RecyclerView list = section(activity, 0);
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // Makes sure the last visible row is a chiste row rather than another kind of view holder.
        assertTrue(list.findViewHolderForAdapterPosition(last) instanceof ChisteViewHolder);
        String before = text(row(list, last), R.id.lblLikes);

        row(list, last).findViewById(R.id.btnLike).performClick();
        waitFor(() -> !text(row(list, last), R.id.lblLikes).equals(before));
        // The new count is one more than before; for example, "7" becomes "8".
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(text(row(list, last), R.id.lblLikes)));
    }

    @Test
    public void anEntrevistaIsLikedInItsRowAndOnItsDetail() throws Exception {
        PapayaApp.saveUsuario("1");
        RecyclerView list = section(activity, 1);
        row(list, 1).findViewById(R.id.btnLike).performClick();
        // The entrevista at position 1 goes from 3 likes to 4, the same count seen unchanged in
        // the refused-like test.
        waitFor(() -> text(row(list, 1), R.id.lblLikes).equals("4"));

        // Opens a different row's detail screen, built below from the intent MainActivity started.
        // Its count starts at 1, and the detail's own like button takes it to 2.
        list.getChildAt(2).performClick();
        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("1", text(detalle.getWindow().getDecorView(), R.id.txtLikes));
        detalle.findViewById(R.id.btnLike).performClick();
        waitFor(() -> text(detalle.getWindow().getDecorView(), R.id.txtLikes).equals("2"));
    }

    @Test
    public void aCommentShowsFirstAndAnotherAtOnceIsToldToWait() throws Exception {
        PapayaApp.saveUsuario("1");
        section(activity, 1).getChildAt(1).performClick();
        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView comentarios = (RecyclerView) detalle.findViewById(android.R.id.list);
        // Waits until the comment list shows more than two children before typing.
        waitFor(() -> comentarios.getChildCount() > 2);

        EditText txtComentario = (EditText) detalle.findViewById(R.id.txtComentario);
        txtComentario.setText("Qué buena");
        detalle.findViewById(R.id.btnEnviar).performClick();
        // Child 1 holds the new comment. Backend sorts an entrevista's comments by fecha and then
        // by id, newest first, and the new comment has today's date and the highest id.
        waitFor(() -> text(comentarios.getChildAt(1), R.id.txtComentario).equals("Qué buena"));
        assertEquals("Ana López dijo:", text(comentarios.getChildAt(1), R.id.txtNombreUsuario));
        // The input is emptied once the comment is posted.
        assertEquals("", txtComentario.getText().toString());

        txtComentario.setText("Otra vez");
        // This second comment goes to the same entrevista within 30 s. Backend.addComentario
        // answers rc -21 with the wait rounded up to whole seconds; 200 ms after the first comment
        // that is (30000 - 200 + 999) / 1000 = 30.
        detalle.findViewById(R.id.btnEnviar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Debes esperar\n30 segundos antes de comentar nuevamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesOpenFacebookAndTwitterWithTheTextAndShortUrl() throws Exception {
        View row = section(activity, 0).getChildAt(1);
        row.findViewById(R.id.btnFb).performClick();
        String fb = openedAddress(activity);
        // The Backend's short_url carries the port it was given, so only the start and end are
        // checked. The address is percent-encoded: ':' as %3A, '/' as %2F and the quote's spaces
        // as %20.
        assertTrue(fb, fb.startsWith("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2F127.0.0.1%3A"));
        assertTrue(fb, fb.endsWith("%2Fs%2Fchiste%2F7&quote=Escucha%20este%20chiste%20en%20La%20Papaya"));
        row.findViewById(R.id.btnTw).performClick();
        String tw = openedAddress(activity);
        assertTrue(tw, tw.startsWith("https://twitter.com/intent/tweet?text=Escucha%20este%20chiste%20en%20La%20Papaya&url="));
        assertTrue(tw, tw.endsWith("%2Fs%2Fchiste%2F7"));

        // Section 1 is the entrevistas list, and its first row opens the detail of entrevista 6.
        section(activity, 1).getChildAt(1).performClick();
        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        detalle.findViewById(R.id.btnTw).performClick();
        assertTrue(openedAddress(detalle).endsWith("%2Fs%2Fentrevista%2F6"));
        detalle.findViewById(R.id.btnFb).performClick();
        assertTrue(openedAddress(detalle).contains("%2Fs%2Fentrevista%2F6&quote=Mira%20esta%20entrevista"));

        RecyclerView memes = section(activity, 2);
        memes.getChildAt(2).performClick();
        ImagePagerActivity visor = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImagePagerFragment pager = (ImagePagerFragment) visor.getSupportFragmentManager().getFragments().get(0);
        // The PopupMenu is not shown; it only inflates menu_share to get a real share_tw item to
        // hand to onMenuItemClick.
        PopupMenu menu = new PopupMenu(visor, visor.findViewById(R.id.btnShare));
        menu.inflate(R.menu.menu_share);
        assertTrue(pager.onMenuItemClick(menu.getMenu().findItem(R.id.share_tw)));
        // Tapping the third child of the memes list opened meme 6.
        assertTrue(openedAddress(visor).endsWith("%2Fs%2Fmeme%2F6"));
    }

    @Test
    public void theMemeViewerLikesTheMemeShownAndOffersEnviaTuVideo() throws Exception {
        PapayaApp.saveUsuario("2");
        RecyclerView memes = section(activity, 2);
        memes.getChildAt(1).performClick();
        ImagePagerActivity visor = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        ViewPager pager = (ViewPager) visor.findViewById(R.id.pager);
        // The adapter's Meme for the page on screen. The same object is polled below, so isLiked
        // turns true once the like reply updates it.
        Meme meme = ((GaleriaPagerAdapter) pager.getAdapter()).getFotoAtPosition(pager.getCurrentItem());
        visor.findViewById(R.id.btnLike).performClick();
        waitFor(meme::isLiked);
        visor.findViewById(R.id.btnLike).performClick();
        // The second like is refused at once, with no looper run in between.
        assertEquals("Like\nYa habias dado like a este meme", ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(visor).clickMenuItem(R.id.action_video));
        assertEquals("Envía tu video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
