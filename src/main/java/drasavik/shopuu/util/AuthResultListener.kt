/*
 * Receives the Alipay name after authorization, or an empty string on any failure.
 */
package drasavik.shopuu.util

interface AuthResultListener{
    fun authResult(code: String)
}
