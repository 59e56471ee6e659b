// Stand-in for a download manager that no registry serves: a small working replacement under the
// library's names, with the members that the app calls. This is its callback.
package com.coolerfall.download;

/**
 * Told what happens to one download, always on the main thread. total is the length in bytes that
 * the server announced, or -1 when it did not say.
 */
public abstract class DownloadCallback {
    /** The server answered and the bytes start to arrive. */
    public abstract void onStart(int id, long total);

    /** Bytes arrived; at most once per progress interval, and once more at the end. */
    public abstract void onProgress(int id, long written, long total);

    /** The last attempt failed and the download starts again after the retry interval. */
    public abstract void onRetry(int id);

    /** The file at path is complete. */
    public abstract void onSuccess(int id, String path);

    /** Every attempt failed; code is the HTTP status, or 0 when no answer came. */
    public abstract void onFailure(int id, int code, String message);
}
