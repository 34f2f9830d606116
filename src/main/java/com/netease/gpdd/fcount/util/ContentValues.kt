/*
 * Copies string pairs into ContentValues sized for them; a repeated key keeps the later value.
 */
package com.netease.gpdd.fcount.util

import android.content.ContentValues

/**
 * @return the columns and values of [pairs] as ContentValues
 */
internal fun contentValuesOf(vararg pairs: Pair<String, String>) = ContentValues(pairs.size).apply {
    pairs.forEach { put(it.first, it.second) }
}
