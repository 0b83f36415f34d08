/*
 * Plays short sound effects, one MediaPlayer per raw resource id, each wrapped in a SoundGroup.
 * play() finds or creates the group for an id and queues it. playLoop(), called repeatedly, reads
 * the music stream volume and lets each group start its queued sound through prepareAsync and the
 * prepared callback. init() must run first because groups open resources through the stored
 * activity; release() frees every player and empties the list.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public final class SoundManager {
	private static ArrayList<SoundGroup> sounds;
	private static AudioManager audio_mgr;
	private static Activity activity;
	
	//how long to pause b/w queueing ident. sounds
	private static final int DELAY_FRAMES = 8;
	
	/**
	 * A request that arrives while the sound is playing is dropped. After each start, the next
	 * play waits out DELAY_FRAMES tryPlay calls.
	 */
	private static class SoundGroup implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{
		private final int id_;
		private boolean queued_, is_busy_;
		private MediaPlayer media_player;
		private int delay_;
		
		public SoundGroup(int sound_res_id) {
			id_ = sound_res_id;
			reinit();
		}
		/**
		 * Builds a fresh player from the raw resource. If loading throws, the player is released
		 * and stays null, and tryPlay then does nothing for this group.
		 */
		private void reinit(){
			release();
			
			media_player = new MediaPlayer();
			
			media_player.setOnPreparedListener(this);
			media_player.setOnCompletionListener(this);
			
			try{
				AssetFileDescriptor afd = activity.getResources().openRawResourceFd(id_);
				media_player.setDataSource(
						afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()
						);
				afd.close();
			}
			catch (IOException e) {
				Log.i(C.TAG, "IOException closing AFD id: " + id_);
				release();
			}
			
			queued_ = is_busy_ = false;
		}
		public int getId(){ return id_; }
		public void tryPlay(float volume){
			if(is_busy_ || !queued_ || media_player == null)
				return;
			
			// Counts down only on calls where a sound is queued and idle, so a repeat starts 8
			// such calls later.
			if(delay_ > 0){delay_--; return;}
			
			queued_ = false;
			
			is_busy_ = true;
			delay_ = DELAY_FRAMES;
			
			media_player.setVolume(volume, volume);
			
			try{
				// Prepares asynchronously; playback begins in onPrepared.
				media_player.prepareAsync();
			}
			catch(IllegalStateException e){
				Log.i(C.TAG, "IllegalStateExeption playing sound id: " + id_);
				
				// Recovers from an illegal player state by building a new player; the request that
				// hit it is lost.
				reinit();
			}
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stopping leaves the player in a state from which prepareAsync can run again for the
			// next play.
			mp.stop();
			is_busy_ = false;
		}
		public void queue(){
			if(!is_busy_)
				queued_ = true;
		}
		public void release(){
			if(media_player != null){
				media_player.release(); media_player = null;
			}
		}
		public void stop(){
			if(is_busy_){
				media_player.stop();
				is_busy_ = false;
			}
		}
	}
	
	public static void init(Activity act){
		activity = act;
		audio_mgr = (AudioManager) act.getSystemService(
				Activity.AUDIO_SERVICE);
		
		if(sounds == null)
			sounds = new ArrayList<SoundGroup>();
		
		// Frees players from any earlier init, so groups are rebuilt against the new activity on
		// first use.
		release();
	}
	
	
	public static void fireBullet(int btype){
		play(bulletTypeToSound(btype));
	}
	/**
	 * Bullet types not listed give 0.
	 */
	private static int bulletTypeToSound(int type){
		switch(type){
		case 2:
		case 3:
		case 7:
		case 12:
			return R.raw.gun;
		case 9:
		case 10:
		case 13:
			return R.raw.mortar;
		case 5:
		case 8:
			return R.raw.rocket;
		case 6:
		case 14:
			return R.raw.fire;
		case 4:
			return R.raw.ice;
		default:
			return 0;
		}
	}
	private static void play(int id){
		SoundGroup sg = null;
		
		for(SoundGroup gs: sounds)
			if(gs.getId() == id){
				sg = gs;
				break;
			}
		
		if(sg == null){
			sg = new SoundGroup(id);
			sounds.add(sg);
		}
		
		sg.queue();
	}
	public static void playLoop(){
		final int stream_volume = audio_mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int max_volume = audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Effects follow the music stream setting: 7 of 15 gives about 0.47.
		final float volume = ((float)stream_volume)/max_volume;
		
		for(int i = 0; i< sounds.size(); i++)
			sounds.get(i).tryPlay(volume);
	}
	
	public static void release(){
		for(SoundGroup gs: sounds)
			gs.release();
		sounds.clear();
	}
}
