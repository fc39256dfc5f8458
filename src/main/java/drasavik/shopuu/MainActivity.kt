/*
 * Hosts the Flutter UI and registers the "shopu" method channel, which makes a new
 * FlutterNativePlugin for each incoming call and runs it. Only the latest plugin is kept, so
 * onActivityResult passes the returned "mess" extra to the most recent call, and to no other.
 */
package drasavik.shopuu

import android.content.Intent

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    private var plugin: FlutterNativePlugin? = null
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(flutterEngine.dartExecutor, "shopu").setMethodCallHandler { call, result ->
            plugin = FlutterNativePlugin(this@MainActivity,call,result)
            plugin?.handle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing intent or extra becomes an empty message.
        val mess = data?.getStringExtra("mess") ?: ""
        plugin?.onResult(resultCode,mess)
    }
}
