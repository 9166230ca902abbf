/*
 * Paints a color or drawable behind the Android status bar while letting the activity's layout
 * extend beneath it. Callers set options through the chainable setters, then call apply. apply
 * makes the bar transparent, paints the color and/or drawable, then adjusts drawer or content
 * insets. Painting uses Window.statusBarColor on Lollipop and later; otherwise it adds a View
 * exactly getStatusBarHeight tall, with android.R.id.content padded down by that same height. In
 * drawer mode the drawer's content view is re-parented into a vertical LinearLayout whose first
 * child is the bar strip. That branch reads the first child of android.R.id.content, so the layout
 * must already be set.
 */
package com.fennebex.airline.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

class StatusBarUtils(activity: Activity) {

    private var color: Int = 0
    private var drawable: Drawable? = null
    /**
     * Held from construction. removeActionBarElevation and the KitKat branch of
     * makeStatusBarTransparent use this field rather than a parameter.
     */
    private var activity: Activity? = null
    private var drawerMode: Boolean = false
    private var fitsSystemWindows: Boolean = false
    /**
     * View id of the drawer's main content ViewGroup; it is read only when drawerMode is true.
     */
    private var drawerContentId: Int = 0

     init {
        // -1 is the not-set marker that apply checks before painting a color.
        color = -1
        fitsSystemWindows = false
        drawerMode = false
        this.activity = activity
    }
    /**
     * Builds a separate instance for the given activity; none of the receiver's settings are
     * copied.
     */
    fun create(activity: Activity): StatusBarUtils {
        return StatusBarUtils(activity)
    }

    fun getColor(): Int {
        return color
    }

    fun setColor(color: Int): StatusBarUtils {
        this.color = color
        return this
    }

    fun getDrawable(): Drawable? {
        return drawable
    }

    fun setDrawable(drawable: Drawable): StatusBarUtils {
        this.drawable = drawable
        return this
    }

    fun isDrawerMode(): Boolean {
        return drawerMode
    }

    fun isFitsSystemWindows(): Boolean {
        return fitsSystemWindows
    }

    fun setFitsSystemWindows(fitsSystemWindows: Boolean): StatusBarUtils {
        this.fitsSystemWindows = fitsSystemWindows
        return this
    }

    /**
     * apply reads both values: the flag selects the re-parenting branches, and the id names the
     * view to move.
     */
    fun setDrawerMode(drawerMode: Boolean, drawerContentId: Int): StatusBarUtils {
        this.drawerMode = drawerMode
        this.drawerContentId = drawerContentId
        return this
    }

    /**
     * The bar is made transparent first, so the color or drawable drawn afterwards shows through.
     * If both are set, both are applied; in drawer mode the drawable's strip replaces the color's.
     */
    fun apply() {
        val activity = this.activity

        if (activity != null) {
            makeStatusBarTransparent(activity)
            if (color != -1) {
                applyStatusBarColor(activity, color)
            }
            if (drawable != null) {
                applyStatusBarDrawable(activity, drawable!!)
            }

            // Runs after the color and drawable steps. In drawer mode the content's first child is
            // still the DrawerLayout, because the wrapper goes inside it.
            if (isDrawerMode()) {
                setDrawerFitsSystemWindows(activity)
            }

            // When a color or drawable outside drawer mode has already padded the content, this
            // writes the same value again.
            if (isFitsSystemWindows()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    (activity.window.decorView.findViewById(android.R.id.content) as ViewGroup).setPadding(0, getStatusBarHeight(activity), 0, 0)

                }
            }
        }
    }

    /**
     * Requires the activity to be an AppCompatActivity, because the cast throws otherwise; below
     * Lollipop it does nothing.
     */
    fun removeActionBarElevation(): StatusBarUtils {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (activity as AppCompatActivity).supportActionBar?.elevation = 0f
        }

        return this
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private fun setDrawerFitsSystemWindows(activity: Activity) {
        val parent = activity.findViewById(android.R.id.content) as ViewGroup
        val contentView = parent.getChildAt(0)
        if (contentView != null) {
            if (Build.VERSION.SDK_INT >= 14) {
                contentView.fitsSystemWindows = true
                if (contentView is DrawerLayout) {
                    contentView.clipToPadding = false
                }
            }
        }
    }

    /**
     * Looks up the platform dimension status_bar_height in the android package. If no id is found,
     * the result stays 0, and no strip or padding height is added.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        var result = 0

        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        LogUtils.log("getStatusBarHeight", "$result")
        return result
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels for the current density; for
     * example, a 56dp value at density 2.0 gives 112 px. Below API 14 it returns 0.
     */
    fun getActionBarHeight(context: Context): Int {
        var result = 0
        if (Build.VERSION.SDK_INT >= 14) {

            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        }
        return result
    }

    /**
     * Set the status bar to a specific color
     */

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun applyStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Drawer mode requires the first content child to be a DrawerLayout and
            // drawerContentId to name a ViewGroup; otherwise the casts throw. The content is moved
            // into a vertical LinearLayout under a bar-height strip. That wrapper is inserted at
            // index 0 so the DrawerLayout keeps it as its main content. A second move of the same
            // view (apply twice) throws IllegalStateException, because the view already has the
            // LinearLayout as parent.
            if (isDrawerMode()) {
                val parent = activity.findViewById(android.R.id.content) as ViewGroup
                val mChildView = parent.getChildAt(0)
                val linearLayout = LinearLayout(activity)
                linearLayout.orientation = LinearLayout.VERTICAL
                val statusBarView = View(activity)
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
                statusBarView.setBackgroundColor(color)
                linearLayout.addView(statusBarView, params)

                val drawerLayout = mChildView as DrawerLayout

                val drawerContentView = activity.findViewById(drawerContentId) as ViewGroup
                drawerLayout.removeView(drawerContentView)
                linearLayout.addView(drawerContentView, drawerContentView.layoutParams)
                drawerLayout.addView(linearLayout, 0)
            } else {
                (activity.window.decorView.findViewById(android.R.id.content) as ViewGroup).setPadding(0, getStatusBarHeight(activity), 0, 0)

                // The content has just been padded by the bar height. On Lollipop and later the
                // window paints the color itself. On KitKat, a bar-height View with the color is
                // added to the decor view instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window.statusBarColor = color
                } else {
                    val decorView = activity.window.decorView
                    val statusBarView = View(activity)
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
                    statusBarView.setBackgroundColor(color)
                    (decorView as ViewGroup).addView(statusBarView, params)
                }
            }
        }
    }


    /**
     * Set the status bar as the selected drawable
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun applyStatusBarDrawable(activity: Activity, drawable: Drawable) {
        // Unlike the color path, the drawable is always drawn by an added View, on every API level
        // from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(activity)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.background = drawable
            } else {
                statusBarView.setBackgroundDrawable(drawable)
            }

            // Mirrors the color branch: the strip becomes the first child of a vertical
            // LinearLayout that takes the drawer content and is inserted at index 0 of the
            // DrawerLayout.
            if (isDrawerMode()) {
                val parent = activity.findViewById(android.R.id.content) as ViewGroup
                val mChildView = parent.getChildAt(0)
                val linearLayout = LinearLayout(activity)
                linearLayout.orientation = LinearLayout.VERTICAL
                linearLayout.addView(statusBarView, params)

                val drawerLayout = mChildView as DrawerLayout

                val drawerContentView = activity.findViewById(drawerContentId) as ViewGroup
                // With a color also set, the content already sits in the color's wrapper; that
                // wrapper gives way to this one.
                val contentParent = drawerContentView.parent as ViewGroup
                contentParent.removeView(drawerContentView)
                // With only a drawable set, the content's parent is the DrawerLayout itself, so
                // only the content view is detached.
                if (contentParent !== drawerLayout) drawerLayout.removeView(contentParent)
                linearLayout.addView(drawerContentView, drawerContentView.layoutParams)
                drawerLayout.addView(linearLayout, 0)
            } else {
                // The strip is added to the decor view first, and the content is then padded down
                // by the same height.
                val decorView = activity.window.decorView
                (decorView as ViewGroup).addView(statusBarView, params)
                (activity.window.decorView.findViewById(android.R.id.content) as ViewGroup).setPadding(0, getStatusBarHeight(activity), 0, 0)
            }
        }
    }

    /**
     * Make the status bar transparent
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun makeStatusBarTransparent(activity: Activity?) {
        // Nothing happens below KitKat. On Lollipop and later, the layout flags let content extend
        // under the bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar
        // transparent. The translucent flag is cleared because statusBarColor takes effect only
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity?.window
                val decorView = window?.decorView

                window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window?.statusBarColor = Color.TRANSPARENT


            } else {
                // KitKat can only make the bar translucent. apply passes this same stored activity
                // as the parameter.
                var params = this.activity?.window?.attributes

                params?.flags = params?.flags?.or(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)!!
                this.activity?.window?.attributes = params
            }
        }
    }

    /**
     * Make the status bar & softbuttons bar transparent
     */
    fun makeStatusBarAndNavBarTransparent(activity: Activity?) {
        // apply does not call this method. The activity must be non-null despite its nullable
        // type, because the !! operators throw otherwise. On Lollipop and later, the translucent
        // navigation bit is cleared by AND-ing with its inverse, and the layout flags put content
        // behind both bars, whose colors become transparent. On KitKat, both translucent flags are
        // OR-ed in instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var params = activity?.window?.attributes
                params?.flags = params?.flags?.and(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION.inv())!!
                activity?.window?.attributes = params
                val window = activity?.window
                val decorView = window!!.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT

            } else {
                var params = activity?.window?.attributes
                params?.flags = params?.flags?.or(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)!!
                params!!.flags = params.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                activity?.window?.attributes = params
            }
        }
    }

}
