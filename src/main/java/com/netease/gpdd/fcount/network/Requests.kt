package com.netease.gpdd.fcount.network

import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * wrapper for doing HTTP request.
 *
 */
internal object Requests {

    /**
     * the default character set of the HTTP body
     */
    private const val CHARSET = "UTF-8"

    /**
     * the buffer size of the input stream, default at 16KiB.
     */
    private const val BUFFER_SIZE = 16 * 1024

    /**
     * do a post request with the given url and headers, using the given
     * connectionTimeoutMillis and readTimeoutMillis.
     *
     * Note: the Content-Type still needs to be set in the headers.
     *
     * @return the response object
     */
    @Throws(InputReadError::class, IOException::class, SecurityException::class)
    fun post(
        url: String,
        headers: Map<String, String>,
        body: InputStream,
        connectionTimeoutMillis: Int,
        readTimeoutMillis: Int
    ): Response {
        // Non-HTTPS urls fail with IllegalArgumentException before any connection opens, which the
        // HttpsURLConnection cast below relies on.
        require(url.startsWith("https://")) { "protocol not supported: $url" }

        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = connectionTimeoutMillis
            connection.readTimeout = readTimeoutMillis

            connection.setRequestProperty("Accept-Charset", CHARSET)
            connection.setRequestProperty("User-Agent", "FCount SDK - Android")
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("Transfer-Encoding", "chunked")
            // Caller headers are applied after the defaults, so a matching key replaces the
            // default value.
            headers.forEach {
                connection.setRequestProperty(it.key, it.value)
            }

            // Chunked streaming sends the body in 16 KiB pieces, so its total length never has to
            // be known.
            connection.setChunkedStreamingMode(BUFFER_SIZE)

            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false

            val outputStream = try {
                connection.outputStream!!
            } catch (e: NullPointerException) {
                // the system HTTP stack may throw an NPE when the DNS lookup fails
                throw IOException("System DNS lookup failure")
            } catch (e: ArrayIndexOutOfBoundsException) {
                // work around an okio bug in the system HTTP stack
                throw IOException("System okio bug", e)
            }

            // Closing the stream ends the chunked body before the response is read.
            outputStream.use {
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val size = try {
                        body.read(buffer)
                    } catch (e: IOException) {
                        // Wrapping this keeps a failing caller stream apart from network
                        // IOExceptions.
                        throw InputReadError("Unable to read the input stream", e)
                    }
                    if (size <= -1) {
                        break
                    }
                    // A zero-length read is not the end of the stream, so reading continues.
                    if (size == 0) {
                        continue
                    }
                    it.write(buffer, 0, size)
                }
            }

            // HttpURLConnection throws IOException here for error statuses, so those reach the
            // caller as exceptions rather than as a Response.
            val data = connection.inputStream.readBytes()
            return Response(
                connection.responseCode,
                connection.responseMessage,
                connection.headerFields,
                data
            )
        } finally {
            // Runs on every path, including failures.
            connection.disconnect()
        }
    }
}
