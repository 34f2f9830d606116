/*
 * Holds the picker's shared constants: the media kinds, the file suffix sets that decide what is
 * shown, and a view-model factory.
 */
package com.netease.ntunisdk.piclib.constant;

import androidx.lifecycle.ViewModelProvider;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Constants of the picture library: the media types, the file suffixes that it shows and the
 * factory of its view models.
 */
public class ConstantLegacy {

    /**
     * MediaInfoEntity writes these ordinals into parcels, so reordering the values changes how
     * parcelled entities read back.
     */
    public enum MediaType {
        SINGLE_FRAME_IMAGE, GIF, VIDEO
    }

    /**
     * Suffixes of the images shown, in any letter case ("jpg" also takes "JPG").
     */
    public static final Set<String> SUPPORT_IMAGE = suffixes("jpg", "jpeg", "png", "webp", "bmp", "heic", "gif");

    public static final Set<String> SUPPORT_VIDEO = suffixes("mp4", "3gp", "webm", "mkv");

    /**
     * Creates view models through their no-argument constructors.
     */
    public static final ViewModelProvider.Factory VMPFactory = new ViewModelProvider.NewInstanceFactory();

    private static Set<String> suffixes(String... names) {
        // The comparator makes lookups ignore letter case, and the wrapper keeps callers from
        // changing the sets.
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Collections.addAll(set, names);
        return Collections.unmodifiableSet(set);
    }
}
