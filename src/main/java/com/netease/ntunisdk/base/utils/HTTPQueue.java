/*
 * Runs HTTP requests in the background, with one queue per name. getInstance hands out one
 * HTTPQueue per name, and each queue owns a single-thread executor, so items added under the same
 * name run strictly in order while different names run side by side. addItem wraps an item in a
 * task that calls send up to leftRetry + 1 times and reports either the first body or the last
 * error to the item's callback on that executor thread.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of HTTP requests: its items run one after another on the queue's own thread, each
 * tried once more for every retry left, and the callback gets the body of the first answer (or
 * the last error). A body is read only from a 2xx answer.
 */
public class HTTPQueue {
    /**
     * Keyed by queue name and touched only inside getInstance, whose lock guards it.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();
    /**
     * One thread per queue, so a slow or retrying item holds back every item queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** One request of a queue. */
    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        /**
         * Tries after the first one: 0 means a single try.
         */
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        /**
         * Starts empty; setHeaders replaces the whole map instead of merging into it.
         */
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    /**
     * The first call with a name creates its queue; later calls with an equal name get the same
     * instance.
     */
    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void addItem(final QueueItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // Runs leftRetry + 1 times. With leftRetry 2, a request that fails twice and
                // succeeds on the third try calls back once, with the body. A negative leftRetry
                // skips the loop, and the callback then gets null and null.
                for (int attempt = 0; attempt <= item.leftRetry; attempt++) {
                    try {
                        String result = send(item);
                        if (item.callback != null) {
                            item.callback.processResult(result, null);
                        }
                        // Returning here keeps the failure callback below from running after a
                        // success.
                        return;
                    } catch (Exception e) {
                        // Only the last try's error reaches the callback; earlier ones are just
                        // logged, with transParam as their label.
                        error = e.toString();
                        UniSdkUtils.w("HTTPQueue", item.transParam + ": " + error);
                    }
                }
                if (item.callback != null) {
                    item.callback.processResult(null, error);
                }
            }
        });
    }

    private static String send(QueueItem item) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
        connection.setRequestMethod(item.method);
        for (Map.Entry<String, String> header : item.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // The output stream is opened only when there is a body, which is sent as UTF-8 bytes.
        if (item.body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(item.body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the status line.
        int code = connection.getResponseCode();
        // Integer division keeps only 200 to 299: 204 / 100 is 2 and passes, while 304 / 100 is 3
        // and throws, so that attempt counts as failed and is retried.
        if (code / 100 != 2) {
            throw new java.io.IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at its end.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
