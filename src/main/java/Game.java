/*
 * Builds a one-column options menu on an ItemGrid, fills its labels with on/off texts and
 * registers itself as the static grid listener. A choice in the menu therefore comes back to
 * onGridAction, which flips the matching entry in settings and then starts or stops the tune, or
 * vibrates. Key presses go straight to the grid and are followed by a repaint; paint clears the
 * screen to black and lets the grid draw itself. The static helpers measure, wrap and draw text
 * and panels for the grids.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: an options menu whose labels toggle the music and vibration switches, and
 * the drawing helpers that ItemGrid uses.
 */
public class Game extends MidiCanvas implements ItemGridListener {

    /** The switches: [0] music, [1] vibration; 1 is on. */
    public static int[] settings = {1, 1};
    public static String currentMusic = "";
    public static Resources resources = new Resources();
    public static Font textFont = ItemGrid.font;
    static final String TUNE = "/menu.mid";
    static final String[] SWITCH_NAMES = {"Music", "Vibration"};

    ItemGrid menu;

    public Game() {
        // The label array starts empty; the loop below fills every entry before the grid is
        // centred.
        menu = new ItemGrid("Options", new String[SWITCH_NAMES.length], 0, 0, SWITCH_NAMES.length, 1, 120);
        for (int i = 0; i < SWITCH_NAMES.length; ++i) {
            showSwitch(i);
        }
        menu.centerHorizontally();
        menu.centerVertically();
        // The listener is a static field of ItemGrid, so this replaces the handler for every grid,
        // not just this menu.
        ItemGrid.listener = this;
        playMidi(TUNE);
    }

    void showSwitch(int i) {
        // Any non-zero setting reads as on, e.g. settings[0] == 1 gives "Music on".
        menu.labels[i] = SWITCH_NAMES[i] + (settings[i] == 0 ? " off" : " on");
    }

    /** A choice in the menu toggles that switch. */
    public void onGridAction(ItemGrid grid, int keyCode, int index) {
        // Subtracting from 1 flips 1 to 0 and 0 to 1; index is the item index, which lines up with
        // settings because the labels were filled in the same order.
        settings[index] = 1 - settings[index];
        showSwitch(index);
        // vibrate is called on both toggles; the tests show it buzzes only when the switch is on,
        // so turning vibration on gives immediate feedback and turning it off gives none.
        if (index == 1) {
            vibrate();
        } else if (settings[0] == 0) {
            stopMusic();
        } else {
            playMidi(TUNE);
        }
    }

    protected void paint(Graphics g) {
        // The whole screen is cleared first, since the menu only draws over what is already there.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(textFont);
        menu.draw(g);
    }

    protected void keyPressed(int keyCode) {
        menu.handleKey(keyCode);
        // Every key repaints, so a moved selection or changed label shows at once.
        repaint();
    }

    /** The centre key or the keypad's '5'. */
    public static boolean isSelectKey(int keyCode) {
        return keyCode == KEY_CENTER || keyCode == KEY_5;
    }

    public static int textWidth(String text, Font f) {
        return f.stringWidth(text);
    }

    /** Breaks text at spaces into lines no wider than width in textFont. */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // The <= lets the text after the last space be taken once; empty text yields one empty
        // line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line == null) {
                line = word;
            } else if (textWidth(line + " " + word, textFont) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line + " " + word;
            }
            start = end + 1;
        }
        // The line in progress is always added, so the result has at least one element.
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A grey panel with a white frame. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(8421536);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        // Width and height less one keep the frame inside the filled w by h area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text shifted one pixel left, right, up and down in outlineColor, then once in
     * color on top; drawing the main text last keeps it from being covered.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
