/*
 * Resolves an app key to its AppConfig and caches each result in memory for the life of the
 * process. getAppConfig returns a cached entry or calls getFromNetwork, which picks a host from a
 * per-key override or the key's first decoded byte, posts the key as a header and passes the body
 * to parseConfigJson. An "unauthorized" status becomes AppKeyExpiredException, and HTTP errors or
 * unparseable bodies become IOException. Nothing here clears the cache, so overrideAppKeyApi only
 * takes effect if it is called before that key's first fetch.
 */
package com.netease.gpdd.fcount.repo

import android.util.Base64
import android.util.Log
import com.netease.gpdd.fcount.db.ConfigTable
import com.netease.gpdd.fcount.model.AppConfig
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.network.Response
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object AppConfigRepo {
  private val appKeyConfigs = ConcurrentHashMap<String, AppConfig>()
  private val apiOverrides = ConcurrentHashMap<String, String>()

  @Throws(IOException::class, AppKeyExpiredException::class)
  suspend fun getAppConfig(appKey: String): AppConfig {
    appKeyConfigs[appKey]?.let { return it }
    val config = getFromNetwork(appKey)
    appKeyConfigs[appKey] = config
    return config
  }

  class AppKeyExpiredException : Exception()

  // Logs on the IO dispatcher, tagged from the caller's stack trace.
  private inline fun debug(crossinline message: () -> String) {
    /**
     * The level check comes before capturing the stack, so nothing is captured when debug logging
     * is off. The stack is taken on the caller's thread because inside the coroutine it would show
     * only coroutine frames.
     */
    if (Log.DEBUG >= Logger.logLevel) {
      val stack = Thread.currentThread().stackTrace
      FCountScope.launch(Dispatchers.IO) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        Log.d(tag, "$prefix: ${message()}")
      }
    }
  }

  @Throws(AppKeyExpiredException::class)
  private fun parseConfigJson(json: String): AppConfig? {
    try {
      val root = JSONObject(json)
      val status = root.getString("status")
      // This is the only status that throws; any other status except "ok" yields null.
      if (status == "unauthorized") {
        throw AppKeyExpiredException()
      }
      if (status != "ok") {
        debug { "unknown status $status for $root" }
        return null
      }
      val data = root.getJSONObject("data")
      return AppConfig(
        data.getString("proxima_url"),
        data.getString("proxima_auth_user"),
        data.getString("proxima_auth_token"),
        data.getString("project_name"),
        data.getString("project_secret")
      )
    } catch (e: JSONException) {
      // A missing or mistyped field ends here, so the method returns null rather than throwing.
      e.printStackTrace()
    }
    return null
  }

  @Throws(AppKeyExpiredException::class)
  private suspend fun getFromDb(appKey: String): AppConfig? {
    val value = withContext(Dispatchers.IO) {
      ConfigTable.getAppKeyConfig(appKey)
    } ?: return null
    return parseConfigJson(value)
  }

  @Throws(IOException::class, AppKeyExpiredException::class)
  private suspend fun getFromNetwork(appKey: String): AppConfig {
    val decodedAppKey = Base64.decode(appKey, Base64.DEFAULT)
    // The first byte of the decoded key selects the API host unless overridden.
    val api = apiOverrides.getOrElse(appKey) {
      // An empty decoded key makes this index throw, and an unlisted first byte throws
      // IllegalArgumentException.
      when (decodedAppKey[0].toInt()) {
        0 -> "https://config-api.example"
        1 -> "https://config-api-intl.example"
        16 -> "https://config-api-test.example"
        else -> throw IllegalArgumentException("You've got the wrong appKey. Check again.")
      }
    }

    val resp = withContext(Dispatchers.IO) {
      // The body is empty and the key travels only in the header; both timeout arguments are
      // 12,000.
      Requests.post(
        "$api/sdk/project_config",
        mapOf("X-Auth-Token" to appKey),
        ByteArrayInputStream(byteArrayOf()),
        12_000,
        12_000
      )
    }
    if (resp.statusCode != Response.STATUS_OK) {
      throw IOException("Server error: ${resp.statusCode} ${resp.statusMessage}")
    }
    val json = resp.data.decodeToString()
    debug { "config received (${json.length} chars)" }

    return parseConfigJson(json) ?: throw IOException("unable to handle: $json")
  }

  /**
   * A null or blank api removes the override, so the key's first byte picks the host again.
   */
  fun overrideAppKeyApi(appKey: String, api: String?) {
    if (api.isNullOrBlank()) {
      apiOverrides.remove(appKey)
    } else {
      apiOverrides[appKey] = api
    }
  }
}
