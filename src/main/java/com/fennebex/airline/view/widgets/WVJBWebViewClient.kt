/*
 * Keeps a map of named handlers and routes messages between the page script and native code.
 * registerHandler fills the map, shouldOverrideUrlLoading reads incoming messages and replies
 * through send, and callHandler pushes native messages out the same way.
 */
package com.fennebex.airline.view.widgets

import android.net.Uri
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

/**
 * 页面与原生之间的桥：每个加载完成的页面注入 assets/WebViewJavascriptBridge.js；页面的消息以
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__/<消息JSON> 的地址到达，按 handlerName 交给注册的 handler；
 * callHandler 的消息交给页面脚本的 _handleMessageFromNative。
 */
open class WVJBWebViewClient(protected val webView: WebView?) : WebViewClient() {

    fun interface WVJBHandler {
        fun request(data: Any?, response: WVJBResponseCallback)
    }

    fun interface WVJBResponseCallback {
        fun callback(data: Any?)
    }

    /**
     * Registering the same name again replaces the earlier handler.
     */
    private val handlers = HashMap<String, WVJBHandler>()

    fun registerHandler(name: String, handler: WVJBHandler) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: Any?) {
        // No callbackId is included, so the page cannot reply. Under org.json, putting a null data
        // removes that key.
        send(JSONObject().put("handlerName", name).put("data", data))
    }

    private fun send(message: JSONObject) {
        // JSONObject.toString() yields valid script-literal syntax, so the message is inlined
        // directly as the call's argument.
        webView?.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative($message);", null)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null || !url.startsWith(MESSAGE_URL)) {
            return super.shouldOverrideUrlLoading(view, url)
        }
        // Example: the remainder %7B%22handlerName%22%3A%22x%22%7D decodes to {"handlerName":"x"}.
        val message = JSONObject(Uri.decode(url.substring(MESSAGE_URL.length)))
        val callbackId = message.optString("callbackId")
        // An unknown or missing handler name drops the message, but the URL is still consumed.
        handlers[message.optString("handlerName")]?.request(message.opt("data")) { data ->
            if (callbackId.isNotEmpty()) {
                send(JSONObject().put("responseId", callbackId).put("responseData", data))
            }
        }
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The script is read from assets and injected after every finished page load, so each new
        // page gets the bridge.
        val script = view.context.assets.open(SCRIPT).bufferedReader().use { it.readText() }
        view.evaluateJavascript(script, null)
    }

    companion object {
        const val MESSAGE_URL = "wvjbscheme://__WVJB_QUEUE_MESSAGE__/"
        private const val SCRIPT = "WebViewJavascriptBridge.js"
    }
}
