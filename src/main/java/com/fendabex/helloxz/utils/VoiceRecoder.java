/*
 * Contract for a voice recorder that writes to a settable file path and has start and stop.
 */
package com.fendabex.helloxz.utils;

public interface VoiceRecoder {
	public void start();
	public void stop();
	public void setFilePath(String path);
}
