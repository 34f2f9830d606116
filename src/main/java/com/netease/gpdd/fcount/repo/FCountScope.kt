/*
 * Gives a process-wide coroutine scope with no job or dispatcher, and sends exceptions that no
 * coroutine in it catches to FCount's handler.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.FCount
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal object FCountScope: CoroutineScope {
  private val uncaughtExceptionHandler = CoroutineExceptionHandler { _, throwable ->
    FCount.uncaughtExceptionHandler.handle(throwable)
  }

  override val coroutineContext: CoroutineContext
    get() = EmptyCoroutineContext + uncaughtExceptionHandler
}
