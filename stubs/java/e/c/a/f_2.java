// Stand-in for a download manager that no registry serves: a small working replacement under the
// names that Mainactivity calls. This is one download request and its builder.
package e.c.a;

import java.util.concurrent.TimeUnit;

public class f_2 {
    final String url;
    final int retries;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final m priority;
    final int networkTypes;
    final String path;
    final a callback;

    private f_2(b builder) {
        url = builder.url;
        retries = builder.retries;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        networkTypes = builder.networkTypes;
        path = builder.path;
        callback = builder.callback;
    }

    public static class b {
        String url;
        int retries;
        long retryIntervalMillis;
        long progressIntervalMillis;
        m priority = m.HIGH;
        int networkTypes;
        String path;
        a callback;

        /** The URL to fetch. */
        public b t(String url) {
            this.url = url;
            return this;
        }

        /** How many times a failed download starts again. */
        public b r(int retries) {
            this.retries = retries;
            return this;
        }

        /** The pause before each retry. */
        public b q(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** The shortest time between two progress reports. */
        public b p(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** The priority; every download runs in the same pool, so it is only recorded. */
        public b o(m priority) {
            this.priority = priority;
            return this;
        }

        /** The network types allowed; only recorded, any connection is used. */
        public b k(int networkTypes) {
            this.networkTypes = networkTypes;
            return this;
        }

        /** The file to write; its parent folders are created. */
        public b m(String path) {
            this.path = path;
            return this;
        }

        /** The callback, told on the main thread. */
        public b n(a callback) {
            this.callback = callback;
            return this;
        }

        public f_2 l() {
            return new f_2(this);
        }
    }
}
