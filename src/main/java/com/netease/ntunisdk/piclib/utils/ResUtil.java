/*
 * Finds the library's resources by name at run time with getIdentifier against the host app's
 * package, so no R class is needed. String values are cached by name in a concurrent map shared by
 * all threads. Resource ids are looked up again on every call.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the library's resources by name in the app's package. Strings are kept once read, until
 * clearStringCache (when the language changes).
 */
public class ResUtil {

    private static final Map<String, String> stringCache = new ConcurrentHashMap<>();

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * The colour itself (not its id).
     */
    public static int getColorId(Context context, String name) {
        // An unknown name gives id 0, and getColor then throws Resources.NotFoundException.
        return context.getResources().getColor(getId(context, name, "color"));
    }

    /**
     * null when the app has no such string.
     */
    public static String getString(Context context, String name) {
        String text = stringCache.get(name);
        if (text == null) {
            int id = getId(context, name, "string");
            // A missing name is not cached, so every call for it repeats the lookup.
            if (id == 0) {
                return null;
            }
            text = context.getString(id);
            stringCache.put(name, text);
        }
        return text;
    }

    public static void clearStringCache() {
        stringCache.clear();
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
