/*
 * Extends EditText with a clear icon on the right that is visible only while the field has focus
 * and contains text. It can also draw a bottom divider line. init reads the divider attribute,
 * takes the right compound drawable from the layout or falls back to a default, and registers the
 * view as its own focus and text listener. Focus and text changes show or hide the icon through
 * setDrawableVisible. Releasing a touch over the icon area clears the text.
 */
package com.fennebex.airline.view.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.fennebex.airline.R

/**
 * Description: (可清除的EditText，是系统的EditText扩展)
 */
class ClearEditText : EditText, TextWatcher, View.OnFocusChangeListener {

    private var clearDrawable: Drawable? = null
    /**
     * This copy of the focus state lets onTextChanged ignore text changes made while the field is
     * unfocused.
     */
    private var hasFocus: Boolean = false
    private var showDivider = false
    private var dividerPaint: Paint ?= null
    private var dividerStartX = 0f

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme?.obtainStyledAttributes(
                attrs,
                R.styleable.ClearEditText,
                0,
                0)
        // The value is read by index 0, which is the first attribute of the ClearEditText
        // styleable.
        showDivider = typedArray?.getBoolean(0, false) ?: false
        typedArray?.recycle()
        if (showDivider){
            initDivider()
        }
        // Index 2 of compoundDrawables is the right drawable, in left, top, right, bottom order.
        clearDrawable = compoundDrawables[2]
        if (clearDrawable == null) {
            clearDrawable = resources.getDrawable(R.drawable.login_delete)
        }
        clearDrawable?.run {
            // setCompoundDrawables uses the drawable's existing bounds, so without this the icon
            // would have zero size.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        onFocusChangeListener = this
        addTextChangedListener(this)
        setDrawableVisible(false)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            if (text.isNotEmpty()) {
                setDrawableVisible(true)
                return
            }
        }
        // This is reached when focus is lost, or when the field gains focus while empty.
        setDrawableVisible(false)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (hasFocus) {
            setDrawableVisible(s?.isNotEmpty() ?: false)
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            if (action == MotionEvent.ACTION_UP) {
                // The check only passes while the icon is shown, because setDrawableVisible(false)
                // removes it.
                if (compoundDrawables[2] != null) {
                    // Example: width 300, paddingRight 10, icon 40 and drawable padding 10 give
                    // totalPaddingRight 60, so x between 250 and 300 clears the text.
                    if (event.x > width - totalPaddingRight + paddingRight && event.x < width) {
                        setText("")
                    }
                }
            }
        }
        // The event is still passed to super so that normal cursor and focus handling keeps
        // working.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (showDivider){
            // Drawing at height - 0.5 keeps the 0.5 px stroke inside the view's bottom edge. The
            // line runs from dividerStartX to the full width.
            canvas?.drawLine(dividerStartX,height - 0.5f, width.toFloat(), height - 0.5f,dividerPaint)
        }
    }

    private fun setDrawableVisible(visible: Boolean) {
        val right = if (visible) clearDrawable else null
        // Only the right slot changes; the other three drawables are kept as they are.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    private fun initDivider(){
        dividerPaint = Paint()
        dividerPaint?.color = resources.getColor(R.color.color_eee)
        dividerPaint?.strokeWidth = 0.5f
        dividerPaint?.style = Paint.Style.STROKE
        // The 15dp offset is converted to pixels, for example 30 px at density 2.
        dividerStartX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics)
        // This clears the flag that lets the view skip onDraw, so the divider gets drawn.
        setWillNotDraw(false)
    }
}
