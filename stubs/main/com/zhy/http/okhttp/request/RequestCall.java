// Replacement for OkHttpUtils' RequestCall (not served here): runs one OkHttp call and answers on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestCall {
    private final Call call;

    public RequestCall(Call call) {
        this.call = call;
    }

    /**
     * Callbacks here get id 0 and only onError or onResponse, while the library's RequestCall also
     * calls the callback's onBefore and onAfter.
     */
    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
                    String body = response.body().string();
                    main.post(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }
}
