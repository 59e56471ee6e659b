// Stand-in for a download manager that no registry serves: a small working replacement under the
// library's names, with the members that the app calls. This is the manager: it runs each request on a worker thread.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    // Ids are unique in the process, so any manager can cancel a download that another started.
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, Download> running = new ConcurrentHashMap<>();

    final Context context;
    private final OkHttpDownloader http;
    private final ThreadPoolExecutor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Builder builder) {
        context = builder.context;
        http = builder.http;
        pool = new ThreadPoolExecutor(builder.threads, builder.threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, "download");
            thread.setDaemon(true);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
    }

    /** Starts the download on a worker thread and returns its id. */
    public int add(DownloadRequest request) {
        Download download = new Download(nextId.getAndIncrement(), request);
        running.put(download.id, download);
        download.future = pool.submit(download);
        return download.id;
    }

    /** Stops the download: its partial file is deleted and its callback hears nothing more. */
    public void cancel(int id) {
        Download download = running.remove(id);
        if (download != null) {
            download.cancelled = true;
            Call call = download.call;
            if (call != null) call.cancel();
            if (download.future != null) download.future.cancel(true);
        }
    }

    public static class Builder {
        Context context;
        OkHttpDownloader http;
        int threads = 1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /** The http downloader, made by OkHttpDownloader.create(OkHttpClient). */
        public Builder downloader(OkHttpDownloader http) {
            this.http = http;
            return this;
        }

        /** How many downloads run at once. */
        public Builder threadPoolSize(int threads) {
            this.threads = threads;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }

    private class Download implements Runnable {
        final int id;
        final DownloadRequest request;
        final File file;
        volatile boolean cancelled;
        volatile Call call;
        volatile Future<?> future;

        Download(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.file = new File(request.path);
        }

        @Override
        public void run() {
            for (int attempt = 0; ; attempt++) {
                int code = 0;
                String message;
                try {
                    call = http.client.newCall(new Request.Builder().url(request.url).build());
                    try (Response response = call.execute()) {
                        if (response.isSuccessful()) {
                            save(response.body());
                            post(true, () -> request.callback.onSuccess(id, file.getPath()));
                            return;
                        }
                        code = response.code();
                        message = "HTTP " + code + " " + response.message();
                    }
                } catch (IOException ex) {
                    message = String.valueOf(ex.getMessage());
                }
                if (cancelled) {
                    file.delete();
                    return;
                }
                if (attempt >= request.retries) {
                    file.delete();
                    int failedCode = code;
                    String failedMessage = message;
                    post(true, () -> request.callback.onFailure(id, failedCode, failedMessage));
                    return;
                }
                post(false, () -> request.callback.onRetry(id));
                try {
                    Thread.sleep(request.retryIntervalMillis);
                } catch (InterruptedException ex) {
                    file.delete();
                    return;
                }
            }
        }

        /** Writes the body to the file, reporting progress at most once per progress interval. */
        private void save(ResponseBody body) throws IOException {
            long total = body.contentLength();
            post(false, () -> request.callback.onStart(id, total));
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            long written = 0;
            long reported = 0;
            long lastReport = System.nanoTime() - TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (cancelled) throw new IOException("cancelled");
                    out.write(buffer, 0, n);
                    written += n;
                    if (System.nanoTime() - lastReport >= TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis)) {
                        lastReport = System.nanoTime();
                        reported = written;
                        long now = written;
                        post(false, () -> request.callback.onProgress(id, now, total));
                    }
                }
            }
            if (reported != written) {
                long now = written;
                post(false, () -> request.callback.onProgress(id, now, total));
            }
        }

        /** Runs the callback on the main thread unless the download was cancelled by then. */
        private void post(boolean last, Runnable callback) {
            mainHandler.post(() -> {
                if (cancelled) {
                    file.delete();
                } else {
                    if (last) running.remove(id);
                    callback.run();
                }
            });
        }
    }
}
