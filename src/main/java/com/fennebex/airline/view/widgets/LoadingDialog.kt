/*
 * Wraps a progress dialog that shows a fixed loading text and cannot be closed by back presses or
 * outside taps; only dismiss() hides it.
 */
package com.fennebex.airline.view.widgets

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/**
 * 整页加载框：不可点击取消的进度对话框
 */
class LoadingDialog(context: Context) {

    private val dialog: Dialog = ProgressDialog(context).apply {
        setMessage("加载中…")
        setCancelable(false)
    }

    fun getDialog(): Dialog? = dialog

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
