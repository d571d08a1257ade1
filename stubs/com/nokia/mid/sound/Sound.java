// Stand-in for the Nokia sound API's Sound (no registry serves com.nokia.mid.*): the phone's
// tone player is a device, so this makes no sound and only keeps its state.
package com.nokia.mid.sound;

public class Sound {
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	/** Plays started by any Sound since the program began. */
	public static int playsStarted;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public Sound(int freq, long duration) {
	}

	public void init(byte[] data, int type) {
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		playsStarted++;
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public void release() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
