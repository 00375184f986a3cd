/*
 * A contract for playing a message, stopping playback and setting a voice resource path.
 */
package com.fendabex.helloxz.utils;

public interface VoicePlayer {
	
	public void play(String message);

	public void stop();
	
	public void setVoiceResource(String path);
}
