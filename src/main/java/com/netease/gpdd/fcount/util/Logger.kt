/*
 * Writes tagged Android log lines for the library, each prefixed with the class, method and line
 * of the code that called the logger, and drops any message whose level is below FCount.LOG_LEVEL.
 * String overloads find the caller and log at once on the calling thread. Lambda overloads save
 * the caller's stack first and then log from a coroutine on Dispatchers.IO. Because IO runs on
 * several threads, lambda messages may appear in a different order from their calls.
 */
package com.netease.gpdd.fcount.util

import android.os.SystemClock
import android.util.Log
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.repo.FCountScope
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object Logger {

    /**
     * Read on every call, so a change to FCount.LOG_LEVEL applies to the next message without
     * restarting anything.
     */
    val logLevel get() = FCount.LOG_LEVEL

    private const val TAG = "FCount"

    /**
     * Frames to skip when looking for the caller; a null method name matches every method of that
     * class, so all Logger frames are skipped.
     */
    private val ignoredEntries = listOf(
        Pair("dalvik.system.VMStack", "getThreadStackTrace"),
        Pair("java.lang.Thread", "getStackTrace"),
        Pair(Logger::class.java.canonicalName ?: "", null),
    )

    /**
     * Computed fresh on each access from the current thread's stack, so it must be read on the
     * caller's thread.
     */
    private val logPrefix: Pair<String, String>
        get() = generateTagAndPrefix(null)

    fun verbose(msgGen: () -> String) {
        if (Log.VERBOSE < logLevel) return
        // The stack is taken here, not inside the coroutine, because the IO thread's stack would
        // not contain the caller. msgGen is still run later on the IO thread, so it sees state at
        // that time.
        val stackTrace = Thread.currentThread().stackTrace //保存现场
        FCountScope.launch(Dispatchers.IO) {
            val logTagAndPrefix = generateTagAndPrefix(stackTrace)
            Log.v(logTagAndPrefix.first, "${logTagAndPrefix.second}: ${msgGen()}")
        }
    }

    fun debug(message: String) {
        if (Log.DEBUG < logLevel) return
        val logTagAndPrefix = logPrefix
        Log.d(logTagAndPrefix.first, "${logTagAndPrefix.second}: $message")
    }

    fun debug(msgGen: () -> String) {
        if (Log.DEBUG < logLevel) return
        val stackTrace = Thread.currentThread().stackTrace //保存现场
        FCountScope.launch(Dispatchers.IO) {
            val logTagAndPrefix = generateTagAndPrefix(stackTrace)
            Log.d(logTagAndPrefix.first, "${logTagAndPrefix.second}: ${msgGen()}")
        }
    }

    fun info(message: String) {
        if (Log.INFO < logLevel) return
        val logTagAndPrefix = logPrefix
        Log.i(logTagAndPrefix.first, "${logTagAndPrefix.second}: $message")
    }

    fun info(msgGen: () -> String) {
        if (Log.INFO < logLevel) return
        val stackTrace = Thread.currentThread().stackTrace //保存现场
        FCountScope.launch(Dispatchers.IO) {
            val logTagAndPrefix = generateTagAndPrefix(stackTrace)
            Log.i(logTagAndPrefix.first, "${logTagAndPrefix.second}: ${msgGen()}")
        }
    }

    fun warn(message: String) {
        if (Log.WARN < logLevel) return
        val logTagAndPrefix = logPrefix
        Log.w(logTagAndPrefix.first, "${logTagAndPrefix.second}: $message")
    }

    fun warn(msgGen: () -> String) {
        if (Log.WARN < logLevel) return
        val stackTrace = Thread.currentThread().stackTrace //保存现场
        FCountScope.launch(Dispatchers.IO) {
            val logTagAndPrefix = generateTagAndPrefix(stackTrace)
            Log.w(logTagAndPrefix.first, "${logTagAndPrefix.second}: ${msgGen()}")
        }
    }

    fun error(message: String) {
        if (Log.ERROR < logLevel) return
        val logTagAndPrefix = logPrefix
        Log.e(logTagAndPrefix.first, "${logTagAndPrefix.second}: $message")
    }

    fun error(msgGen: () -> String) {
        if (Log.ERROR < logLevel) return
        val stackTrace = Thread.currentThread().stackTrace //保存现场
        FCountScope.launch(Dispatchers.IO) {
            val logTagAndPrefix = generateTagAndPrefix(stackTrace)
            Log.e(logTagAndPrefix.first, "${logTagAndPrefix.second}: ${msgGen()}")
        }
    }

    /**
     * Logs at ERROR level so that timing marks stay visible at every filter level, using the
     * monotonic clock in nanoseconds.
     */
    fun tick() {
        if (Log.ERROR < logLevel) return
        val logTagAndPrefix = logPrefix
        Log.e(
            logTagAndPrefix.first,
            "${logTagAndPrefix.second}: ${SystemClock.elapsedRealtimeNanos()} Tick"
        )
    }

    fun generateTagAndPrefix(srcStack: Array<StackTraceElement>?): Pair<String, String> {
        val stackTrace = srcStack ?: Thread.currentThread().stackTrace
        // 第一个不在忽略列表中的栈帧即为caller
        for (element in stackTrace) {
            if (ignoredEntries.none { it.first == element.className && (it.second == null || it.second == element.methodName) }) {
                return Pair(TAG, "${element.className}.${element.methodName}:${element.lineNumber}")
            }
        }
        return Pair(TAG, "Logger.?:?")
    }

    /**
     * Renders the full trace, including causes, as printStackTrace writes it, for callers to add
     * to a message.
     */
    fun formatException(throwable: Throwable): String {
        val stringWriter = StringWriter()
        throwable.printStackTrace(PrintWriter(stringWriter))
        stringWriter.flush()
        return stringWriter.toString()
    }

    fun logCallStack() {
        try {
            // Throwing and catching an exception records the current call chain in a printable
            // form.
            throw Exception()
        } catch (e: Exception) {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            writer.flush()
            // The trace is built before the level check, so it is built even when the message is
            // then dropped.
            if (Log.INFO < logLevel) return
            val stackTrace = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val logTagAndPrefix = generateTagAndPrefix(stackTrace)
                Log.i(logTagAndPrefix.first, "${logTagAndPrefix.second}: $writer")
            }
        }
    }

}
