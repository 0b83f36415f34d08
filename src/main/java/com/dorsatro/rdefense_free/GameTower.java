package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A tower on the map. Each state it looks for the nearest enemy its shot can hit within its
 * attack radius (through the collision grid cells its range covers), turns to it and fires
 * every TowerData.shotDelay states. Armed teleporters and mines fire once and then fall back to
 * their unarmed type.
 */
public final class GameTower extends GridObject {
	// facing of a new tower (towards the viewer)
	private static final int DEFAULT_DIRECTION = 270;
	// shot types of the armed teleporter and mine, which make no firing sound
	private static final int SHOT_TELEPORT = TowerData.TOWER_GUN1;
	private static final int SHOT_MINE = 11;

	public GameTower next;

	private int gridx, gridy;
	private int type;
	// turret direction in degrees, see VectorLookup
	private int direction;
	// first state index the tower may fire in again
	private int next_shot_state;
	// collision grid cells within range
	private int cg_sx, cg_ex, cg_sy, cg_ey;

	public int getClassType() { return 1; }

	public int getSortY() { return gridy * G.GRID_PIXEL_SIZE; }

	public void init(CollisionGrid cg, int gridx, int gridy, int type, int state_index) {
		this.gridx = gridx;
		this.gridy = gridy;
		this.type = type;
		this.direction = DEFAULT_DIRECTION;
		this.next_shot_state = state_index;
		cg.setupGrid(this);
	}

	public int getGridX() { return gridx; }

	public int getGridY() { return gridy; }

	public int getType() { return type; }

	public int getDirection() { return direction; }

	public void setCollisionBounds(int sx, int ex, int sy, int ey) {
		cg_sx = sx;
		cg_ex = ex;
		cg_sy = sy;
		cg_ey = ey;
	}

	public boolean nextState(GameState gs, CollisionGrid cg, Bullet bullet_pool) {
		int shot = TowerData.shotType(type);
		int state_index = gs.getStateIndex();
		// unarmed teleporters and mines have nothing to fire
		if(shot == 0 || state_index < next_shot_state) {
			return false;
		}
		int cx = gridx * G.GRID_PIXEL_SIZE + G.GRID_PIXEL_HSIZE;
		int cy = gridy * G.GRID_PIXEL_SIZE + G.GRID_PIXEL_HSIZE;
		long best_dist = (long) TowerData.attackRadiusSq(type) + 1;
		Enemy target = null;
		for(int y = cg_sy; y <= cg_ey; ++y) {
			for(int x = cg_sx; x <= cg_ex; ++x) {
				for(Enemy e = cg.getList(x, y); e != null; e = e.grid_next) {
					if(e.getHealth() > 0 && Bullet.canHit(shot, e.getType())) {
						long dx = e.calcPixelX() + G.GRID_PIXEL_HSIZE - cx;
						long dy = e.calcPixelY() + G.GRID_PIXEL_HSIZE - cy;
						if(dx * dx + dy * dy < best_dist) {
							best_dist = dx * dx + dy * dy;
							target = e;
						}
					}
				}
			}
		}
		if(target == null) {
			return false;
		}
		direction = VectorLookup.angle(target.calcPixelX() + G.GRID_PIXEL_HSIZE - cx,
				target.calcPixelY() + G.GRID_PIXEL_HSIZE - cy);
		// the shot leaves the gun: raised by the gun height, out by the gun radius
		int bx = cx + ((VectorLookup.cos(direction) * TowerData.gunRadius(type)) >> VectorLookup.ONE_SHIFT);
		int by = cy - TowerData.gunHeight(type)
				- ((VectorLookup.sin(direction) * TowerData.gunRadius(type)) >> VectorLookup.ONE_SHIFT);
		bullet_pool.init(shot, TowerData.power(type), bx, by, direction, target, state_index);
		next_shot_state = state_index + TowerData.shotDelay(type);
		if(OptionsData.optionValue(0) && shot != SHOT_TELEPORT && shot != SHOT_MINE) {
			SoundManager.fireBullet(shot);
		}
		// an armed teleporter or mine is spent: the player re-arms it in the upgrade dialog
		if(type == TowerData.TOWER_TELEPORT_ARMED || type == TowerData.TOWER_MINE_ARMED) {
			init(cg, gridx, gridy, (type == TowerData.TOWER_MINE_ARMED) ?
					TowerData.TOWER_MINE_UNARMED : TowerData.TOWER_TELEPORT_UNARMED, state_index);
			gs.allocateGameEvent(6);
		}
		return true;
	}

	public void saveState(ObjectOutputStream oout) throws IOException {
		oout.writeInt(gridx);
		oout.writeInt(gridy);
		oout.writeInt(type);
		oout.writeInt(direction);
		oout.writeInt(next_shot_state);
	}

	public boolean loadState(ObjectInputStream oin, GameState gs, CollisionGrid cg) throws IOException {
		int gx = oin.readInt();
		int gy = oin.readInt();
		int t = oin.readInt();
		int dir = oin.readInt();
		int nss = oin.readInt();
		if(!gs.inBounds(gx, gy) || t <= TowerData.TOWER_SELL || t >= TowerData.TOWER_TYPE_COUNT
				|| dir < 0 || dir >= 360 || nss < 0) {
			gs.showError("Load Error: bad tower " + gx + "," + gy + " type " + t + " dir " + dir + " shot " + nss);
			return false;
		}
		init(cg, gx, gy, t, nss);
		direction = dir;
		return true;
	}
}
