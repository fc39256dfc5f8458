/*
 * Sets up process-wide services at startup: it saves the application context, sets up the
 * OkHttpUtils client, and registers the app with the WeChat SDK. The companion holds the context
 * and the IWXAPI for other code to use; both stay null until onCreate has run.
 */
package drasavik.shopuu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.log.LoggerInterceptor

import io.flutter.app.FlutterApplication

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class MyApplication:FlutterApplication() {
    companion object{
        var api:IWXAPI? = null
        var context:Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        OkHttpUtils.initClient(
            OkHttpClient.Builder()
                .addInterceptor(LoggerInterceptor("TAG",true))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L,TimeUnit.MILLISECONDS)
                .build()
        )
        // Runs after context is set, so the WeChat API exists before any Flutter call can reach
        // WXUtil.
        regToWx(applicationContext)

    }

    private fun regToWx(context: Context){
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        api?.registerApp("WX_APP_ID_PLACEHOLDER")
        // Registers the app again each time the refresh broadcast arrives; the receiver is never
        // unregistered, so it lasts as long as the application context.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                api?.registerApp("WX_APP_ID_PLACEHOLDER");
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

}
