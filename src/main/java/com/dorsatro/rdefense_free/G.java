/*
 * Holds global screen and layout sizes, all -12345 until assigned. updateGridDependentConstants
 * derives the remaining sizes from GRID_PIXEL_SIZE, UI_PIXEL_SIZE and FONT_SCALE, so these three
 * must be set before it is called.
 */
package com.dorsatro.rdefense_free;

public final class G {   
	public static int GRID_PIXEL_SIZE = -12345;
	public static int UI_PIXEL_SIZE = -12345;
	
	public static int GRID_PIXEL_HSIZE = -12345; // half
	public static int GRID_SIZE = -12345;
	public static int GRID_HSIZE = -12345;
	
	public static int FINGER_OFFSET = -12345;
	public static int BOTTOM_SCROLL_PAD = -12345;
	public static int FONT_SCALE = -12345;
	public static int NORMAL_FONT_SIZE = -12345;
	public static int TITLE_FONT_SIZE = -12345;
	public static int INFO_FONT_SIZE = -12345;
	public static int MONEY_ADD_FONT_SIZE = -12345;
	
	
    public static int PIXEL_WIDTH = -12345;
    public static int PIXEL_HEIGHT = -12345;
    public static int XDPI = -12345;
    
    
    public static void updateGridDependentConstants() {
    	GRID_PIXEL_HSIZE = GRID_PIXEL_SIZE / 2;
        // Example: GRID_PIXEL_SIZE 40 gives half size 20 and FINGER_OFFSET 40; FONT_SCALE 60 gives
        // font sizes 21, 24 and 18.
        GRID_SIZE = GRID_PIXEL_SIZE << C.SCALE_SHIFT;
        GRID_HSIZE = GRID_SIZE / 2;
    
        BOTTOM_SCROLL_PAD = (UI_PIXEL_SIZE * 5) / 4;
   	
    	NORMAL_FONT_SIZE = (FONT_SCALE * 7) / 20;
   	 	TITLE_FONT_SIZE = (FONT_SCALE * 2) / 5;
   	 	INFO_FONT_SIZE = (FONT_SCALE * 3) / 10;
    	
   	 	
   	 	FINGER_OFFSET = GRID_PIXEL_SIZE;
   	 	
   	 	MONEY_ADD_FONT_SIZE = (GRID_PIXEL_SIZE * 7) / 20;
    }
    
}
