package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;

/**
 * A shot in flight, pooled by GameState and set up by the tower that fires it. Its type is the
 * shot type (a tower id, TowerData.shotType). It homes in on its target and acts on it when it
 * arrives; a target that died or left the map ends the shot.
 */
public final class Bullet {
	// shot types (tower ids) with their own behaviour
	private static final int SHOT_TELEPORT = TowerData.TOWER_GUN1;
	private static final int SHOT_ICE = TowerData.TOWER_SLOW1;
	private static final int SHOT_ROCKET = 5;
	private static final int SHOT_FLAME = 6;
	private static final int SHOT_AIR_GUN = 7;
	private static final int SHOT_SAM = 8;
	private static final int SHOT_AIR_HEAVY_GUN = 12;
	private static final int SHOT_MORTAR = 9;
	private static final int SHOT_ARTILLERY = 10;
	private static final int SHOT_MINE = 11;
	private static final int SHOT_AIR_ARTILLERY = 13;
	private static final int SHOT_AIR_FLAME = 14;

	// splash radius of exploding shots at level 0 of reward 20, in tenths of a cell
	private static final int SPLASH_RADIUS = 8;
	// teleport and mine act on the spot
	private static final int INSTANT_SPEED = 1 << 24;

	public Bullet next;

	private int type;
	private int power;
	// position in gamespace units (1/8 px)
	private int x, y;
	private int speed;
	private int direction;
	private int first_state;
	private Enemy target;
	private int target_first_state;

	/*
	 * Which enemies a shot type can hit: anti-air shots only flyers, the reward-changed heavy gun,
	 * artillery and inferno/flare shots both, the rest only ground units
	 */
	public static boolean canHit(int shot_type, int enemy_type) {
		switch(shot_type) {
		case SHOT_AIR_GUN:
		case SHOT_SAM:
			return EnemyData.isFlying(enemy_type);
		case SHOT_AIR_HEAVY_GUN:
		case SHOT_AIR_ARTILLERY:
		case SHOT_AIR_FLAME:
			return true;
		default:
			return !EnemyData.isFlying(enemy_type);
		}
	}

	public void init(int type, int power, int pixel_x, int pixel_y, int direction, Enemy target, int state_index) {
		this.type = type;
		this.power = power;
		this.x = pixel_x << C.SCALE_SHIFT;
		this.y = pixel_y << C.SCALE_SHIFT;
		this.direction = direction;
		this.target = target;
		this.target_first_state = target.getFirstState();
		this.first_state = state_index;
		switch(type) {
		case SHOT_TELEPORT:
		case SHOT_MINE:
			speed = INSTANT_SPEED;
			break;
		case SHOT_ICE:
			speed = G.GRID_SIZE / 5;
			break;
		case SHOT_ROCKET:
		case SHOT_SAM:
			speed = RewardData.applyAward(G.GRID_SIZE / 8, 21);
			break;
		case SHOT_MORTAR:
		case SHOT_ARTILLERY:
		case SHOT_AIR_ARTILLERY:
			speed = G.GRID_SIZE / 6;
			break;
		default:
			speed = G.GRID_SIZE / 3;
			break;
		}
	}

	public boolean nextState(int state_index, GameState gs) {
		if(target.getHealth() <= 0 || target.atExit() || target.getFirstState() != target_first_state) {
			return true;
		}
		int tx = (target.calcPixelX() + G.GRID_PIXEL_HSIZE) << C.SCALE_SHIFT;
		int ty = (target.calcPixelY() + G.GRID_PIXEL_HSIZE) << C.SCALE_SHIFT;
		int dx = tx - x;
		int dy = ty - y;
		if(isFlame()) {
			// a burst of flame reaches its target in FLAME_FRAMES_PER_SHOT states
			int frames_left = TowerData.FLAME_FRAMES_PER_SHOT - (state_index - first_state);
			if(frames_left <= 1) {
				hit(gs, state_index);
				return true;
			}
			x += dx / frames_left;
			y += dy / frames_left;
			return false;
		}
		if((long) dx * dx + (long) dy * dy <= (long) speed * speed) {
			x = tx;
			y = ty;
			hit(gs, state_index);
			return true;
		}
		direction = VectorLookup.angle(dx, dy);
		x += (VectorLookup.cos(direction) * speed) >> VectorLookup.ONE_SHIFT;
		y -= (VectorLookup.sin(direction) * speed) >> VectorLookup.ONE_SHIFT;
		return false;
	}

	private boolean isFlame() {
		return type == SHOT_FLAME || type == SHOT_AIR_FLAME;
	}

	private void hit(GameState gs, int state_index) {
		int px = x >> C.SCALE_SHIFT;
		int py = y >> C.SCALE_SHIFT;
		switch(type) {
		case SHOT_TELEPORT:
			addExplosion(gs, px, py, ExplosionData.TELEPORT);
			LevelData ld = gs.getLevelData();
			int p = target.getPathNum();
			target.setPosition(ld.getStartX(p), ld.getStartY(p), ld.getStartOrientation(p));
			addExplosion(gs, target.calcPixelX() + G.GRID_PIXEL_HSIZE,
					target.calcPixelY() + G.GRID_PIXEL_HSIZE, ExplosionData.TELEPORT);
			break;
		case SHOT_ICE:
			target.slow(RewardData.applyAward(power, 17));
			sparks(gs, state_index, 0xffa0e8ff, 4);
			break;
		case SHOT_FLAME:
		case SHOT_AIR_FLAME:
			target.ignite(power, TowerData.FLAME_AMOUNT,
					RewardData.applyAward(TowerData.FLAME_ADD_PER_SEC, 18));
			sparks(gs, state_index, 0xffff6010, 2);
			break;
		case SHOT_ROCKET:
		case SHOT_SAM:
		case SHOT_MORTAR:
		case SHOT_ARTILLERY:
		case SHOT_AIR_ARTILLERY:
		case SHOT_MINE:
			addExplosion(gs, px, py, ExplosionData.ROCKET);
			int r = RewardData.applyAward((G.GRID_PIXEL_SIZE * SPLASH_RADIUS) / 10, 20);
			for(Enemy e = gs.getEnemyList(); e != null; e = e.next) {
				int ex = e.calcPixelX() + G.GRID_PIXEL_HSIZE - px;
				int ey = e.calcPixelY() + G.GRID_PIXEL_HSIZE - py;
				if(e.getHealth() > 0 && canHit(type, e.getType()) && ex * ex + ey * ey <= r * r) {
					e.damage(power);
				}
			}
			break;
		default:
			target.damage(power);
			sparks(gs, state_index, getColor(), 3);
			break;
		}
	}

	private static void addExplosion(GameState gs, int centre_x, int centre_y, int exp_type) {
		int half = ExplosionData.size(exp_type) >> 1;
		ExplosionData.addExplosion(gs, centre_x - half, centre_y - half, exp_type);
	}

	private void sparks(GameState gs, int state_index, int color, int count) {
		for(int i = 0; i < count; ++i) {
			addParticle(gs, x, y, FastRandom.nextInt() % 12, FastRandom.nextInt() % 12,
					color, 255, 2, state_index, 8);
		}
	}

	/*
	 * Queue a particle (event list 8): position and speed in gamespace units
	 */
	public static void addParticle(GameState gs, int x, int y, int dx, int dy, int color,
			int alpha, int size, int state_index, int duration) {
		GameEvent e = gs.allocateGameEvent(8);
		e.var[0] = x;
		e.var[1] = y;
		e.var[2] = dx;
		e.var[3] = dy;
		e.var[4] = color;
		e.var[5] = alpha;
		e.var[6] = size;
		e.var[7] = state_index;
		e.var[8] = duration;
	}

	public int getSize(int state_index) {
		switch(type) {
		case SHOT_ROCKET:
		case SHOT_SAM:
			return BulletData.missileSize();
		case SHOT_FLAME:
		case SHOT_AIR_FLAME:
			// the burst widens as it flies
			return 4 + 3 * (state_index - first_state);
		case SHOT_ICE:
		case SHOT_MORTAR:
		case SHOT_ARTILLERY:
		case SHOT_AIR_ARTILLERY:
			return 6;
		default:
			return 4;
		}
	}

	public int getX() { return x >> C.SCALE_SHIFT; }

	public int getY() { return y >> C.SCALE_SHIFT; }

	public Bitmap getDirectionImage() {
		if(type == SHOT_ROCKET || type == SHOT_SAM) {
			return BulletData.missileImage(direction);
		}
		return null;
	}

	public int getColor() {
		switch(type) {
		case SHOT_ICE:
			return 0xffa0e8ff;
		case SHOT_FLAME:
		case SHOT_AIR_FLAME:
			return 0xffff7020;
		case SHOT_AIR_GUN:
			return 0xffff9020;
		case SHOT_MORTAR:
		case SHOT_ARTILLERY:
		case SHOT_AIR_ARTILLERY:
			return 0xff303030;
		default:
			return 0xffffff60;
		}
	}
}
