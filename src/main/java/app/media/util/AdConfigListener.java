package app.media.util;

/**
 * Listener handed to AdConfigCallback; ScreenSplash.AdConfigReceiver is the one the splash uses.
 */
public interface AdConfigListener {
}
