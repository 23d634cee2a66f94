/*
 * Plays one video URI into this SurfaceView through a MediaPlayer, keeping a current and a target
 * state so that a start asked for before preparation, or before the surface exists, happens later.
 * setVideoURI calls openVideo, which builds the player only once surfaceCreated has stored a
 * holder; onPrepared then starts it if the target state is 3. Losing the surface pauses the player
 * and saves its position, and surfaceChanged seeks back and resumes. Outside callbacks sit in
 * their own fields and are called from the internal listeners installed on each player.
 */
package ad.video.view;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.NullNetworkHandler;
import com.torrono.sdk.ui.view.VideoFailureListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import ad.util.DeviceNetwork;

public class AdVideoView extends SurfaceView {
	public MediaPlayer.OnPreparedListener preparedCallback;

	public interface VideoEventListener {
	}

	public interface NetworkStateListener {
	}

	public MediaPlayer.OnErrorListener errorCallback;
	public MediaPlayer.OnInfoListener infoCallback;
	public Uri videoUri;

	/**
	 * Set when surfaceCreated sees the network type "unknow"; while true, surfaceChanged pauses an
	 * existing player instead of resuming it, and surfaceCreated never opens one.
	 */
	public boolean suspended;
	public AdVideoView.NetworkStateListener networkListener;
	/**
	 * Values set in this class: 0 idle, 1 after prepareAsync, 2 prepared, 3 started, 5 completed,
	 * -1 error; isPrepared accepts any value other than -1, 0 and 1.
	 */
	public int currentState;
	/**
	 * Requested state; startPlayback sets it to 3 even before preparation, and onPrepared reads it
	 * to decide whether to start.
	 */
	public int targetState;
	/**
	 * Saved by surfaceDestroyed and sought back to by surfaceChanged; setVideoURI resets it to 0.
	 */
	public int seekPosition;

	public boolean surfaceLost;
	public AdVideoView.VideoEventListener eventListener;
	/**
	 * Records an error seen while surfaceLost was true, so the next surfaceCreated builds a fresh
	 * player instead of reattaching the failed one.
	 */
	public boolean errorPending;
	public MediaPlayer.OnCompletionListener completionCallback;
	/**
	 * Zero until the first player exists; that player's session id is then kept and given to every
	 * later player.
	 */
	public int audioSessionId;
	public SurfaceHolder surfaceHolder;
	public MediaPlayer mediaPlayer;
	public int videoWidth;
	public int videoHeight;
	public int surfaceWidth;
	public int surfaceHeight;
	public int bufferPercentage;
	public final Vector<Pair<InputStream, MediaFormat>> pendingStreams;
	public MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	public MediaPlayer.OnPreparedListener preparedListener;
	public MediaPlayer.OnCompletionListener completionListener;
	public MediaPlayer.OnInfoListener infoListener;
	public MediaPlayer.OnErrorListener errorListener;
	public MediaPlayer.OnBufferingUpdateListener bufferingListener;
	public SurfaceHolder.Callback surfaceCallback;

	public AdVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.pendingStreams = new Vector<>();
		this.currentState = 0;
		this.targetState = 0;
		this.surfaceHolder = null;
		this.mediaPlayer = null;
		// Nonzero sizes fix the surface buffer and trigger a relayout so onMeasure can fit the
		// ratio; a 0 in either dimension changes nothing.
		this.videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
				AdVideoView.this.videoWidth = player.getVideoWidth();
				AdVideoView.this.videoHeight = player.getVideoHeight();
				if (AdVideoView.this.videoWidth != 0 && AdVideoView.this.videoHeight != 0) {
					AdVideoView.this.getHolder().setFixedSize(AdVideoView.this.videoWidth, AdVideoView.this.videoHeight);
					AdVideoView.this.requestLayout();
				}

			}
		};
		this.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				AdVideoView.this.currentState = 2;
				if (AdVideoView.this.preparedCallback != null) {
					AdVideoView.this.preparedCallback.onPrepared(AdVideoView.this.mediaPlayer);
				}

				// With a known size, playback starts here only if surfaceChanged has already
				// reported exactly that size and a start was requested; otherwise starting is left
				// to surfaceChanged. Without a size, targetState alone decides.
				AdVideoView.this.videoWidth = player.getVideoWidth();
				AdVideoView.this.videoHeight = player.getVideoHeight();
				if (AdVideoView.this.videoWidth != 0 && AdVideoView.this.videoHeight != 0) {
					AdVideoView.this.getHolder().setFixedSize(AdVideoView.this.videoWidth,
							AdVideoView.this.videoHeight);
					if (AdVideoView.this.surfaceWidth != AdVideoView.this.videoWidth ||
							AdVideoView.this.surfaceHeight != AdVideoView.this.videoHeight) {
						return;
					}

					if (AdVideoView.this.targetState != 3) {
						return;
					}
				} else if (AdVideoView.this.targetState != 3) {
					return;
				}

				AdVideoView.this.startPlayback();
			}
		};
		this.completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Both states become 5, so isPrepared still holds and position and duration stay
				// readable.
				AdVideoView.this.targetState = AdVideoView.this.currentState = 5;
				if (AdVideoView.this.completionCallback != null) {
					AdVideoView.this.completionCallback.onCompletion(AdVideoView.this.mediaPlayer);
				}

			}
		};
		this.infoListener = new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				if (AdVideoView.this.infoCallback != null) {
					AdVideoView.this.infoCallback.onInfo(player, what, extra);
				}

				return true;
			}
		};
		this.errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// Any error sets both states to -1; errorCallback hears every what code except
				// -38.
				AdVideoView.this.targetState = AdVideoView.this.currentState = -1;
				if (AdVideoView.this.surfaceLost) {
					AdVideoView.this.errorPending = true;
				}

				if (AdVideoView.this.errorCallback != null && what != -38) {
					AdVideoView.this.errorCallback.onError(AdVideoView.this.mediaPlayer, what, extra);
				}

				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		};
		this.bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer player, int percent) {
				AdVideoView.this.bufferPercentage = percent;
			}
		};
		this.surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Records the size that onPrepared compares against. Unless suspended, an existing
				// player is sought to seekPosition and started; when suspended it is paused, and a
				// non-null network listener, cast to NullNetworkHandler, has a() called.
				AdVideoView.this.surfaceWidth = width;
				AdVideoView.this.surfaceHeight = height;
				if (!AdVideoView.this.suspended) {
					if (AdVideoView.this.mediaPlayer != null) {
						int position;
						// The two-argument seekTo exists only from API 26; older devices use the
						// one-argument form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							position = AdVideoView.this.seekPosition;
							AdVideoView.this.mediaPlayer.seekTo(position, 3);
						} else {
							position = AdVideoView.this.seekPosition;
							AdVideoView.this.mediaPlayer.seekTo(position);
						}

						AdVideoView.this.mediaPlayer.start();
					}
				} else {
					if (AdVideoView.this.mediaPlayer != null) {
						AdVideoView.this.mediaPlayer.pause();
						if (AdVideoView.this.networkListener != null) {
							((NullNetworkHandler) AdVideoView.this.networkListener).a();
						}
					}

				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// An unknown network clears errorCallback and suspends without storing the holder,
				// so openVideo cannot build a player.
				if (DeviceNetwork.getNetworkType(AdVideoView.this.getContext()).equals("unknow")) {
					AdVideoView.this.errorCallback = null;
					AdVideoView.this.suspended = true;
					if (AdVideoView.this.networkListener != null) {
						((NullNetworkHandler) AdVideoView.this.networkListener).a();
					}

				} else {
					AdVideoView.this.surfaceHolder = holder;
					if (AdVideoView.this.suspended) {
						if (AdVideoView.this.mediaPlayer != null) {
							AdVideoView.this.mediaPlayer.pause();
						}

					} else if (AdVideoView.this.surfaceLost && AdVideoView.this.errorPending) {
						// Recovers from an error during surface loss by building a fresh player
						// from videoUri; clearing both flags limits this to once per loss, and a
						// non-null event listener must be a VideoFailureListener.
						AdVideoView.this.openVideo();
						AdVideoView.this.surfaceLost = false;
						AdVideoView.this.errorPending = false;
						if (AdVideoView.this.eventListener != null) {
							// hand the new player to the media view and restart its update task
							MediaView mediaView = ((VideoFailureListener) AdVideoView.this.eventListener).a;
							mediaView.mediaPlayer = AdVideoView.this.mediaPlayer;
							mediaView.handler.removeCallbacks(mediaView.progressTask);
							mediaView.handler.post(mediaView.progressTask);
						}

					} else {
						// Normal re-creation: reattach the existing player to the new surface, or
						// open the video now that a holder exists.
						AdVideoView.this.surfaceLost = false;
						if (AdVideoView.this.mediaPlayer != null) {
							AdVideoView.this.mediaPlayer.setDisplay(holder);
						} else {
							AdVideoView.this.openVideo();
						}
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Clearing the holder keeps openVideo from running without a surface; the position
				// is read before pausing so that surfaceChanged can seek back to it.
				AdVideoView.this.surfaceHolder = null;
				AdVideoView.this.surfaceLost = true;
				if (AdVideoView.this.mediaPlayer != null) {
					AdVideoView.this.mediaPlayer.setDisplay((SurfaceHolder) null);
					AdVideoView.this.seekPosition = AdVideoView.this.getCurrentPosition();
					AdVideoView.this.mediaPlayer.pause();
				}

			}
		};
		this.videoWidth = 0;
		this.videoHeight = 0;
		SurfaceHolder holder = this.getHolder();
		// Opening, pausing and resuming are all driven from this callback; without it openVideo
		// never sees a holder.
		holder.addCallback(this.surfaceCallback);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.currentState = 0;
		this.targetState = 0;
	}

	/**
	 * Does nothing without a player. Passing false keeps the target state, which openVideo relies
	 * on so that an earlier start request still fires after preparation.
	 */
	public void reset(boolean clearTargetState) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.pendingStreams.clear();
			this.currentState = 0;
			if (clearTargetState) {
				this.targetState = 0;
			}

		}
	}

	public final boolean isPrepared() {
		boolean prepared;
		if (this.mediaPlayer != null && this.currentState != -1 && this.currentState != 0 &&
				this.currentState != 1) {
			prepared = true;
		} else {
			prepared = false;
		}

		return prepared;
	}

	/**
	 * Waits for both a URI and a holder, so a URI set before surfaceCreated is opened later by the
	 * surface callback. On IOException or IllegalArgumentException both states become -1 and
	 * errorListener receives what 1; the finally block clears pendingStreams on success too.
	 */
	public final void openVideo() {
		if (this.videoUri != null && this.surfaceHolder != null) {
			this.reset(false);

			try {
				this.mediaPlayer = new MediaPlayer();
				if (this.audioSessionId != 0) {
					this.mediaPlayer.setAudioSessionId(this.audioSessionId);
				} else {
					this.audioSessionId = this.mediaPlayer.getAudioSessionId();
				}

				this.mediaPlayer.setOnPreparedListener(this.preparedListener);
				this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
				this.mediaPlayer.setOnErrorListener(this.errorListener);
				this.mediaPlayer.setOnInfoListener(this.infoListener);
				this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
				this.bufferPercentage = 0;
				this.mediaPlayer.setDataSource(this.getContext(), this.videoUri, null);
				this.mediaPlayer.setDisplay(this.surfaceHolder);
				this.mediaPlayer.setScreenOnWhilePlaying(true);
				this.mediaPlayer.prepareAsync();
				this.currentState = 1;
				return;
			} catch (IOException e) {
				Log.w("AdVideoView", "Unable to open content: " + this.videoUri, e);
				this.targetState = this.currentState = -1;
				this.errorListener.onError(this.mediaPlayer, 1, 0);
			} catch (IllegalArgumentException e) {
				Log.w("AdVideoView", "Unable to open content: " + this.videoUri, e);
				this.targetState = this.currentState = -1;
				this.errorListener.onError(this.mediaPlayer, 1, 0);
			} finally {
				this.pendingStreams.clear();
			}
		}

	}

	/**
	 * Starts only when prepared but records target 3 either way; if called in state 1, the start
	 * happens in onPrepared.
	 */
	public void startPlayback() {
		if (this.isPrepared()) {
			this.mediaPlayer.start();
			this.currentState = 3;
		}

		this.targetState = 3;
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		return VideoView.class.getName();
	}

	public int getBufferPercentage() {
		return this.mediaPlayer != null ? this.bufferPercentage : 0;
	}

	/**
	 * Before preparation or after an error, this and getDuration answer 0 and -1 without touching
	 * the player.
	 */
	public int getCurrentPosition() {
		return this.isPrepared() ? this.mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return this.isPrepared() ? this.mediaPlayer.getDuration() : -1;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		if (this.videoWidth > 0 && this.videoHeight > 0) {
			int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			height = View.MeasureSpec.getSize(heightMeasureSpec);
			// Both modes are MeasureSpec.EXACTLY (1073741824), so one side shrinks to keep the
			// ratio, chosen by comparing cross products. Example: a 1280x720 video in 1080x1080
			// gives 1382400 against 777600, so height = 777600 / 1280 = 607.
			if (widthMode == 1073741824 && heightMode == 1073741824) {
				int scaledWidth = this.videoWidth * height;
				int scaledHeight = width * this.videoHeight;
				if (scaledWidth < scaledHeight) {
					width = scaledWidth / this.videoHeight;
				} else if (scaledWidth > scaledHeight) {
					height = scaledHeight / this.videoWidth;
				}
			} else if (widthMode == 1073741824) {
				int fitHeight = this.videoHeight * width / this.videoWidth;
				if (heightMode != Integer.MIN_VALUE || fitHeight <= height) {
					height = fitHeight;
				}
			} else if (heightMode == 1073741824) {
				int fitWidth = this.videoWidth * height / this.videoHeight;
				if (widthMode != Integer.MIN_VALUE || fitWidth <= width) {
					width = fitWidth;
				}
			} else {
				// Neither side is exact: start from the video size, or from the height limit when
				// an AT_MOST height is smaller, then refit the height if an AT_MOST width is
				// exceeded.
				int fitWidth;
				if (heightMode == Integer.MIN_VALUE && this.videoHeight > height) {
					fitWidth = height * this.videoWidth / this.videoHeight;
				} else {
					fitWidth = this.videoWidth;
					height = this.videoHeight;
				}

				if (widthMode == Integer.MIN_VALUE && fitWidth > width) {
					height = this.videoHeight * width / this.videoWidth;
				} else {
					width = fitWidth;
				}
			}
		}

		this.setMeasuredDimension(width, height);
	}

	/**
	 * The listener must be a NullNetworkHandler, because both surface callbacks cast it to that
	 * type.
	 */
	public void setNullNetworkListener(AdVideoView.NetworkStateListener listener) {
		this.networkListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionCallback = listener;
	}

	/**
	 * Stores the VideoEventListener used after surface-loss recovery, not a MediaPlayer error
	 * listener; it must be a VideoFailureListener.
	 */
	public void setOnError(AdVideoView.VideoEventListener listener) {
		this.eventListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.errorCallback = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.infoCallback = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedCallback = listener;
	}

	public void setVideoPath(String path) {
		Uri uri = Uri.parse(path);
		this.setVideoURI(uri);
	}

	/**
	 * Resets the resume position so the new URI starts at 0; opening happens now only if a holder
	 * already exists.
	 */
	public void setVideoURI(Uri uri) {
		this.videoUri = uri;
		this.seekPosition = 0;
		this.openVideo();
		this.requestLayout();
		this.invalidate();
	}
}
