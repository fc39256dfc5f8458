/*
 * Runs Alipay authorization and payment on background threads and reports the outcome through
 * listeners. authV2 and initPay each start a worker thread that calls the SDK's blocking AuthTask
 * or PayTask. The worker then posts the SDK's result map to a Handler bound to the looper of the
 * thread that built this object. The auth handler pulls auth_code out of the result string and
 * posts it, with the stored memberUuid and token, to the backend, passing the returned aliName to
 * the AuthResultListener. The pay handler turns resultStatus into a boolean. Each instance holds
 * one listener of each kind, and every new call replaces it.
 */
package drasavik.shopuu.util

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log

import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask

import drasavik.shopuu.MyApplication
import drasavik.shopuu.base.NetWork
import drasavik.shopuu.base.NetWorkCallback
import drasavik.shopuu.base.User

class AliUtil {

    private var authListener: AuthResultListener?=null

    private var payListener: PayResultListener?=null

    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The cast expects the SDK result to be a map; the what code set by the sender is not
            // read.
            val map = msg.obj as Map<*, *>
            Log.d("Auth", map.toString())
            val check = map["result"] as? String ?: ""
            if (check.isNotEmpty()) {
                // For a result like "success=true&auth_code=abc&result_code=200", substringAfter
                // yields "abc&result_code=200" and substringBefore keeps "abc". With no auth_code,
                // the code is empty.
                val auth = check.substringAfter("auth_code=", "")
                val code = auth.substringBefore("&")
                if (code != "") {
                    NetWork.post(
                        NetWork.baseUrl + "/dispatcher/callback/appAli", mapOf(
                            "memberUuid" to User.memberUuid,
                            "code" to code
                        ), mapOf("token" to User.token), object : NetWorkCallback {
                            override fun onSuccess(result: Any?) {
                                // Only a map result notifies the listener; any other success
                                // payload leaves authResult uncalled.
                                if (result is Map<*, *>) {
                                    MyApplication.context?.showToast("授权成功")
                                    authListener?.authResult(result["aliName"] as? String ?: "")
                                }
                            }

                            override fun onError(err: String) {
                                authListener?.authResult("")
                            }

                        })
                } else {
                    MyApplication.context?.showToast("授权失败")
                    authListener?.authResult("")
                }
            } else {
                authListener?.authResult("")
            }
        }
    }

    private val payHandler:Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val map = msg.obj as Map<*, *>
            Log.d("Pay",map.toString())
            // A resultStatus of 9000 counts as paid; any other status, or none, reports false.
            if (map["resultStatus"] == "9000") {
                //支付成功
                payListener?.payResult(true)
            } else {
                payListener?.payResult(false)
            }
        }
    }

    private fun authV2(authInfo: String, context: Activity) {
        val authRunnable = Runnable { // 构造AuthTask 对象
            val authTask = AuthTask(context)
            // 调用授权接口，获取授权结果
            val result = authTask.authV2(authInfo, true)
            Log.i("msp", result.toString())
            val message = Message()
            message.what = 5
            message.obj = result
            mHandler.sendMessage(message)
        }

        val authThread = Thread(authRunnable)
        authThread.start()
    }

    /**
     * This public entry takes the activity first and replaces any earlier auth listener on this
     * instance.
     */
    fun authV2(context: Activity,signedStr: String, listener: AuthResultListener) {
        authV2(signedStr, context)
        authListener = listener
    }

    private fun payV2(signedStr: String,context: Activity){
        val payRunnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(context)
            val result = alipay.payV2(signedStr, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = 2
            msg.obj = result
            payHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun initPay(context: Activity,signedStr: String,listener: PayResultListener){
        payV2(signedStr,context)
        payListener = listener
    }
}
