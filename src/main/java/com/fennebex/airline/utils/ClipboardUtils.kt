/*
 * Copies plain text to the system clipboard under the label "text".
 */
package com.fennebex.airline.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 复制文字到剪贴板
 */
object ClipboardUtils {

    fun copyText(context: Context?, text: String?) {
        // With a null context or no ClipboardManager, the copy is skipped without any error.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
