package com.netease.gpdd.fcount

/**
 * Factory of Activity's PV name
 */
interface FCountActivityName {
    /**
     * @return activity name
     */
    fun getFCountActivityName(): String

    /**
     * @return `true` if need to record PV of this Activity, `false` otherwise. Default is `true`
     */
    fun fCountPVEnabled(): Boolean = true

    /**
     * @return optional event data
     */
    fun fCountPVExtras(): Map<String, Any?>? = null
}
