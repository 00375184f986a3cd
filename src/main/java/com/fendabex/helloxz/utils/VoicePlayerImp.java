/*
 * Holds one shared MediaPlayer and the path it was loaded from. Both loaders call stop, which
 * stops, resets and releases any current player, and then build and synchronously prepare a new
 * one. play starts the player only when it is given the stored path. The player and the path are
 * always touched under the instance lock.
 */
package com.fendabex.helloxz.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.sybelix.Say;

public class VoicePlayerImp implements VoicePlayer{
	private static VoicePlayerImp player = null;
	private MediaPlayer mediaPlayer;
	private String path;
	private static final String TAG = VoicePlayerImp.class.getName();
	
	public static VoicePlayerImp getInstance(Activity activity){
		if(player == null){
			player = new VoicePlayerImp();
		}
		return player;
	}
	
	private VoicePlayerImp(){
		
	}
	
	public int getLength(){
		synchronized (this) {
			int length = 0;
			if(mediaPlayer!=null)
				length =  mediaPlayer.getDuration();
			return length;
		}
	}
	
	public void play(String path){
		Say.e("path",path);
		synchronized (this) {
			try {
				// A null stored path makes equals throw here, and the error is only logged; any
				// other path leaves playback alone.
				if(this.path.equals(path))mediaPlayer.start();
			} catch (Exception e) {
				Say.e(TAG,e);
			}
		}
	}

	public void stop() {
		synchronized (this) {
			try {
				if(mediaPlayer!=null){
					if(mediaPlayer.isPlaying())mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} catch (Exception e) {
				// The reference is dropped even if release fails, so the next load starts from a
				// fresh player.
				mediaPlayer = null;
				Say.e(TAG,e);
			}
		}
	}
	
	public boolean voiceHasChanged(String voicePath) {
		synchronized (this) {
			if(voicePath.equals(path))return false;
			return true;
		}
	}
	
	public void preSetVoice(String voicePath){
		synchronized (this) {
			this.path = voicePath;
		}
	}

	@Override
	public void setVoiceResource(String voicePath) {
		stop();
		synchronized (this) {
			mediaPlayer = new MediaPlayer();
			try {
				// The path is stored before loading, so it stays recorded even if prepare fails.
				path = voicePath;
				mediaPlayer.setDataSource(voicePath);
				mediaPlayer.prepare();
			} catch (Exception e) {
				Say.e(TAG, e);
			}
		}
	}

	public void setVoice(AssetFileDescriptor afd) {
		stop();
		synchronized (this) {
			mediaPlayer = new MediaPlayer();
			try {
				// path is left unchanged here, so play still compares against the previously
				// stored path.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
			} catch (Exception e) {
				Say.e(TAG,e);
			}
		}
	}
}
