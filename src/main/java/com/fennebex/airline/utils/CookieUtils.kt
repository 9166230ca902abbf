/*
 * Stores cookies for one domain in the WebView SDK's cookie store, so pages loaded from that
 * domain send them.
 */
package com.fennebex.airline.utils

import android.content.Context
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager

/**
 * 把 cookie 写入 WebView 的 cookie 存储，供该域名下的页面读取
 */
object CookieUtils {

    fun setCookies(context: Context, domain: String, vararg cookies: String) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        for (cookie in cookies) {
            cookieManager.setCookie(domain, cookie)
        }
        // Flushing writes the newly set cookies out to storage.
        cookieManager.flush()
    }
}
