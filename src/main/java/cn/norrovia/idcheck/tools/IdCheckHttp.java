/*
 * Sends asynchronous GET and POST requests through one lazily created OkHttp client and hands each
 * result to the caller's Callback.
 */
package cn.norrovia.idcheck.tools;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求，回调在OkHttp的线程上
 */
public class IdCheckHttp {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Created once and reused by every request, so connection pooling and dispatcher
            // threads are shared.
            client = new OkHttpClient();
        }
        return client;
    }

    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        getClient().newCall(request).enqueue(callback);
    }

    public static void doPost(String url, Map<String, String> headers, RequestBody body, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value with the same name.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        getClient().newCall(builder.build()).enqueue(callback);
    }

    public static RequestBody create(byte[] data) {
        // Wraps raw bytes as an application/octet-stream body for use with doPost.
        return RequestBody.create(OCTET_STREAM, data);
    }
}
