// Stand-in for the phone's Nokia UI API (no registry serves it). The tone player is the phone's
// device: this keeps the tune and whether it is playing, and plays nothing.
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
