/*
 * Ties a SeekBar to the AudioManager volume of one audio stream. Clicking the button or releasing
 * the bar shows the bar and restarts a timer that hides it after delayMillis; a drag sets the
 * stream volume, and volumeUp and volumeDown step it by one. The bar is filled from the stream at
 * construction and again whenever setCurrentVolume is called.
 */
package kr.co.lorsatra.viewer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import kr.co.lorsatra.utils.Logger;

public class PlayerVolumeMonitor implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PlayerVolumeMonitor";
    private Context mContext;
    private View mButton;
    private SeekBar mSeekBar;
    private int mAudioStreamType;
    private int mDelayMillis;

    private Handler mHandler_delay = null;
    private Runnable mRunable_delay;

    private AudioManager mAudioMgr;

    public PlayerVolumeMonitor(Context context, View button, SeekBar seekBar, int audioStreamType, int delayMillis) {
        mContext = context;
        mButton = button;
        mSeekBar = seekBar;
        mAudioStreamType = audioStreamType;
        mDelayMillis = delayMillis;

        init();
    }

    private void init() {
        mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(this);

        setCurrentVolume();
    }

    /**
     * The catch covers the first call, when no Handler exists yet. Each call drops the pending
     * hide and posts a new one, so with a delay of 3000 ms, taps at 0 and 2000 ms hide the bar at
     * 5000 ms.
     */
    public void show() {
        try {
            mHandler_delay.removeCallbacks(mRunable_delay);
        } catch (Exception e) {
        }

        mSeekBar.setVisibility(View.VISIBLE);
        // A new Handler is bound to the calling thread's Looper each time, so show() must run on a
        // thread that has one.
        mHandler_delay = new Handler();
        mRunable_delay = new Runnable() {
            @Override
            public void run() {
                mSeekBar.setVisibility(View.GONE);
            }
        };
        mHandler_delay.postDelayed(mRunable_delay, mDelayMillis);
    }

    public void destroy() {
        if (mHandler_delay != null) {
        	mHandler_delay.removeMessages(0);
        }
        if (mRunable_delay != null) {
        	mRunable_delay = null;
        }
    }

    public void setCurrentVolume() {
        int currentVolume = mAudioMgr.getStreamVolume(mAudioStreamType);
        int maxVolume = mAudioMgr.getStreamMaxVolume(mAudioStreamType);
        Logger.d(TAG, "currentVolume=" + currentVolume + " / maxVolume=" + maxVolume);

        mSeekBar.setMax(maxVolume);
        mSeekBar.setProgress(currentVolume);

        // Below full volume, the same level is set again with FLAG_PLAY_SOUND, which asks for a
        // feedback sound; at full volume this step is skipped.
        if (currentVolume < maxVolume) {
            mAudioMgr.setStreamVolume(mAudioStreamType, currentVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void setVolume(int value) {
        int maxVolume = mAudioMgr.getStreamMaxVolume(mAudioStreamType);
        Logger.d(TAG, "value=" + value + " / maxVolume=" + maxVolume);

        // A value above the stream maximum is ignored, e.g. 16 with a maximum of 15; the bar's max
        // is that same limit, so a drag stays inside it.
        if (value <= maxVolume) {
            mAudioMgr.setStreamVolume(mAudioStreamType, value, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * volumeUp and volumeDown stop at the maximum and at 0, and leave the SeekBar as it is until
     * setCurrentVolume runs.
     */
    public void volumeUp() {
        int currentVolume = mAudioMgr.getStreamVolume(mAudioStreamType);
        int maxVolume = mAudioMgr.getStreamMaxVolume(mAudioStreamType);
        Logger.d(TAG, "currentVolume=" + currentVolume + " / maxVolume=" + maxVolume);
        
        if(currentVolume < maxVolume) {
        	mAudioMgr.setStreamVolume(mAudioStreamType, currentVolume + 1, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void volumeDown() {
        int currentVolume = mAudioMgr.getStreamVolume(mAudioStreamType);
        int maxVolume = mAudioMgr.getStreamMaxVolume(mAudioStreamType);
        Logger.d(TAG, "currentVolume=" + currentVolume + " / maxVolume=" + maxVolume);
        
        if(currentVolume > 0) {
        	mAudioMgr.setStreamVolume(mAudioStreamType, currentVolume - 1, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the bar restarts the hide timer, so it stays visible for delayMillis after the
        // drag ends.
        show();
    }
}
