/*
 * Opens one SQLite database per process for this library and creates the config and event tables
 * when the file is first made. INSTANCE builds the helper lazily from ContextUtil.app, and
 * ConfigTable gets its writable database through it. The file name is computed once from the
 * current process name, so each process writes to its own file.
 */
package com.netease.gpdd.fcount.db

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.Logger
import java.security.MessageDigest

internal class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {
        /**
         * ContextUtil.app must already be set the first time this is read.
         */
        val INSTANCE: DBHelper by lazy { DBHelper(ContextUtil.app) }

        /**
         * 数据库文件名前缀。
         * 每个进程一个sqlite文件，非主进程的文件名尾缀为进程名的MD5。
         */
        private const val DB_NAME_PREFIX = "com.netease.gpdd.fcount"
        private const val DB_VERSION = 1

        /**
         * The package name is removed from the process name first. The main process, whose name
         * equals the package, is left with an empty string and uses the plain prefix, as does a
         * process that cannot be found. A name like ":push" is MD5-hashed to lowercase hex and
         * appended after an underscore.
         */
        private val DB_NAME by lazy {
            val context = ContextUtil.app
            val packageName = context.packageName
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val myPid = android.os.Process.myPid()
            val processName = manager?.runningAppProcesses?.firstOrNull {
                it.pid==myPid
            }?.processName?.replaceFirst(packageName, "")
            val md5 = if (processName.isNullOrBlank())
                null
            else
                MessageDigest.getInstance("MD5")
                        .let { it.digest(processName.toByteArray()) }
                        .joinToString("") {
                            // toUByte stops bytes above 127 from printing as negative values, and
                            // padStart keeps each byte at two digits, so 0x0a becomes "0a".
                            it.toUByte().toString(16).padStart(2, '0')
                        }
            return@lazy when (md5) {
                null -> DB_NAME_PREFIX
                else -> "${DB_NAME_PREFIX}_$md5"
            }.also {
                Logger.debug { "Using db name of $it, version $DB_VERSION" }
            }
        }
    }

    /**
     * This runs only when the file is new; statements run in list order, so each table exists
     * before its index is created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // create db
        arrayOf(ConfigTable.CREATE_SQL_STATEMENTS,
                EventTable.CREATE_SQL_STATEMENTS
        ).forEach { statement ->
            statement.forEach {
                db.execSQL(it)
            }
        }
    }

    /**
     * When DB_VERSION rises, the existing tables are left unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}
