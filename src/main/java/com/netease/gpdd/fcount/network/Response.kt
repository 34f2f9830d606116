package com.netease.gpdd.fcount.network

/**
 * class that represents a response from the server.
 *
 * @param statusCode status code of this response
 * @param statusMessage the description of this response
 * @param headers the receive headers
 * @param data the received bytes
 */
internal data class Response(
        val statusCode: Int,
        val statusMessage: String,
        val headers: Map<String, List<String>>,
        val data: ByteArray
) {
    /**
     * Compared against statusCode. Only 200 matches, so other 2xx codes do not equal it.
     */
    companion object {
        /**
         * the response indicates a success
         */
        const val STATUS_OK = 200
    }
}
