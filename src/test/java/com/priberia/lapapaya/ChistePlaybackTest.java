/*
 * Exercises audio playback in the joke row at adapter position 1, using Robolectric's MediaPlayer.
 * setUp fixes every clip at 5 s with a 200 ms prepare, and the tests move the main looper's clock
 * with advance(), so preparation, progress updates and the clip's end happen at known times. Row
 * views are fetched again after each step through row(), and the button's image is read back as a
 * resource id. The fragment's private players are reached by reflection so their state can be
 * checked after release.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.fragments.ChistesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ChistePlaybackTest {

    private ActivityController<MainActivity> controller;
    private ChistesFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Robolectric's MediaPlayer stands for the device: every clip lasts 5 s and takes 200 ms to
        // prepare, and calls the player's state doesn't allow are refused.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 200));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        fragment = (ChistesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        list = TestBackend.section(activity, 0);
    }

    private View row() {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so the tall
        // h2400dp screen keeps position 1 on screen.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private int shownImage() {
        return shadowOf(((ImageButton) row().findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    private static void advance(long millis) {
        // Runs every main-looper task that falls due within the given time while moving the clock;
        // this is what lets the 200 ms prepare finish and the progress updates fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MediaPlayer player(String name) {
        try {
            Field field = ChistesFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return (MediaPlayer) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test, with the reflection error as the cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void playLoadsThenPausesResumesFollowsTheClipAndCountsItAtTheEnd() throws Exception {
        File ending = new File(Environment.getExternalStorageDirectory(), "papayanews/ending.m4a");
        waitFor(ending::exists);
        assertEquals("1 Reproducciones", ((TextView) row().findViewById(R.id.lblRprs)).getText().toString());

        row().findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, row().findViewById(R.id.progressBar).getVisibility());
        // 300 ms is past the 200 ms prepare, so the progress bar is hidden and the pause image is
        // shown.
        advance(300);
        assertEquals(View.INVISIBLE, row().findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.pausa, shownImage());

        advance(2000);
        // After 2 s of playback the seek bar reads 2, so it counts whole seconds.
        assertEquals(2, ((SeekBar) row().findViewById(R.id.seekBar)).getProgress());
        assertEquals("0:02/0:09", ((TextView) row().findViewById(R.id.lblTiempo)).getText().toString());

        row().findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.play, shownImage());
        // While playback is paused the clock moves 1 s, but the time label stays at 0:02.
        advance(1000);
        assertEquals("0:02/0:09", ((TextView) row().findViewById(R.id.lblTiempo)).getText().toString());
        row().findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.pausa, shownImage());

        // The 2 s already played plus 3.5 s runs past the 5 s clip, so playback ends: the play
        // image returns, the count goes from 1 to 2 and the ending clip starts.
        advance(3500);
        assertEquals(R.drawable.play, shownImage());
        waitFor(() -> ((TextView) row().findViewById(R.id.lblRprs)).getText().toString().equals("2 Reproducciones"));
        MediaPlayer endingPlayer = player("endingPlayer");
        assertTrue(endingPlayer.isPlaying());

        // The next page brings the ending again, and its new player takes the old one's place.
        fragment.onRefresh();
        waitFor(() -> list.getChildCount() > 2);
        assertEquals("2 Reproducciones", ((TextView) row().findViewById(R.id.lblRprs)).getText().toString());
        // The replaced player has been released, which Robolectric reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(endingPlayer).getState());
    }

    @Test
    public void leavingTheScreenWhileAClipPlaysReleasesThePlayersAndEndsTheProgressLoop() throws Exception {
        // Waiting for the ending player first makes sure both players exist before the screen is
        // left, so the release of each one is checked.
        waitFor(() -> player("endingPlayer") != null);
        row().findViewById(R.id.btnPlay).performClick();
        // 300 ms is past the 200 ms prepare, so the clip is playing when the activity is torn
        // down.
        advance(300);
        MediaPlayer audio = player("audioPlayer");
        MediaPlayer ending = player("endingPlayer");
        assertTrue(audio.isPlaying());

        controller.pause().stop().destroy();
        // A progress loop left running would ask the released player for its position.
        advance(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ending).getState());
    }
}
