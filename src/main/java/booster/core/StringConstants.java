/*
 * Integer keys that BoosterCore passes to getString to look up its strings, plus that lookup.
 */
package booster.core;

/**
 * Keys of the hidden strings that BoosterCore reads. The table that holds their text is not part
 * of this source tree, so getString finds no text and returns null for every key.
 */
public final class StringConstants {
    /**
     * The keys run from 0 to 11 with no gaps, so each can be used as a direct index.
     */
    public static final int HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_ = 0;
    public static final int MARKET___DETAILS_ID_ = 1;
    public static final int COM_ANDROID_VENDING = 2;
    public static final int NAME = 3;
    public static final int PKG = 4;
    public static final int GID = 5;
    public static final int STATE = 6;
    public static final int BOOSTING = 7;
    public static final int ACCELERATE_GAME = 8;
    public static final int _PKG_ = 9;
    public static final int _GID_ = 10;
    public static final int LAUNCH_PACKAGE = 11;

    /**
     * There is no instance state: the class holds only constants and one static lookup.
     */
    private StringConstants() {
    }

    public static String getString(int key) {
        return null;
    }
}
