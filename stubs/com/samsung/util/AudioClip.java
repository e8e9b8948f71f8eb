/*
 * Stand-in for the Samsung device API class com.samsung.util.AudioClip, which no
 * public registry serves. It is written from the game's own calls (see
 * unnamed.GameScreen) and has only what the game uses. It hands each call on to
 * the MIDP media API (javax.microedition.media), which MicroEmulator provides.
 *
 * Nothing is caught here: the game wraps every call in its own
 * try/catch (Exception), so an IOException, a MediaException or a runtime
 * exception from the media API reaches those catch blocks.
 */
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioClip {

    /** The clip type the game passes for its standard MIDI files. */
    private static final int TYPE_MIDI = 1;

    private Player player;

    /**
     * Loads a clip from a resource of the MIDlet, such as "/music/0.mid".
     * Only type 1 (MIDI) is handled; any other type is refused.
     */
    public AudioClip(int type, String resource) throws IOException, MediaException {
        if (type != TYPE_MIDI) {
            throw new IllegalArgumentException("unsupported clip type " + type);
        }
        InputStream in = getClass().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("no such resource: " + resource);
        }
        player = Manager.createPlayer(in, "audio/midi");
        if (player == null) {
            throw new MediaException("no player for audio/midi");
        }
        player.realize();
        player.prefetch();
    }

    /**
     * Plays the clip from its start.
     *
     * loop: how many times to play it; 0 or less plays it over and over until
     * stop() (the game passes -1, which is also the media API's "loop forever").
     *
     * volume: 0 (silent) to 5 (loudest), mapped straight onto the media API's
     * 0..100 as volume * 20; values outside 0..5 are clamped.
     */
    public void play(int loop, int volume) throws MediaException {
        if (player.getState() == Player.STARTED) {
            player.stop();
        }
        player.setMediaTime(0);
        if (loop <= 0) {
            player.setLoopCount(-1);
        } else {
            player.setLoopCount(loop);
        }
        if (volume < 0) {
            volume = 0;
        } else if (volume > 5) {
            volume = 5;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume * 20);
        }
        player.start();
    }

    /** Stops the clip; a later play() starts it again from its beginning. */
    public void stop() throws MediaException {
        player.stop();
    }
}
