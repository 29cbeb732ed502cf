/*
 * Creates the Game on the first startApp, switches it to full screen and makes it current; later
 * starts reuse it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It keeps the display and shows the one Game.
 */
public class GameMidlet extends MIDlet {

    /**
     * Static, so the tests can poll it and read the current screen.
     */
    public static Display display;
    Game game;

    protected void startApp() {
        display = Display.getDisplay(this);
        // a start after a pause shows the same game again
        if (game == null) {
            game = new Game();
            game.enterFullScreen();
        }
        display.setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
