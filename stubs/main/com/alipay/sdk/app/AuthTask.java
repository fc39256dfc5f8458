// Stand-in for Alipay's AuthTask (a sign-in service that cannot be reached here): answers as a user who signs in,
// with an auth_code made from the auth string it was given.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String code = Integer.toHexString(authInfo.hashCode());
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + code);
        result.put("memo", "");
        return result;
    }
}
