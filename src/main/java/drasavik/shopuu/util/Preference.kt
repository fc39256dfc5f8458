package drasavik.shopuu.util

import android.content.Context

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import drasavik.shopuu.MyApplication

/**
 * A String kept under name in the app's SharedPreferences; default until one is stored.
 */
class Preference(private val name: String, private val default: String) : ReadWriteProperty<Any?, String> {

    private fun prefs() = MyApplication.context!!.getSharedPreferences("shopuu", Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        prefs().getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs().edit().putString(name, value).apply()
    }
}
