// Replacement for OkHttpUtils (not served here): the request builders the app calls, handing the work to OkHttp 4.
package com.zhy.http.okhttp;

import java.io.File;
import java.util.Map;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        return instance == null ? initClient(new OkHttpClient()) : instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("POST");
    }

    /**
     * Unlike OkHttpUtils, where postString and postFile return separate builder types, this one
     * builder serves both, and a file set with file() takes precedence over content.
     */
    public static RequestBuilder postFile() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static class RequestBuilder {
        private final String method;
        private final Request.Builder request = new Request.Builder();
        private RequestBody body;
        private String content = "";
        private MediaType mediaType = MediaType.get("text/plain;charset=utf-8");

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            request.url(url);
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            if (headers != null) request.headers(Headers.of(headers));
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestBuilder file(File file) {
            body = RequestBody.create(file, MediaType.get("application/octet-stream"));
            return this;
        }

        public RequestCall build() {
            if (method.equals("POST")) request.post(body != null ? body : RequestBody.create(content, mediaType));
            return new RequestCall(getInstance().client.newCall(request.build()));
        }
    }
}
