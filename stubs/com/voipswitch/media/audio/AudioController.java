package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the VoIP library's audio controller, which can't be had here: it only switches the
 * AudioManager between call and normal mode.
 */
public class AudioController {
	private final AudioManager audioManager;

	public AudioController(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
