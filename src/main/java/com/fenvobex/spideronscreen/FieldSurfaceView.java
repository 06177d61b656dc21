package com.fenvobex.spideronscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvobex.lizardinphone.funnyjoke.R;

import java.util.Random;

/**
 * Transparent surface drawn on top of other windows. It plays a numbered drawable animation on its
 * own thread, optionally mirrored, rotated for portrait and with sounds.
 */
public class FieldSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public class DrawThread extends Thread {

		final FieldSurfaceView surfaceView;
		// volatile, so that stopDrawing on another thread ends the loop
		private volatile boolean running = false;

		public DrawThread(FieldSurfaceView surfaceView) {
			this.surfaceView = surfaceView;
		}

		public void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {
			while (running) {
				Canvas canvas = null;

				try {
					canvas = surfaceView.holder.lockCanvas(null);

					// Null while no surface is available. The loop retries at once, and finally
					// skips the unlock.
					if (canvas == null) {
						continue;
					}
					synchronized (surfaceView.holder) {
						surfaceView.draw(canvas);
					}
				} catch (Throwable iex) {
				} finally {
					if (canvas != null) {
						try {
							surfaceView.holder.unlockCanvasAndPost(canvas);
						} catch (Throwable ignored) {
						}
					}
				}
			}
		}
	}

	Context context;
	Resources resources;
	Random random = new Random();
	boolean landscape;
	int currentFrame;
	Bitmap frame;
	boolean mirrored;
	SurfaceHolder holder;
	Matrix drawMatrix;
	private DrawThread drawThread;

	private float spiderScale = 0f;
	private String resourcePrefix = "lizard_";
	private long lastFrameTime = -1l;
	int delayType;
	int delaySeconds;
	private long startTime;
	SoundPool soundPool = null;
	private int[] soundIds;

	public FieldSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public FieldSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.currentFrame = -1;

		this.frame = null;
		this.mirrored = false;

		// subscribe to surface changing events
		holder = getHolder();
		holder.addCallback(this);
		resources = context.getResources();

		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		drawMatrix = new Matrix();
	}

	public void stopDrawing() {
		if (drawThread != null) {
			drawThread.setRunning(false);
		}
	}

	public void setDelay(int delayType, int delaySeconds) {
		this.delayType = delayType;
		this.delaySeconds = delaySeconds;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (System.currentTimeMillis() < startTime) {
			// waiting for the delay to be elapsed (for the time specified by
			// the user)
			return;
		}

		// when did we start?
		if (lastFrameTime == -1) {
			lastFrameTime = System.currentTimeMillis();
		}

		// what frame to draw? one frame every 50 milliseconds
		int frame = (int) (System.currentTimeMillis() - lastFrameTime);
		frame /= 50;

		// Frames 0 to 313 play. At 314, about 15.7 s in, the clock restarts and the next cycle is
		// mirrored.
		if (frame > 313) {
			// restart the animation, flipped the other way
			lastFrameTime = System.currentTimeMillis();
			frame = 0;
			mirrored = !mirrored;
		}

		if (frame < 0) {
			frame = 0;
		}

		// Decoding and matrix setup happen only on a frame change. Otherwise the previous bitmap
		// and matrix are redrawn.
		if (frame != this.currentFrame) {
			this.currentFrame = frame;
			// 52, 135 and 240 are 2.6 s, 6.75 s and 12 s into a cycle. If a slow draw skips one of
			// these frames, that sound is skipped.
			if (soundPool != null && (currentFrame == 52 || currentFrame == 135 || currentFrame == 240)) {
				soundPool.play(soundIds[random.nextInt(soundIds.length)], 1f, 1f, 1, 0, 1f);
			}

			if (this.currentFrame >= 0 && this.currentFrame < 317) {
				// we load the drawable only when the frame changes
				int frameResId = resources.getIdentifier(resourcePrefix + this.currentFrame, "drawable", context.getPackageName());
				// If decoding fails, frame becomes null and nothing is drawn until a later frame
				// loads.
				this.frame = BitmapFactory.decodeResource(resources, frameResId);

				if (this.frame != null) {
					float availableWidth = getWidth();
					float availableHeight = getHeight();

					float frameWidth = this.frame.getWidth();
					float frameHeight = this.frame.getHeight();

					drawMatrix.reset();

					// "mirrored" means that the image is horizontally flipped
					if (mirrored) {
						// The flip is pre-applied about the bitmap's own centre, so the later
						// scale and translate place the mirrored image like the plain one.
						drawMatrix.preScale(-1f, 1f, frameWidth / 2f, frameHeight / 2f);
					}

					if (landscape) {
						// landscape mode
						float frameRatio = frameWidth / frameHeight;
						float screenRatio = availableWidth / availableHeight;

						// Cover fit, then spiderScale enlarges it, and the overflow is split evenly
						// off both sides. For example, 1000x500 on 800x600 gives 600/500 = 1.2, so
						// 1200x600 with diffX 200.
						float scale = frameRatio > screenRatio ? availableHeight / frameHeight : availableWidth / frameWidth;
						// spiderScale is 0 until setSpiderSize runs, which scales the frame to
						// nothing.
						scale *= spiderScale;

						int diffX = (int) (frameWidth * scale - availableWidth) / 2;
						int diffY = (int) (frameHeight * scale - availableHeight) / 2;

						drawMatrix.postScale(scale, scale);
						drawMatrix.postTranslate(-diffX, -diffY);
					} else {
						// portrait mode: the frame is rotated by 90 degrees
						float frameRatio = frameWidth / frameHeight;
						float screenRatio = availableHeight / availableWidth;
						float scale = frameRatio > screenRatio ? availableWidth / frameHeight : availableHeight / frameWidth;
						scale *= spiderScale;
						int diffX = (int) (frameWidth * scale - availableHeight) / 2;
						int diffY = (int) (frameHeight * scale - availableWidth) / 2;

						drawMatrix.postScale(scale, scale);
						drawMatrix.postRotate(90f);
						// After rotating 90° about the origin, the image lies at negative x.
						// Shifting by availableWidth brings it back, and diffY and diffX centre
						// the overflow.
						drawMatrix.postTranslate(availableWidth + diffY, -diffX);
					}
				}
			}
		}
		if (this.frame != null) {
			canvas.drawBitmap(this.frame, drawMatrix, null);
		}
	}

	public void setSpiderSize(int progress) {
		// Progress 0 gives 1x, and 50 gives 1.5x.
		spiderScale = 1f + progress / 100f;
	}

	public void setSound(boolean enabled) {
		if (enabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				soundPool = new SoundPool.Builder().setMaxStreams(2).build();
			} else {
				soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
			}
			// draw() reads soundIds only when soundPool is non-null, and both are set only here.
			soundIds = new int[2];
			soundIds[0] = soundPool.load(context, R.raw.sound1, 1);
			soundIds[1] = soundPool.load(context, R.raw.sound2, 1);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// the surface has changed its size, analyze the new size
		landscape = width > height;

		// The new prefix applies from the next frame change. Frames already decoded keep their
		// size.
		if (width * height <= 563200) { // 800 * 704
			resourcePrefix = "low_lizard_";
		} else {
			resourcePrefix = "lizard_";
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the render thread
		long now = System.currentTimeMillis();
		startTime = now;
		// Same order as MainActivity's radio buttons: 0 immediately, 1 ten seconds, 2 custom.
		if (delayType == 1) {
			// ten seconds delay
			startTime = now + 10000;
		} else if (delayType == 2) {
			// custom delay in seconds
			startTime = now + (delaySeconds * 1000); // from 0 to 10 minutes
		}

		drawThread = new DrawThread(this);
		drawThread.setRunning(true);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop the render thread

		drawThread.setRunning(false);
		try {
			// Waits until the render loop has exited, so the sound pool is not released while
			// draw() can still play from it.
			drawThread.join();
		} catch (InterruptedException e) {
		}
		drawThread = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		System.gc();
	}
}
