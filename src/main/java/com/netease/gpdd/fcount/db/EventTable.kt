/*
 * Saves events in a SQLite table, reads them back in id order in pages capped at
 * FCount.MAX_UPLOAD_BATCH_SIZE, and deletes them by uuid. All three operations share one lazily
 * opened writable database. If opening fails in a release build, the database is null and each
 * call returns early with an empty list or false. SQLite errors are rethrown in debug builds and
 * only printed otherwise.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.BuildConfig
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.util.contentValuesOf

/**
 * the class that handles operations for the "events" table.
 */
internal object EventTable {

    private const val TABLE_NAME = "events"

    private const val COL_ID = "id"
    private const val COL_UUID = "uuid"
    private const val COL_APP_KEY = "app_key"
    private const val COL_EVENT_NAME = "name"
    private const val COL_EVENT_PARAMS = "params"

    /**
     * Column positions are never relied on; getPage looks up each index by name.
     */
    private val COLUMNS = arrayOf(COL_ID, COL_UUID, COL_APP_KEY, COL_EVENT_NAME, COL_EVENT_PARAMS)

    /**
     * the lazy-initialized database object
     */
    private val db: SQLiteDatabase? by lazy {
        // Kotlin's lazy caches a null result, so after a failed open in a release build the
        // database is not reopened for the life of the process.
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

    /**
     * The unique index on uuid lets remove match rows by uuid and keeps two rows from sharing one
     * uuid.
     */
    val CREATE_SQL_STATEMENTS: List<String> = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `id` INTEGER PRIMARY KEY AUTOINCREMENT,
            `uuid` TEXT NOT NULL,
            `app_key` TEXT NOT NULL,
            `name` TEXT NOT NULL,
            `params` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_UUID ON $TABLE_NAME ($COL_UUID);
        """
    )

    /**
     * Add an event to this table.
     *
     * @param event the event to be added
     */
    fun add(event: FCountEvent) {
        val db = this.db ?: return
        try {
            // insert returns -1 instead of throwing when a constraint fails, so an event with a
            // duplicate uuid is dropped without reaching the catch.
            db.insert(TABLE_NAME, null, contentValuesOf(
                COL_UUID to event.uuid,
                COL_APP_KEY to event.appKey,
                COL_EVENT_NAME to event.eventName,
                COL_EVENT_PARAMS to event.eventParams
            ))
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
        }
    }

    /**
     * Query and return a page of events.
     *
     * @return at most [MAX_UPLOAD_BATCH_SIZE][FCount.MAX_UPLOAD_BATCH_SIZE] events, ordered
     * by their id; null if the query failed.
     */
    fun getPage(): List<FCountEvent>? {
        // A missing database gives an empty list, while null means the query itself failed.
        val db = this.db ?: return listOf()
        try {
            // Empty strings for selection, groupBy and having act as absent clauses, and the limit
            // is passed as the batch size written as a decimal string.
            db.query(TABLE_NAME, COLUMNS,
                "", null,
                "", "",
                "$COL_ID ASC", "${FCount.MAX_UPLOAD_BATCH_SIZE}"
            ).use { cursor ->
                val idxUUID = cursor.getColumnIndex(COL_UUID)
                val idxAppKey = cursor.getColumnIndex(COL_APP_KEY)
                val idxEventName = cursor.getColumnIndex(COL_EVENT_NAME)
                val idxEventParams = cursor.getColumnIndex(COL_EVENT_PARAMS)

                val events = mutableListOf<FCountEvent>()
                while (cursor.moveToNext()) {
                    events.add(FCountEvent(
                        uuid = cursor.getString(idxUUID),
                        appKey = cursor.getString(idxAppKey),
                        eventName = cursor.getString(idxEventName),
                        eventParams = cursor.getString(idxEventParams)
                    ))
                }
                // Returning from inside use closes the cursor before the list reaches the caller.
                return events
            }
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
            return null
        }
    }

    /**
     * Remove the events from the table by the given list.
     * @return true if success; false if otherwise.
     */
    fun remove(events: List<FCountEvent>): Boolean {
        val db = this.db ?: return false
        try {
            db.beginTransaction()
            try {
                // There is one placeholder per event, so three events give "uuid in (?,?,?)" with
                // their uuids bound in order.
                db.delete(TABLE_NAME,
                    "$COL_UUID in (${events.joinToString(",") { "?" }})",
                    events.map { it.uuid }.toTypedArray())
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // This returns true even if no rows matched, because the delete count is ignored.
            return true
        } catch (e: SQLiteException) {
            if (BuildConfig.DEBUG) {
                throw e
            }
            e.printStackTrace()
        }
        return false
    }
}
