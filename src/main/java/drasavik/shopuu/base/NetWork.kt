/*
 * Wraps OkHttpUtils for JSON POST, GET and file upload calls against base URLs read from system
 * properties. post and get build a RequestCall and hand it to execute, which parses the reply as a
 * JSON map and routes it to a NetWorkCallback. A status of "0" sends the result field to
 * onSuccess. Any other status, or a transport failure, sends a message to onError and also shows
 * it as a toast when the application context is set. upload follows the same rules but delivers
 * only the imgUrl entry of the result.
 */
package drasavik.shopuu.base

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import com.zhy.http.okhttp.request.RequestCall

import java.io.File

import drasavik.shopuu.MyApplication
import drasavik.shopuu.util.showToast

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull

object NetWork {
    private const val isDebug = false
    /**
     * Resolved once, when the object is first used; the shopuu.baseUrl system property overrides
     * the built-in default.
     */
    val baseUrl = if (isDebug) {
        ""
    } else {
        System.getProperty("shopuu.baseUrl", "https://api.store.example")
    }

    val payUrl = if (isDebug) {
        ""
    } else {
        System.getProperty("shopuu.payUrl", "https://pay.store.example")
    }

    fun post(url: String, parameters: Map<String, Any>? = null, headers: Map<String, String>? = null, netCall: NetWorkCallback) {
        // Parameters become one JSON object body, and headers may be null.
        val json = Gson().toJson(parameters)
        Log.d("Req", json)
        OkHttpUtils.postString()
                .url(url)
                .content(json)
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .headers(headers)
                .build().also { execute(it, netCall) }
    }

    fun get(url: String, headers: Map<String, String>? = null, netCall: NetWorkCallback) {
        OkHttpUtils.get()
            .url(url)
            .headers(headers)
            .build().also { execute(it, netCall) }
    }

    private fun execute(request: RequestCall, netCall: NetWorkCallback) {
        request.execute(object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                val type= object : TypeToken<Map<String, Any>>() {}.type
                // The reply must be a JSON object. Gson turns JSON numbers into Double, so a
                // numeric status of 0 does not equal the string "0" and takes the error branch.
                val map = Gson().fromJson<Map<*, *>>(response, type)
                Log.d("Result", response)
                if (map["status"] == "0") {
                    // result may be any JSON value or null and is passed on untyped, so each
                    // caller checks its shape, as AliUtil does with Map.
                    val result = map["result"]
                    netCall.onSuccess(result)
                } else {
                    // A missing or non-string message becomes an empty string, which still reaches
                    // onError and the toast.
                    val err = map["message"] as? String ?: ""
                    netCall.onError(err)
                    MyApplication.context?.showToast(err)
                }
            }

            override fun onError(call: Call, e: Exception?, id: Int) {
                Log.d("error", e?.localizedMessage.toString())
                val err = e?.localizedMessage?:""
                netCall.onError(err)
                MyApplication.context?.showToast(err)
            }
        })
    }

    fun upload(file: File, isVideo: Boolean, netCall: NetWorkCallback) {
        // The file kind only changes the query parameters; the body is the raw file sent by
        // postFile.
        val url = if (isVideo) {
            "$baseUrl/file/app?ctype=video&ext=mp4&s=static"
        } else {
            "$baseUrl/file/app?ctype=image&ext=jpg&s=static"
        }
        OkHttpUtils.postFile()
            .url(url)
            .file(file)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    Log.d("Result", response)
                    val type= object : TypeToken<Map<String, Any>>() {}.type
                    val map = Gson().fromJson<Map<*, *>>(response, type)
                    if (map["status"] == "0") {
                        val result = map["result"] as? Map<*, *>

                        // If result is not a map, neither onSuccess nor onError is called, so the
                        // caller gets no callback.
                        result?.let { res ->
                            netCall.onSuccess(res["imgUrl"])
                        }
                    } else {
                        val err = map["message"] as? String ?: ""
                        netCall.onError(err)
                        MyApplication.context?.showToast(err)
                    }
                }

                override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                    Log.d("error", e?.localizedMessage.toString())
                    val err = e?.localizedMessage ?: ""
                    netCall.onError(err)
                    MyApplication.context?.showToast(err)
                }
            })
    }

}
