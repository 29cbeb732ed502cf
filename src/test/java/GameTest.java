/*
 * Boots GameMidlet in MicroEmulator's headless runner and keeps its Game for every test. All tests
 * share that Game, the menu state and the static settings. Each one resets the selection it relies
 * on and hands focus back with game.menu.activate, and any listener or device swap is undone in a
 * finally block. Drawing is checked by painting into an off-screen image and searching pixel
 * regions for an exact RGB colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts GameMidlet in the emulator as the host does, then drives the Game and its grids.
 */
public class GameTest {

    static final int RED = 0xFF0000;
    static final int YELLOW = 0xFFFF00;
    static final int BLUE = 0x0000FF;
    static Game game;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        // Polls up to 200 times at 50 ms, about ten seconds, until the MIDlet has a display and a
        // current screen.
        for (int i = 0; i < 200 && (GameMidlet.display == null || GameMidlet.display.getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        // The cast assumes the current screen is the Game shown by startApp.
        game = (Game) GameMidlet.display.getCurrent();
    }

    /**
     * A black, screen-sized image, so any coloured pixel found afterwards comes from the drawing
     * under test.
     */
    static Image blankScreen() {
        Image screen = Image.createImage(Game.screenWidth, Game.screenHeight);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        return screen;
    }

    /**
     * Reads the w by h region with scan length w and masks off alpha, so only an exact RGB match
     * counts; the region must lie inside the image.
     */
    static boolean hasColor(Image screen, int color, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTheMenuInFullScreenAndPlaysTheTune() {
        assertTrue(DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
        Image screen = blankScreen();
        game.paint(screen.getGraphics());
        // Expects the menu's drawing to include pure red somewhere on the screen.
        assertTrue(hasColor(screen, RED, 0, 0, Game.screenWidth, Game.screenHeight));
        assertEquals(Player.STARTED, MidiCanvas.player.getState());
        assertEquals(Game.TUNE, Game.currentMusic);
    }

    @Test
    public void menuKeysMoveWrapAndToggle() {
        ItemGrid menu = game.menu;
        menu.resetSelection();
        // -6 and '8' step down, -1 and '2' step up, and each wraps in the two-row menu, e.g. down
        // from row 1 returns to row 0.
        game.keyPressed(-6);
        assertEquals(1, menu.getSelectedIndex());
        game.keyPressed('8');
        assertEquals(0, menu.getSelectedIndex());
        game.keyPressed(-1);
        assertEquals(1, menu.getSelectedIndex());
        game.keyPressed('2');
        assertEquals(0, menu.getSelectedIndex());
        // -5 leaves the label as it was, while -20 and '5' both toggle the selected switch.
        game.keyPressed(-5);
        assertEquals("Music on", menu.labels[0]);
        game.keyPressed(-20);
        assertEquals("Music off", menu.labels[0]);
        assertEquals(0, Game.settings[0]);
        // Toggling back leaves music on for the tests that follow.
        game.keyPressed('5');
        assertEquals("Music on", menu.labels[0]);
        assertEquals(1, Game.settings[0]);
    }

    @Test
    public void musicSwitchKeepsThePlayerAndANewTuneReplacesIt() {
        game.menu.resetSelection();
        Player tune = MidiCanvas.player;
        // Turning music off stops the player without replacing it; turning it back on restarts
        // that same player.
        game.keyPressed(-20);
        assertSame(tune, MidiCanvas.player);
        assertTrue(tune.getState() != Player.STARTED);
        game.keyPressed(-20);
        assertSame(tune, MidiCanvas.player);
        assertEquals(Player.STARTED, tune.getState());

        // "menu.mid" is a different name from TUNE, so the old player is closed and a new one
        // started.
        game.playMidi("menu.mid");
        assertEquals(Player.CLOSED, tune.getState());
        Player other = MidiCanvas.player;
        assertNotSame(tune, other);
        assertEquals(Player.STARTED, other.getState());

        // With music off, playMidi(TUNE) changes nothing: the player and currentMusic stay the
        // same until the switch is turned on again and onGridAction plays TUNE.
        game.keyPressed(-20);
        game.playMidi(Game.TUNE);
        assertSame(other, MidiCanvas.player);
        assertEquals("menu.mid", Game.currentMusic);
        game.keyPressed(-20);
        assertEquals(Game.TUNE, Game.currentMusic);
        assertEquals(Player.STARTED, MidiCanvas.player.getState());
    }

    @Test
    public void vibrationSwitchGatesTheDevicesVibrator() throws Exception {
        final Device device = DeviceFactory.getDevice();
        final Vector calls = new Vector();
        // Replaces DeviceFactory's private device with a proxy that records each vibrate duration
        // and forwards every call to the real device; the finally block puts the original back.
        Field current = DeviceFactory.class.getDeclaredField("device");
        current.setAccessible(true);
        current.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        calls.addElement(args[0]);
                    }
                    return method.invoke(device, args);
                }));
        try {
            game.vibrate();
            // With the switch on, vibrate passes 1000 to the device.
            assertEquals(1000, calls.elementAt(0));
            game.menu.resetSelection();
            // -6 selects the vibration row and -20 turns it off, so the vibrate call that follows
            // records nothing; turning it back on records the second call.
            game.keyPressed(-6);
            game.keyPressed(-20);
            game.vibrate();
            assertEquals(1, calls.size());
            game.keyPressed(-20);
            assertEquals(2, calls.size());
        } finally {
            current.set(null, device);
        }
    }

    @Test
    public void imageGridDrawsOnceActiveAndOnlyTheFocusedGridHighlights() {
        Image icon = Image.createImage(10, 10);
        Graphics ig = icon.getGraphics();
        ig.setColor(BLUE);
        ig.fillRect(0, 0, 10, 10);
        // Two 10 by 10 blue icons in one row of two cells at x 20, y 40.
        ItemGrid grid = new ItemGrid(new Image[] {icon, icon}, 20, 40, 1, 2);
        grid.icons = new String[] {"Axe", "Bow"};
        Image screen = blankScreen();
        grid.draw(screen.getGraphics());
        // An inactive grid draws no icons.
        assertFalse(hasColor(screen, BLUE, 0, 0, Game.screenWidth, Game.screenHeight));

        grid.activate();
        grid.resetSelection();
        grid.draw(screen.getGraphics());
        // The asserts show the icons 35 pixels apart, a yellow highlight only along the first
        // cell, and white in the strip above the grid.
        assertTrue(hasColor(screen, BLUE, 37, 49, 10, 10));
        assertTrue(hasColor(screen, BLUE, 72, 49, 10, 10));
        assertTrue(hasColor(screen, YELLOW, 24, 44, 35, 1));
        assertFalse(hasColor(screen, YELLOW, 59, 44, 35, 1));
        assertTrue(hasColor(screen, 0xFFFFFF, 20, 24, 30, 13));

        // Activating another grid takes the focus: the first grid still draws its icons but no
        // highlight.
        new ItemGrid(new Image[] {icon}, 0, 120, 1, 1).activate();
        screen = blankScreen();
        grid.draw(screen.getGraphics());
        assertTrue(hasColor(screen, BLUE, 37, 49, 10, 10));
        assertFalse(hasColor(screen, YELLOW, 0, 0, Game.screenWidth, Game.screenHeight));
        // The focused grid is shared, so the menu gets it back for the other tests.
        game.menu.activate();
    }

    @Test
    public void clippedGridScrollsOneRowPerCellHeightAndStopsAtTheLastPage() {
        // Four items in one column with two rows shown, so the last page starts at row 2.
        ItemGrid grid = new ItemGrid(null, new String[] {"a", "b", "c", "d"}, 0, 0, 2, 1, 50);
        grid.clipped = true;
        for (int i = 0; i < 18; i++) {
            grid.animateScroll();
        }
        assertEquals(0, grid.scrollRow);
        // Eighteen calls leave the row at 0 and the nineteenth moves it to 1.
        grid.animateScroll();
        assertEquals(1, grid.scrollRow);
        for (int i = 0; i < 100; i++) {
            grid.animateScroll();
        }
        // Scrolling stops at the last page with no partial offset left.
        assertEquals(2, grid.scrollRow);
        assertEquals(0, grid.scrollOffset);
        game.menu.activate();
    }

    @Test
    public void tallGridScrollsWithTheSelectionAndJumpsAtItsEnds() {
        ItemGrid grid = new ItemGrid(null, new String[] {"a", "b", "c", "d", "e", "f"}, 0, 0, 3, 1, 50);
        // The asserts show scrollRow trailing the selection by one and clamped to 0..3 (six rows
        // minus three shown), e.g. index 5 gives 3 rather than 4.
        grid.handleKey(-6);
        assertEquals(0, grid.scrollRow);
        grid.handleKey(-6);
        grid.handleKey(-6);
        assertEquals(3, grid.getSelectedIndex());
        assertEquals(2, grid.scrollRow);
        grid.handleKey(-1);
        assertEquals(1, grid.scrollRow);
        grid.handleKey(-6);
        grid.handleKey(-6);
        grid.handleKey(-6);
        grid.handleKey(-6);
        // Four downs from index 2 pass 3, 4 and 5 and wrap to 0, taking the scroll back to the
        // top.
        assertEquals(0, grid.getSelectedIndex());
        assertEquals(0, grid.scrollRow);
        grid.handleKey(-1);
        assertEquals(5, grid.getSelectedIndex());
        assertEquals(3, grid.scrollRow);
        game.menu.activate();
    }

    @Test
    public void wideGridReportsOrJumpsAtItsEdgesAndIgnoresSelectInThePadding() {
        final Vector events = new Vector();
        // Records only the key code of each report; the finally block restores the Game as
        // listener.
        ItemGrid.listener = (grid, keyCode, index) -> events.addElement(Integer.valueOf(keyCode));
        try {
            ItemGrid grid = new ItemGrid(null, new String[] {"a", "b", "c"}, 0, 0, 3, 2, 50);
            grid.wraps = true;
            // Here -2 moves left and -5 right: at the left edge of a wrapping grid -2 reports -1
            // and stays on 0, and at the right edge -5 reports -2 and stays on 1.
            grid.handleKey(-2);
            assertEquals(0, grid.getSelectedIndex());
            grid.handleKey(-5);
            grid.handleKey(-5);
            assertEquals(1, grid.getSelectedIndex());
            assertEquals("[-1, -2]", events.toString());

            grid.wraps = false;
            // Without wrapping, two right moves from item 1 end on the empty cell after item 2,
            // where getSelectedIndex gives -1 and -20 reports nothing.
            grid.handleKey(-5);
            grid.handleKey(-5);
            assertEquals(-1, grid.getSelectedIndex());
            grid.handleKey(-20);
            assertEquals(2, events.size());
            grid.alignment = ItemGrid.ALIGN_CENTER;
            grid.icons = grid.labels;
            // Draws with centred alignment and an empty cell present, which must not throw.
            grid.draw(blankScreen().getGraphics());

            grid.resetSelection();
            // Up from item 0 lands on item 2 in the bottom row, and left from item 0 jumps to the
            // last item, 2, skipping the empty cell; scrollRow stays 0 both times.
            grid.handleKey(-1);
            assertEquals(2, grid.getSelectedIndex());
            assertEquals(0, grid.scrollRow);
            grid.resetSelection();
            grid.handleKey(-2);
            assertEquals(2, grid.getSelectedIndex());
            assertEquals(0, grid.scrollRow);
        } finally {
            ItemGrid.listener = game;
            game.menu.activate();
        }
    }
}
