/*
 * A Canvas that paints nothing itself and supplies full-screen mode, vibration and MIDI playback
 * through one static Player. Two flags in Game.settings switch vibration and music on or off.
 * playMidi creates a new player only when the name differs from Game.currentMusic, and otherwise
 * restarts the existing one. The key constants here are the codes ItemGrid.handleKey switches on.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * This class is responsible for creating UI canvas and playing audios
 */

public class MidiCanvas
extends Canvas {

    public Command okCommand;

    public Command backCommand;
    
    public static int cachedTrack = -1;
    public static int screenWidth = 176;
    public static int screenHeight = 240;
    public static int lastKeyCode = -1;
    public static int softKeyLeftCode = 21;
    public static int menuSpacing = 2;
    public static int maxRepeats = 16;
    public static boolean soundReady = true;
    /**
     * Digit keys use their ASCII characters, matching the MIDP numeric key codes; the arrow and
     * soft keys are negative, device-specific codes.
     */
    static final byte KEY_0 = '0';
    static final byte KEY_1 = '1';
    static final byte KEY_2 = '2';
    public final byte KEY_3 = '3';
    static final byte KEY_4 = '4';
    static final byte KEY_5 = '5';
    static final byte KEY_6 = '6';
    static final byte KEY_7 = '7';
    static final byte KEY_8 = '8';
    static final byte KEY_9 = '9';
    static final byte KEY_STAR = '*';
    static final byte KEY_POUND = '#';
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -6;
    public static final byte KEY_LEFT = -2;
    public static final byte KEY_RIGHT = -5;
    public static final byte KEY_CENTER = -20;
    public static final byte KEY_SOFT_LEFT = -21;
    public static final byte KEY_SOFT_RIGHT = -22;
    public static boolean musicEnabled = false;
    public static boolean vibrationEnabled = false;
    public static boolean fullScreenRequested = false;
    public static boolean paused = false;
    public static boolean muted = false;
    public static boolean pendingStop = false;
    public static boolean playing = false;
    public static boolean restartPending = false;
    static int quarterTurn = 90;
    static int halfTurn = 180;
    static int threeQuarterTurn = 270;
    static int BUFFER_SIZE_8K = 8192;
    static int BUFFER_SIZE_16K = 16384;

    /**
     * A single player shared by every instance; creating a new track closes the previous one
     * first.
     */
    public static Player player;

    public void enterFullScreen() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
    }

    public void vibrate() {
        // settings[1] is the vibration switch
        if (Game.settings[1] == 0) {
            return;
        }
        try {
            // Vibrates for 1000 ms; any failure is swallowed.
            GameMidlet.display.vibrate(1000);
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public void playMidi(String name) {
        // settings[0] is the music switch
        if (Game.settings[0] == 0) {
            return;
        }
        // a new player is only created when a different track is requested
        if (name.compareTo(Game.currentMusic) != 0) {
            // The music flag is cleared while the player is rebuilt, so any playMidi call that
            // reads it meanwhile returns at once; it is set back to 1 at the end.
            Game.settings[0] = 0;
            try {
                // The old player is stopped and closed before the new one is created, and its
                // reference is dropped before System.gc.
                if (player != null) {
                    player.stop();
                    player.close();
                    player = null;
                    System.gc();
                }
                // If creation throws, player stays null and the start step below is skipped.
                player = Manager.createPlayer(Game.resources.getStream(name), "audio/midi");
            }
            catch (MediaException e) {
            }
            catch (IOException e) {
                // empty catch block
            }
        }
        Thread.yield();
        if (player != null) {
            try {
                player.stop();
                player.realize();
                player.start();
            }
            catch (MediaException e) {
                // empty catch block
            }
        }
        // The name is recorded even if creation failed, so a later call with the same name skips
        // creation and reuses whatever player exists.
        Game.settings[0] = 1;
        Game.currentMusic = name;
    }

    /**
     * Leaves the player and Game.currentMusic in place, so playMidi with the same name restarts
     * this player instead of creating a new one.
     */
    public void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }
}
