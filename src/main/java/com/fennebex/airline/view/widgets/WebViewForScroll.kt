/*
 * Extends the Tencent WebView so that a touch-down at the top first moves the page to scrollY 1,
 * and caches findViewById results by id in a lazily built map that clearCache empties.
 */
package com.fennebex.airline.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.tencent.smtt.sdk.WebView

class WebViewForScroll : WebView {

    var viewGroup: ViewGroup? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //按下时若页面处于顶部，先滚动1像素，使页面不停在scrollY为0的位置
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && scrollY <= 0) {
            scrollTo(0, 1)
        }
        return super.onTouchEvent(event)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        // A stored null counts as a miss, so an id that is not found is looked up again on each
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearCache() {
        // Does nothing until the first lookup creates the map.
        viewCache?.clear()
    }
}
