package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One enemy unit. Its position (x, y) is the top-left of its cell-sized box in gamespace units
 * (8 per pixel), so it stands on a cell centre when both are multiples of G.GRID_SIZE. At every
 * cell centre it reads its next step from the movement grid of its path.
 */
public final class Enemy extends GridObject {
	// burning gobs an enemy can carry at once
	private static final int MAX_FLAMES = 8;
	// flame power is burn damage per state in 1/256 per gob
	private static final int FLAME_DAMAGE_SHIFT = 8;
	// states between the embers a burning enemy gives off
	private static final int EMBER_INTERVAL = 4;
	// saved positions are in 1/POS_SAVE_UNIT of a cell, independent of G.GRID_SIZE
	private static final int POS_SAVE_UNIT = 1024;

	public Enemy next;
	public Enemy grid_next;

	private int x, y;
	private int orientation;
	private int type;
	private int first_state;
	private int health;
	private int max_health;
	private int path_num;
	private int death_frame;
	private boolean at_exit;
	private int slow_counter;

	// burning gobs, kept packed in 0..flame_count-1
	private int flame_count;
	private int[] flame_time = new int[MAX_FLAMES];
	private int[] flame_frame = new int[MAX_FLAMES];
	private int[] flame_x = new int[MAX_FLAMES];
	private int[] flame_y = new int[MAX_FLAMES];
	private int flame_power;
	private int burn_acc;

	public int getClassType() { return 0; }

	public int getSortY() { return calcPixelY(); }

	public void init(int gridx, int gridy, int orientation, int type, int state_index, int health, int path_num) {
		setPosition(gridx, gridy, orientation);
		this.type = type;
		this.first_state = state_index;
		this.health = health;
		this.max_health = health;
		this.path_num = path_num;
		death_frame = -1;
		at_exit = false;
		slow_counter = 0;
		flame_count = 0;
		flame_power = 0;
		burn_acc = 0;
	}

	/*
	 * Put the enemy on the centre of a cell (start of a path, or back there by a teleporter)
	 */
	public void setPosition(int gridx, int gridy, int orientation) {
		x = gridx * G.GRID_SIZE;
		y = gridy * G.GRID_SIZE;
		this.orientation = orientation;
	}

	public boolean nextState(GameState gs, MovementGrid grid, int state_index) {
		if(slow_counter > 0) {
			--slow_counter;
		}
		burn(gs, state_index);
		int step = EnemyData.speed(type);
		if(slow_counter > 0) {
			step >>= 1;
		}
		while(step > 0) {
			if(x % G.GRID_SIZE == 0 && y % G.GRID_SIZE == 0) {
				int gridx = x / G.GRID_SIZE;
				int gridy = y / G.GRID_SIZE;
				int dir = grid.getDirection(gridx, gridy);
				if(dir == C.END) {
					at_exit = true;
					break;
				}
				// no route (or a step off the board): wait on this cell
				if(dir < C.RIGHT || dir > C.DOWN
						|| !gs.inBounds(gridx + VectorLookup.ORIENT_DX[dir], gridy + VectorLookup.ORIENT_DY[dir])) {
					break;
				}
				orientation = dir;
			}
			int dx = VectorLookup.ORIENT_DX[orientation];
			int dy = VectorLookup.ORIENT_DY[orientation];
			// distance left to the next cell centre on the way
			int pos = (dx != 0) ? x : y;
			int rem = ((dx + dy) > 0) ? G.GRID_SIZE - pos % G.GRID_SIZE : pos % G.GRID_SIZE;
			if(rem == 0) {
				rem = G.GRID_SIZE;
			}
			int m = Math.min(step, rem);
			x += dx * m;
			y += dy * m;
			step -= m;
		}
		return at_exit;
	}

	/*
	 * Burning gobs damage the enemy every state until each one's time runs out
	 */
	private void burn(GameState gs, int state_index) {
		if(flame_count > 0) {
			burn_acc += flame_power * flame_count;
			damage(burn_acc >> FLAME_DAMAGE_SHIFT);
			burn_acc &= (1 << FLAME_DAMAGE_SHIFT) - 1;
			for(int i = 0; i < flame_count; ) {
				if(--flame_time[i] <= 0) {
					--flame_count;
					flame_time[i] = flame_time[flame_count];
					flame_frame[i] = flame_frame[flame_count];
					flame_x[i] = flame_x[flame_count];
					flame_y[i] = flame_y[flame_count];
				} else {
					++i;
				}
			}
			if(flame_count == 0) {
				flame_power = 0;
			} else if((state_index & (EMBER_INTERVAL - 1)) == 0) {
				// a rising ember
				Bullet.addParticle(gs, (calcPixelX() + G.GRID_PIXEL_HSIZE) << C.SCALE_SHIFT,
						(calcPixelY() + G.GRID_PIXEL_HSIZE) << C.SCALE_SHIFT,
						(FastRandom.nextInt() % 5), -6, 0xffff8020, 200, 3, state_index, 12);
			}
		}
	}

	/*
	 * Add burning gobs: each burns for burn_time states at the given power
	 */
	public void ignite(int power, int gobs, int burn_time) {
		if(power > flame_power) {
			flame_power = power;
		}
		for(int g = 0; g < gobs; ++g) {
			int i = flame_count;
			if(i < MAX_FLAMES) {
				++flame_count;
			} else {
				// all slots burning: rekindle the one closest to going out
				i = 0;
				for(int j = 1; j < MAX_FLAMES; ++j) {
					if(flame_time[j] < flame_time[i]) {
						i = j;
					}
				}
			}
			int r = FastRandom.nextInt();
			flame_time[i] = burn_time;
			flame_frame[i] = r & 0x7;
			flame_x[i] = (r >>> 8) & 0xff;
			flame_y[i] = (r >>> 16) & 0xff;
		}
	}

	public void slow(int duration) {
		if(duration > slow_counter) {
			slow_counter = duration;
		}
	}

	// health stops at 0 (dead), which keeps the drawn health bar from turning negative
	public void damage(int amount) {
		health = Math.max(0, health - amount);
	}

	public boolean atExit() { return at_exit; }

	public int calcPixelX() { return x >> C.SCALE_SHIFT; }

	public int calcPixelY() { return y >> C.SCALE_SHIFT; }

	// cell the enemy's centre is in
	public int getGridX() { return (x + G.GRID_HSIZE) / G.GRID_SIZE; }

	public int getGridY() { return (y + G.GRID_HSIZE) / G.GRID_SIZE; }

	public int getHealth() { return health; }

	public int getMaxHealth() { return max_health; }

	public int getType() { return type; }

	public int getOrientation() { return orientation; }

	public int getPathNum() { return path_num; }

	public int getFirstState() { return first_state; }

	public int getDeathFrame() { return death_frame; }

	public void setDeathFrame(int f) { death_frame = f; }

	public int getFlameCount() { return flame_count; }

	public int getFlameFrame(int i) { return flame_frame[i]; }

	public int getFlameX(int i) { return flame_x[i]; }

	public int getFlameY(int i) { return flame_y[i]; }

	public int getSlowCounter() { return slow_counter; }

	/*
	 * After the paths changed: an enemy that has left the centre of its cell and whose cell now
	 * points elsewhere turns around, back to that centre, where it reads the new direction.
	 */
	public void checkOrientation(MovementGrid grid) {
		int gridx = getGridX();
		int gridy = getGridY();
		int dx = VectorLookup.ORIENT_DX[orientation];
		int dy = VectorLookup.ORIENT_DY[orientation];
		int to_centre = (dx != 0) ? (gridx * G.GRID_SIZE - x) * dx : (gridy * G.GRID_SIZE - y) * dy;
		if(to_centre < 0 && grid.getDirection(gridx, gridy) != orientation) {
			orientation = (orientation + 1) % 4 + 1;
		}
	}

	public void saveState(ObjectOutputStream oout) throws IOException {
		oout.writeInt(type);
		oout.writeInt(orientation);
		oout.writeInt(path_num);
		oout.writeInt(first_state);
		oout.writeInt(health);
		oout.writeInt(max_health);
		oout.writeInt((int) (((long) x * POS_SAVE_UNIT) / G.GRID_SIZE));
		oout.writeInt((int) (((long) y * POS_SAVE_UNIT) / G.GRID_SIZE));
		oout.writeInt(slow_counter);
		oout.writeInt(flame_power);
		oout.writeInt(flame_count);
		for(int i = 0; i < flame_count; ++i) {
			oout.writeInt(flame_time[i]);
		}
	}

	public boolean loadState(ObjectInputStream oin, GameState gs) throws IOException {
		LevelData ld = gs.getLevelData();
		int t = oin.readInt();
		int o = oin.readInt();
		int p = oin.readInt();
		int fs = oin.readInt();
		int h = oin.readInt();
		int mh = oin.readInt();
		int sx = oin.readInt();
		int sy = oin.readInt();
		int slow = oin.readInt();
		int fp = oin.readInt();
		int fc = oin.readInt();
		String err = null;
		if(t < 0 || t >= EnemyData.TYPE_COUNT) {
			err = "type " + t;
		} else if(o < C.RIGHT || o > C.DOWN) {
			err = "orientation " + o;
		} else if(p < 0 || p >= ld.getPathCount()) {
			err = "path " + p;
		} else if(fs < 0 || h <= 0 || h > mh) {
			err = "state/health " + fs + "/" + h + "/" + mh;
		} else if(sx < 0 || sy < 0 || sx > (ld.getGridWidth() - 1) * POS_SAVE_UNIT
				|| sy > (ld.getGridHeight() - 1) * POS_SAVE_UNIT
				|| (VectorLookup.ORIENT_DX[o] != 0 ? sy : sx) % POS_SAVE_UNIT != 0) {
			err = "position " + sx + "," + sy;
		} else if(slow < 0 || fp < 0 || fc < 0 || fc > MAX_FLAMES) {
			err = "effects " + slow + "/" + fp + "/" + fc;
		}
		if(err != null) {
			gs.showError("Load Error: bad enemy " + err);
			return false;
		}
		init(0, 0, o, t, fs, mh, p);
		health = h;
		x = (int) (((long) sx * G.GRID_SIZE) / POS_SAVE_UNIT);
		y = (int) (((long) sy * G.GRID_SIZE) / POS_SAVE_UNIT);
		slow_counter = slow;
		for(int i = 0; i < fc; ++i) {
			int time = oin.readInt();
			if(time <= 0) {
				gs.showError("Load Error: bad enemy flame " + time);
				return false;
			}
			ignite(fp, 1, time);
		}
		return true;
	}
}
