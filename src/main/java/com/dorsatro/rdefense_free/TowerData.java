/*
 * Keeps one static table of tower properties, indexed by the TOWER_ ids, built from Android
 * resources and then adjusted by reward levels. init must run before any accessor: initProps
 * builds each entry once, with its label, image frames and upgrade and downgrade links, and
 * applyTowerAwards rewrites costs, shot delays, radii, power and upgrade text on every call. The
 * public accessors read the table by id, and sellValue follows the downgrade links. A seeded mixer
 * can scale cost, delay, radius and power across fixed groups of towers. freeImageResources
 * recycles the bitmaps and drops the table, so the next init loads it again.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Random;

public final class TowerData {
/**
 * Null until init runs and again after freeImageResources; every accessor below indexes it
 * directly, so calling one before init throws a NullPointerException.
 */
private static TowerProp[] tower_props;
public static final int FLAME_ADD_PER_SEC = 30; //per sec flame amount added
public static final int FLAME_AMOUNT = 4; //gobs of flames a flame tower shot has
public static final int FLAME_FRAMES_PER_SHOT = 3;

public static final int TOWER_SELL = 0;
public static final int TOWER_GUN1 = 1;
public static final int TOWER_GUN2 = 2;
public static final int TOWER_GUN3 = 3;
public static final int TOWER_SLOW1 = 4;
public static final int TOWER_SLOW2 = 5;
public static final int TOWER_SLOW3 = 6;
public static final int TOWER_ROCKET1 = 7;
public static final int TOWER_ROCKET2 = 8;
public static final int TOWER_ROCKET3 = 9;
public static final int TOWER_FLAME1 = 10;
public static final int TOWER_FLAME2 = 11;
public static final int TOWER_ANTIAIR1 = 12;
public static final int TOWER_ANTIAIR2 = 13;
public static final int TOWER_SURFAIR1 = 14;
public static final int TOWER_SURFAIR2 = 15;
public static final int TOWER_MORTAR = 16;
public static final int TOWER_ARTILLERY = 17;
public static final int TOWER_TELEPORT_UNARMED = 18;
public static final int TOWER_TELEPORT_ARMED = 19;
public static final int TOWER_MINE_UNARMED = 20;
public static final int TOWER_MINE_ARMED = 21;
public static final int TOWER_FLARE = 22;

/**
 * One more than the highest id (TOWER_FLARE = 22), so it sizes tower_props to hold every id.
 */
public static final int TOWER_TYPE_COUNT = 23;

/**
 * Sizes each tower's upgrade_type slots; upgrade_strings is made one shorter, so it holds two
 * entries.
 */
public static final int MAX_NUM_UPGRADES = 3;

/**
 * Loads all tower images into memory (once) and applies the reward-dependent values
 */
public static void init(Activity a) throws ImageLoader.ResourceDecodeFailure {
	// Images and links are loaded only on the first call, but the award values below are reapplied
	// on every call, so a changed reward level takes effect on the next init without decoding the
	// bitmaps again.
	if(tower_props == null)
		initProps(a);
	
	applyTowerAwards(a.getResources());
}

/**
 * applies the reward-dependent tower values and upgrade strings
 */
private static void applyTowerAwards(Resources res) {
	// Each block reassigns cost, delay, radius and power from fixed base values, so running this
	// again starts from the same numbers instead of compounding earlier results.
	TowerProp tp;
	
	//basic gun
	tp = tower_props[TOWER_GUN1];
	tp.cost = 5;
	tp.shot_delay = 6;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(1, 0);
	tp.upgrade_strings[0] = RewardData.towerString(0, res);

	//medium gun
	tp = tower_props[TOWER_GUN2];
	tp.cost = 4;
	tp.shot_delay = 6;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(2, 0);
	tp.upgrade_strings[0] = RewardData.towerString(0, res);

	//heavy gun
	tp = tower_props[TOWER_GUN3];
	tp.cost = 6;
	tp.shot_delay = 6;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(3, 0);
	tp.upgrade_strings[0] = RewardData.towerString(0, res);

	// Runs after the heavy gun's own values are set and before tp moves on, so it changes only the
	// heavy gun's shot_type, to the value TOWER_ANTIAIR1.
	if(RewardData.rewardLevel(11) > 0){
		tp.shot_type = TOWER_ANTIAIR1;
	}

	//anti-air cannon
	tp = tower_props[TOWER_ANTIAIR1];
	tp.cost = 20;
	tp.shot_delay = 6;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(9, 0);
	tp.upgrade_strings[0] = RewardData.towerString(0, res);

	//heavy anti-air cannon, range grows with its reward
	tp = tower_props[TOWER_ANTIAIR2];
	tp.cost = 40;
	tp.shot_delay = 6;
	// The radius is picked here rather than scaled: 26 tenths (2.6 grid cells) when that reward
	// level is above zero, otherwise the same 18 tenths as the guns.
	if(RewardData.rewardLevel(13) > 0)
		tp.setAttackRadius(26);
	else
		tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(20, 0);
	tp.upgrade_strings[0] = RewardData.towerString(0, res);

	//flame tower, very short shot delay
	tp = tower_props[TOWER_FLAME1];
	tp.cost = 70;
	tp.shot_delay = 3;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(40, 5);
	tp.upgrade_strings[0] = RewardData.towerString(5, res);

	//inferno tower
	tp = tower_props[TOWER_FLAME2];
	tp.cost = 50;
	tp.shot_delay = 3;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(70, 5);
	tp.upgrade_strings[0] = RewardData.towerString(5, res);

	// tp still refers to TOWER_FLAME2 at this point, so only the inferno tower's shot_type
	// changes.
	if(RewardData.rewardLevel(15) > 0){
		tp.shot_type = TOWER_SURFAIR1;
	}

	//slow tower; teleporter and mine upgrades depend on rewards
	tp = tower_props[TOWER_SLOW1];
	tp.cost = 10;
	tp.shot_delay = 30;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(30, 6);
	// Upgrade slots 1 and 2 start at -1 in the TowerProp constructor and are filled only when
	// their reward level is above zero; with no reward the slot stays -1 and offers no upgrade.
	if(RewardData.rewardLevel(9) > 0)
		tp.upgrade_type[1] = TOWER_TELEPORT_UNARMED;
	if(RewardData.rewardLevel(10) > 0)
		tp.upgrade_type[2] = TOWER_MINE_UNARMED;
	tp.upgrade_strings[0] = RewardData.towerString(6, res);

	//upgraded slow tower
	tp = tower_props[TOWER_SLOW2];
	tp.cost = 10;
	tp.shot_delay = 20;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(45, 6);
	tp.upgrade_strings[0] = RewardData.towerString(6, res);

	//advanced slow tower
	tp = tower_props[TOWER_SLOW3];
	tp.cost = 10;
	tp.shot_delay = 15;
	tp.setAttackRadius(18);
	tp.power = RewardData.applyAward(60, 6);
	tp.upgrade_strings[0] = RewardData.towerString(6, res);

	//light rocket launcher
	tp = tower_props[TOWER_ROCKET1];
	tp.cost = 20;
	// From the rocket towers on, shot_delay is also passed through applyAward, with its own second
	// argument, whereas the gun, flame and slow towers use a fixed delay.
	tp.shot_delay = RewardData.applyAward(70, 2);
	tp.setAttackRadius(35);
	tp.power = RewardData.applyAward(17, 1);
	tp.upgrade_strings[0] = RewardData.towerString(2, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);

	//medium rocket launcher
	tp = tower_props[TOWER_ROCKET2];
	tp.cost = 30;
	tp.shot_delay = RewardData.applyAward(55, 2);
	tp.setAttackRadius(35);
	tp.power = RewardData.applyAward(32, 1);
	tp.upgrade_strings[0] = RewardData.towerString(2, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);

	//heavy rocket launcher
	tp = tower_props[TOWER_ROCKET3];
	tp.cost = 50;
	tp.shot_delay = RewardData.applyAward(50, 2);
	tp.setAttackRadius(35);
	tp.power = RewardData.applyAward(50, 1);
	tp.upgrade_strings[0] = RewardData.towerString(2, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);

	//surface-to-air missile
	tp = tower_props[TOWER_SURFAIR1];
	tp.cost = 70;
	tp.shot_delay = RewardData.applyAward(50, 3);
	tp.setAttackRadius(45);
	tp.power = RewardData.applyAward(65, 1);
	tp.upgrade_strings[0] = RewardData.towerString(3, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);

	//advanced surface-to-air missile
	tp = tower_props[TOWER_SURFAIR2];
	tp.cost = 90;
	tp.shot_delay = RewardData.applyAward(50, 3);
	tp.setAttackRadius(45);
	tp.power = RewardData.applyAward(110, 1);
	tp.upgrade_strings[0] = RewardData.towerString(3, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);
	// Must follow the base cost of 90 set above; with that reward level the cost is overwritten to
	// 50.
	if(RewardData.rewardLevel(14) > 0){
		tp.cost = 50;
	}

	//mortar
	tp = tower_props[TOWER_MORTAR];
	tp.cost = 50;
	tp.shot_delay = RewardData.applyAward(90, 4);
	tp.setAttackRadius(45);
	tp.power = RewardData.applyAward(35, 1);
	tp.upgrade_strings[0] = RewardData.towerString(4, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);

	//artillery
	tp = tower_props[TOWER_ARTILLERY];
	tp.cost = 90;
	tp.shot_delay = RewardData.applyAward(90, 4);
	tp.setAttackRadius(55);
	tp.power = RewardData.applyAward(70, 1);
	tp.upgrade_strings[0] = RewardData.towerString(4, res);
	tp.upgrade_strings[1] = RewardData.towerString(1, res);
	if(RewardData.rewardLevel(12) > 0){
		tp.shot_type = TOWER_ANTIAIR2;
	}

	//unarmed teleporter(re-positioner) tower
	tp = tower_props[TOWER_TELEPORT_UNARMED];
	// The armed teleporter and the unarmed mine get nothing here, so they keep the cost and range
	// set in initProps.
	tp.upgrade_strings[0] = RewardData.towerString(9, res);

	tp = tower_props[TOWER_MINE_UNARMED];
	if(RewardData.rewardLevel(22) > 0)
		tp.upgrade_type[1] = TOWER_FLARE;
	tp = tower_props[TOWER_MINE_ARMED];
	// The armed mine gets its power only here; initProps leaves it at 0.
	tp.power = RewardData.applyAward(400,1);

	tp = tower_props[TOWER_FLARE];
	tp.shot_delay = 3;
	tp.setAttackRadius(5);
	tp.power = RewardData.applyAward(40, 5);
}

private static void initProps(Activity a)
		throws ImageLoader.ResourceDecodeFailure {
	Resources res= a.getResources();
	TowerProp tp;

	// A new array on each load; entries not assigned below would stay null, and every id from 0 to
	// 22 is filled here.
	tower_props = new TowerProp[TOWER_TYPE_COUNT];

	tp = new TowerProp();
	// The sell entry gets only a label, so its cost stays at the int default of 0 and its other
	// fields keep the constructor defaults.
	tower_props[TOWER_SELL] = tp;
	tp.label = res.getString(R.string.td_sell);

	tp = new TowerProp();
	tower_props[TOWER_GUN1] = tp;
	tp.shot_type = TOWER_GUN2;
	// The basic gun has three upgrade branches, filling every slot of upgrade_type; the other
	// towers use slot 0 and leave the rest at -1.
	tp.upgrade_type[0] = TOWER_GUN2;
	tp.upgrade_type[1] = TOWER_FLAME1;
	tp.upgrade_type[2] = TOWER_ANTIAIR1;
	tp.label = res.getString(R.string.td_basic_gun);
	tp.setImage(a, R.drawable.gun_tower);

	tp = new TowerProp();
	tower_props[TOWER_GUN2] = tp;
	tp.shot_type = TOWER_GUN2;
	// downgrade_type links each tier back to the tower it was built from; sellValue follows this
	// chain until it reaches -1.
	tp.downgrade_type = TOWER_GUN1;
	tp.upgrade_type[0] = TOWER_GUN3;
	tp.label = res.getString(R.string.td_medium_gun);
	tp.setImage(a, R.drawable.gun_tower2);

	tp = new TowerProp();
	tower_props[TOWER_GUN3] = tp;
	tp.shot_type = TOWER_GUN3;
	tp.downgrade_type = TOWER_GUN2;
	tp.label = res.getString(R.string.td_heavy_gun);
	tp.setImage(a, R.drawable.gun_tower3);

	tp = new TowerProp();
	tower_props[TOWER_ANTIAIR1] = tp;
	tp.shot_type = TOWER_ROCKET1;
	tp.gun_radius = 5;
	tp.downgrade_type = TOWER_GUN1;
	tp.upgrade_type[0] = TOWER_ANTIAIR2;
	tp.label = res.getString(R.string.td_antiair_cannon);
	tp.setImage(a, R.drawable.aa_tower);

	tp = new TowerProp();
	tower_props[TOWER_ANTIAIR2] = tp;
	tp.shot_type = TOWER_ROCKET1;
	tp.gun_radius = 5;
	tp.downgrade_type = TOWER_ANTIAIR1;
	tp.label = res.getString(R.string.td_heavy_antiair_cannon);
	tp.setImage(a, R.drawable.aa_tower2);

	tp = new TowerProp();
	tower_props[TOWER_FLAME1] = tp;
	tp.shot_type = 6;
	tp.downgrade_type = TOWER_GUN1;
	tp.upgrade_type[0] = TOWER_FLAME2;
	tp.label = res.getString(R.string.td_flame_tower);
	tp.setImage(a, R.drawable.flame_tower);

	tp = new TowerProp();
	tower_props[TOWER_FLAME2] = tp;
	tp.shot_type = 6;
	tp.downgrade_type = TOWER_FLAME1;
	tp.label = res.getString(R.string.td_inferno_tower);
	tp.setImage(a, R.drawable.flame_tower2);

	tp = new TowerProp();
	tower_props[TOWER_SLOW1] = tp;
	tp.shot_type = TOWER_SLOW1;
	tp.gun_radius = 1;
	tp.animated = true;
	tp.upgrade_type[0] = TOWER_SLOW2;
	// 1 and 2 are set in applyTowerAwards
	tp.label = res.getString(R.string.td_basic_slow_tower);
	tp.setImage(a, R.drawable.ice_tower);
	
	tp = new TowerProp();
	tower_props[TOWER_SLOW2] = tp;
	tp.shot_type = TOWER_SLOW1;
	tp.gun_radius = 1;
	tp.animated = true;
	tp.downgrade_type = TOWER_SLOW1;
	tp.upgrade_type[0] = TOWER_SLOW3;
	tp.label = res.getString(R.string.td_upgraded_slow_tower);
	tp.setImage(a, R.drawable.ice_tower2);

	tp = new TowerProp();
	tower_props[TOWER_SLOW3] = tp;
	tp.shot_type = TOWER_SLOW1;
	tp.gun_radius = 1;
	tp.animated = true;
	tp.downgrade_type = TOWER_SLOW2;
	tp.label = res.getString(R.string.td_advanced_slow_tower);
	tp.setImage(a, R.drawable.ice_tower3);

	tp = new TowerProp();
	tower_props[TOWER_ROCKET1] = tp;
	tp.shot_type = 5;
	tp.upgrade_type[0] = TOWER_ROCKET2;
	tp.upgrade_type[1] = TOWER_MORTAR;
	tp.upgrade_type[2] = TOWER_SURFAIR1;
	tp.label = res.getString(R.string.td_light_rocket_launcher);
	tp.setImage(a, R.drawable.rocket_tower);

	tp = new TowerProp();
	tower_props[TOWER_ROCKET2] = tp;
	tp.shot_type = 5;
	tp.downgrade_type = TOWER_ROCKET1;
	tp.upgrade_type[0] = TOWER_ROCKET3;
	tp.label = res.getString(R.string.td_medium_rocket_launcher);
	tp.setImage(a, R.drawable.rocket_tower2);

	tp = new TowerProp();
	tower_props[TOWER_ROCKET3] = tp;
	tp.shot_type = 5;
	tp.downgrade_type = TOWER_ROCKET2;
	tp.label = res.getString(R.string.td_heavy_rocket_launcher);
	tp.setImage(a, R.drawable.rocket_tower3);

	tp = new TowerProp();
	tower_props[TOWER_SURFAIR1] = tp;
	tp.shot_type = 8;
	tp.downgrade_type = TOWER_ROCKET1;
	tp.upgrade_type[0] = TOWER_SURFAIR2;
	tp.label = res.getString(R.string.td_surface_air_missile);
	tp.setImage(a, R.drawable.sam_tower);

	tp = new TowerProp();
	tower_props[TOWER_SURFAIR2] = tp;
	tp.shot_type = 8;
	tp.downgrade_type = TOWER_SURFAIR1;
	tp.label = res.getString(R.string.td_adv_surface_air_missile);
	tp.setImage(a, R.drawable.sam_tower2);

	tp = new TowerProp();
	tower_props[TOWER_MORTAR] = tp;
	tp.shot_type = 9;
	tp.gun_radius = 1;
	tp.downgrade_type = TOWER_ROCKET1;
	tp.upgrade_type[0] = TOWER_ARTILLERY;
	tp.label = res.getString(R.string.td_mortar);
	tp.setImage(a, R.drawable.mortar);

	tp = new TowerProp();
	tower_props[TOWER_ARTILLERY] = tp;
	tp.shot_type = 10;
	tp.gun_radius = 1;
	tp.downgrade_type = TOWER_MORTAR;
	tp.label = res.getString(R.string.td_artillery);
	tp.setImage(a, R.drawable.artillery);

	tp = new TowerProp();
	tower_props[TOWER_TELEPORT_UNARMED] = tp;
	// Towers with blocking false are reported as non-blocking by isBlocking, and their
	// tower_height of 0 also makes gunHeight return just 7.
	tp.blocking = false;
	tp.shot_type = 0;
	tp.cost = 20;
	tp.gun_radius = 1;
	tp.tower_height = 0;
	tp.downgrade_type = TOWER_SLOW1;
	tp.upgrade_type[0] = TOWER_TELEPORT_ARMED;
	tp.label = res.getString(R.string.td_unarmed_teleport);
	tp.setImage(a, R.drawable.teleport_tower_unarmed);

	tp = new TowerProp();
	tower_props[TOWER_TELEPORT_ARMED] = tp;
	// One tenth of a grid cell, so only a target almost on top of the tower is in range.
	tp.setAttackRadius(1); //super short range
	tp.blocking = false;
	tp.shot_delay = 1;
	tp.power = 0;
	tp.shot_type = TOWER_GUN1;
	tp.cost = 3;
	tp.gun_radius = 1;
	tp.tower_height = 0;
	tp.animated = true;
	tp.downgrade_type = TOWER_TELEPORT_UNARMED;
	tp.label = res.getString(R.string.td_armed_teleport);
	tp.setImage(a, R.drawable.teleport_tower_armed);

	tp = new TowerProp();
	tower_props[TOWER_MINE_UNARMED] = tp;
	tp.blocking = false;
	tp.shot_type = 0;
	tp.cost = 20;
	tp.gun_radius = 1;
	tp.tower_height = 0;
	tp.downgrade_type = TOWER_SLOW1;
	tp.upgrade_type[0] = TOWER_MINE_ARMED;
	tp.label = res.getString(R.string.td_unarmed_mine);
	tp.setImage(a, R.drawable.mine_unarmed);

	tp = new TowerProp();
	tower_props[TOWER_MINE_ARMED] = tp;
	tp.setAttackRadius(1); //super short range
	tp.blocking = false;
	tp.shot_delay = 1;
	//power is set in applyTowerAwards
	tp.shot_type = 11;
	tp.cost = 5;
	tp.gun_radius = 1;
	tp.tower_height = 0;
	tp.animated = true;
	tp.downgrade_type = TOWER_MINE_UNARMED;
	tp.label = res.getString(R.string.td_armed_mine);
	tp.setImage(a, R.drawable.mine_armed);

	tp = new TowerProp();
	tower_props[TOWER_FLARE] = tp;
	tp.blocking = false;
	tp.shot_type = 14;
	tp.cost = 10;
	tp.tower_height = 0;
	tp.downgrade_type = TOWER_MINE_UNARMED;
	tp.label = res.getString(R.string.td_flare);
	tp.setImage(a, R.drawable.flare);
}

private static final int TMIX_MIN_SHOT_DELAY=2;
private static final int TMIX_MAX_SHOT_DELAY = 90;
private static final int TMIX_MIN_POWER = 1;
private static final int TMIX_MIN_COST = 1;
private static final int TMIX_MAX_COST = 200;
private static final int TMIX_MIN_CHANGES = 10;
private static final int TMIX_MAX_CHANGES = 50;
/**
 * Each int packs up to three tower ids, one per byte, and the mix loops read them from the low
 * byte up. For example, 0x010203 yields 3, then 2, then 1, and stops when the shifted value
 * reaches 0.
 */
private static final int[] TMIX_SETS = { // tower ids packed one per byte
	0x010203, //gun towers
	0x040506, //slow towers
	0x070809, //rocket towers
	0x0A0B, //flame towers
	0x0C0D, //anti-air towers
	0x0E0F, //surface-to-air towers
	0x1011 //mortar and arty
};
private static final int TMIX_CHANGE_TYPE_COUNT = 4;//how many ways can tower values change
private static final int TMIX_SHOT_DELAY_CHANGE=0;
private static final int TMIX_SHOT_POWER_CHANGE=1;
private static final int TMIX_ATTACK_RADIUS_CHANGE=2;
private static final int TMIX_COST_CHANGE=3;
/**
 * Compared with rand.nextInt(100) in applyTowerMixer; when the draw passes, the positive change is
 * applied alone, with no paired negative.
 */
private static final int TMIX_POSITIVE_PERCENT = 4;// % of changes that are only positive

/** Applies a seeded series of random changes to the tower sets,
 * usually pairing a positive change with a different negative one
 * this modifies the attributes(cost/shot delay/attack radius etc)
 * of the towers in each set
 *
 * @param seed random seed to generate tower mixer
 */
private static void applyTowerMixer(int seed) {
	Log.i(C.TAG, "Starting Tower Mix with a seed of: "+seed);
	// java.util.Random gives the same sequence for the same seed, so a given seed always produces
	// the same set of changes.
	Random rand = new Random(seed);
	// nextInt(40) returns 0 to 39, so between 10 and 49 attempts are made; skipped attempts still
	// count toward that total.
	int change_count = TMIX_MIN_CHANGES + rand.nextInt(TMIX_MAX_CHANGES-TMIX_MIN_CHANGES);

	for(int i=0;i<change_count;i++){
		int tower_set = TMIX_SETS[rand.nextInt(TMIX_SETS.length)];
		int positive_change = rand.nextInt(TMIX_CHANGE_TYPE_COUNT);
		// The set is checked before anything is applied; if any tower in it would fall outside the
		// limits, this attempt is dropped entirely.
		if(!isPositiveMixOk(tower_set, positive_change))
			continue;
		if(rand.nextInt(100) <= TMIX_POSITIVE_PERCENT){
			applyPositiveMix(tower_set, positive_change);
			continue;
		}
		int negative_change = rand.nextInt(TMIX_CHANGE_TYPE_COUNT);
		// The positive change is applied only together with a valid negative change of a different
		// kind. If the two kinds match, or the negative would break a limit, neither is applied,
		// and only the matching case is logged.
		if(positive_change != negative_change && isNegativeMixOk(tower_set, negative_change)){
			applyPositiveMix(tower_set, positive_change);
			applyNegativeMix(tower_set, negative_change);
		} else if(positive_change == negative_change)
			Log.i(C.TAG, "skipping because positive == negative change");
	}
}

private static boolean isPositiveMixOk(int tower_set, int change_id)
{
	int tower_id;
	TowerProp tp;
	boolean change_ok=true;

	Log.i(C.TAG, "isPositiveMixOk: tower_set="+tower_set+" change_id="+change_id);

	// Stops at the first tower that fails, so the result is true only when every id packed in the
	// set passes the check for change_id.
	while(tower_set > 0 && change_ok) {
		change_ok = false;
		tower_id = tower_set&0xff;
		tp = tower_props[tower_id];
		switch(change_id)
		{
			case TMIX_SHOT_DELAY_CHANGE:
				// Checks the value the positive change would produce. A delay of 3 gives 2 and
				// passes, while 2 gives 1, which is below the minimum of 2, so it fails.
				if((tp.shot_delay*2)/3 >= TMIX_MIN_SHOT_DELAY)
					change_ok = true;
				break;
			case TMIX_SHOT_POWER_CHANGE:
				change_ok = true;
				break;
			case TMIX_ATTACK_RADIUS_CHANGE:
				// calcAttackRadius(100) is 10 grid cells in pixels. A radius of 45 tenths becomes
				// 6.75 cells after scaling and passes; 70 tenths would become 10.5 cells and fail.
				if(tp.attack_radius*3/2 <= TowerProp.calcAttackRadius(100))//=10grids
					change_ok = true;
				break;
			case TMIX_COST_CHANGE:
				// Cost shrinks to 80% with integer division, so a cost of 5 becomes 4, while a
				// cost of 1 becomes 0 and is rejected.
				if(tp.cost*100/125 >= TMIX_MIN_COST)
					change_ok = true;
				break;
		}
		tower_set >>= 8;
	}
	if(change_ok)
		Log.i(C.TAG, "(pos) change_ok=true");
	else
		Log.i(C.TAG, "(pos) change_ok=false");
	return change_ok;
}

private static void applyPositiveMix(int tower_set, int change_id)
{
	int tower_id;
	TowerProp tp;

	Log.i(C.TAG, "applyPositive: tower_set="+tower_set+" change_id="+change_id);

	// The same set is checked first by isPositiveMixOk; this loop does not check limits itself and
	// applies the change to every packed id.
	while(tower_set > 0) {
		tower_id = tower_set&0xff;
		tp = tower_props[tower_id];
		switch(change_id)
		{
			case TMIX_SHOT_DELAY_CHANGE:
				// Integer division rounds down: a delay of 6 becomes 4 and a delay of 50 becomes
				// 33.
				tp.shot_delay = (tp.shot_delay*2)/3;
				break;
			case TMIX_SHOT_POWER_CHANGE:
				tp.power = (tp.power*3)/2;
				break;
			case TMIX_ATTACK_RADIUS_CHANGE:
				tp.attack_radius = (tp.attack_radius*3)/2;
				// attack_radius is assigned in pixels here, bypassing setAttackRadius (which takes
				// tenths), so the square must be recomputed to keep attackRadiusSq consistent.
				tp.attack_radius_sq = tp.attack_radius * tp.attack_radius;
				break;
			case TMIX_COST_CHANGE:
				tp.cost = (tp.cost*100)/125;
				break;
		}
		tower_set >>= 8;
	}
	return;
}

private static boolean isNegativeMixOk(int tower_set, int change_id)
{
	int tower_id;
	TowerProp tp;
	boolean change_ok=true;

	Log.i(C.TAG, "isNegativeMixOk: tower_set="+tower_set+" change_id="+change_id);

	while(tower_set > 0 && change_ok) {
		change_ok = false;
		tower_id = tower_set&0xff;
		tp = tower_props[tower_id];
		switch(change_id)
		{
			case TMIX_SHOT_DELAY_CHANGE:
				// A delay of 90 would become 135 and is rejected; 50 becomes 75 and passes, since
				// the limit is 90.
				if((tp.shot_delay*3)/2 <= TMIX_MAX_SHOT_DELAY)
					change_ok = true;
				break;
			case TMIX_SHOT_POWER_CHANGE:
				// With integer division, a power of 1 becomes 0 and is rejected, while 2 becomes 1
				// and passes.
				if((tp.power*2)/3 >= TMIX_MIN_POWER)
					change_ok = true;
				break;
			case TMIX_ATTACK_RADIUS_CHANGE:
				// The shrunk radius must stay at least one grid cell, the value
				// calcAttackRadius(10) returns.
				if(tp.attack_radius*2/3 >= TowerProp.calcAttackRadius(10))
					change_ok = true;
				break;
			case TMIX_COST_CHANGE:
				// Cost grows by 25% with integer division: 90 becomes 112, and anything above 160
				// would pass 200 and be rejected.
				if((tp.cost*125)/100 <= TMIX_MAX_COST)
					change_ok = true;
				break;
		}
		tower_set >>= 8;
	}
	if(change_ok)
		Log.i(C.TAG, "(neg) change_ok=true");
	else
		Log.i(C.TAG, "(neg) change_ok=false");
	return change_ok;
}

private static void applyNegativeMix(int tower_set, int change_id)
{
	int tower_id;
	TowerProp tp;

	Log.i(C.TAG, "applyNegative: tower_set="+tower_set+" change_id="+change_id);

	while(tower_set > 0) {
		tower_id = tower_set&0xff;
		tp = tower_props[tower_id];
		switch(change_id)
		{
			case TMIX_SHOT_DELAY_CHANGE:
				tp.shot_delay = (tp.shot_delay*3)/2;
				break;
			case TMIX_SHOT_POWER_CHANGE:
				tp.power = (tp.power*2)/3;
				break;
			case TMIX_ATTACK_RADIUS_CHANGE:
				tp.attack_radius = (tp.attack_radius*2)/3;
				tp.attack_radius_sq = tp.attack_radius * tp.attack_radius;
				break;
			case TMIX_COST_CHANGE:
				tp.cost = (tp.cost*125)/100;
				break;
		}
		tower_set >>= 8;
	}
	return;
}

public static boolean isBlocking(int tower_type) {
	return tower_props[tower_type].blocking;
}

public static int attackRadiusSq(int tower_type) {
	return tower_props[tower_type].attack_radius_sq;
}

public static int attackRadius(int tower_type) {
	return tower_props[tower_type].attack_radius;
}

public static int shotDelay(int tower_type) {
	return tower_props[tower_type].shot_delay;
}

public static int power(int tower_type) {
	return tower_props[tower_type].power;//this is how much damage is dealt
}

public static int shotType(int tower_type) {
	return tower_props[tower_type].shot_type; //this controls the kind of shot
}

public static int cost(int tower_type) {
	return tower_props[tower_type].cost;
}

public static int gunHeight(int tower_type) {
	// Always 7 more than tower_height, so a non-blocking tower with height 0 gets 7.
	return 7 + tower_props[tower_type].tower_height;
}

public static int towerHeight(int tower_type) {
	return tower_props[tower_type].tower_height;
}

public static int gunRadius(int tower_type) {
	return tower_props[tower_type].gun_radius;
}

/**
 * returns value of tower as half the cost of every tower down the
 * downgrade line, with a bonus when the sell reward is active.
 */
public static int sellValue(int tower_type) {
	int value = 0;
	// Follows downgrade links until one is -1, adding half of each tier's current cost. With base
	// costs, the heavy gun gives 6/2 + 4/2 + 5/2 = 3 + 2 + 2 = 7.
	while(tower_type >= 0) {
		value += tower_props[tower_type].cost/2;
		tower_type = tower_props[tower_type].downgrade_type;
	}
	// Adds half again with integer division, so 7 becomes 10 when that reward level is above zero.
	if(RewardData.rewardLevel(16) > 0)
		value += value/2;

	return value;
}

public static int upgradeType(int tower_type, int upgrade_idx) {
	// Returns -1 when the slot has no upgrade; upgrade_idx must be below MAX_NUM_UPGRADES.
	return tower_props[tower_type].upgrade_type[upgrade_idx];
}

public static String []upgradeStrings(int tower_type) {
	// Returns the tower's own array, not a copy, so writing to it changes the stored strings.
	return tower_props[tower_type].upgrade_strings;
}

public static String label(int tower_type) {
	return tower_props[tower_type].label;
}

public static Bitmap image(int tower_type) {
	// Index 0 is the frame that getDirectionImage never returns; rotations or animation frames
	// start at index 1.
	return tower_props[tower_type].images[0];
}

//same as below with animation frame 0
public static Bitmap getDirectionImage(int type, int direction) {
	return getDirectionImage(type, direction, 0);
}

//gets the animation frame for animated towers, otherwise the image rotated for the direction
public static Bitmap getDirectionImage(int tower_type, int direction, int animation_id) {
	if(tower_props[tower_type].animated) {
		// For animated towers, directions holds the number of animation frames. animation_id wraps
		// around, so with 4 frames an id of 6 selects images[3].
		return tower_props[tower_type].images[(animation_id%tower_props[tower_type].directions)+1];
	}
	return tower_props[tower_type].getDirectionImage(direction);
}

public static void freeImageResources() {
	if(tower_props == null)
		return;
	for(int i=0;i<tower_props.length;i++) {
		if(tower_props[i] != null && tower_props[i].images != null) {
			for(int j=0;j<tower_props[i].images.length;j++) {
				// Each bitmap is recycled before its reference is cleared, so its pixel memory is
				// released now rather than waiting for garbage collection.
				tower_props[i].images[j].recycle();
				tower_props[i].images[j] = null;
			}
		}
		tower_props[i] = null;
	}
	// With the table null again, the next init runs initProps and decodes every image afresh.
	tower_props = null;
}

/**
 * One record per tower id; the constructor sets defaults that initProps and applyTowerAwards then
 * override for each tower.
 */
private static class TowerProp {
	//the upgrade type of -1 basically means there is no further upgrade.
	public int[] upgrade_type;
	public String[] upgrade_strings;
	public String label;

	//in pixels
	public int attack_radius;
	public int attack_radius_sq;

	public int shot_delay;
	public int power;
	public int shot_type;
	public int tower_height;
	public int gun_radius;
	public int cost;

	//rotated images for directions or animation frames
	public int directions;
	public boolean animated;
	public boolean blocking;
	//-1 means there is no downgrade
	public int downgrade_type;

	public Bitmap[] images;

	public TowerProp() {
		// Every slot starts at -1, which upgradeType reports as no upgrade available.
		upgrade_type = new int[MAX_NUM_UPGRADES];
		/** strings shown for the upgrade options of this tower */
		upgrade_strings = new String[MAX_NUM_UPGRADES-1];
		for(int i=0;i<upgrade_type.length;i++)
			upgrade_type[i] = -1;
		// Towers never given a shot_delay keep this value of 1000; power and cost stay at the int
		// default of 0 unless they are set.
		shot_delay = 1000;
		downgrade_type = -1;
		// Three eighths of a grid cell in pixels, rounded down; the non-blocking towers reset this
		// to 0.
		tower_height = (G.GRID_PIXEL_SIZE*3)/8;
		gun_radius = 25;
		animated = false;//defaults to not animated
		blocking = true;
		//also sets the radius sq
		setAttackRadius(3);
	}

	public void setAttackRadius(int radius) {
		// Integer division rounds the pixel radius down, and the square is stored so
		// attackRadiusSq can be read without multiplying each time.
		attack_radius = calcAttackRadius(radius);
		attack_radius_sq = attack_radius * attack_radius;
	}
	
	//radius in tenths of a grid, returned in pixels
	public static int calcAttackRadius(int radius) {
		// 18 tenths gives 1.8 grid cells in pixels, rounded down; 100 gives exactly 10 cells.
		return (G.GRID_PIXEL_SIZE*radius)/10;
	}

	//use when an image has been taken from others(this doesn't load images)
	public void setCachedImage(TowerImage ti) {
		directions = ti.directions;
		// Stores the other tower's array reference, so both towers share and mutate the same
		// Bitmap objects.
		images = ti.images;//cache image references
	}

	public TowerImage setImage(Activity a, int res_id)
		throws ImageLoader.ResourceDecodeFailure
	{
		images = ImageLoader.loadResourceArray(a, res_id, 0,
							C.BITMAP_CONFIG_SMALL);
		// The first loaded bitmap is the base image, so the count of rotations or animation frames
		// is one less than the array length.
		directions = images.length - 1;

		// The returned TowerImage holds the same array and count, in the form setCachedImage
		// takes.
		return new TowerImage(images, directions);
	}

	public Bitmap getDirectionImage(int direction) {
		if(directions == 0)
			return null;

		// Maps degrees to a rotation slot, for direction from 0 up to but not including 360. With
		// 8 directions, 90 gives 90 * 8 / 360 = 2, which selects images[3].
		int rotation = (direction*directions)/360;
		return images[rotation+1];
	}

}

/**
 * Carries an image array together with its direction count, so another TowerProp can take both at
 * once through setCachedImage.
 */
private static class TowerImage {
	public int directions;
	public Bitmap []images;

	public TowerImage(Bitmap []images_in, int directions_in) {
		images = images_in;
		directions = directions_in;
	}
}

}
