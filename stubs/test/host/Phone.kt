// Stand-in for the phone under the app (Robolectric hosts Android, Flutter is the stubs' embedding): hands the
// Dart side's calls to channel "shopu", opens each screen the app starts and hands its result back when it
// finishes, and plays PictureSelector's gallery with the pictures of a folder.
package host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zhy.http.okhttp.OkHttpUtils
import drasavik.shopuu.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URLConnection
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class Phone(private val gallery: File) {
    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?)

    companion object {
        /** When the gallery last opened: PictureSelector ignores a second open within 800 ms, as no hand is faster. */
        private var galleryOpened = 0L
    }

    private val screens = ArrayList<Screen>()
    private var galleryOpen = false
    val main: MainActivity = open(MainActivity::class.java, null) as MainActivity
    val front: Activity get() = screens.last().controller.get()

    fun call(method: String, arguments: Any?, reply: (Any?) -> Unit) {
        pace()
        main.flutterEngine.dartExecutor.send("shopu", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = reply(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply("error $errorCode $errorMessage")
            override fun notImplemented() = reply("notImplemented")
        })
        settle()
    }

    fun tap(name: String) {
        if (galleryOpen) {
            pick(pictures().first { it.name == name })
        } else {
            pace()
            view(name).performClick()
        }
        settle()
    }

    fun type(name: String, text: String) {
        (view(name) as EditText).setText(text)
        settle()
    }

    fun back() {
        if (galleryOpen) {
            galleryOpen = false
            PictureSelectionConfig.listener.onCancel()
        } else front.onBackPressed()
        settle()
    }

    fun screen(): String {
        val lines = arrayListOf(if (galleryOpen) "gallery" else front.javaClass.simpleName)
        if (galleryOpen) pictures().forEach { lines += "  ${it.name}" } else describe(front.findViewById(android.R.id.content), lines)
        return (lines + "toast: ${ShadowToast.getTextOfLatestToast() ?: ""}").joinToString("\n")
    }

    /** Lets the phone's time run until no screen, message or request is pending. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val dispatcher = OkHttpUtils.getInstance().okHttpClient.dispatcher
        val end = System.currentTimeMillis() + 15000
        var quiet = 0
        while (quiet < 5 && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(100))
            // Robolectric only records the screens an activity starts and never shows them;
            // follow() builds each one and hands a finished screen's result to the one below, as
            // Android itself would. The wait ends after five quiet rounds in a row, or after 15 s
            // at most.
            quiet = if (follow() || dispatcher.runningCallsCount() > 0 || !looper.isIdle) 0 else quiet + 1
            Thread.sleep(20)
        }
    }

    private fun follow(): Boolean {
        val top = screens.last()
        val shadow = shadowOf(top.controller.get())
        val started = shadow.nextStartedActivity
        if (started != null) {
            shadow.nextStartedActivityForResult
            val name = started.component!!.className
            // PictureSelector's own screens are never built here. The flag stands for the open
            // gallery, and tap, back and screen then act on the folder's files instead.
            if (name.startsWith("com.luck.picture.lib")) {
                galleryOpen = true
                galleryOpened = System.currentTimeMillis()
            }
            else open(Class.forName(name) as Class<out Activity>, started)
            return true
        }
        if (top.controller.get().isFinishing && screens.size > 1) {
            screens.removeAt(screens.size - 1)
            top.controller.pause().stop().destroy()
            shadowOf(front).receiveResult(top.request, shadow.resultCode, shadow.resultIntent)
            return true
        }
        return false
    }

    private fun pace() = Thread.sleep(maxOf(0, galleryOpened + 850 - System.currentTimeMillis()))

    private fun open(cls: Class<out Activity>, intent: Intent?): Activity {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens += Screen(controller, intent)
        return controller.get()
    }

    private fun pictures() = gallery.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()

    private fun pick(file: File) {
        val config = PictureSelectionConfig.getInstance()
        val media = LocalMedia()
        media.path = file.path
        media.mimeType = URLConnection.guessContentTypeFromName(file.name)
        // Unlike PictureSelector, no crop screen is shown; the largest centred region with the set
        // aspect ratio is cut at once. For a 400×300 picture with ratio 1:1, side is 300, so a
        // 300×300 square is cut from x 50, y 0.
        if (config.enableCrop) {
            val image = ImageIO.read(file)
            val side = minOf(image.width * config.aspect_ratio_y, image.height * config.aspect_ratio_x)
            val w = side / config.aspect_ratio_y
            val h = side / config.aspect_ratio_x
            val cut = File.createTempFile("crop", ".png")
            ImageIO.write(image.getSubimage((image.width - w) / 2, (image.height - h) / 2, w, h), "png", cut)
            media.isCut = true
            media.cutPath = cut.path
        }
        galleryOpen = false
        PictureSelectionConfig.listener.onResult(mutableListOf(media))
    }

    private fun view(name: String): View {
        val id = front.resources.getIdentifier(name, "id", front.packageName)
        var found = if (id != 0) front.findViewById<View>(id) else null
        if (found == null) found = find(front.window.decorView) { it is TextView && it.text.toString() == name }
        // A view that takes no taps itself, such as an image grid, is tapped through its last control.
        if (found is ViewGroup && !found.isClickable) {
            found = (found.childCount - 1 downTo 0).map(found::getChildAt).firstOrNull { it.isClickable } ?: found
        }
        while (found != null && !found.isClickable && found.parent is View) found = found.parent as View
        return found ?: throw IllegalArgumentException("no view $name on ${front.javaClass.simpleName}")
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun describe(view: View, lines: MutableList<String>) {
        val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        if (name != null || (view is TextView && view.text.isNotEmpty())) {
            var line = "  ${name ?: "-"}"
            if (view is TextView) line += " \"${view.text}\""
            if (view is CompoundButton) line += if (view.isChecked) " checked" else " unchecked"
            if (view.visibility != View.VISIBLE) line += " hidden"
            lines += line
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), lines)
    }
}
