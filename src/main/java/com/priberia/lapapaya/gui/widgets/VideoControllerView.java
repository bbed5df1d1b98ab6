/*
 * Builds in code a translucent bar pinned to the bottom, holding a play/pause button, a seek bar,
 * a time label and a full-screen button, and drives a MediaPlayerControl from them. setMediaPlayer
 * must come before setAnchorView, because the anchor step adds the view to the given container and
 * starts a loop that refreshes progress, time and button text every second. The seek bar counts
 * whole seconds and converts to milliseconds when seeking. The loop stops when the view leaves the
 * window.
 */
package com.priberia.lapapaya.gui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberia.lapapaya.utilities.Utils;

/**
 * Controls laid over a video: play/pause, a seek bar with the time, and a full-screen button,
 * all driving the MediaPlayerControl it is given.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Implemented by the screen that owns the player; durations and positions are in milliseconds,
     * which this view divides by 1000.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
    }

    private MediaPlayerControl mPlayer;
    private final Button mPauseButton;
    private final SeekBar mProgress;
    private final TextView mTime;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every second until it is removed, so there should be only one pending copy;
     * setAnchorView removes any pending one before starting again.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xAA000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        mPauseButton = new Button(context);
        // Both minimum widths are cleared, the TextView one and the View one, so the button is
        // only as wide as its text.
        mPauseButton.setMinWidth(0);
        mPauseButton.setMinimumWidth(0);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the player can't pause, a click while playing changes nothing except the
                // refreshed label.
                if (mPlayer.isPlaying()) {
                    if (mPlayer.canPause()) {
                        mPlayer.pause();
                    }
                } else {
                    mPlayer.start();
                }
                // Updates the label at once instead of waiting up to a second for the loop.
                updateProgress();
            }
        });
        bar.addView(mPauseButton);

        mProgress = new SeekBar(context);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar units are seconds; the player works in milliseconds.
                if (fromUser && mPlayer.canSeekForward() && mPlayer.canSeekBackward()) {
                    // Example: dragging the bar to 75 seeks to 75000 ms. Moves made in code by
                    // updateProgress are not from the user, so they never seek.
                    mPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the room the buttons and the time label
        // leave.
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        bar.addView(mTime);

        Button fullScreen = new Button(context);
        fullScreen.setText("Ampliar");
        fullScreen.setMinWidth(0);
        fullScreen.setMinimumWidth(0);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What full screen means is left to the player; VideoPlayerActivity closes itself
                // here.
                mPlayer.toggleFullScreen();
            }
        });
        bar.addView(fullScreen);

        addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Shows the controls at the bottom of the anchor and keeps them following the player.
     */
    public void setAnchorView(ViewGroup view) {
        // Detaching first lets the controller be anchored again, since addView fails for a view
        // that already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The controller fills the anchor, and the bar's bottom gravity puts the bar at the
        // anchor's lower edge.
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.removeCallbacks(mUpdater);
        // Runs the first update now; the runnable then schedules each following one.
        mUpdater.run();
    }

    private void updateProgress() {
        // Before setMediaPlayer has been called there is nothing to read, and the loop keeps
        // rescheduling without doing anything.
        if (mPlayer == null) {
            return;
        }
        // Integer division drops the milliseconds: a duration of 125900 becomes 125, shown as
        // "2:05".
        int duration = mPlayer.getDuration() / 1000;
        int position = mPlayer.getCurrentPosition() / 1000;
        mProgress.setMax(duration);
        mProgress.setProgress(position);
        mTime.setText(Utils.stringTimeFrom(position) + "/" + Utils.stringTimeFrom(duration));
        mPauseButton.setText(mPlayer.isPlaying() ? "Pausa" : "Play");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the loop would keep polling the player after the view is gone.
        mHandler.removeCallbacks(mUpdater);
    }
}
