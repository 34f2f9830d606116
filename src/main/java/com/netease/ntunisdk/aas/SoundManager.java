/*
 * One shared instance, created when the class loads, is reached through getInstance; each sound id
 * passed in is only written to the debug log.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * The sounds of the aas dialogs. No sound files ship with this build, so none is loaded and
 * playSound only logs the sound asked for.
 */
public class SoundManager {
    private static final SoundManager INSTANCE = new SoundManager();

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void playSound(int sound) {
        UniSdkUtils.d("SoundManager", "playSound " + sound + ": no sound loaded");
    }
}
