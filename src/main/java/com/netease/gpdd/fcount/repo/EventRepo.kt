/*
 * Queues analytics events, adds app and device fields to each, stores them in EventTable and
 * uploads them in batches grouped by app key. Saves run on the single-thread dbDispatcher, and
 * each save signals the one-slot uploadChannel after waiting COMPACT_TIME_MILLIS. The uploader
 * coroutine on uploadDispatcher waits for a signal, waits again, then reads pages from EventTable
 * while reporting is enabled and fatalError is unset. Batches answered with HTTP 200 are removed;
 * any failure stops reading until the next signal.
 */
package com.netease.gpdd.fcount.repo

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import com.netease.gpdd.fcount.AndroidIdOverrider
import com.netease.gpdd.fcount.BuildConfig
import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.DeviceId
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object EventRepo {

    /**
     * Written under KEY_OAID only when the event's params do not already hold a string under that
     * key.
     */
    var defaultOaid: String? = null
    private const val KEY_ANDROID_ID = "__device_id"
    const val KEY_OAID = "__oaid"
    /**
     * Set when EventTable.remove returns false after a successful send; nothing here clears it, so
     * from then on the uploader consumes signals without uploading.
     */
    internal var fatalError = false
    internal val androidIdFetcherLock = Any()
    /**
     * Becomes true when androidId is first computed; after that the setter below ignores new
     * fetchers.
     */
    internal var androidIdFetcherUsed = false
    var androidIdFetcher: AndroidIdOverrider? = null
        set(value) {
            // The unlocked check is a fast path; the recheck under the lock stops a fetcher being
            // stored after androidId has already taken the old one and marked it used.
            if (androidIdFetcherUsed) {
                // fetcher has been used, nothing should be done
            } else {
                synchronized(androidIdFetcherLock) {
                    if (!androidIdFetcherUsed) {
                        field = value
                    }
                }
            }
        }
    /**
     * Computed once, on the first saved event. The fetcher is taken and cleared under the lock, so
     * it is asked at most once. If it is absent or gives null, the value comes from the OS
     * instead.
     */
    private val androidId by lazy {
        if (Log.DEBUG >= Logger.logLevel) {
            // The stack trace is captured before launching, so it reflects the calling thread
            // rather than the IO worker that writes the log.
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.d(tag, "$prefix: ANDROID_ID is being accessed")
                }
            }
        }
        var fetcher: AndroidIdOverrider? = null
        synchronized(androidIdFetcherLock) {
            fetcher = androidIdFetcher
            androidIdFetcher = null
            androidIdFetcherUsed = true
        }
        fetcher?.androidId ?: acquireAndroidIdFromOS()
    }
    /**
     * Only a false-to-true change sends a signal, so events stored while reporting was off get
     * uploaded without waiting for a new save.
     */
    var reportToServerEnabled: Boolean = false
        set(value) {
            val old = field
            field = value
            if (value && !old) {
                FCountScope.launch(dbDispatcher) {
                    uploadChannel.send(Unit)
                }
            }
        }
    /**
     * Used as the wait after each save and after each signal the uploader receives, so a burst of
     * events goes out together rather than one request per event.
     */
    internal val COMPACT_TIME_MILLIS = if (BuildConfig.DEBUG) {
        2000L
    } else {
        10000L
    }
    private val dbDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
    private val uploadDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
    /**
     * With capacity 1, a send suspends while a signal is already buffered, so signals are never
     * dropped; waiting senders are received one per uploader loop.
     */
    private val uploadChannel: Channel<Unit> by lazy {
        Channel(1)
    }
    private val abis: String by lazy {
        // For example, ABIs arm64-v8a and armeabi-v7a give the string ["arm64-v8a","armeabi-v7a"],
        // which is stored as text, not as a JSON array.
        Build.SUPPORTED_ABIS.joinToString(",", "[", "]") { "\"$it\"" }
    }

    private fun acquireAndroidIdFromOS(): String {
        // A null from the settings provider becomes an empty string.
        return Settings.Secure.getString(ContextUtil.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * The first signal makes events left in the table from earlier runs get tried
     * COMPACT_TIME_MILLIS after EventRepo is first used.
     */
    init {
        startUploader()
        FCountScope.launch(uploadDispatcher) {
            uploadChannel.send(Unit)
        }
    }

    private val versionCodeToVersionName: Pair<Int, String> by lazy {
        ContextUtil.app.let {
            // A null package info gives 0 and "unknown"; a missing versionName also becomes
            // "unknown".
            val pi = it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_GIDS)
            if (pi == null) 0 to "unknown" else pi.versionCode to (pi.versionName ?: "unknown")
        }
    }

    /**
     * Returns at once; the save runs later on dbDispatcher's single thread, the same thread the
     * uploader uses for page reads.
     */
    fun enqueue(event: FCountEvent) {
        FCountScope.launch(dbDispatcher) {
            handleSaveEvent(event)
        }
    }

    private fun startUploader() {
        // One signal and one delay come before each upload pass. A pass skipped because reporting
        // is off or fatalError is set still consumes that signal.
        FCountScope.launch(uploadDispatcher) {
            uploadChannel.receive()
            delay(COMPACT_TIME_MILLIS)
            while (true) {
                if (!fatalError && reportToServerEnabled) {
                    handleRequestEvent()
                }
                uploadChannel.receive()
                delay(COMPACT_TIME_MILLIS)
            }
        }
    }

    private suspend fun handleSaveEvent(event: FCountEvent) {
        val app = ContextUtil.app
        val displayMetrics = app.resources.displayMetrics
        // The size is based on physical dpi, not the density bucket: 1080 px wide at xdpi 420
        // gives 1080*160/420 ≈ 411.4, shown as "411". The max(1.0f, …) keeps a zero dpi from
        // becoming the divisor.
        val widthInDp = displayMetrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / max(1.0f, displayMetrics.xdpi)
        val heightInDp = displayMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / max(1.0f, displayMetrics.ydpi)
        val (versionCode, versionName) = versionCodeToVersionName
        val locale = Locale.getDefault().toString()
        val telephonyManager = app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val operator = telephonyManager?.simOperator
        // The stored event is a copy whose params are the caller's params plus these fields. Keys
        // put here replace caller values of the same name, except the OAID, where a string from
        // the caller is kept.
        val inserted = event.copy(
            eventParams =
            JSONObject(event.eventParams).apply {
                put("source", "app")
                // The event's own originating time wins; otherwise the time of saving is used.
                put("timestamp", event.originatingTimeStamp ?: System.currentTimeMillis())
                put("unique_id", event.uuid)
                put("__system_type", "Android")
                put("__system_version", Build.VERSION.SDK_INT.toString())
                put("__app_version_code", versionCode)
                put(KEY_ANDROID_ID, androidId)
                put("event", event.eventName)
                val oaid = this.opt(KEY_OAID) as? String
                if (defaultOaid != null && oaid == null) {
                    put(KEY_OAID, defaultOaid)
                }

                put("__bundle_id", JSONObject.NULL)
                put("__package_name", app.packageName)
                put("__app_version", versionName)
                put("__jailbroken", JSONObject.NULL)
                put("__installation_id", DeviceId.installId)
                put("__brand", Build.BRAND ?: JSONObject.NULL)
                put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
                put("__model", Build.MODEL ?: JSONObject.NULL)
                put("__product", Build.PRODUCT ?: JSONObject.NULL)
                put("__rom", Build.DISPLAY ?: JSONObject.NULL)
                put("__abi", abis)
                put("__resolution", "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
                put("__screen_size", "${widthInDp.roundToInt()}x${heightInDp.roundToInt()}")
                put("__screen_dpi", displayMetrics.densityDpi.toString())
                put("__locale", locale)
                put("__operator", operator ?: JSONObject.NULL)
            }.toString()
        )
        EventTable.add(inserted)

        // The delay runs in this save's coroutine, so each saved event produces one signal
        // COMPACT_TIME_MILLIS later.
        delay(COMPACT_TIME_MILLIS)
        uploadChannel.send(Unit)
    }

    /**
     * Database access should be routed to the same thread
     */
    private suspend fun handleRequestEvent() {
        while (true) {
            // A null page ends the pass just as an empty page does.
            val eventList: List<FCountEvent> = withContext(dbDispatcher) {
                EventTable.getPage()
            } ?: break
            if (eventList.isEmpty()) {
                if (Log.INFO >= Logger.logLevel) {
                    Thread.currentThread().stackTrace.let {
                        FCountScope.launch(Dispatchers.IO) {
                            val (tag, prefix) = Logger.generateTagAndPrefix(it)
                            Log.i(tag, "$prefix: no more events")
                        }
                    }
                }
                break
            }
            // mutableMapOf keeps insertion order, so groups are sent in the order their app keys
            // first appear in the page.
            val appKeyToEvents: MutableMap<String, MutableList<FCountEvent>> = mutableMapOf()
            for (event in eventList) {
                val appKey = event.appKey
                if (appKeyToEvents.containsKey(appKey)) {
                    appKeyToEvents[appKey]?.add(event)
                } else {
                    appKeyToEvents[appKey] = mutableListOf(event)
                }
            }
            var hasFailure = false
            for ((appKey, events) in appKeyToEvents) {
                // An expired app key deletes its events unsent and carries on with the other
                // groups. An IOException keeps the events and marks the page as failed.
                val logHubAppConfig = try {
                    AppConfigRepo.getAppConfig(appKey)
                } catch (e: AppConfigRepo.AppKeyExpiredException) {
                    if (Logger.logLevel <= Log.DEBUG) {
                        e.printStackTrace()
                    }
                    EventTable.remove(events)
                    continue // just ignore the error
                } catch (e: IOException) {
                    if (Logger.logLevel <= Log.DEBUG) {
                        e.printStackTrace()
                    }
                    hasFailure = true
                    continue
                }
                val success = sendEvents(
                        logHubAppConfig.proximaUrl,
                        logHubAppConfig.proximaUser,
                        logHubAppConfig.proximaToken,
                        logHubAppConfig.projectName,
                        logHubAppConfig.projectSecret,
                        events
                )
                if (success) {
                    // Returning here leaves any remaining groups of this page unsent.
                    if (!EventTable.remove(events)) {
                        // won't process events that cannot be removed
                        fatalError = true
                        return
                    }
                }
                hasFailure = hasFailure || !success
            }
            // Returning waits for the next signal instead of reading another page.
            if (hasFailure) {
                // don't read next batch
                return
            }
        }
    }

    /**
     * Builds a JSON array of the events, each with the project name and secret added, gzips it and
     * posts it. The result is true only for HTTP 200.
     */
    private fun sendEvents(
        logHubApi: String,
        logHubAuth: String,
        logHubToken: String,
        projectName: String,
        projectSecret: String,
        events: List<FCountEvent>
    ): Boolean {
        val jsonMessage = JSONArray()
        for (event in events) {
            jsonMessage.put(event.contentToJson().apply {
                put("project", projectName)
                put("secret", projectSecret)
            })
        }
        // The gzip stream is closed by use before os.toByteArray, so the compressed bytes are
        // complete.
        val bytes = jsonMessage.toString().toByteArray()
        val os = ByteArrayOutputStream()
        GZIPOutputStream(os).use {
            it.write(bytes)
        }
        val compressed = os.toByteArray()
        // The body is sent gzip-compressed, with the compression declared in X-Content-Encoding
        // while Content-Encoding says identity.
        val headers = mapOf(
            "X-Auth-User" to logHubAuth,
            "X-Auth-Token" to logHubToken,
            "Content-Encoding" to "identity",
            "X-Content-Encoding" to "gzip",
            "X-Content-Type" to "application/list",
            "Content-Type" to "application/json"
        )
        if (Log.DEBUG >= Logger.logLevel) {
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.d(tag, "$prefix: Calling $logHubApi")
                }
            }
        }
        if (Log.DEBUG >= Logger.logLevel) {
            // the auth token is masked in the log output
            val loggedHeaders = headers + ("X-Auth-Token" to "***")
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.d(tag, "$prefix: Headers: $loggedHeaders")
                }
            }
        }
        if (Log.DEBUG >= Logger.logLevel) {
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.d(tag, "$prefix: Body: ")
                }
            }
        }
        // The body is split into 4000-character chunks to stay within logcat's line limit. Masking
        // is skipped for an empty secret, because replacing an empty string would insert the mask
        // between every character.
        if (Logger.logLevel <= Log.DEBUG) {
            // the project secret is masked in the log output
            String(bytes).let { if (projectSecret.isEmpty()) it else it.replace(projectSecret, "***") }
                .chunkedSequence(4000).forEach { chunk ->
                    if (Log.DEBUG >= Logger.logLevel) {
                        Thread.currentThread().stackTrace.let {
                            FCountScope.launch(Dispatchers.IO) {
                                val (tag, prefix) = Logger.generateTagAndPrefix(it)
                                Log.d(tag, "$prefix: $chunk")
                            }
                        }
                    }
                }
        }
        if (Log.DEBUG >= Logger.logLevel) {
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.d(tag, "$prefix: compression: ${bytes.size} -> ${compressed.size}")
                }
            }
        }
        val response = try {
            Requests.post(
                logHubApi,
                headers,
                compressed.inputStream(),
                12000,
                12000
            )
        } catch (e: IOException) {
            e.printStackTrace()
            if (Log.ERROR >= Logger.logLevel) {
                Thread.currentThread().stackTrace.let {
                    FCountScope.launch(Dispatchers.IO) {
                        val (tag, prefix) = Logger.generateTagAndPrefix(it)
                        Log.e(tag, "$prefix: response error $e")
                    }
                }
            }
            // On an I/O or security error the events stay in the table for a later pass.
            return false
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }
        if (Log.INFO >= Logger.logLevel) {
            Thread.currentThread().stackTrace.let {
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(it)
                    Log.i(tag, "$prefix: response = $response, code = ${response.statusCode}, body = ${String(response.data)}")
                }
            }
        }
        // Any status other than 200, including other 2xx codes, counts as failure, and the events
        // are kept.
        return response.statusCode == HttpURLConnection.HTTP_OK
    }

}
