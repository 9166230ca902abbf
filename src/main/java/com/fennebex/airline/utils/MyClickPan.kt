/*
 * A ClickableSpan that draws its text in a fixed color with no underline and, when clicked, passes
 * the position it was built with to the callback. Both colors are resolved from resources once, at
 * construction time.
 */
package com.fennebex.airline.utils

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class MyClickPan(context: Context, private val position: Int, colorRes: Int, clickListener: (Int) -> Unit = {}) : ClickableSpan() {
    var textColor: Int = context.resources.getColor(colorRes)
    // Nullable and mutable: setting it to null makes clicks do nothing. The constructor default is
    // a no-op.
    var clickListener: ((Int) -> Unit)? = clickListener
    // Transparent color that applyHighlightColor assigns to a TextView's highlight color.
    private var highlightColor: Int = context.resources.getColor(android.R.color.transparent)

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false //下划线
        ds.color = this.textColor
    }

    override fun onClick(view: View) {
        clickListener?.invoke(this.position)
    }

    //设置点击时的高亮背景色
    private fun applyHighlightColor(widget: View) {
        // Widgets that are not TextViews are left unchanged.
        if (widget is TextView) {
            widget.highlightColor = this.highlightColor
        }
    }
}
