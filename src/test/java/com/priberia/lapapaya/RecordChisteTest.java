/*
 * Drives the record-and-send panel in the header row of the launcher's first list. A held touch on
 * the record button starts a take and releasing it stops the take; the four bytes written to
 * chiste.m4a in between become the upload. Sending posts the take to the Backend, whose pendientes
 * list shows what arrived. The MediaPlayer shadow reports the duration field, which a test sets
 * before recording.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RecordChisteTest {

    private Backend backend;
    private MainActivity activity;
    private View header;
    /**
     * Milliseconds reported as every source's duration. The provider lambda reads the field each
     * time it is asked, so a test that sets it before recording changes what the take reports, as
     * the short-take test does with 0.
     */
    private int duration = 3000;

    @Before
    public void setUp() throws Exception {
        // Returns the shared Backend after resetting it, so pendientes is empty at the start of
        // each test.
        backend = TestBackend.start();
        // Each test begins signed out. The first test meets a dialog when opening the panel, and
        // the second signs in directly with saveUsuario.
        PapayaApp.deleteUsuario();
        // Robolectric's MediaPlayer stands for the device, telling the take's duration and, as a
        // device does, refusing calls its state doesn't allow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        header = TestBackend.section(activity, 0).getChildAt(0);
    }

    /** Holds "grabar" while the device's microphone writes a take, then lets go. */
    private void record() throws Exception {
        View grabar = header.findViewById(R.id.btnGrabar);
        // The button reacts to a held touch, so down and up events are sent instead of
        // performClick; their times and coordinates are all zero.
        grabar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Grabando...", ((TextView) header.findViewById(R.id.lblStatus)).getText().toString());
        Files.write(new File(Environment.getExternalStorageDirectory(), "chiste.m4a").toPath(), new byte[]{1, 2, 3, 4});
        grabar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Grabar", ((TextView) header.findViewById(R.id.lblStatus)).getText().toString());
    }

    private String toastAfterSend() throws Exception {
        // Cleared first so that a toast from an earlier send can't satisfy the wait below at once.
        ShadowToast.reset();
        header.findViewById(R.id.btnEnviar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePanelOpensForASignedInUserWhoRecordsAndSendsATakeWithItsTitle() throws Exception {
        View panel = header.findViewById(R.id.containerAddChiste);
        header.findViewById(R.id.btnShowHideAddChiste).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs frames until the panel reaches 300dp in pixels, for example 300 at density 1.0 or
        // 600 at 2.0.
        waitFor(() -> panel.getHeight() == Math.round(300 * activity.getResources().getDisplayMetrics().density));

        assertFalse(header.findViewById(R.id.btnEnviar).isEnabled());
        record();
        assertTrue(header.findViewById(R.id.btnEscuchar).isEnabled());
        assertTrue(header.findViewById(R.id.btnEnviar).isEnabled());

        assertEquals("Espera\nDebes ponerle un titulo a tu chiste!", toastAfterSend());
        ((EditText) header.findViewById(R.id.txtTitulo)).setText("El elefante");
        assertEquals("Recibimos tu chiste\nEn cuanto sea aprobado podras escucharlo!", toastAfterSend());
        // Index 0 is the only entry, since the reset in setUp emptied pendientes.
        JSONObject recibido = backend.pendientes.get(0);
        assertEquals("El elefante", recibido.getString("titulo"));
        // The four bytes written during record arrive as the upload, counted by
        // Backend.addPendiente.
        assertEquals(4, recibido.getInt("bytes"));
    }

    @Test
    public void aTakeTooShortToHaveADurationIsRefused() throws Exception {
        PapayaApp.saveUsuario("1");
        // The MediaPlayer now reports 0 ms for the take, which the app refuses even though a title
        // is set.
        duration = 0;
        record();
        ((EditText) header.findViewById(R.id.txtTitulo)).setText("Corto");
        assertEquals("Tu chiste es muy corto\nAsegurate de que la grabacion sea correcta", toastAfterSend());
        // The refusal happens before anything reaches the Backend, so its list stays empty.
        assertTrue(backend.pendientes.isEmpty());
    }
}
