/*
 * Connects calls from a Flutter method channel to native Android features: opening the
 * goods-adding screen, binding WeChat and Alipay accounts, paying an order through Alipay, and
 * picking and uploading one image. One instance is built per call and holds the activity, the call
 * and its reply object. handle() first copies any token and memberUuid from the argument map into
 * User, then dispatches on the method name. Most branches reply from inside asynchronous NetWork
 * or SDK callbacks. Failures are sent as success values carrying an empty or failure string, not
 * as channel errors.
 */
package drasavik.shopuu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

import drasavik.shopuu.activity.GoodsAddActivity
import drasavik.shopuu.base.GlideEngine
import drasavik.shopuu.base.NetWork
import drasavik.shopuu.base.NetWorkCallback
import drasavik.shopuu.base.User
import drasavik.shopuu.util.AliUtil
import drasavik.shopuu.util.AuthResultListener
import drasavik.shopuu.util.PayResultListener
import drasavik.shopuu.util.WXUtil

class FlutterNativePlugin(private val activity: Activity, private val call: MethodCall, private val methodResult: MethodChannel.Result) {
    private var uriCount = 0
    val imageList: ArrayList<Bitmap> by lazy {
        ArrayList<Bitmap>()
    }
        fun handle() {
            // If the arguments are not a map, dict is null, so User is left unchanged and the
            // aliPay and selectImage branches do nothing.
            val dict: Map<String, Any?>? = call.arguments as? Map<String, Any>
            Log.d("Dict", "dict=====$dict")
            // User is updated before dispatch, so the requests below send the token and memberUuid
            // that came with this call.
            dict?.let {
                (it["token"] as? String)?.let { token -> User.token = token }
                (it["memberUuid"] as? String)?.let { memberUuid -> User.memberUuid = memberUuid }
            }
            call.method?.let{
                when(it){
                    "addGoods" ->{
                        val intent = Intent(activity, GoodsAddActivity::class.java)
                        // Nothing replies here; the reply arrives later, when MainActivity passes
                        // the returned activity result to onResult.
                        activity.startActivityForResult(intent,1)
                    }
                    "bindingWx"->{
                        WXUtil.wxBinding()
                        // Replies at once with null, without waiting for the binding outcome.
                        methodResult.success(null)
                    }
                    "aliPay"-> {
                        // Payment takes two requests: the first fetches pgOrderInfo for orderId
                        // (an empty id if missing); the second posts that data to payUrl and gets
                        // back a signed string, which AliUtil.initPay uses to start the payment.
                        dict?.let { param ->
                            val URL_PayOrderPreCreate = "/adapter/android/order/getPgInfo"
                            NetWork.post(
                                NetWork.baseUrl + URL_PayOrderPreCreate,
                                mapOf<String, Any>("memberBuyerUuid" to User.memberUuid,
                                    "orderUuid" to (param["orderId"] as? String ?: "")),
                                mapOf<String, String>("token" to User.token),
                                object : NetWorkCallback {
                                    override fun onSuccess(result: Any?) {
                                        // Expects the first response to be a map that holds a
                                        // pgOrderInfo map.
                                        val pgOrderInfo = (result as Map<*, *>)["pgOrderInfo"] as Map<*, *>
                                        val URL_payOrderCreateRSA = "/thirdpay/initPayData"
                                        // payType 2, payWay "ali" and useScene "APP" are fixed;
                                        // the other fields are copied from pgOrderInfo.
                                        val payData = mapOf<String, Any?>("goodBody" to pgOrderInfo["goodBody"],
                                            "merchantNumber" to pgOrderInfo["merchantNumber"],
                                            "otherSysOrderNumber" to pgOrderInfo["otherSysOrderNumber"],
                                            "payType" to 2,
                                            "payWay" to "ali",
                                            "systemSource" to pgOrderInfo["systemSource"],
                                            "totalAmount" to pgOrderInfo["totalAmount"],
                                            "useScene" to "APP")
                                        // The payment data is wrapped in an envelope with AppKey,
                                        // Data and Tag keys.
                                        val postData = mapOf("AppKey" to "app", "Data" to payData, "Tag" to "lq")
                                        NetWork.post(NetWork.payUrl + URL_payOrderCreateRSA, postData,
                                            mapOf("token" to User.token), object : NetWorkCallback {
                                                override fun onSuccess(result: Any?) {
                                                    // A missing signedStr becomes an empty string, which
                                                    // is still passed to initPay.
                                                    val signedStr = (result as Map<*,*>)["signedStr"] as? String ?: ""
                                                    AliUtil().initPay(activity,signedStr,object : PayResultListener {
                                                        override fun payResult(isSuccess: Boolean) {
                                                            methodResult.success(if(isSuccess) "支付成功" else "支付失败")
                                                        }
                                                    })
                                                }
                                                override fun onError(err: String) {
                                                    // A failure in either request returns the same
                                                    // failure string as a declined payment, so the Dart
                                                    // side cannot tell them apart.
                                                    methodResult.success("支付失败")
                                                }

                                            })
                                    }

                                    override fun onError(err: String) {
                                        methodResult.success("支付失败")
                                    }
                                })

                        }
                    }
                    "selectImage"->{
                        dict?.let { param ->
                            val isClip = param["isClip"] as? Boolean ?: false
                            picker(isClip)
                        }
                    }
                    "bindingAli"->{
                        // Posted with no body and no headers; the response is treated as the order
                        // string for authV2, and the code that auth returns is sent back to Dart.
                        NetWork.post(NetWork.baseUrl + "/dispatcher/callback/authAliShopuu",null, null,object :NetWorkCallback{
                            override fun onSuccess(result: Any?) {
                                val orderString = result as? String ?: ""
                                AliUtil().authV2(activity,orderString,object : AuthResultListener{
                                    override fun authResult(code: String) {
                                        methodResult.success(code)
                                    }
                                })
                            }

                            override fun onError(err: String) {
                                methodResult.success("")
                            }

                        })
                    }
                    else -> {}
                }
            }
        }

    /**
     * resultCode is ignored; only the message is sent back.
     */
    fun onResult(resultCode: Int, mess: String) {
        methodResult.success(mess)
    }
    private fun picker(isCrop:Boolean){
        // Opens the gallery for one image only, with optional 1:1 cropping.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1) // 最大图片选择数量
        .enableCrop(isCrop)
            .withAspectRatio(1,1)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // Only the first selected item is used.
                    val localMedia = result?.first()
                    localMedia?.let{
                        // When the image was cropped, the cropped file is uploaded instead of the
                        // original.
                        val path = if(it.isCut) it.cutPath else it.path
                        NetWork.upload(File(path!!), false, object : NetWorkCallback {
                            override fun onSuccess(result: Any?) {
                                // Returns the upload response if it is a String, otherwise null.
                                methodResult.success(result as? String)
                            }

                            override fun onError(err: String) {
                                methodResult.success("")
                            }

                        })
                    }
                }
                // A cancel returns an empty string, the same reply as a failed upload.
                override fun onCancel() {
                    methodResult.success("")
                }
            })
    }
}
