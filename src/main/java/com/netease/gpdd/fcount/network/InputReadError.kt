package com.netease.gpdd.fcount.network

import java.io.IOException

/**
 * Thrown when the body of a request cannot be read from the caller's stream.
 */
internal class InputReadError(message: String, cause: Throwable) : IOException(message, cause)
