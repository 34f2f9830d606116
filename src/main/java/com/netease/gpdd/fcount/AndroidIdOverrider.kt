/*
 * Lets the app supply the device ID that events carry; the value may be null.
 */
package com.netease.gpdd.fcount

/**
 * Supplies the ANDROID_ID that events carry in place of the one the OS gives.
 */
interface AndroidIdOverrider {
  val androidId: String?
}
