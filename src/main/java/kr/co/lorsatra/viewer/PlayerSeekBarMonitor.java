/*
 * Keeps a SeekBar in step with a MediaPlayer's position and seeks the player when the user drags
 * the bar. A single-thread scheduler sends message 0 to a Handler every 200 ms, and handleMessage
 * calls monitor(), which reads the player and moves the bar on the Handler's thread. Polling
 * starts in the constructor and runs until destroy() is called.
 */
package kr.co.lorsatra.viewer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kr.co.lorsatra.utils.Logger;

public class PlayerSeekBarMonitor implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PlayerSeekBarMonitor";
    private SeekBar mSeekBar;
    private MediaPlayer mMediaPlayer;
    private ScheduledFuture mScheduledFuture;
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Built with no Looper argument, the Handler binds to the thread that creates this object,
     * which must have one; the SeekBar is then updated there, not on the scheduler thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            monitor();
        }
    };

    public PlayerSeekBarMonitor(SeekBar seekBar, MediaPlayer player) {
        mSeekBar = seekBar;
        mMediaPlayer = player;

        init();
    }

    private void init() {
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);

        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(0));
            }
        }, 200, 200, TimeUnit.MILLISECONDS);

        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private void monitor() {
        if (mMediaPlayer != null) {
            try {
                // Only a playing player is read, so a paused bar keeps its last value; max is
                // reset to the duration each tick, so progress is in milliseconds and maps
                // straight to seekTo.
                if (mMediaPlayer.isPlaying()) {
                    int duration = mMediaPlayer.getDuration();
                    int curPos = mMediaPlayer.getCurrentPosition();

                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(curPos);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception=" + e);
            }
        }
    }
    
    public void destroy() {
    	// Cancelling stops new posts, and removeMessages drops any already queued. Shutting the
    	// executor down ends its thread.
    	mScheduledFuture.cancel(true);
    	mScheduledExecutorService.shutdownNow();
    	mHandler.removeMessages(0);
    }

    private void seekTo(int msec) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                Logger.e(TAG, "Exception=" + e);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from monitor() arrive with fromUser false, so only a drag seeks the
        // player.
        if (fromUser) {
            seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
