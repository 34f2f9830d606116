/*
 * Stores string settings as key/value rows in an SQLite table named config and reads them back;
 * the current keys are installId and one entry per appKey. All access goes through the private
 * get, set and remove operators, which share one lazily opened writable database from
 * DBHelper.INSTANCE, and the StringField delegate maps property reads and writes onto those
 * operators. On SQLiteException, debug builds rethrow, while other builds print the stack trace
 * and return null or do nothing.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.BuildConfig
import com.netease.gpdd.fcount.util.contentValuesOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal object ConfigTable {
    private const val TABLE_NAME = "config"
    private const val COL_ID = "id"
    private const val COL_KEY = "key"
    private const val COL_VALUE = "value"

    /**
     * In non-debug builds a failed open leaves db as a cached null, so for the rest of the process
     * every read returns null and every write is skipped.
     */
    private val db by lazy lazy@{
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
            null
        }
    }
    private val VALUE_COLUMNS = arrayOf(COL_VALUE)
    /**
     * The unique index on key is what makes the replace call in set overwrite an existing row
     * instead of adding a second one.
     */
    val CREATE_SQL_STATEMENTS = listOf(
            """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_KEY` TEXT NOT NULL,
            `$COL_VALUE` TEXT NOT NULL
        );
        """,
            """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_KEY ON $TABLE_NAME ($COL_KEY);
        """
    )
    var installId by StringField(Key.INSTALL_ID)

    /**
     * For appKey "abc" this reads the row whose key is "appKey_abc"; this object exposes no way to
     * write such entries.
     */
    fun getAppKeyConfig(appKey: String) = this[Key.APP_KEY_CONFIG_PREFIX + appKey]

    /**
     * Assigning null deletes the row instead of storing it, since the value column is NOT NULL.
     */
    private operator fun set(key: String, value: String?) {
        if (value == null) {
            return remove(key)
        }
        try {
            db?.replace(TABLE_NAME,
                    null,
                    contentValuesOf(
                            COL_KEY to key,
                            COL_VALUE to value))
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
        }
    }

    private operator fun get(key: String) =
        try {
            db?.query(TABLE_NAME,
                    VALUE_COLUMNS,
                    "$COL_KEY = ?",
                    arrayOf(key),
                    null,
                    null,
                    null
            )?.use {
                // Only the first row is read, and the unique index allows at most one; the result
                // is null when the database is unavailable, no row matches, or a non-debug
                // SQLiteException occurs.
                val index = it.getColumnIndex(COL_VALUE)
                if (it.moveToNext()) {
                    it.getString(index)
                } else {
                    null
                }
            }
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
            null
        }

    private fun remove(key: String) {
        try {
            db?.delete(TABLE_NAME,
                    "$COL_KEY = ?",
                    arrayOf(key)
            )
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
        }
    }

    /**
     * Backs nullable String properties: reading queries the stored key, and assigning null removes
     * that key's row.
     */
    private class StringField(private val key: String) : ReadWriteProperty<ConfigTable, String?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): String? {
            return thisRef[key]
        }

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: String?) {
            thisRef[key] = value
        }
    }

    private object Key {
        const val INSTALL_ID = "install_id"
        const val APP_KEY_CONFIG_PREFIX = "appKey_"
    }
}
