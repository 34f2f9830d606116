/*
 * Gives the app one place to receive the errors that no coroutine handled.
 */
package com.netease.gpdd.fcount

/**
 * Receives the exceptions that the SDK's coroutines do not catch.
 */
interface UncaughtExceptionHandler {
  fun handle(e: Throwable)
}
