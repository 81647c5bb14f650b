package com.pk.atouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * Shows the frames of an MJPEG stream as they arrive. A background thread reads the frames of the
 * source and keeps the latest one; onDraw draws it, sized by the display mode.
 */
public class MjpegView extends View {
	// The frame at its own size, centred
	public static final int SIZE_STANDARD = 1;
	// The frame stretched over the whole view
	public static final int SIZE_FULLSCREEN = 2;
	// The frame as large as the view allows, keeping its aspect ratio, centred
	public static final int SIZE_BEST_FIT = 4;

	private volatile Bitmap frame;
	private volatile PlaybackThread playback;
	private int displayMode = SIZE_STANDARD;
	private boolean showFps = false;
	private int fps = 0;
	private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint fpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect dst = new Rect();

	public MjpegView(Context context) {
		super(context);
		fpsPaint.setColor(Color.WHITE);
		fpsPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Starts showing the frames of source. A stream that was playing is stopped first.
	 */
	public void setSource(MjpegInputStream source) {
		stopPlayback();
		playback = new PlaybackThread(source);
		playback.start();
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
		invalidate();
	}

	public void showFps(boolean show) {
		showFps = show;
		invalidate();
	}

	/**
	 * Stops reading; the last frame stays shown. The reading thread closes its stream itself, so
	 * nothing here waits on the network.
	 */
	public void stopPlayback() {
		if ( playback != null ) {
			playback.interrupt();
			playback = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlayback();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bm = frame;
		if ( bm == null ) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int bw = bm.getWidth();
		int bh = bm.getHeight();
		if ( displayMode == SIZE_FULLSCREEN ) {
			dst.set(0, 0, w, h);
		} else {
			if ( displayMode == SIZE_BEST_FIT ) {
				// The side that fills first decides the scale
				if ( bw * h > bh * w ) {
					bh = bh * w / bw;
					bw = w;
				} else {
					bw = bw * h / bh;
					bh = h;
				}
			}
			dst.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
		}
		canvas.drawBitmap(bm, null, dst, framePaint);
		if ( showFps ) {
			canvas.drawText(fps + " fps", dst.left + 4, dst.top - fpsPaint.ascent() + 4, fpsPaint);
		}
	}

	// Reads frames until it is stopped or the stream ends
	private class PlaybackThread extends Thread {
		private final MjpegInputStream source;

		PlaybackThread(MjpegInputStream source) {
			this.source = source;
		}

		@Override
		public void run() {
			long second = System.currentTimeMillis();
			int frames = 0;
			try {
				while ( playback == this ) {
					Bitmap bm = source.readFrame();
					// A frame that does not decode is skipped, and the last one stays shown
					if ( bm == null || playback != this ) {
						continue;
					}
					frame = bm;
					frames++;
					long now = System.currentTimeMillis();
					if ( now - second >= 1000 ) {
						fps = (int) (frames * 1000 / (now - second));
						frames = 0;
						second = now;
					}
					postInvalidate();
				}
			} catch (IOException e) {
				Log.e("MJPEGVIEW", "stream ended: " + e);
			} finally {
				try {
					source.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
