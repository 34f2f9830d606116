/*
 * Gives a per-install ID, made at most once per process and read from the config table when one is
 * stored.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable
import java.util.UUID

internal object DeviceId {
    /**
     * A UUID made on first use and kept in the config table, so it lasts until the app's data is
     * cleared.
     */
    val installId: String by lazy {
        ConfigTable.installId ?: UUID.randomUUID().toString().also { ConfigTable.installId = it }
    }
}
