/* Stand-in for Firebase Performance's HTTP wrapper (firebase-perf is not served): hands the request to the client. */
package com.google.firebase.perf.network;

import java.io.IOException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public final class FirebasePerfHttpClient {
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        // Unlike the library, no network metric is recorded.
        return client.execute(request);
    }
}
