// Stand-in for a download manager that no registry serves: a small working replacement under the
// library's names, with the members that the app calls. This is one download request and its builder.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public class DownloadRequest {
    final String url;
    final int retries;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final Priority priority;
    final int networkTypes;
    final String path;
    final DownloadCallback callback;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retries = builder.retries;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        networkTypes = builder.networkTypes;
        path = builder.path;
        callback = builder.callback;
    }

    public static class Builder {
        String url;
        int retries;
        long retryIntervalMillis;
        long progressIntervalMillis;
        Priority priority = Priority.HIGH;
        int networkTypes;
        String path;
        DownloadCallback callback;

        /** The URL to fetch. */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** How many times a failed download starts again. */
        public Builder retryTime(int retries) {
            this.retries = retries;
            return this;
        }

        /** The pause before each retry. */
        public Builder retryInterval(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** The shortest time between two progress reports. */
        public Builder progressInterval(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** The priority; every download runs in the same pool, so it is only recorded. */
        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /** The network types allowed; only recorded, any connection is used. */
        public Builder allowedNetworkTypes(int networkTypes) {
            this.networkTypes = networkTypes;
            return this;
        }

        /** The file to write; its parent folders are created. */
        public Builder destinationFilePath(String path) {
            this.path = path;
            return this;
        }

        /** The callback, told on the main thread. */
        public Builder downloadCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
