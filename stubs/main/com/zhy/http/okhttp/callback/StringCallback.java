// Replacement for OkHttpUtils' StringCallback (not served here); in Java so that onError's Call may be
// overridden as Call or Call?.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
