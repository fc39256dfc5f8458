/*
 * Toast helpers for fragments and contexts that build a short toast, show it at once and return
 * it.
 */
package drasavik.shopuu.util

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

fun Fragment.showToast(content: CharSequence): Toast {
    return Toast.makeText(activity, content, Toast.LENGTH_SHORT).also { it.show() }
}

fun Context.showToast(content: CharSequence): Toast {
    return Toast.makeText(this, content, Toast.LENGTH_SHORT).also { it.show() }
}
