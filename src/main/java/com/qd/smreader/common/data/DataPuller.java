/*
 * Each pull runs on a new thread. It fetches the url, builds the result object by reflection from
 * the bytes, optionally stores the bytes in a cache file named from the request key, and posts
 * exactly one listener call to the main thread. pullCached reads that file instead of the network
 * and can mark the result overdue. A failure at any step is logged and reported as onError with
 * code -1.
 */
package com.qd.smreader.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qd.smreaderlib.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/**
 * Pulls pages on a worker thread and delivers them, parsed, on the main thread; keeps their bytes
 * in the app's cache dir.
 */
public class DataPuller {
    public enum Source {
        ACT
    }

    public static class PullResult {
        public int flag;
        public boolean isOverdue;

        public PullResult(int flag) {
            this.flag = flag;
        }
    }

    /**
     * A cached page older than this is overdue.
     */
    static final long OVERDUE_MILLIS = 30 * 60 * 1000L;
    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DataPuller(Context context) {
        cacheDir = new File(context.getCacheDir(), "pull");
    }

    /**
     * Builds the key from source, act, sub and class name, then appends the params in sorted key
     * order, so insertion order does not change it. ACT, 3001, x, NdStyleFormData and {b=2, a=1}
     * give ACT_3001_x_com.qd.netprotocol.NdStyleFormData_a=1_b=2.
     */
    public static String buildRequestKey(Source source, int act, String sub, ContentValues params, Class<?> cls) {
        StringBuilder sb = new StringBuilder().append(source).append('_').append(act).append('_').append(sub)
                .append('_').append(cls.getName());
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                sb.append('_').append(key).append('=').append(params.getAsString(key));
            }
        }
        return sb.toString();
    }

    public void pull(Source source, int act, String url, Class<?> cls, PullResult result, String key,
                     PullListener listener, boolean isCache, CountDownLatch latch) {
        request(act, url, null, cls, result, key, listener, isCache, latch);
    }

    /**
     * A POST; its answer depends on the body, so it is not cached.
     */
    public void pullWithBody(Source source, int act, String url, Class<?> cls, PullResult result, String key,
                             PullListener listener, byte[] body) {
        request(act, url, body, cls, result, key, listener, false, null);
    }

    public void pullCached(Source source, int act, Class<?> cls, PullResult result, String key, boolean checkOverdue,
                           PullListener listener) {
        File file = cacheFile(key);
        Object data = null;
        try {
            data = parse(cls, Files.readAllBytes(file.toPath()));
            // Overdue is judged from the file's modification time and only when checkOverdue is
            // set. If reading or parsing fails, it keeps its earlier value.
            result.isOverdue = checkOverdue && System.currentTimeMillis() - file.lastModified() > OVERDUE_MILLIS;
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A missing cache file ends here as onError, just as a failed network pull does.
        deliver(act, data, result, listener, null);
    }

    private void request(int act, String url, byte[] body, Class<?> cls, PullResult result, String key,
                         PullListener listener, boolean isCache, CountDownLatch latch) {
        new Thread(() -> {
            Object data = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Writing a body makes the connection send a form-encoded POST.
                    connection.getOutputStream().write(body);
                }
                byte[] bytes;
                try (InputStream in = connection.getInputStream()) {
                    bytes = in.readAllBytes();
                }
                data = parse(cls, bytes);
                // Bytes are cached only after parse succeeded, so bytes that fail to parse never
                // reach the cache.
                if (isCache) {
                    // mkdirs runs before each write because the constructor does not create the
                    // pull directory.
                    cacheDir.mkdirs();
                    Files.write(cacheFile(key).toPath(), bytes);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            deliver(act, data, result, listener, latch);
        }).start();
    }

    private void deliver(int act, Object data, PullResult result, PullListener listener, CountDownLatch latch) {
        // Listener calls and the latch countdown run on the main looper. A thread awaiting the
        // latch must therefore not be the main thread, or the countdown can never run.
        handler.post(() -> {
            if (data != null) {
                listener.onPulled(act, data, result);
            } else {
                listener.onError(act, -1, result);
            }
            if (latch != null) {
                latch.countDown();
            }
        });
    }

    private File cacheFile(String key) {
        // Names the file by the key's hash in hex plus its length: key ab has hashCode 3105, so
        // its file is c21_2.
        return new File(cacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /**
     * The class is built from the page's bytes by its byte[] constructor.
     */
    private static Object parse(Class<?> cls, byte[] bytes) throws Exception {
        // Needs a public constructor taking byte[]. An exception that constructor throws arrives
        // wrapped and lands in the callers' catch.
        return cls.getConstructor(byte[].class).newInstance(bytes);
    }
}
