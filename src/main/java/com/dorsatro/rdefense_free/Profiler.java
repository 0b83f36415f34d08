package com.dorsatro.rdefense_free;

import android.graphics.Canvas;

/**
 * Every method is empty, so calls cost nothing and record nothing; the constants are not used
 * anywhere.
 */
public final class Profiler {
    //--------------------------------------------
    // Timing profiler
    //--------------------------------------------
    
    
    //--------------------------------------------
    // Constants
    //--------------------------------------------
    private static final int    HANG_THRESHOLD          = 450;      // hang protection not implemented
    private static final int    HANG_MAX_FRAMETIME_MS   = 100;      // single frames over 1/10 of a second?
    private static final int    HANG_ADD                = 150;
    
    
    //--------------------------------------------
    public static void init()
    {
    } //init()
    
    
    //--------------------------------------------
    static public void enable( boolean _enable )
    {
    } //enable()
    
    
    //--------------------------------------------
    static public void cleanup()
    {
    } //cleanup()
    
    
    //--------------------------------------------
    //Default print information.
    static public void logStats( String _message, GameState _game_state, int _frame_count )
    {
    } //logStats()
    
    
    //--------------------------------------------
    // Start a new frame
    
    static public void newFrame( GameState _game_state, int _frame_count )
    {
    } //newFrame()
    
    
    //--------------------------------------------
    // Entry to add to current frame.
    
    static public void add( String _tag )
    {
    } //add()
    
    
    //--------------------------------------------
    // End the current frame.
    
    static public void endFrame()
    {
    } //endFrame()
    
    
    //--------------------------------------------
    // Render on screen.
    
    static public void draw( Canvas _canvas, GameState _game_state, int _frame_count )
    {
    } //draw()
    
    
    //--------------------------------------------
    // Private Methods
    //--------------------------------------------
    
    //--------------------------------------------
    // Make a profiler quantity.
    static private void makeNumber( int _time_ms )
    {
    } //makeNumber()
    
    
} //class Profiler
