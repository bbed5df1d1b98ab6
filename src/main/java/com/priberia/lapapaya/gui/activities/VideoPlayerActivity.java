/*
 * Plays the video whose URI comes in the "video" intent extra, full screen, and exposes the
 * MediaPlayer to a VideoControllerView through the MediaPlayerControl methods. onCreate sets the
 * data source. Preparation waits for the SurfaceView's surface, because surfaceCreated attaches
 * the display and calls prepareAsync. onPrepared then anchors the controller and starts playback.
 * The controller's full-screen button ends the activity, and onDestroy releases the player.
 */
package com.priberia.lapapaya.gui.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.priberia.lapapaya.gui.widgets.VideoControllerView;

/**
 * Plays the "video" extra full screen on a SurfaceView, under a VideoControllerView.
 */
public class VideoPlayerActivity extends ActionBarActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * Created in onCreate and released in onDestroy; each MediaPlayerControl method below passes
     * straight through to it.
     */
    private MediaPlayer player;
    private VideoControllerView controller;
    private FrameLayout videoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoContainer = new FrameLayout(this);
        SurfaceView videoSurface = new SurfaceView(this);
        videoContainer.addView(videoSurface);
        setContentView(videoContainer);
        videoSurface.getHolder().addCallback(this);

        controller = new VideoControllerView(this);
        player = new MediaPlayer();
        // Any exception here, including one from a missing "video" extra, is only logged, so
        // onCreate still finishes.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, Uri.parse(getIntent().getStringExtra("video")));
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e(TAG, "Error setDataSource", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
        // The surface must exist before preparing so the video has somewhere to draw; prepareAsync
        // returns at once, and onPrepared, registered in onCreate, continues the sequence.
        player.prepareAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The controller is given the player only once it is prepared, so the first progress
        // update inside setAnchorView reads a real duration.
        controller.setMediaPlayer(this);
        controller.setAnchorView(videoContainer);
        player.start();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * This screen is the full-screen view, so leaving full screen closes it.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void toggleFullScreen() {
        finish();
    }
}
