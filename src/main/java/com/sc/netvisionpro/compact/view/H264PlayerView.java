package com.sc.netvisionpro.compact.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compactii.R;

import java.io.IOException;

/**
 * Plays a stream from a path into a SurfaceView. If playback has not started once the surface
 * changes, it shows a placeholder image instead.
 */
public class H264PlayerView extends RelativeLayout implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private static final String TAG = "SenovaView H264PlayerView";
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	private ImageView no_image = null;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private IPDevice device = null;
	private boolean isError = false;

	private Context context = null;

	public H264PlayerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public H264PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * @param context
	 *            上下文
	 */
	public H264PlayerView(Context context, IPDevice device) {
		super(context);
		this.context = context;
		this.device = device;
		init();
	}

	public H264PlayerView(Context context, String path, IPDevice device) {
		super(context);
		this.context = context;
		this.path = path;
		this.device = device;
		init();
	}

	/**
	 * 初始化數據
	 */
	private void init() {
		mPreview = new SurfaceView(context);
		no_image = new ImageView(context);
		no_image.setImageResource(R.drawable.no_image_avaliable);
		no_image.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mPreview.setLayoutParams(lp);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		addView(mPreview);
		addView(no_image);
	}

	public IPDevice getDevice() {
		return device;
	}

	public void setDevice(IPDevice device) {
		this.device = device;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public void setMainVideo(String path, IPDevice device) {
		try {
			this.device = device;
			// mMediaPlayer is only created inside playVideo, so before the first surface change the
			// path is kept for it; a player that has one is reset to take the new data source, then
			// shown on the surface and prepared as playVideo does.
			this.path = path;
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void playVideo(String path) {
		// Resets the size and prepared flags so that callbacks from an earlier player cannot start
		// playback early.
		doCleanUp();
		// The player built before, if any, is released before a new one replaces it.
		releaseMediaPlayer();
		try {
			// Create a new media player and set the listeners
			if ("".equals(path)) {
				// Tell the user to provide a media file URL.
				Toast.makeText(context, "Please edit MediaPlayerDemo_Video Activity, " + "and set the path variable to your media file URL.", Toast.LENGTH_LONG).show();
			}
			Log.e("PATH", "Path = " + path);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			// prepare() is synchronous, and the listeners are attached only after it returns. If
			// onPrepared does not fire for this call, start() is only reached through
			// onVideoSizeChanged while mIsVideoReadyToBePlayed is still false.
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
		// Runs on every surface change, so each resize builds a new MediaPlayer; playVideo releases
		// the one that mMediaPlayer referred to before.
		playVideo(path);
		// If construction failed inside playVideo, mMediaPlayer can still be null or unprepared
		// here. The view is marked as failed and the placeholder replaces the preview.
		if (!mMediaPlayer.isPlaying()) {
			System.out.println("mMediaPlayer is not playing");
			isError = true;
			mPreview.setVisibility(View.GONE);
			no_image.setVisibility(View.VISIBLE);
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		mIsVideoSizeKnown = true;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// Playback starts only when both the prepared flag and the video size are known, whichever
		// callback arrives last.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onCompletion(MediaPlayer mediaplayer) {
		Log.d(TAG, "onCompletion called");
	}

	public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	/**
	 * Pause fully releases the player, so resuming needs a new surface change or
	 * startVideoPlayback to create another one.
	 */
	public void pause() {
		releaseMediaPlayer();
		doCleanUp();
	}

	public void destroy() {
		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	public void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// No player before the first surface change or after pause and destroy: one is built for
		// the path, and its callbacks call this again to start it.
		if (mMediaPlayer == null) {
			playVideo(path);
			return;
		}
		mPreview.setVisibility(View.VISIBLE);
		no_image.setVisibility(View.INVISIBLE);
		// Fixes the surface buffer to the reported video size so frames are not scaled by the
		// buffer.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isPlayering() {
		// False after pause or destroy, or before the first surface change, when there is no player.
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

}
