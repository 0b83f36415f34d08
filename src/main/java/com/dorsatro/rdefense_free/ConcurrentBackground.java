/*
 * A Drawable that paints solid black until a resource bitmap is ready, then draws the bitmap and
 * fades a black overlay from opaque down to a minimum alpha. The bitmap is decoded on a worker
 * thread and scaled to fit a fraction of the canvas. Progress is tracked in the atomic
 * bitmap_state: changeMap sets START_LOAD, and the first draw with a non-zero canvas size records
 * the maximum size, moves the state to LOAD_REQUESTED and wakes the loader, which moves it to
 * LOADING and then LOADED. The bitmap field is shared by the drawing thread and the loader and is
 * guarded by bitmap_mutex. restart starts the loader, and cleanup stops it and recycles the
 * bitmap.
 */
package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class ConcurrentBackground extends Drawable {
	// Background drawable whose bitmap is decoded on a separate thread and faded in.
	private Resources resources;

	private Paint paint;			// Used for the black rectangle
	
	private Paint bitmap_paint;		// Used for drawing the bitmap
	
	/**
	 * Starts with zero permits, so the loader blocks until a release. Each release lets it make
	 * one pass, either to load or to see FINISHED and exit.
	 */
	private Semaphore load_semaphore;
	
	private Thread load_thread;
	
	// Bitmap load states
	private static final int BITMAP_IDLE = 0;
	private static final int BITMAP_START_LOAD = 1;
	private static final int BITMAP_LOAD_REQUESTED = 2;
	private static final int BITMAP_LOADING = 3;
	private static final int BITMAP_LOADED = 4;
	private static final int BITMAP_FINISHED = 5;
	private AtomicInteger bitmap_state;
	private AtomicInteger bitmap_resource_id;
	
	private AtomicInteger max_width;
	private AtomicInteger max_height;
	private Bitmap bitmap;
	private int min_overlay_alpha;
	private int overlay_alpha_step;
	private int overlay_alpha;
	private float width_ratio;
	private float height_ratio;
	private int alignment;
	private BitmapLoader bitmap_loader;
	/**
	 * A single-permit semaphore used as a lock around every read, swap and recycle of bitmap.
	 */
	private Semaphore bitmap_mutex;
	
	public static final int CENTER = 0;
	public static final int LOWER_RIGHT = 1;
	
	/**
	 * min_overlay_alpha is the alpha where the fade stops, overlay_alpha_step is the amount
	 * subtracted from the overlay alpha on each frame, and the two ratios give the fraction of the
	 * canvas the bitmap may fill.
	 */
	public ConcurrentBackground(Resources resources, int min_overlay_alpha, int overlay_alpha_step, float width_ratio, float height_ratio, int alignment) {
		this.paint = ImageLoader.newPaint(true);		
		this.paint.setColor(Color.BLACK);
		this.paint.setStyle(Paint.Style.FILL);
		
		this.bitmap_paint = ImageLoader.newPaint(true);		
		this.bitmap_paint.setColor(Color.BLACK);
		this.bitmap_paint.setStyle(Paint.Style.FILL);
				
		this.bitmap_state = new AtomicInteger(BITMAP_IDLE);
		this.bitmap_resource_id= new AtomicInteger(0);
		
		this.min_overlay_alpha = min_overlay_alpha;
		this.overlay_alpha_step = overlay_alpha_step;
		this.width_ratio = width_ratio;
		this.height_ratio = height_ratio;
		this.resources = resources;
		this.alignment = alignment;
		
		this.max_width = new AtomicInteger(0);		// Set from the UI thread, read by the loader
		this.max_height = new AtomicInteger(0);

		this.load_semaphore = new Semaphore(0);
		this.bitmap_mutex = new Semaphore(1);
		
		this.bitmap_loader = new BitmapLoader();
		
		restart();
	}
	
	public void restart() {
		// A thread is created only when none exists. The state is first reset to START_LOAD with
		// the stored resource id, so the next draw requests a load at the current canvas size.
		if (this.load_thread == null) {
			changeMap(this.bitmap_resource_id.get());
			this.load_thread = new Thread(this.bitmap_loader);
			this.load_thread.start();
		}
	}
	
	public void cleanup() {
		if (this.load_thread != null) {
			// FINISHED is set before the release, so the woken loader fails its compare-and-set
			// and its while condition then ends the loop.
			this.bitmap_state.set(BITMAP_FINISHED);
			this.load_semaphore.release();
			try {
				this.load_thread.join(5 * 1000);				// Give the thread a moment to exit cleanly
				Log.i(C.TAG, "BGThread Thread Join/Exit");
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.i(C.TAG, "BGThread Abort");
			}
			// The reference is cleared even if the join timed out or was interrupted, so a later
			// restart creates a new thread.
			this.load_thread = null;
		}
		try {
			// Recycling under the mutex keeps a draw that is still running from using a recycled
			// bitmap.
			this.bitmap_mutex.acquire();
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			this.bitmap_mutex.release();
		} catch (InterruptedException e) {
			Log.i(C.TAG, "Bitmap Mutex Fail @ cleanup()");
		}
	}
	
	public void changeMap(int resource_id) {
		// This does not wake the loader; the load is requested on the next draw. If a decode is
		// already running, its result is not stored, because the loader's LOADING-to-LOADED
		// compare-and-set now fails.
		this.bitmap_state.set(BITMAP_START_LOAD);
		this.bitmap_resource_id.set(resource_id);
		// Resetting the overlay to opaque makes the new image fade in from black.
		this.overlay_alpha = 255;	
		invalidateSelf();
	}
	
	@Override
	public void draw(Canvas canvas) {
		int bx = 0, by = 0;
		int state = this.bitmap_state.get();
		if (state == BITMAP_START_LOAD) {
			// For example, an 800x480 canvas with ratios 1.0 and 0.5 gives a maximum of 800x240.
			// On a zero-sized canvas the state stays START_LOAD, and the black branch below
			// invalidates so the request is retried on the next frame.
			this.max_width.set((int)(canvas.getWidth() * this.width_ratio));
			this.max_height.set((int)(canvas.getHeight() * this.height_ratio));
			// Requiring both sizes to be positive also keeps the loader's scale divisions away
			// from zero.
			if ((this.max_width.get() > 0) && (this.max_height.get() > 0)) {
				state = BITMAP_LOAD_REQUESTED;
				this.bitmap_state.set(state);
				this.load_semaphore.release();
			}
		} 
		// Only the LOADED state draws the image. While LOADING, the black branch keeps
		// invalidating, which polls until the loader finishes. If decoding failed, bitmap is null
		// and this branch paints nothing.
		if (state == BITMAP_LOADED) {
			try {
				this.bitmap_mutex.acquire();
				if (this.bitmap != null) {
					if (this.alignment == CENTER) {
						// CENTER splits the leftover space evenly: an 800-wide canvas and a
						// 600-wide bitmap give bx = 100.
						bx = (canvas.getWidth() - this.bitmap.getWidth()) / 2;
						by = (canvas.getHeight() - this.bitmap.getHeight()) / 2;
					} else if (this.alignment == LOWER_RIGHT) {
						bx = canvas.getWidth() - this.bitmap.getWidth();
						by = canvas.getHeight() - this.bitmap.getHeight();
					} 
					canvas.drawBitmap(this.bitmap, bx, by, this.bitmap_paint);
					// With step 15 and minimum 0, the alpha goes 255, 240 and so on, reaching 0
					// after 17 frames. Invalidation stops once the minimum is reached.
					this.overlay_alpha -= this.overlay_alpha_step;
					if (this.overlay_alpha <= this.min_overlay_alpha) {
						this.overlay_alpha = this.min_overlay_alpha;	// Done fading in
					} else {
						invalidateSelf();								// We still have fading to perform...
					}
					this.paint.setAlpha(this.overlay_alpha);
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.paint);
				}
				this.bitmap_mutex.release();
			} catch (InterruptedException e) {
				Log.i(C.TAG, "Bitmap Mutex Fail @ draw()");
			}
		} else {
			this.paint.setAlpha(255);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.paint);
			invalidateSelf();
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		return;														// We don't support this, opaque only
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		return;														// Color filters not supported
	}
	
	private class BitmapLoader implements Runnable {
		public void run() {
			Log.i(C.TAG, "Bitmap Load Thread Started");
			BitmapFactory.Options options = new BitmapFactory.Options();
			while (ConcurrentBackground.this.bitmap_state.get() != BITMAP_FINISHED) {
				try {
					load_semaphore.acquire();
				} catch (InterruptedException e) {
					break;
				}
				// The compare-and-set starts a decode only from LOAD_REQUESTED. Wake-ups in any
				// other state do nothing and the loop waits again.
				if (ConcurrentBackground.this.bitmap_state.compareAndSet(BITMAP_LOAD_REQUESTED, BITMAP_LOADING)) {
					int res_id = ConcurrentBackground.this.bitmap_resource_id.get();
					// Decoding with inJustDecodeBounds reads only the image size, without
					// allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(ConcurrentBackground.this.resources, res_id, options);
					int w = options.outWidth;
					int h = options.outHeight;					
					int mw = ConcurrentBackground.this.max_width.get();
					int mh = ConcurrentBackground.this.max_height.get();
					options.inJustDecodeBounds = false;				// Finally, time to really load!
					// Scale by whichever dimension is relatively larger so the bitmap fits
					if (((w * 1000 / mw)) > (h * 1000 / mh)) {
						options.inScaled = true;
						options.inDensity = w;
						options.inTargetDensity = mw;
					} else {
						options.inScaled = true;
						options.inDensity = h;
						options.inTargetDensity = mh;						
					}
					Bitmap new_bitmap = null;
					try {
						new_bitmap = BitmapFactory.decodeResource(ConcurrentBackground.this.resources, res_id, options);
					} catch (OutOfMemoryError e) {
						new_bitmap = null;
					}
					if (new_bitmap != null) {
						// DENSITY_NONE makes the canvas draw the bitmap at its decoded pixel size,
						// with no further density scaling.
						new_bitmap.setDensity(Bitmap.DENSITY_NONE);
					}
					// This fails if changeMap or cleanup changed the state during decoding, and
					// the new bitmap is then not stored.
					if (ConcurrentBackground.this.bitmap_state.compareAndSet(BITMAP_LOADING, BITMAP_LOADED)) {
						try {
							ConcurrentBackground.this.bitmap_mutex.acquire();
							if (ConcurrentBackground.this.bitmap != null) {
								ConcurrentBackground.this.bitmap.recycle();
								ConcurrentBackground.this.bitmap = null;
							}
							ConcurrentBackground.this.bitmap = new_bitmap;								// May be null if decoding failed
							ConcurrentBackground.this.bitmap_mutex.release();
						} catch (InterruptedException e) {
							Log.i(C.TAG, "Bitmap Mutex Fail @ run()");									
						} 
					}
				}
			}
		}
};
}
