package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;

// SKELETON: to be completed
public final class Bullet {
	public Bullet next;
	public boolean nextState(int state_index, GameState gs) { return true; }
	public int getSize(int state_index) { return 2; }
	public int getX() { return 0; }
	public int getY() { return 0; }
	public Bitmap getDirectionImage() { return null; }
	public int getColor() { return 0xffffffff; }
}
