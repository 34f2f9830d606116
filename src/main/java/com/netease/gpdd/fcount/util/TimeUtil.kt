/*
 * Formats a millisecond epoch timestamp as local date and time text.
 */
package com.netease.gpdd.fcount.util

import java.util.Calendar
import java.util.Locale

internal object TimeUtil {
    //将毫秒时间戳格式化为XXXX-XX-XX XX:XX:XX.xxx形式
    fun formatTs(tsMillis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = tsMillis
        val year = calendar[Calendar.YEAR]
        // Calendar months start at zero, so January becomes 1.
        val month = calendar[Calendar.MONTH] + 1
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val second = calendar[Calendar.SECOND]
        val millisecond = calendar[Calendar.MILLISECOND]
        // Uses the device's default time zone. Locale.ROOT keeps ASCII digits, and the millisecond
        // field is padded to three places, for example 5 ms becomes ".005".
        return String.format(
            Locale.ROOT,
            "%d-%02d-%02d %02d:%02d:%02d.%03d",
            year, month, dayOfMonth, hourOfDay, minute, second, millisecond
        )
    }
}
