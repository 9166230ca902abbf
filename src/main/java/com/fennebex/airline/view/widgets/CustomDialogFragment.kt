/*
 * A DialogFragment whose whole setup lives in a Builder. build() attaches the builder and the
 * cancel flag to a new fragment. onCreateDialog turns the builder's fields into an AlertDialog,
 * onStart applies the message text size once the dialog's views exist, and onDismiss runs the
 * caller's callback.
 */
package com.fennebex.airline.view.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.TextView

/**
 * 通用对话框：标题、内容与左右两个按钮，由 Builder 构建
 */
class CustomDialogFragment : DialogFragment() {

    /**
     * Replaced by build(); a fragment created any other way gets an empty builder, with no title,
     * message or buttons.
     */
    private var builder: Builder = Builder()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alert = AlertDialog.Builder(requireContext())
                .setTitle(builder.title)
                .setMessage(builder.message)
        // A button is added only when its text was set. The AlertDialog runs the action and then
        // closes itself.
        builder.leftText?.let { text -> alert.setNegativeButton(text) { _, _ -> builder.leftAction?.invoke() } }
        builder.rightText?.let { text -> alert.setPositiveButton(text) { _, _ -> builder.rightAction?.invoke() } }
        return alert.create()
    }

    override fun onStart() {
        super.onStart()
        // This must come after super.onStart(), which shows the dialog; only then does the message
        // view exist. The size is in sp, for example 14f.
        builder.messageSize?.let { dialog?.findViewById<TextView>(android.R.id.message)?.textSize = it }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including the one that follows a button click.
        builder.onDismiss?.invoke()
    }

    class Builder {
        var title: String? = null
        var message: String? = null
        var messageSize: Float? = null
        var leftText: String? = null
        var leftAction: (() -> Unit)? = null
        var rightText: String? = null
        var rightAction: (() -> Unit)? = null
        var onDismiss: (() -> Unit)? = null
        /**
         * Private, so it takes effect only through build().
         */
        private var cancelable = true

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setMessage(message: String, sizeSp: Float) = apply {
            this.message = message
            this.messageSize = sizeSp
        }

        fun setLeftButton(text: String, action: () -> Unit) = apply {
            leftText = text
            leftAction = action
        }

        fun setRightButton(text: String, action: () -> Unit) = apply {
            rightText = text
            rightAction = action
        }

        /** 确定按钮在右侧 */
        fun setPositiveButton(text: String, action: () -> Unit) = setRightButton(text, action)

        /** 取消按钮在左侧，点击只关闭对话框 */
        fun setNegativeButton(text: String) = setLeftButton(text) {}

        fun setOnDismiss(action: () -> Unit) = apply { onDismiss = action }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun build(): CustomDialogFragment {
            val fragment = CustomDialogFragment()
            // The fragment reads the builder only when its dialog is created, so changes made to
            // the builder before showing still apply.
            fragment.builder = this
            // Applied to the fragment, which then decides whether back presses and outside taps
            // cancel the dialog.
            fragment.isCancelable = cancelable
            return fragment
        }
    }
}
