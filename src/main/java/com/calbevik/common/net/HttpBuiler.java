/*
 * Builds JSON POST requests and runs them on one shared OkHttp client, handing each result back on
 * the main thread. postStringBuilder starts a PostStringBuilder. Its build() sends the URL through
 * resolve, adds the body and the stored login token, and wraps the request in a RequestCall, whose
 * execute enqueues it. A network failure, a non-2xx status or a parse error each end in
 * callback.onError; otherwise the callback parses the body and onResponse gets the result. Both
 * callbacks receive id 0.
 */
package com.calbevik.common.net;

import android.os.Handler;
import android.os.Looper;

import com.calbevik.common.util.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POSTs over OkHttp. Each request carries the login token; callbacks run on the main thread.
 * When the system property {@value #SERVER_PROPERTY} names an address (such as
 * http://127.0.0.1:8080), requests for the backend hosts go there instead.
 */
public class HttpBuiler {
    public static final String SERVER_PROPERTY = "qilix.backend";
    /**
     * Only URLs whose host equals one of these names exactly are redirected by resolve; subdomains
     * and other hosts keep their address.
     */
    private static final String[] BACKEND_HOSTS = {"api.example", "report.example"};
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp runs its callbacks on its own threads, so results are posted to the main looper
     * before reaching the GenericsCallback.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PostStringBuilder postStringBuilder(String url) {
        return new PostStringBuilder(url);
    }

    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (httpUrl == null || target == null) {
            return url;
        }
        for (String host : BACKEND_HOSTS) {
            if (host.equals(httpUrl.host())) {
                return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
            }
        }
        return url;
    }

    public static class PostStringBuilder {
        private final String url;
        /**
         * Empty by default, so build() without content() posts an empty body with the JSON media
         * type.
         */
        private String content = "";

        PostStringBuilder(String url) {
            this.url = url;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            Request.Builder builder = new Request.Builder().url(resolve(url)).post(RequestBody.create(content, JSON));
            // Read on each build, so a token stored after login is picked up by the next request;
            // an empty token sends no header.
            String token = SPUtils.getParam("token", "").toString();
            if (!token.isEmpty()) {
                builder.header("token", token);
            }
            return new RequestCall(builder.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(GenericsCallback<T> callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the response on every path, including when the
                    // status check or parsing throws.
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("HTTP " + r.code());
                        }
                        // Parsing runs here on OkHttp's thread, so only the finished object is
                        // posted to the main thread.
                        T data = callback.parse(r.body().string());
                        mainHandler.post(() -> callback.onResponse(data, 0));
                    } catch (Exception e) {
                        mainHandler.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
