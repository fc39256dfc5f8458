/*
 * Calls NetWork's get, post and upload directly against Backend, and uses answer to record which
 * callback fired, with what value, and on which thread. Backend wraps each result in status 0 and
 * each refusal in status 1 with a message. The tests expect NetWork to pass on the result for 0,
 * pass on the message otherwise, and toast every error.
 */
package drasavik.shopuu

import android.os.Looper
import drasavik.shopuu.base.NetWork
import drasavik.shopuu.base.NetWorkCallback
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NetWorkTest : ShopTest() {

    /** What the callback got, and whether it came on the main thread. */
    private fun answer(request: (NetWorkCallback) -> Unit): List<Any?> {
        // got is read only after phone.settle(), because RequestCall posts every answer to the
        // main looper.
        val got = ArrayList<Any?>()
        request(object : NetWorkCallback {
            override fun onSuccess(result: Any?) { got.addAll(listOf("result", result, Looper.myLooper() == Looper.getMainLooper())) }
            override fun onError(err: String) { got.addAll(listOf("error", err, Looper.myLooper() == Looper.getMainLooper())) }
        })
        phone.settle()
        return got
    }

    @Test
    fun statusZeroGivesTheResultAndAnyOtherTheMessage() {
        val pay = mapOf("memberBuyerUuid" to "m1", "orderUuid" to "o1")
        // Backend answers only when memberBuyerUuid matches the order's buyer.
        val ok = answer { NetWork.post(NetWork.baseUrl + "/adapter/android/order/getPgInfo", pay, null, it) }
        assertEquals("result", ok[0])
        assertEquals("1280.00", ((ok[1] as Map<*, *>)["pgOrderInfo"] as Map<*, *>)["totalAmount"])
        assertEquals(true, ok[2])

        assertEquals(listOf("error", "暂无数据", true), answer {
            // Removing category makes Backend's held throw Refused, so the answer comes back as
            // status 1 with that message.
            backend.data.remove("category")
            NetWork.get(NetWork.baseUrl + "/adapter/android/wareProps/category", null, it)
        })
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedRequestsGiveTheirExceptionMessage() {
        // Nothing is expected to listen on port 1, so OkHttp's onFailure supplies the exception
        // message.
        val closed = answer { NetWork.get("http://127.0.0.1:1/none", null, it) }
        assertEquals("error", closed[0])
        assertTrue((closed[1] as String).isNotEmpty())
        assertEquals(closed[1], ShadowToast.getTextOfLatestToast())

        val notFound = answer { NetWork.get(backend.url + "/file/none", null, it) }
        // A missing file gets a 404 from Backend, and RequestCall turns any unsuccessful code into
        // this IOException message.
        assertEquals(listOf("error", "request failed, response's code is : 404", true), notFound)
    }

    @Test
    fun uploadGivesTheImgUrlOfTheKeptFile() {
        val bytes = File("stubs/gallery/bag.png").readBytes()
        // The true flag makes the upload use the mp4 extension, and this is the first stored file,
        // hence 1.mp4. Backend keeps the raw request body, so the bytes must match the file
        // exactly.
        assertEquals(listOf("result", "${backend.url}/file/1.mp4", true), answer { NetWork.upload(File("stubs/gallery/bag.png"), true, it) })
        assertTrue(bytes.contentEquals(backend.files["1.mp4"]))
    }
}
