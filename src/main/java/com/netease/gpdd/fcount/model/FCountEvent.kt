package com.netease.gpdd.fcount.model

import org.json.JSONObject

/**
 * An event as stored and uploaded.
 *
 * @param eventParams the event's fields as a JSON object string
 * @param originatingTimeStamp the time the user logged the event, null for "now"
 */
data class FCountEvent(
    val uuid: String,
    val appKey: String,
    val eventName: String,
    val eventParams: String,
    val originatingTimeStamp: Long? = null
) {
    /**
     * @return the event's fields as the entry that is uploaded
     */
    fun contentToJson() = JSONObject(eventParams)
}
