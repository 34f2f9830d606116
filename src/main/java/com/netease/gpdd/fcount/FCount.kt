/*
 * Collects analytics events and hands them to EventRepo as JSON. logEvent checks names under the
 * strict-mode flags, copies the params and launches a coroutine. On the main thread that coroutine
 * either queues the event, while started is false, or first flushes the queue and then builds the
 * payload. The payload adds uid, channel, oaid and the session id. Activity lifecycle callbacks
 * log page views and keep sessionId, clearing it after 30 s with no activity in the foreground.
 * The launch event is logged once, either by a background thread after 500 ms or by the first
 * logEvent call, whichever comes first.
 */
package com.netease.gpdd.fcount

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.netease.gpdd.fcount.model.EventFromUser
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.repo.AppConfigRepo
import com.netease.gpdd.fcount.repo.EventRepo
import com.netease.gpdd.fcount.repo.FCountScope
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.Logger
import com.netease.gpdd.fcount.util.TimeUtil
import com.netease.gpdd.fcount.util.isMainProcess

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class FCount
@JvmOverloads
@Deprecated(message = "The primary constructor is no longer intended to be maintained for the users",
    replaceWith = ReplaceWith("FCount.newInstance(context = context, appKey = appKey, androidIdOverride = androidIdOverride," +
        " strictModeFlags = strictModeFlags)"))
constructor(context: Context,
            private val appKey: String,
            internal val autoLogPageView: Boolean,
            private val logLaunch: Boolean,
            private val logChangeUser: Boolean,
            internal val recordSessions: Boolean,
            private val strictModeFlags: Long,
            private var androidIdOverride: AndroidIdOverrider?,
            private val mainProcessOnly: Boolean,
            appKeyApiOverride: String? = null) {

  @Deprecated(message = "Use FCount.newInstance instead. For AS/IDEA, use `Context actions' (Alt-Enter) for a quick update.",
    replaceWith = ReplaceWith("FCount.newInstance(context = context, appKey = appKey," +
        " androidIdOverride = androidIdOverride, strictModeFlags = strictModeFlags)"))
  // Uses the application context and turns on all four automatic features with mainProcessOnly
  // true, the same as newInstance with its defaults.
  constructor(
    context: Context,
    appKey: String,
    androidIdOverride: AndroidIdOverrider? = null,
    strictModeFlags: Long = 0
  ) : this(context.applicationContext, appKey, true, true, true, true,
      strictModeFlags, androidIdOverride, true, null)

  // Runs before the property initializers below it. It moves the overrider into the shared
  // EventRepo.androidIdFetcher and nulls the field, so this instance keeps no reference to it.
  init {
    androidIdOverride?.let {
      EventRepo.androidIdFetcher = it
      this.androidIdOverride = null
    }
  }

  // Lazy because it reads ContextUtil.app, which is only assigned in the init block further down;
  // the first read must happen after that assignment.
  private val enabled: Boolean by lazy { !mainProcessOnly || ContextUtil.app.isMainProcess() }

  // Events logged before [started] is set, replayed once it is
  private val delayedEvents by lazy { ArrayList<EventFromUser>(EVENT_COUNT_TO_KEEP_BEFORE_START) }

  internal val uiThreadHandler by lazy {
    Handler(Looper.getMainLooper())
  }

  // An empty sessionId means the session has expired. Both runnables are created once here, so
  // removeCallbacks can cancel the exact instances that were posted.
  private val activityLifecycleCallback by lazy {
    val expireSessionRunnable = Runnable { sessionId = "" }
    val generateSessionRunnable = Runnable {
      if (sessionId.isEmpty())
        sessionId = generateSessionId()
    }

    object : Application.ActivityLifecycleCallbacks {
      /**
       * Tracks whether some activity is resumed. Moving from A to B runs A paused, B resumed, then
       * A stopped, so resumed is true at A's stop and the session is not expired.
       */
      private var resumed = false
      override fun onActivityPaused(activity: Activity) {
        if (recordSessions)
          resumed = false
      }

      override fun onActivityResumed(activity: Activity) {
        val name = activity as? FCountActivityName
        if (autoLogPageView &&
            (name == null || name.fCountPVEnabled()))
          // Page views of activities that do not implement FCountActivityName are always logged;
          // implementers can opt out or add extras.
          logPageView(generatePageName(activity), name?.fCountPVExtras() as Map<String, Any>?)
        if (recordSessions)
          resumed = true
      }

      override fun onActivityStarted(activity: Activity) {
        if (recordSessions) {
          // Returning to the foreground within the 30 s timeout cancels the pending expiry, so the
          // same session id continues.
          uiThreadHandler.removeCallbacks(expireSessionRunnable)
          // Start a new session if the previous one has expired
          if (sessionId.isEmpty()) {
            generateSessionRunnable.run()
          }
        }
      }

      override fun onActivityStopped(activity: Activity) {
        if (recordSessions && !resumed) {
          uiThreadHandler.removeCallbacks(generateSessionRunnable)
          // If no activity resumes within SESSION_TIMEOUT_MILLIS, sessionId is cleared and the
          // next onActivityStarted generates a new one.
          uiThreadHandler.postDelayed(expireSessionRunnable, SESSION_TIMEOUT_MILLIS)
        }
      }

      override fun onActivityDestroyed(activity: Activity) {
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      }
    }
  }

  private val launchLoggedLock = Any()

  // Initialised before the init block below registers the callbacks, so the first session has an
  // id without waiting for onActivityStarted.
  internal var sessionId = generateSessionId()

  init {
    val applicationContext = context.applicationContext
    ContextUtil.app = applicationContext
    if (enabled) {
      if (appKeyApiOverride != null)
        AppConfigRepo.overrideAppKeyApi(appKey, appKeyApiOverride)
      if (autoLogPageView || recordSessions)
        if (applicationContext is Application)
          applicationContext.registerActivityLifecycleCallbacks(activityLifecycleCallback)
        else
          Logger.info { "page view logging is disabled since the application cannot be recognized" }
      // The 500 ms sleep gives the app a chance to set uid, channel or started first; a logEvent
      // call made earlier logs the launch itself, and ensureLaunchLogged stops a second one.
      if (logLaunch) {
        Thread {
          Thread.sleep(500L)
          ensureLaunchLogged()
        }.start()
      }
    }
  }

  // Requires a lowercase letter, then up to 99 lowercase letters or underscores, so 1 to 100
  // characters, and forbids the "flerken_" prefix: "buy_item" passes, "Buy" and "flerken_x" fail.
  // The built-in FLERKEN_ names skip this check in checkEventName.
  private val eventNameRule by lazy { Regex("^(?!flerken_)[a-z][a-z_]{0,99}$") }
  // Same shape as event names but up to 128 characters and with no reserved prefix.
  private val eventParamNameRule by lazy { Regex("^[a-z][a-z_]{0,127}$") }

  var started = false
    set(value) {
      field = value
      if (value) {
        EventRepo.reportToServerEnabled = true
        FCountScope.launch { flushEvents() }
      }
    }

  var uid: String? = null
    set(value) {
      val oldUid = field
      field = value
      // The coroutine checks uid again before logging, so with quick changes A to B to C, any
      // coroutine whose value has since been replaced logs nothing.
      if (logChangeUser && oldUid != value) {
        FCountScope.launch(Dispatchers.IO) {
          if (uid == value)
            logEvent(EVENT_NAME_CHANGE_USER)
        }
      }
    }

  var oaid: String? = null
    set(value) {
      field = value
      // Also becomes EventRepo's default, not only this instance's __oaid param.
      EventRepo.defaultOaid = value
    }

  var channel: String? = null

  private var launchLogged = false

  private fun generateSessionId() = UUID.randomUUID().toString()

  fun detachFromLifeCycle() {
    (ContextUtil.app as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
  }

  private fun ensureLaunchLogged() {
    // The unlocked check is a fast path; the synchronized block makes sure only one caller wins.
    // The nested logEvent call returns at this check because the flag is already true, so it does
    // not recurse.
    if (!logLaunch || launchLogged)
      return
    val shouldLog = synchronized(launchLoggedLock) {
      if (launchLogged) {
        false
      } else {
        launchLogged = true
        true
      }
    }
    if (shouldLog)
      logEvent(EVENT_NAME_LAUNCH)
  }

  fun logEvent(name: String, params: Map<String, Any>? = null) {
    if (!enabled) {
      Logger.debug { "logEvent[Disabled](name = $name, params = $params)" }
      return
    }
    ensureLaunchLogged()
    // Copied before the async hand-off, so a caller that later changes its map does not change the
    // queued event.
    val paramsCopy = params?.toMap()
    // Validation runs on the caller's thread, so strict mode throws IllegalArgumentException
    // straight out of logEvent and nothing is queued.
    if (strictModeEnabled(STRICT_MODE_FLAG_EVENT_NAME))
      checkEventName(name)
    if (!params.isNullOrEmpty() && strictModeEnabled(STRICT_MODE_FLAG_PARAM))
      checkEventParams(params)
    FCountScope.launch(Dispatchers.Default) {
      logEventImpl(name, paramsCopy)
    }
  }

  @Throws(IllegalArgumentException::class)
  private fun checkEventName(name: String) {
    when (name) {
      EVENT_NAME_LAUNCH, EVENT_NAME_CHANGE_USER, EVENT_NAME_PV -> return
    }
    if (eventNameRule.matchEntire(name) == null)
      throw IllegalArgumentException("event name illegal: $name, the correct name pattern is ${eventNameRule.pattern}")
  }

  @Throws(IllegalArgumentException::class)
  private fun checkEventParams(params: Map<String, Any>) {
    for ((key, value) in params) {
      // A param named "event" is held to the event-name rule, applied to its value's string form,
      // instead of the param-name rule.
      if (key == "event") {
        checkEventName(value.toString())
        continue
      }
      if (eventParamNameRule.matchEntire(key) == null)
        throw IllegalArgumentException("event param name illegal: $key, the correct name pattern is ${eventParamNameRule.pattern}")
    }
  }

  private suspend fun flushEvents() {
    // delayedEvents and started are read and changed only on the main thread. The
    // snapshot-and-clear happens there, so an event can't be replayed twice or lost between the
    // copy and the clear.
    val events = withContext(Dispatchers.Main) {
      if (started)
        delayedEvents.toList().also { delayedEvents.clear() }
      else
        null
    } ?: return
    for (event in events)
      // Passes the timestamp stored in each queued event, so replayed events keep their original
      // time instead of the flush time.
      logEventImpl(event.name, event.params, event.timestamp)
  }

  private suspend fun logEventImpl(name: String, params: Map<String, Any>?, originatingTimeStamp: Long? = null) {
    val shouldStop = withContext(Dispatchers.Main) {
      if (!started) {
        // Holds at most 16 events before start; the 17th and later are dropped, not queued.
        if (delayedEvents.size < EVENT_COUNT_TO_KEEP_BEFORE_START) {
          Logger.debug { "logEvent[Queued](name = $name, params = $params)" }
          delayedEvents.add(EventFromUser(name, params))
        } else {
          Logger.debug { "logEvent[Dropped](name = $name, params = $params)" }
        }
        return@withContext true
      }
      // Flushes first so that older queued events reach EventRepo before this one.
      if (delayedEvents.size > 0)
        flushEvents()
      false
    }
    if (shouldStop)
      return
    Logger.debug {
      "logEvent(name = $name, params = $params) @" +
          TimeUtil.formatTs(originatingTimeStamp ?: System.currentTimeMillis()) +
          "  NOW:" + SystemClock.elapsedRealtimeNanos() + " ns"
    }
    val eventId = UUID.randomUUID().toString()
    // The built-in keys are written after the user's params, so a user param named "uid" or
    // "session_id" is overwritten. JSONObject.NULL keeps the key present with a null value.
    val paramsJson = JSONObject(params ?: mapOf<String, Any>()).apply {
      put("uid", uid ?: JSONObject.NULL)
      put("__channel", channel ?: JSONObject.NULL)
      put("__oaid", oaid ?: JSONObject.NULL)
      // When sessions are not recorded, session_id is an empty string rather than missing.
      put("session_id", if (recordSessions) sessionId else "")
    }.toString()
    EventRepo.enqueue(FCountEvent(eventId, appKey, name, paramsJson, originatingTimeStamp))
  }

  internal fun generatePageName(activity: Activity): String {
    val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
    (activity as? FCountActivityName)?.getFCountActivityName()?.let { return it }
    // Priority order: the FCountActivityName name, then the title if it is not blank and differs
    // from the app label, then the class name. For package com.example.app, the class
    // com.example.app.ui.MainActivity becomes "ui.Main"; 8 is the length of "Activity".
    return activity.title.takeIf { it != appName && it.isNotBlank() }?.toString() ?: run {
      var pageName = activity.javaClass.canonicalName!!
      val packageName = activity.packageName
      if (pageName.startsWith("$packageName."))
        pageName = pageName.substring(packageName.length + 1)
      if (pageName.endsWith("Activity"))
        pageName = pageName.substring(0, pageName.length - 8)
      pageName
    }
  }

  fun logPageView(name: String, extraParams: Map<String, Any>? = null) {
    if (!enabled)
      return
    val params: Map<String, Any> = if (extraParams.isNullOrEmpty())
      mapOf("page_name" to name)
    else
      extraParams.toMutableMap().apply { put("page_name", name) }
    logEvent(EVENT_NAME_PV, params)
  }

  // STRICT_MODE_FLAG_ALL has every bit set except the sign bit, so it enables every flag. A value
  // of 2 enables only the param check.
  private fun strictModeEnabled(strictModeFlag: Long) = (strictModeFlag and strictModeFlags) != 0L

  companion object {
    @JvmOverloads
    @JvmStatic
    fun newInstance(context: Context,
                    appKey: String,
                    androidIdOverride: AndroidIdOverrider? = null,
                    strictModeFlags: Long = 0,
                    mainProcessOnly: Boolean = true) =
        FCount(context.applicationContext, appKey, true, true, true, true,
            strictModeFlags, androidIdOverride, mainProcessOnly, null)

    /**
     * Same as newInstance but with page views, launch, user-change events and sessions all off, so
     * only explicit logEvent and logPageView calls produce events.
     */
    @JvmOverloads
    @JvmStatic
    fun newRawLogger(context: Context,
                     appKey: String,
                     androidIdOverride: AndroidIdOverrider? = null,
                     strictModeFlags: Long = 0,
                     mainProcessOnly: Boolean = true) =
        FCount(context.applicationContext, appKey, false, false, false, false,
            strictModeFlags, androidIdOverride, mainProcessOnly, null)

    /**
     * Strict mode flags: an [IllegalArgumentException] is thrown when an event name
     * ([STRICT_MODE_FLAG_EVENT_NAME]) or an event param name ([STRICT_MODE_FLAG_PARAM])
     * does not match its rule.
     */
    const val STRICT_MODE_FLAG_EVENT_NAME = 1L
    const val STRICT_MODE_FLAG_PARAM = 2L
    const val STRICT_MODE_FLAG_ALL = Long.MAX_VALUE

    private const val EVENT_NAME_LAUNCH = "FLERKEN_launch_app"
    private const val EVENT_NAME_CHANGE_USER = "FLERKEN_change_user"
    private const val EVENT_NAME_PV = "FLERKEN_page_view"

    /**
     * Capacity of delayedEvents and the queue limit used in logEventImpl.
     */
    private const val EVENT_COUNT_TO_KEEP_BEFORE_START = 16
    /**
     * Background time after which sessionId is cleared, used by onActivityStopped.
     */
    private const val SESSION_TIMEOUT_MILLIS = 30000L
    var LOG_LEVEL = if (BuildConfig.DEBUG) Log.DEBUG else Log.WARN
    var MAX_UPLOAD_BATCH_SIZE = 100

    var uncaughtExceptionHandler: UncaughtExceptionHandler = object : UncaughtExceptionHandler {
      override fun handle(e: Throwable) {
        e.printStackTrace()
      }
    }
  }
}
