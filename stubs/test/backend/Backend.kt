// Stand-in for the shop's api and pay servers (not reachable here): the endpoints the app calls, on loopback,
// starting from data.json beside this file; answers are computed from the request and what it holds.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest

class Backend(private val dataFile: File = File("stubs/test/backend/data.json")) {
    private val gson = Gson()
    val data = HashMap<String, Any?>()
    val goods = ArrayList<Map<*, *>>()
    val files = HashMap<String, ByteArray>()
    val bindings = HashMap<String, String>()
    private var authCount = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        reset()
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
        System.setProperty("shopuu.baseUrl", url)
        System.setProperty("shopuu.payUrl", url)
    }

    /** Back to the data file's state, holding no goods, files or bindings. */
    fun reset() = synchronized(this) {
        data.clear()
        data.putAll(gson.fromJson(dataFile.readText(), Map::class.java) as Map<String, Any?>)
        goods.clear()
        files.clear()
        bindings.clear()
    }

    private class Refused(message: String) : Exception(message)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        if (exchange.requestMethod == "GET" && path.startsWith("/file/")) {
            val file = synchronized(this) { files[path.removePrefix("/file/")] }
            return send(exchange, if (file == null) 404 else 200, file ?: ByteArray(0))
        }
        val reply = try {
            synchronized(this) { mapOf("status" to "0", "result" to result(exchange, path, body)) }
        } catch (e: Refused) {
            mapOf("status" to "1", "message" to e.message)
        }
        send(exchange, 200, gson.toJson(reply).toByteArray())
    }

    private fun result(exchange: HttpExchange, path: String, body: ByteArray): Any? {
        val json = if (exchange.requestMethod == "POST" && !path.startsWith("/file/")) gson.fromJson(String(body), Map::class.java) else null
        return when (path) {
            "/adapter/android/wareProps/props" -> mapOf("quality" to held("quality"))
            "/adapter/android/wareProps/brand" -> mapOf("brandMap" to held("brandMap"))
            "/adapter/android/wareProps/category" -> mapOf("list" to held("category"))
            "/adapter/android/assessWares/add" -> {
                if (exchange.requestHeaders.getFirst("token").isNullOrEmpty()) throw Refused("请先登录")
                goods.add(json!! + ("token" to exchange.requestHeaders.getFirst("token")))
                mapOf("id" to goods.size.toString())
            }
            "/file/app" -> {
                val query = exchange.requestURI.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                val name = "${files.size + 1}.${query["ext"]}"
                files[name] = body
                mapOf("imgUrl" to "$url/file/$name")
            }
            "/adapter/android/order/getPgInfo" -> {
                val order = (held("orders") as Map<*, *>)[json!!["orderUuid"]] as? Map<*, *>
                if (order == null || order["memberBuyerUuid"] != json["memberBuyerUuid"]) throw Refused("订单不存在")
                mapOf("pgOrderInfo" to order.filterKeys { it != "memberBuyerUuid" } + ("otherSysOrderNumber" to json["orderUuid"]))
            }
            "/thirdpay/initPayData" -> {
                val order = json!!["Data"] as Map<*, *>
                val unsigned = order.entries.sortedBy { it.key as String }.joinToString("&") { "${it.key}=${it.value}" }
                mapOf("signedStr" to "$unsigned&sign=${sign(unsigned)}")
            }
            "/dispatcher/callback/authAliShopuu" -> {
                val unsigned = "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&target_id=${++authCount}"
                "$unsigned&sign=${sign(unsigned)}"
            }
            "/dispatcher/callback/appAli" -> {
                val name = (held("aliAccounts") as Map<*, *>)[json!!["memberUuid"]] ?: throw Refused("会员不存在")
                bindings[json["memberUuid"] as String] = json["code"] as String
                mapOf("aliName" to name)
            }
            else -> throw Refused("未知接口 $path")
        }
    }

    private fun held(key: String) = data[key] ?: throw Refused("暂无数据")

    private fun sign(text: String) = MessageDigest.getInstance("SHA-256")
        .digest((text + held("signKey")).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
