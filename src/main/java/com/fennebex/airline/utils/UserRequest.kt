/*
 * Turns a parameter map into one encoded string, and signs it when a token is given.
 */
package com.fennebex.airline.utils

import android.util.Base64
import com.google.gson.Gson
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 生成请求参数 encryptParam：参数按键排序后的 JSON（值为 null 的参数不发送），以 URL 安全的 Base64 编码。
 * 有 account（用户 token）时一并带上 account，并以它为密钥对 "k1=v1&k2=v2…" 做 HMAC-SHA256 签名（sign）。
 */
object UserRequest {

    fun buildNewSecurity(params: Map<String, String?>, account: String?): String {
        // The sorted map keeps the keys in order, so both the signed text and the JSON list them
        // alphabetically.
        val sorted = params.filterValues { it != null }.toSortedMap()
        if (!account.isNullOrBlank()) {
            // The signature covers only the original parameters, because sign and account are
            // added afterwards. Example: {b=2, a=1, c=null} signs "a=1&b=2".
            val content = sorted.entries.joinToString("&") { "${it.key}=${it.value}" }
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(account.toByteArray(), "HmacSHA256"))
            // Each of the 32 MAC bytes becomes two lowercase hex digits, 64 characters in all.
            sorted["sign"] = mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
            sorted["account"] = account
        }
        val json = Gson().toJson(sorted)
        return Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    }
}
