/*
 * Holds the application context and tells whether the code runs in the app's main process.
 */
package com.netease.gpdd.fcount.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Holds the application context that FCount sets.
 */
internal object ContextUtil {
    /**
     * Reading it before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var app: Context
}

/**
 * @return true unless the running process is known and is not the one named after the package
 */
internal fun Context.isMainProcess(): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val pid = Process.myPid()
    val processName = manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    // An unknown name counts as main; a process named "pkg:remote" under package "pkg" does not.
    return processName == null || processName == packageName
}
