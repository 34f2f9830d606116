package com.netease.gpdd.fcount.model

/**
 * case class that represents an event that is triggered by the user.
 *
 * @param name the name of this event
 * @param params the parameters of this event
 * @param timestamp the time of this event occurrences, a millisecond time
 * since the Epoch. Default at "now"
 */
internal data class EventFromUser(
    val name: String,
    val params: Map<String, Any>?,
    val timestamp: Long = System.currentTimeMillis()
)
