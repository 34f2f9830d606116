package booster.api;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "booster.api";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "uu";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.6";

    public static final String BOOSTER_PACKAGE_NAME = "com.netease.uu";
    public static final String BOOSTER_SCHEME = "uu-mobile://";
    public static final String BOOSTER_LAUNCH_HASH = "437072eab3c760a1cebad07e0197862d";
    public static final String OFFICIAL_SITE = "https://uu.163.com";
}
