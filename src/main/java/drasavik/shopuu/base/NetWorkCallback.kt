/*
 * Receives a NetWork request's outcome: the parsed result or an error message.
 */
package drasavik.shopuu.base

//网络请求得结果回调
interface NetWorkCallback {
    fun onSuccess(result: Any?)
    fun onError(err: String)
}
