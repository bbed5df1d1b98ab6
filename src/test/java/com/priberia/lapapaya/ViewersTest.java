/*
 * Opens the meme viewer and the entrevista video player by building each from the intent its
 * parent screen started, then drives them. The meme test follows paging, arrow visibility, the
 * visit the Backend records for each meme shown, and the up button. The video test creates the
 * surface by hand and advances the looper to move playback. It then pauses, seeks and leaves
 * through the player's buttons, which find locates by type and text.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.section;
import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.EntrevistaDetalleActivity;
import com.priberia.lapapaya.gui.activities.ImagePagerActivity;
import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import backend.Backend;

/**
 * The meme viewer and the video player, opened from the screens that start them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ViewersTest {

    /**
     * Kept so that visit counts can be read through reprods.
     */
    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Searches depth-first, parent before children, and the first match wins. A non-null text
     * casts the match to TextView, so type must then be TextView or a subclass such as Button.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMemeViewerStartsAtTheTappedMemeAndFollowsThePages() throws Exception {
        // The fourth child of the memes list, below one header row, is the third meme, so the
        // pager opens at index 2.
        section(activity, 2).getChildAt(3).performClick();
        ImagePagerActivity visor = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) visor.findViewById(R.id.pager);
        TextView caption = (TextView) visor.findViewById(R.id.txtCaption);
        View prev = visor.findViewById(R.id.btnLeftArrowPager);
        View next = visor.findViewById(R.id.btnRightArrowPager);

        assertEquals(2, pager.getCurrentItem());
        assertEquals("Mi gato juzgándome", caption.getText().toString());
        // Backend.visita raises meme 5's count to 1 once the viewer's visit request arrives;
        // waitFor runs the looper in the meantime.
        waitFor(() -> backend.reprods("meme", 5) == 1);

        next.performClick();
        assertEquals("Junta eterna", caption.getText().toString());
        next.performClick();
        assertEquals("Café de lunes", caption.getText().toString());
        // Index 4 is the last page, so the next arrow hides while the previous arrow shows.
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // Paging forward showed meme 5, then meme 4, then meme 3, and each was counted once.
        waitFor(() -> backend.reprods("meme", 4) == 1 && backend.reprods("meme", 3) == 1);

        pager.setCurrentItem(0);
        assertEquals("Examen sorpresa", caption.getText().toString());
        // At index 0 it is the previous arrow that hides.
        assertEquals(View.INVISIBLE, prev.getVisibility());

        assertTrue((visor.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(visor).clickMenuItem(android.R.id.home));
        // The home item is handled by finishing the viewer.
        assertTrue(visor.isFinishing());
    }

    @Test
    public void theEntrevistaVideoPlaysFullScreenUnderItsControls() throws Exception {
        // Robolectric's MediaPlayer stands for the device: the video lasts 60 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // The first entrevista row; its detail's image button starts the player.
        section(activity, 1).getChildAt(1).performClick();
        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        detalle.findViewById(R.id.imgButton).performClick();
        Intent intent = shadowOf(detalle).getNextStartedActivity();
        // The Backend serves every entrevista's video as media/entrevista.mp4 under its own
        // address, so only the ending is checked.
        assertTrue(intent.getStringExtra("video").endsWith("/media/entrevista.mp4"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        View screen = player.getWindow().getDecorView();
        SurfaceView surface = (SurfaceView) find(screen, SurfaceView.class, null);
        // The device creates the surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The 100 ms preparation delay set above passes within these 1200 ms of looper time,
        // leaving playback about a second in, shown as 0:01 of 1:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(player.isPlaying());
        assertEquals("0:01/1:00", ((TextView) find(screen, TextView.class, "0:01/1:00")).getText().toString());

        find(screen, Button.class, "Pausa").performClick();
        assertTrue(!player.isPlaying());
        assertTrue(find(screen, Button.class, "Play") != null);

        SeekBar seekBar = (SeekBar) find(screen, SeekBar.class, null);
        // In portrait the seek bar still has most of the bar's width.
        assertTrue(seekBar.getWidth() > ((View) seekBar.getParent()).getWidth() / 2);
        // Calls the listener directly with fromUser true, as if the user had dragged the bar to
        // 30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Progress 30 lands at 30000 ms, so the bar counts whole seconds.
        assertEquals(30000, player.getCurrentPosition());

        find(screen, Button.class, "Ampliar").performClick();
        // "Ampliar" leaves the player by finishing it.
        assertTrue(player.isFinishing());
    }
}
