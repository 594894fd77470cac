/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. WAV data (type 5) hands on to
 * the phone's javax.microedition.media player. Nokia tone data (type 1) has no served player: for
 * it this is a plain stand-in that stays silent.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {

    private byte[] data;
    private int type;
    private Player player = null;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Plays the sound loop times; 0 repeats it until stop(). Each play builds a fresh player, as
     * a stopped one may already have released its line.
     */
    public void play(int loop) {
        // Tone data (type 1) stays silent here, unlike Nokia's Sound, which plays it.
        if (this.type != 5) {
            return;
        }
        stop();
        try {
            this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), "audio/x-wav");
            this.player.setLoopCount(loop == 0 ? -1 : loop);
            this.player.start();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (MediaException e) {
        }
    }
}
