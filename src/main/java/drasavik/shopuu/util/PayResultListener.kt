/*
 * Receives whether an Alipay payment returned the success status, as reported by AliUtil.
 */
package drasavik.shopuu.util

interface PayResultListener {
    fun payResult(isSuccess: Boolean)
}
