/*
 * Loads drawable resources as bitmaps scaled so one grid cell of the source art becomes
 * G.GRID_PIXEL_SIZE pixels. It also cuts horizontal strips into animation frames and draws or
 * measures bitmaps at UI scale, G.UI_PIXEL_SIZE per grid cell. loadResource picks the art's source
 * grid size, loadResourceWithDensity decodes and scales, and loadResourceArray slices the result.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageLoader
{
	public static class ResourceDecodeFailure extends Exception
	{
		
	}
	public static Bitmap loadResource(Activity activity, int res_id, Bitmap.Config config)
			throws ResourceDecodeFailure
	{
		// Every resource is taken as drawn at the HD grid size except basic_level_classic, which
		// is drawn at the SD size.
		int graphic_grid_size = C.GRID_PIXEL_HD_SIZE;
		switch (res_id)
		{
		case R.drawable.basic_level_classic:
			graphic_grid_size = C.GRID_PIXEL_SD_SIZE;
			break;
		default:
			break;
		}
		return loadResourceWithDensity(activity, res_id, config, graphic_grid_size);
	}

	private static Matrix ui_matrix = new Matrix();
	private static float[] ui_matrix_array = new float[9];

	public static Bitmap[] loadResourceArray(Activity activity, int res_id, int grid_size,
			Bitmap.Config config) throws ResourceDecodeFailure
	{
		Bitmap big_img = loadResource(activity, res_id, config);
		Bitmap[] frames;
		int fs_width = big_img.getWidth();
		int fs_height = big_img.getHeight();
		// A positive grid_size is the frame count; otherwise frames are square, as wide as the
		// strip is tall, e.g. 256x64 with 0 gives four 64-pixel frames.
		int cur_width = grid_size > 0 ? (fs_width / grid_size) : fs_height;
		int frame_count = fs_width / cur_width;
		frames = new Bitmap[frame_count];
		if (frame_count > 1)
		{
			for (int ii = 0; ii < frame_count; ++ii)
			{
				// ARGB_8888 frames are cut straight from the strip; other configs get a fresh
				// bitmap of that config with the strip drawn shifted left by the frame's offset.
				if (config == Bitmap.Config.ARGB_8888)
				{
					frames[ii] = Bitmap.createBitmap(big_img, ii * cur_width, 0,
							cur_width, fs_height);
				}
				else
				{
					frames[ii] = Bitmap.createBitmap(cur_width, fs_height, config);
					Canvas canvas = new Canvas(frames[ii]);
					canvas.drawBitmap(big_img, -ii * cur_width, 0, null);
				}
			}
			// The strip is recycled only after all frames are copied out; with a single frame it
			// is returned as is.
			big_img.recycle();
		}
		else
		{
			frames[0] = big_img;
		}
		return frames;
	}

	public static void drawUIBitmap(Canvas canvas, Bitmap img, float x, float y, Paint paint)
	{
		// Matrix slots 0 and 4 scale and slots 2 and 5 translate; the remaining off-diagonal slots
		// are never written, so they stay 0 and the result is a plain scale plus offset.
		float scalef = ((float)G.UI_PIXEL_SIZE) / G.GRID_PIXEL_SIZE;
		ui_matrix_array[2] = x;
		ui_matrix_array[5] = y;
		ui_matrix_array[0] = scalef;
		ui_matrix_array[4] = scalef;
		ui_matrix_array[8] = 1.0f;
		ui_matrix.setValues(ui_matrix_array);
		canvas.drawBitmap(img, ui_matrix, paint);
	}

	public static int getUIWidth(Bitmap img)
	{
		// Multiplies before dividing so integer division loses as little as possible.
		return (img.getWidth()*G.UI_PIXEL_SIZE/G.GRID_PIXEL_SIZE);
	}
	
	public static int getUIHeight(Bitmap img)
	{
		return (img.getHeight()*G.UI_PIXEL_SIZE/G.GRID_PIXEL_SIZE);
	}
	
	public static Paint newPaint(boolean anti_alias)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(anti_alias);
		paint.setColor(Color.WHITE);
		paint.setDither(false);
		// With filtering and dithering off, scaled bitmaps are sampled nearest-pixel.
		paint.setFilterBitmap(false);
		return paint;
	}
	
	private static Bitmap loadResourceWithDensity(Activity activity,
			int res_id, Bitmap.Config config, int graphic_grid_size) throws ResourceDecodeFailure {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		// When source and target grid sizes differ, BitmapFactory scales the decoded image by
		// inTargetDensity / inDensity.
		if (graphic_grid_size != G.GRID_PIXEL_SIZE) {
			options.inScaled = true;
			options.inDensity = graphic_grid_size;
			options.inTargetDensity = G.GRID_PIXEL_SIZE;
		}
		Bitmap img = BitmapFactory.decodeResource(activity.getResources(),
				res_id, options);
		if (img == null) {
			throw new ResourceDecodeFailure();
		}
		// Density 0 marks the bitmap as having no density, so later canvas draws do not rescale it
		// again.
		img.setDensity(0);
		return img;
	}
}
