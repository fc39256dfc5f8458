package drasavik.shopuu.util

import com.tencent.mm.opensdk.modelmsg.SendAuth

import drasavik.shopuu.MyApplication

object WXUtil {

    /**
     * Asks WeChat to sign the user in; WeChat answers its own entry activity, not this call.
     */
    fun wxBinding() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "shopuu_binding"
        MyApplication.api?.sendReq(req)
    }
}
