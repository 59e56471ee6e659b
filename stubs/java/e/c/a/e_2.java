// Stand-in for a download manager that no registry serves: a small working replacement under the
// names that Mainactivity calls. This is the manager: it runs each request on a worker thread.
package e.c.a;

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

public class e_2 {
    // Ids are unique in the process, so any manager can cancel a download that another started.
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, Download> running = new ConcurrentHashMap<>();

    final Context context;
    private final k http;
    private final ThreadPoolExecutor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private e_2(a builder) {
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
    public int a(f_2 request) {
        Download download = new Download(nextId.getAndIncrement(), request);
        running.put(download.id, download);
        download.future = pool.submit(download);
        return download.id;
    }

    /** Stops the download: its partial file is deleted and its callback hears nothing more. */
    public void b(int id) {
        Download download = running.remove(id);
        if (download != null) {
            download.cancelled = true;
            Call call = download.call;
            if (call != null) call.cancel();
            if (download.future != null) download.future.cancel(true);
        }
    }

    public static class a {
        Context context;
        k http;
        int threads = 1;

        public a f(Context context) {
            this.context = context;
            return this;
        }

        /** The http downloader, made by k.g(OkHttpClient). */
        public a g(k http) {
            this.http = http;
            return this;
        }

        /** How many downloads run at once. */
        public a h(int threads) {
            this.threads = threads;
            return this;
        }

        public e_2 e() {
            return new e_2(this);
        }
    }

    private class Download implements Runnable {
        final int id;
        final f_2 request;
        final File file;
        volatile boolean cancelled;
        volatile Call call;
        volatile Future<?> future;

        Download(int id, f_2 request) {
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
                            post(true, () -> request.callback.e(id, file.getPath()));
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
                    post(true, () -> request.callback.a(id, failedCode, failedMessage));
                    return;
                }
                post(false, () -> request.callback.c(id));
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
            post(false, () -> request.callback.d(id, total));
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
                        post(false, () -> request.callback.b(id, now, total));
                    }
                }
            }
            if (reported != written) {
                long now = written;
                post(false, () -> request.callback.b(id, now, total));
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
