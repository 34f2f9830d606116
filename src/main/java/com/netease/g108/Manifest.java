/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to each permission by field instead of repeating the literal string.
 */
package com.netease.g108;

public final class Manifest { 
    /**
     * Each constant's value is its full permission name, prefixed with the app package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.netease.g108.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.netease.g108.push.permission.MESSAGE";
        public static final String PROCESS_PUSH_MSG = "com.netease.g108.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.netease.g108.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.netease.g108.permission.PUSH_WRITE_PROVIDER";
        public static final String ngpush = "com.netease.g108.permission.ngpush";
    }
}
