package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// SKELETON: to be completed
public final class Enemy extends GridObject {
	public Enemy next;
	public Enemy grid_next;
	public int getClassType() { return 0; }
	public void init(int gridx, int gridy, int orientation, int type, int state_index, int health, int path_num) {}
	public boolean nextState(GameState gs, MovementGrid grid, int state_index) { return false; }
	public boolean atExit() { return false; }
	public int calcPixelX() { return 0; }
	public int calcPixelY() { return 0; }
	public int getGridX() { return 0; }
	public int getGridY() { return 0; }
	public int getHealth() { return 1; }
	public int getMaxHealth() { return 1; }
	public int getType() { return 0; }
	public int getOrientation() { return C.RIGHT; }
	public int getPathNum() { return 0; }
	public int getFirstState() { return 0; }
	public int getDeathFrame() { return -1; }
	public void setDeathFrame(int f) {}
	public int getFlameCount() { return 0; }
	public int getFlameFrame(int i) { return -1; }
	public int getFlameX(int i) { return 0; }
	public int getFlameY(int i) { return 0; }
	public int getSlowCounter() { return 0; }
	public void checkOrientation(MovementGrid grid) {}
	public void saveState(ObjectOutputStream oout) throws IOException {}
	public boolean loadState(ObjectInputStream oin, GameState gs) throws IOException { return true; }
}
