/*
 * Draws a twinkling star background in given map areas and in the screen strips that lie outside
 * the map. The constructor unpacks the area rectangles and builds a fixed set of star positions in
 * screen pixels from a seeded generator, sorted by packed row. draw() passes each area and each
 * off-map strip to drawInRect, which turns it into screen space, binary-searches to its first row
 * and draws the stars inside. The stars stay fixed on screen and show only where the view overlaps
 * these areas.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.Random;

public class Starfield {
	private static final int NUM_STARS = 512;
	/**
	 * Grows to the largest power of two not above NUM_STARS, 512 here, which is the first step of
	 * the binary search.
	 */
	private int BINARY_SHIFT = 1;
	private static final int RAND_SEED = 74531; //some number
	
	private int[] star_xy;
	/**
	 * The low byte is base brightness; the next byte is the twinkle range, 0 to 3.
	 */
	private short[] intensity;
	
	private Paint paint;
	
	private static final int INTENSITY_MAX_RANGE = 3;
	private static final int INTENSITY_MIN_RANGE = 0;
	
	private static final int INTENSITY_MIN = 10; //0-255
	private static final int INTENSITY_MAX  = 255;
	private static final int RANGE_MULT = 16;
	private int rsize;
	
	private Rect edges;
	
	private short x_scroll, y_scroll;
	
	private Rect[] star_rects;
	
	public Starfield(int[] rect_data){
		
		star_rects = new Rect[rect_data.length];
		
		while(BINARY_SHIFT << 1 <= NUM_STARS)
			BINARY_SHIFT <<= 1;
		
		for(int i=0; i < star_rects.length; i++){
			// Each int packs left, top, width and height in grid cells, high byte first.
			// 0x02030405 gives left 2, top 3, right 6 and bottom 8 cells.
			int l = (rect_data[i] >> 24)*G.GRID_PIXEL_SIZE;
			int t = ((rect_data[i] >> 16) & 0xff)*G.GRID_PIXEL_SIZE;
			int r = l+ ((rect_data[i] >> 8) & 0xff)*G.GRID_PIXEL_SIZE;
			int b = t+ ((rect_data[i]) & 0xff)*G.GRID_PIXEL_SIZE;
			
			star_rects[i] = new Rect(l,t,r,b);
		}
		
		allocateStars();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		edges = new Rect();
		
		// Side of each star square in pixels.
		rsize = G.GRID_PIXEL_SIZE/35;
	}
	/**
	 * zoom is fixed point with 1024 as 1:1. Shifting screen positions left 10 and dividing by zoom
	 * turns the view's corners into map coordinates.
	 */
	public void draw(Canvas canvas, int int_frames, int xbase, int ybase, int zoom, int mapwidth, int mapheight){
			
		Profiler.add("SF.drawS");
		for(int i = 0; i < star_rects.length; i++)
				drawInRect(star_rects[i], canvas, int_frames, xbase, ybase, zoom);
		
		//left edge:
		edges.top = (ybase << 10)/zoom;
		edges.bottom = ((ybase + G.PIXEL_HEIGHT) << 10)/zoom;
		edges.left = (xbase << 10)/zoom;
		// This strip runs from the view's left edge to map x 0, so it exists only when the view
		// starts left of the map.
		edges.right = 0;
		if(edges.left < edges.right)
			drawInRect(edges, canvas, int_frames, xbase, ybase, zoom);
		
		//right edge:
		edges.top = (ybase << 10)/zoom;
		edges.bottom = ((ybase + G.PIXEL_HEIGHT) << 10)/zoom;
		// This strip runs from the map's width to the view's right edge.
		edges.left = mapwidth;
		edges.right = ((xbase + G.PIXEL_WIDTH) << 10)/zoom;
		if(edges.left < edges.right)
			drawInRect(edges, canvas, int_frames, xbase, ybase, zoom);
		
		
		
		//top edge:
		edges.top = (ybase << 10)/zoom;
		edges.bottom = 0;
		edges.left = (xbase << 10)/zoom;
		edges.right = ((xbase + G.PIXEL_WIDTH) << 10)/zoom;
		if(edges.top < edges.bottom)
			drawInRect(edges, canvas, int_frames, xbase, ybase, zoom);
				
		//bottom edge:
		edges.top = mapheight;
		edges.bottom = ((ybase + G.PIXEL_HEIGHT) << 10)/zoom;
		edges.left = (xbase << 10)/zoom;
		edges.right = ((xbase + G.PIXEL_WIDTH) << 10)/zoom;
		if(edges.top < edges.bottom)
			drawInRect(edges, canvas, int_frames, xbase, ybase, zoom);
		
		Profiler.add("SF.drawE");
	}
	public void drawInRect(Rect map_rect, Canvas canvas, int int_frames, int xbase, int ybase, int zoom){
		// Map to screen pixels is map*zoom/1024 minus the view offset: map x 500 at zoom 2048 with
		// xbase 300 gives 700.
		int ypts_min = (map_rect.top*zoom >> 10) - ybase;
		int ypts_max = (map_rect.bottom*zoom >> 10) - ybase;
		int xpts_min = (map_rect.left*zoom >> 10) - xbase;
		int xpts_max = (map_rect.right*zoom >> 10) - xbase;
		
		if(ypts_min < 0) ypts_min = 0;
		if(ypts_max > G.PIXEL_HEIGHT) ypts_max = G.PIXEL_HEIGHT;
		if(xpts_min < 0) xpts_min = 0;
		if(xpts_max > G.PIXEL_WIDTH) xpts_max = G.PIXEL_WIDTH;
		
		// Nothing is drawn when clipping leaves an empty area.
		if(ypts_min >= ypts_max || xpts_min >= xpts_max)
			return;
		
		//binary search for the first star at or above the top row
		int inc = BINARY_SHIFT;
		int i = 0;	
		// Keys hold y in the high half, so comparing against y<<16 compares rows. Each bit from
		// BINARY_SHIFT down is kept only if its index is in range and its key does not exceed the
		// target.
		int total_key = ypts_min << 16;
		
		while(inc != 0){
			i |= inc;
			if(i >= star_xy.length || star_xy[i] > total_key)
				i &= ~inc;
			
			inc >>= 1;
		}
		
		total_key = ypts_max << 16;
		// Walks the stars up to the bottom row, skipping those outside the strict bounds, which
		// also excludes the edge rows and columns.
		while(i < star_xy.length && star_xy[i] < total_key){
			int x = star_xy[i] & 0xffff;
			int y = star_xy[i] >> 16;
			
			final int range;
			if(y > ypts_min && y < ypts_max  && x > xpts_min && x < xpts_max){
				final int bval = intensity[i] & 0xff;
				
				range = ((intensity[i] >> 8) & 0xff) + 1;
				
				// Brightness drops by 16 for each phase of a cycle that shifts with position: bval
				// 100 with range 4 cycles 100, 84, 68, 52.
				final int color = (bval - ((int_frames + x + y) % range) * RANGE_MULT);
				
				paint.setColor(
					0xff000000 | //opaque alpha
					color << 16 |
					color << 8 |
					color);
				
				canvas.drawRect(x, y, x + rsize, y + rsize, paint);
			}
			i++;
		}
	}
	
	private void allocateStars(){
		// A fixed seed gives the same pattern on every run.
		Random prng = new Random(RAND_SEED);
		star_xy = new int[NUM_STARS];
		intensity = new short[NUM_STARS];
		
		for(int i = 0; i < NUM_STARS; i++){
			int xy = prng.nextInt();
			
			// x and y come from separate 16-bit halves reduced to the screen size.
			final int x = ((((xy>>16) & 0xffff) % G.PIXEL_WIDTH)); 
			final int y = (((xy & 0xffff) % G.PIXEL_HEIGHT));
			star_xy[i] = x | (y << 16);
			
			xy = prng.nextInt();
			// Base brightness is 10 to 254, and the range is 0 to 3.
			int bval = (xy & 0xff) % (INTENSITY_MAX - INTENSITY_MIN) + INTENSITY_MIN;
			final int rval = ((xy >> 8) & 0xff) % (INTENSITY_MAX_RANGE+1 - INTENSITY_MIN_RANGE) + INTENSITY_MIN_RANGE;
			
			// Raises bval so the dimmest phase, bval minus 16*rval, stays at least INTENSITY_MIN:
			// rval 3 with bval 40 becomes 58.
			if(bval - rval*RANGE_MULT < INTENSITY_MIN)
				bval = rval*RANGE_MULT + INTENSITY_MIN;
			
			intensity[i] = (short) (( rval << 8 ) | bval);
		}
		
		// Sorting the packed values orders the stars by y, then x, which the binary search in
		// drawInRect depends on.
		Arrays.sort(star_xy);
	}
}
