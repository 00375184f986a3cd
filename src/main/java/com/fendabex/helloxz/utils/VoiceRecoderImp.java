/*
 * Wraps one shared MediaRecorder behind the instance lock. setFilePath releases any previous
 * recorder, then configures a new one for the microphone with the default format and encoder,
 * points it at the path and prepares it. start records only after that has succeeded, and stop
 * ends, resets and releases the recorder. Because stop discards the recorder, each new recording
 * needs another setFilePath call before start.
 */
package com.fendabex.helloxz.utils;

import android.media.MediaRecorder;

import com.sybelix.Say;

public class VoiceRecoderImp implements VoiceRecoder{
	private MediaRecorder recoder;
	
	private static VoiceRecoderImp RECODER = null;
	
	private static final String TAG = VoiceRecoderImp.class.getName();
	
	public static VoiceRecoderImp getInstance(){
		if(RECODER == null){
			RECODER = new VoiceRecoderImp();
		}
		return RECODER;
	}
	
	private VoiceRecoderImp(){
		
	}

	@Override
	public void start() {
		synchronized (this) {
			// Does nothing until setFilePath has prepared a recorder.
			if(recoder!=null)recoder.start();
		}
	}

	@Override
	public void stop() {
		synchronized (this) {
			try {
				if(recoder!=null){
					try {
						recoder.stop();
					} catch (RuntimeException e) {
						// thrown when nothing was recorded yet; the recorder is still released
						Say.e(TAG,e);
					}
					recoder.reset();
					recoder.release();
					recoder = null;
				}
			} catch (Exception e) {
				Say.e(TAG,e);
			}
		}
	}

	@Override
	public void setFilePath(String path) {
		// Releases any earlier recorder first, so only one is held at a time.
		stop();
		synchronized (this) {
			try {
				recoder = new MediaRecorder();
				recoder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recoder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				recoder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recoder.setOutputFile(path);
				recoder.prepare();
			} catch (Exception e) {
				Say.e(TAG,e);
				// an unprepared recorder is released, so start does nothing
				if(recoder!=null)recoder.release();
				recoder = null;
			}
		}
	}
}
