/*
 * Robolectric tests of the meme builder against the backend that TestBackend.start returns. They
 * cover a gallery pick, a camera capture, and the path that starts from the active theme on the
 * main screen's memes page. Each test answers the chooser the pick button opens, checks that the
 * captions and background appear, then saves to the gallery through the shadowed content resolver
 * and sends, reading what the backend holds in pendientes. setUp starts the backend, stores user
 * "1" and empties FileProvider's root cache before each test.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.priberia.lapapaya.gui.activities.AddMemeActivity;
import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.utilities.ImageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMemeTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Stores user "1" so the screens under test find someone signed in.
        PapayaApp.saveUsuario("1");
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's
        // cache directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static Bitmap picture() {
        // A solid blue 400x300 bitmap used as both the picked and the captured picture.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private static String alertMessage() {
        // Message of the AlertDialog shown last.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toastAfter(View button) throws Exception {
        // Resetting first means the wait below can only end on a toast raised by this click.
        ShadowToast.reset();
        button.performClick();
        // The toast can appear after the click returns, so the test polls for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The chooser the button opens answers with the given result, as the picked app would. */
    private static void pick(Activity activity, Intent data) {
        activity.findViewById(R.id.btnSeleccionaImg).performClick();
        // Takes the chooser that the pick button started; receiveResult then hands data back as if
        // the app chosen in the chooser had answered.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
    }

    /**
     * A successful pick shows both caption fields, hides the pick button and gives the background
     * a drawable.
     */
    private static void assertCaptionsShown(Activity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSeleccionaImg).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgBgMeme)).getDrawable());
    }

    @Test
    public void aPickedPictureWithCaptionsIsSavedToTheGalleryAndSent() throws Exception {
        AddMemeActivity activity = Robolectric.buildActivity(AddMemeActivity.class).setup().get();
        // Saving before any picture is chosen must be refused with an alert.
        activity.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Debes elegir una imagen antes!", alertMessage());

        // A media-style content URI; the stream registered for it is what the resolver returns
        // when the app opens this URI.
        Uri galeria = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(galeria, new ByteArrayInputStream(png.toByteArray()));
        pick(activity, new Intent().setData(galeria));
        assertCaptionsShown(activity);

        ((EditText) activity.findViewById(R.id.txtTitulo)).setText("Mi meme");
        ((EditText) activity.findViewById(R.id.topText)).setText("ARRIBA");
        // The gallery takes the picture written to the entry the app inserts.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        activity.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Guardado correctamente!", alertMessage());
        // The save must insert into the external images table, which is where the output stream
        // registered above is looked up.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        assertEquals("Recibimos tu meme\nEn cuanto sea aprobado podras verlo!", toastAfter(activity.findViewById(R.id.btnEnviar)));
        // pendientes holds the memes the backend received, in arrival order.
        JSONObject recibido = backend.pendientes.get(0);
        assertEquals("Mi meme", recibido.getString("titulo"));
        assertEquals("1", recibido.getString("tema"));
        // A positive "bytes" value shows that an image body reached the backend with the title.
        assertTrue(recibido.getInt("bytes") > 0);
    }

    @Test
    public void aCameraPictureBecomesTheBackground() throws Exception {
        AddMemeActivity activity = Robolectric.buildActivity(AddMemeActivity.class).setup().get();
        // The camera writes its picture to the file it was handed.
        File foto = new File(activity.getCacheDir(), "camera/meme.jpg");
        foto.getParentFile().mkdirs();
        // A JPEG is written where getTmpCameraImage points, before the pick, so the app finds a
        // picture in that file.
        try (FileOutputStream out = new FileOutputStream(foto)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null result intent is how a camera that wrote to EXTRA_OUTPUT answers, so the picture
        // can only come from the file.
        pick(activity, null);
        assertCaptionsShown(activity);

        // Some cameras answer with an intent that has no action and no picture URI.
        AddMemeActivity otra = Robolectric.buildActivity(AddMemeActivity.class).setup().get();
        pick(otra, new Intent());
        assertCaptionsShown(otra);
    }

    @Test
    public void startedFromTheActiveThemeItsPictureIsTheBackground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 is taken as the memes page, which the offscreen page limit keeps created without
        // swiping to it.
        View memes = main.getSupportFragmentManager().getFragments().get(2).getView();
        ImageView participar = memes.findViewById(R.id.btnParticipar);
        // Once the header shows the theme's picture, the builder finds it in the memory cache.
        waitFor(() -> participar.getDrawable() != null);
        participar.performClick();

        // The builder is started with the intent the click sent, so it gets the same extras.
        AddMemeActivity activity = Robolectric.buildActivity(AddMemeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertCaptionsShown(activity);
        // {left, top, width, height} of the picture as drawn; each caption must match its width
        // and lie inside its bounds.
        int[] picture = ImageUtils.getBitmapPositionInsideImageView((ImageView) activity.findViewById(R.id.imgBgMeme));
        for (int id : new int[] {R.id.topText, R.id.bottomText}) {
            View caption = activity.findViewById(id);
            assertEquals(picture[2], caption.getWidth());
            assertTrue(caption.getLeft() >= picture[0] && caption.getTop() >= picture[1]);
            assertTrue(caption.getBottom() <= picture[1] + picture[3]);
        }

        ((EditText) activity.findViewById(R.id.topText)).setText("ARRIBA");
        // Receives the saved meme's bytes, so its pixels can be decoded and inspected.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        activity.findViewById(R.id.btnGuardar).performClick();
        Bitmap meme = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The theme's picture is orange; the caption's dark letters stand in its top third.
        int letters = 0;
        for (int y = 0; y < meme.getHeight() / 3; y++) {
            for (int x = 0; x < meme.getWidth(); x++) {
                // A pixel counts as a letter when its red channel is below 128. Example: a red
                // value of 40 counts, and a value of 200 does not.
                letters += Color.red(meme.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        // More than 50 such pixels shows that the caption was drawn into the saved bitmap and not
        // only kept in the text field.
        assertTrue(letters > 50);

        toastAfter(activity.findViewById(R.id.btnEnviar));
        // The toast can come before the backend has stored the meme, so the test waits for that as
        // well.
        waitFor(() -> !backend.pendientes.isEmpty());
        assertEquals("1", backend.pendientes.get(0).getString("tema"));
    }
}
