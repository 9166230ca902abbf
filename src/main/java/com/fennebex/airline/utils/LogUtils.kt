/*
 * Info and debug logging helpers; a null message is logged as the text "null".
 */
package com.fennebex.airline.utils

import android.util.Log

/**
 * 日志输出
 */
object LogUtils {

    fun log(tag: String, message: String?) {
        Log.i(tag, message ?: "null")
    }

    fun debug(tag: String, message: String?) {
        Log.d(tag, message ?: "null")
    }
}
