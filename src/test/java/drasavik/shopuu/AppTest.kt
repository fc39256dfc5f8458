/*
 * Drives the app the way its Dart side would, by sending channel method calls through
 * ShopTest.call or phone.call, then checks what each call leaves behind on the phone, in shared
 * preferences and in Backend. Each test starts from a reset Backend and an unpaid PayTask, both
 * set up in ShopTest.startApp. Replies are captured through the result callback, and NO_REPLY
 * means that no reply had arrived when call returned.
 */
package drasavik.shopuu

import android.content.Context
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.log.LoggerInterceptor
import drasavik.shopuu.activity.GoodsAddActivity
import drasavik.shopuu.base.User
import java.lang.reflect.Proxy
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start and each channel method, through the app as Android and the Dart side join it. */
class AppTest : ShopTest() {

    @Test
    fun startCreatesTheClientTheWeChatApiAndTheChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val client = OkHttpUtils.getInstance().okHttpClient
        assertEquals(10000, client.connectTimeoutMillis)
        assertEquals(10000, client.readTimeoutMillis)
        // A default OkHttpClient built by getInstance has no interceptors, so finding a
        // LoggerInterceptor proves that the start passed its own client to initClient.
        assertTrue(client.interceptors.any { it is LoggerInterceptor })
        assertNotNull(MyApplication.api)
        // The receiver for this WeChat refresh action must be registered during start;
        // Robolectric's shadow of the application lists the registered receivers.
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") })
        assertEquals(NO_REPLY, call("noSuchMethod"))
    }

    @Test
    fun credentialsAreKeptInSharedPreferences() {
        // The token and memberUuid go into the shopuu preferences file under userToken and
        // memberUuid, the same file Preference reads, and User.token must see the new token.
        call("bindingWx", mapOf("token" to "t9", "memberUuid" to "m9"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shopuu", Context.MODE_PRIVATE)
        assertEquals("t9", prefs.getString("userToken", null))
        assertEquals("m9", prefs.getString("memberUuid", null))
        assertEquals("t9", User.token)
    }

    @Test
    fun addGoodsSavesTheFormAndAnswersItsMessage() {
        // addGoods answers only when the form closes, so this call returns without a reply; the
        // reply is checked at the end of the test.
        assertEquals(NO_REPLY, call("addGoods"))
        assertTrue(phone.front is GoodsAddActivity)
        phone.type("add_goods_name", "手提包")
        phone.tap("grid_image")
        phone.tap("bag.png")
        phone.tap("save_button")
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.front is MainActivity)
        // single() also asserts that exactly one goods post arrived. Backend stores the JSON body
        // plus the token request header, so token comes from the header while memberUuid comes
        // from the body.
        val goods = backend.goods.single()
        assertEquals("手提包", goods["name"])
        assertEquals("t1", goods["token"])
        assertEquals("m1", goods["memberUuid"])
        // This is the URL that Backend's /file/app returned for the first stored file, numbered 1,
        // with a jpg extension.
        assertEquals(listOf("${backend.url}/file/1.jpg"), goods["imgsList"])

        // Leaving the form with back, without saving, answers the pending addGoods call with an
        // empty string.
        var reply: Any? = null
        phone.call("addGoods", null) { reply = it }
        phone.back()
        assertEquals("", reply)
    }

    @Test
    fun selectImageAnswersTheUploadedCroppedImage() {
        var reply: Any? = null
        phone.call("selectImage", mapOf("isClip" to true)) { reply = it }
        phone.tap("shoes.png")
        assertEquals("${backend.url}/file/1.jpg", reply)
        val image = ImageIO.read(backend.files["1.jpg"]!!.inputStream())
        assertEquals(image.width, image.height)

        phone.call("selectImage", mapOf("isClip" to false)) { reply = it }
        phone.back()
        assertEquals("", reply)
    }

    @Test
    fun aliPayAnswersThePayResult() {
        // PayTask answers unpaid by default, so this call fails even though the order is valid.
        assertEquals("支付失败", call("aliPay", mapOf("orderId" to "o1", "memberUuid" to "m1")))
        PayTask.answerPaid(true)
        assertEquals("支付成功", call("aliPay", mapOf("orderId" to "o1", "memberUuid" to "m1")))
        // m2 is not the order's buyer, so Backend refuses getPgInfo with 订单不存在, and the payment
        // fails before PayTask is reached.
        assertEquals("支付失败", call("aliPay", mapOf("orderId" to "o1", "memberUuid" to "m2")))
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        // Without signKey, Backend's sign throws Refused, so initPayData fails and so does the
        // payment.
        backend.data.remove("signKey")
        assertEquals("支付失败", call("aliPay", mapOf("orderId" to "o1", "memberUuid" to "m1")))
    }

    @Test
    fun bindingAliBindsTheAuthCodeAndAnswersTheAliName() {
        assertEquals("ali***@example.com", call("bindingAli"))
        // AuthTask builds the auth code as the hex of the auth string's hashCode, which is why the
        // stored binding must be hex.
        assertTrue(backend.bindings["m1"]!!.matches(Regex("[0-9a-f]+")))
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast())
        backend.data.remove("signKey")
        assertEquals("", call("bindingAli"))
    }

    @Test
    fun bindingWxSendsAnAuthRequestThroughTheApi() {
        val sent = ArrayList<BaseReq>()
        // The proxy records each sendReq argument. Methods that return a primitive boolean get
        // true, because null cannot be unboxed to a boolean.
        MyApplication.api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent += args[0] as BaseReq
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        call("bindingWx")
        assertEquals("snsapi_userinfo", (sent.single() as SendAuth.Req).scope)
    }
}
