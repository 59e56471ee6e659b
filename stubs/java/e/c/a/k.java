// Stand-in for a download manager that no registry serves: a small working replacement under the
// names that Mainactivity calls. This is the http downloader, which hands the HTTP to OkHttp.
package e.c.a;

import okhttp3.OkHttpClient;

public class k {
    final OkHttpClient client;

    private k(OkHttpClient client) {
        this.client = client;
    }

    /** The http downloader that fetches with the given client. */
    public static k g(OkHttpClient client) {
        return new k(client);
    }
}
