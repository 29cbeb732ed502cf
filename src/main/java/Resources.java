/*
 * Paths go through Class.getResourceAsStream, so a leading slash means the jar root.
 */
import java.io.InputStream;

/**
 * Opens the resources of the game's jar.
 */
public class Resources {

    public InputStream getStream(String name) {
        return getClass().getResourceAsStream(name);
    }
}
