package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// SKELETON: to be completed
public final class GameTower extends GridObject {
	public GameTower next;
	public int getClassType() { return 1; }
	public void init(CollisionGrid cg, int gridx, int gridy, int type, int state_index) {}
	public int getGridX() { return 0; }
	public int getGridY() { return 0; }
	public int getType() { return 1; }
	public int getDirection() { return 0; }
	public void setCollisionBounds(int sx, int ex, int sy, int ey) {}
	public boolean nextState(GameState gs, CollisionGrid cg, Bullet bullet_pool) { return false; }
	public void saveState(ObjectOutputStream oout) throws IOException {}
	public boolean loadState(ObjectInputStream oin, GameState gs, CollisionGrid cg) throws IOException { return true; }
}
