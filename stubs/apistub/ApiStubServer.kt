package apistub

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the app's API server (http://app.example/, not on this machine), on loopback. It reads
 * the app's encryptParam back (URL-safe Base64 of the sorted parameters as JSON; with "account", the
 * user token, and "sign", HMAC-SHA256 of "k1=v1&k2=v2..." keyed with that token) and answers login,
 * sendVerifyCode, resetPass and version in the BaseResponse form from a small user store (store.json).
 * The SMS with a verification code is a device: its text is appended to the outbox file instead.
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort, so requests carry absolute URIs.
 */
class ApiStubServer(store: File, private val smsOutbox: File) {

    private class Store(val version: MutableMap<String, String>, val users: List<MutableMap<String, String>>)

    private class Code(val mobile: String, val code: String, val sentAt: Long)

    private val gson = Gson()
    private val data: Store = gson.fromJson(store.readText(), Store::class.java)

    /** The version that version.json offers, from the store's settings. */
    val version: MutableMap<String, String> get() = data.version
    private val sessions = HashMap<String, MutableMap<String, String>>()
    private val codes = HashMap<String, Code>()
    private var server: HttpServer? = null

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val encrypted = (exchange.requestURI.rawQuery ?: "").split("&")
                .map { it.split("=", limit = 2) }
                .firstOrNull { it[0] == "encryptParam" }
                ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
        val body = gson.toJson(synchronized(this) { answer(exchange.requestURI.path, encrypted) }).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun answer(path: String, encrypted: String?): Map<String, Any?> {
        val params: Map<String, String> = try {
            gson.fromJson(String(Base64.getUrlDecoder().decode(encrypted!!)), object : TypeToken<Map<String, String>>() {}.type)
        } catch (e: Exception) {
            return reply(30001, "参数错误")
        }
        val account = params["account"]
        if (account != null) {
            if (account !in sessions) return reply(100008, "登录已失效，请重新登录")
            if (params["sign"] != sign(params - "sign" - "account", account)) return reply(30001, "签名错误")
        }
        return when (path.substringAfterLast('/')) {
            "login.json" -> login(params)
            "sendVerifyCode.json" -> sendVerifyCode(params)
            "resetPass.json" -> resetPass(params)
            "version.json" -> reply(10000, "成功", version)
            else -> reply(30001, "接口不存在")
        }
    }

    private fun login(params: Map<String, String>): Map<String, Any?> {
        val user = data.users.firstOrNull {
            (params["mobile"] != null && it["mobile"] == params["mobile"]) || (params["email"] != null && it["email"] == params["email"])
        }
        if (user == null || user["password"] != params["password"]) return reply(20003, "账号或密码错误")
        return reply(10000, "登录成功", userInfo(user))
    }

    private fun sendVerifyCode(params: Map<String, String>): Map<String, Any?> {
        val mobile = params["mobile"]
        data.users.firstOrNull { it["mobile"] == mobile } ?: return reply(20014, "该手机号未注册")
        val code = (100000..999999).random().toString()
        val codeToken = UUID.randomUUID().toString()
        codes[codeToken] = Code(mobile!!, code, System.currentTimeMillis())
        smsOutbox.parentFile?.mkdirs()
        smsOutbox.appendText("$mobile $code\n")
        println("SMS to $mobile: 验证码 $code")
        return reply(10000, "发送成功", mapOf("codeToken" to codeToken, "codeType" to params["userOperationType"]))
    }

    private fun resetPass(params: Map<String, String>): Map<String, Any?> {
        val sent = codes[params["codeToken"]]
        if (sent == null || sent.mobile != params["mobile"] || sent.code != params["verifyCode"]
                || System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
            return reply(24003, "验证码错误或已失效")
        }
        val password = params["password"] ?: return reply(30001, "参数错误")
        codes.remove(params["codeToken"])
        val user = data.users.first { it["mobile"] == sent.mobile }
        user["password"] = password
        user["firstChange"] = "1"
        return reply(10000, "密码修改成功", userInfo(user))
    }

    private fun userInfo(user: MutableMap<String, String>): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        val info = HashMap<String, Any?>(user - "password")
        info["userToken"] = token
        info["userUuid"] = user.getOrPut("userUuid") { UUID.randomUUID().toString() }
        info["userStatus"] = "1"
        return info
    }

    private fun reply(code: Int, message: String, data: Any? = null) =
            mapOf("code" to code, "ret" to (code == 10000), "message" to message, "data" to data)

    private fun sign(params: Map<String, String>, key: String): String {
        val content = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val CODE_LIFETIME_MS = 5 * 60 * 1000L
    }
}

/** Starts the stand-in: args are the port (default 8080), the store and the SMS outbox file. */
fun main(args: Array<String>) {
    val server = ApiStubServer(File(args.getOrElse(1) { "stubs/apistub/store.json" }),
            File(args.getOrElse(2) { "target/sms-outbox.txt" }))
    val port = server.start(args.getOrElse(0) { "8080" }.toInt())
    println("API stand-in on 127.0.0.1:$port; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port")
}
