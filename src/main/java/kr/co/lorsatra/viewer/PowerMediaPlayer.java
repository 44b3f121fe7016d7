package kr.co.lorsatra.viewer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;

/**
 * Movie player of the movie popup: an android.media.MediaPlayer shown on a SurfaceView that keeps
 * the movie's aspect ratio inside this view.
 */
public class PowerMediaPlayer extends FrameLayout implements SurfaceHolder.Callback {
	private static final String TAG = "PowerMediaPlayer";

	public static final String[] SUPPORTED_FORMATS = { "3gp", "mp4", "m4v", "mkv", "webm" };

	public int mAudioStreamType;

	private MediaPlayer mMediaPlayer;
	private SurfaceView mSurfaceView;
	private ImageView mImgview_playpause;
	private PlayerSeekBarMonitor mSeekBarMonitor;

	private boolean mPrepared;
	// play() asked before the player was prepared: -1 from the current position, else a position
	private boolean mPlayPending;
	private int mPlayMsec;

	public PowerMediaPlayer(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mediaplayer, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.mediaplayer_surfaceview);
		mSurfaceView.getHolder().addCallback(this);

		mAudioStreamType = AudioManager.STREAM_MUSIC;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(mAudioStreamType);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				fitSurface();
				if (mPlayPending) {
					mPlayPending = false;
					play(mPlayMsec);
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				fitSurface();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showPlayPause();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.e(TAG, "what=" + what + ", extra=" + extra);
				return false;
			}
		});
	}

	/** True when the path's extension is one of SUPPORTED_FORMATS, in any case. */
	public boolean isSupportedFormats(String path) {
		if (path == null) {
			return false;
		}
		String format = path.substring(path.lastIndexOf('.') + 1);
		for (int i = 0; i < SUPPORTED_FORMATS.length; i++) {
			if (format.equalsIgnoreCase(SUPPORTED_FORMATS[i])) {
				return true;
			}
		}
		return false;
	}

	/** Loads the movie; it plays once prepared if play() was asked. */
	public void setPath(String path) {
		mPrepared = false;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(mAudioStreamType);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		showPlayPause();
	}

	/** Plays from msec, or from the current position with -1. */
	public void play(int msec) {
		if (mMediaPlayer == null) {
			return;
		}
		if (!mPrepared) {
			mPlayPending = true;
			mPlayMsec = msec;
			return;
		}
		if (msec >= 0) {
			mMediaPlayer.seekTo(msec);
		}
		mMediaPlayer.start();
		showPlayPause();
	}

	private void pause() {
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mPlayPending = false;
		showPlayPause();
	}

	private boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	public void setPlayPauseView(ImageView view) {
		mImgview_playpause = view;
		mImgview_playpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying() || mPlayPending) {
					pause();
				} else {
					play(-1);
				}
			}
		});
		showPlayPause();
	}

	public void setSeekBar(SeekBar seekBar) {
		mSeekBarMonitor = new PlayerSeekBarMonitor(seekBar, mMediaPlayer);
	}

	/** Releases the player; safe to call twice. */
	public void destroy() {
		if (mSeekBarMonitor != null) {
			mSeekBarMonitor.destroy();
			mSeekBarMonitor = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mPlayPending = false;
	}

	private void showPlayPause() {
		if (mImgview_playpause != null) {
			mImgview_playpause.setImageResource((isPlaying() || mPlayPending) ? R.drawable.viewer_mov_pause : R.drawable.viewer_mov_play);
		}
	}

	// The surface keeps the movie's aspect ratio, centred in this view.
	private void fitSurface() {
		int width = getWidth();
		int height = getHeight();
		if (mMediaPlayer == null || width <= 0 || height <= 0) {
			return;
		}
		int vw = mMediaPlayer.getVideoWidth();
		int vh = mMediaPlayer.getVideoHeight();
		if (vw > 0 && vh > 0) {
			if (width * vh > height * vw) {
				width = height * vw / vh;
			} else {
				height = width * vh / vw;
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER);
		mSurfaceView.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				fitSurface();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
