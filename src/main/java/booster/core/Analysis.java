/*
 * Collects analytics events and hands each to a caller-supplied callback on one background worker.
 * getInstance returns one shared instance and refreshes its weakly held application context,
 * falling back to the running Application found through reflection. logEvent builds the event map
 * on the calling thread, then queues the callback.
 */
package booster.core;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import booster.api.BuildConfig;

public class Analysis {
    private static class Holder {
        final static Analysis INSTANCE = new Analysis();
    }


    /**
     * Held weakly so the singleton never keeps the application alive; replaced on each getInstance
     * call that yields a non-null context.
     */
    private WeakReference<Context> context;
    /**
     * One worker thread, so queued callbacks never overlap and run in the order logEvent was
     * called.
     */
    private final Executor executor = Executors.newFixedThreadPool(1);

    public final static String EVENT_NAME_CHECK_LAUNCH = "check_launch";
    public final static String EVENT_NAME_CHECK_INSTALL = "check_install";
    public final static String EVENT_NAME_CHECK_BOOSTING = "check_boosting";
    public final static String EVENT_NAME_DOWNLOAD_BOOSTER = "download_booster";
    public final static String EVENT_NAME_BOOST = "boost";

    public interface LogEventCallback {
        void onLogEvent(Context context, String name, Map<String, Object> params);
    }

    private final static String TAG = "Analysis";

    /**
     * Returns null when the reflective lookup throws or no Application exists yet.
     */
    private static Context currentApplication() {
        // Obtains the running Application via reflection on ActivityThread
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            if (clazz != null) {
                Method method = clazz.getDeclaredMethod("currentApplication");
                if (method != null) {
                    return (Context) method.invoke(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String currentPackageName() {
        try {
            // Reflection is only the fallback when the stored context was never set or was
            // collected; a thrown failure yields an empty string.
            if (context != null && context.get() != null) {
                return context.get().getPackageName();
            }
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            if (clazz != null) {
                Method method = clazz.getDeclaredMethod("currentPackageName");
                if (method != null) {
                    return (String) method.invoke(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Analysis getInstance(Context context) {
        if (context == null) {
            context = currentApplication();
        }
        // If both the argument and the reflective lookup are null, the previously stored context
        // is kept.
        if (context != null) {
            Holder.INSTANCE.context = new WeakReference<>(context.getApplicationContext());
        }
        return Holder.INSTANCE;
    }


    @SafeVarargs
    public final void logEvent(LogEventCallback callback, String name, Pair<String, ?>... params) {
        // Caller pairs are put after the defaults, so a pair keyed pkg or version overwrites them,
        // and a later duplicate key overwrites an earlier one.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pkg", currentPackageName());
        map.put("version", BuildConfig.VERSION_NAME);
        if (params != null && params.length > 0) {
            for (Pair<String, ?> param : params) {
                map.put(param.first, param.second);
            }
        }
        executor.execute(() -> {
            if (callback != null) {
                try {
                    Context ctx;
                    // The context is resolved again here because the weak reference may have been
                    // cleared since queuing; with no context the event is dropped, and a callback
                    // exception is printed instead of stopping the worker.
                    if (context != null && context.get() != null) {
                        ctx = context.get();
                    } else {
                        ctx = currentApplication();
                    }
                    if (ctx != null) {
                        callback.onLogEvent(ctx, name, map);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
