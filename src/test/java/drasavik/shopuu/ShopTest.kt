/*
 * Base for the app's Robolectric tests. Every test shares one Backend, which is reset before each
 * test, and gets a fresh Phone that runs the app with the gallery folder. call sends a channel
 * method, by default with token t1 and member m1, and returns the reply; view and rows read the
 * front screen.
 */
package drasavik.shopuu

import android.view.View
import android.widget.TextView
import backend.Backend
import com.alipay.sdk.app.PayTask
import host.Phone
import java.io.File
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as a phone runs it, against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    companion object {
        /**
         * lazy creates one Backend per JVM on first use. Its init sets the shopuu.baseUrl and
         * shopuu.payUrl properties, so it must exist before Phone starts the app.
         */
        val backend by lazy { Backend() }
        const val NO_REPLY = "no reply"
    }

    lateinit var phone: Phone

    @Before
    fun startApp() {
        backend.reset()
        // The paid flag lives in a static field, so it is cleared before each test.
        PayTask.answerPaid(false)
        phone = Phone(File("stubs/gallery"))
    }

    fun call(method: String, arguments: Map<String, Any?>? = mapOf("token" to "t1", "memberUuid" to "m1")): Any? {
        var reply: Any? = NO_REPLY
        phone.call(method, arguments) { reply = it }
        return reply
    }

    fun <T : View> view(name: String): T =
        phone.front.findViewById(phone.front.resources.getIdentifier(name, "id", phone.front.packageName))

    /** Texts of the rows the picker's list shows. */
    fun rows(): List<String> = phone.front.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        .let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
}
