/*
 * Hosts a WebFragment that loads the URL from the navigation bundle, and sends the back button
 * through that fragment's web view history. initBundles reads the title and URL and puts the
 * fragment into the container. onBackPressed asks the active web view whether it can go back, and
 * uses isTopLevelPage to choose between going back and a two-press exit.
 */
package com.fennebex.airline.view.activity

import android.view.View
import com.fennebex.airline.R
import com.fennebex.airline.base.BackBaseActivity
import com.fennebex.airline.base.BasePresenter
import com.fennebex.airline.base.MvpView
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.view.fragment.WebFragment
import kotlinx.android.synthetic.main.activity_webview_layout.*

class WebViewActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {

    private var webFragment: WebFragment? = null
    private var closeIconShown: Boolean = false
    private var isReserved: Boolean = false
    private var isHidden: Boolean = false
    private var userInfo: UserResponse.UserInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_webview_layout
    }

    override fun createPresenter(): Nothing? {
        return null
    }

    override fun initBundles() {
        super.initBundles()
        userInfo = SPUtils.getUserInfo()
        // A missing or blank title leaves the toolbar title unset.
        val title = navigationBundle?.getString("web_title")
        if (title.isNullOrBlank()) {
            getStatusBarHeight()
        } else {
            setToolbarTitle(title)
        }

        // A missing URL becomes an empty string, so the fragment is still created.
        val url = navigationBundle?.getString("web_url") ?: ""
        webFragment = WebFragment.newInstance(url)
        supportFragmentManager.beginTransaction().replace(R.id.web_container, webFragment!!).commit()
    }

    // Time of the previous back press in milliseconds; because it starts at 0, the first press
    // only shows the prompt.
    var lastBackPressTime: Long = 0

    override fun onBackPressed() {
        if (webFragment?.activeWebView != null && webFragment?.activeWebView?.canGoBack()!!) {
            if (isTopLevelPage()) {
                // Exiting needs two presses within 2000 ms. With a previous press at 10000 and now
                // at 11500, 12000 > 11500 and the activity closes. At 12500 the prompt shows
                // instead and the stored time resets.
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    super.onBackPressed()
                } else {
                    showInvalidPhone("再次点击退出")
                }
                lastBackPressTime = System.currentTimeMillis()
            } else {
                webFragment?.activeWebView?.goBack()
            }
        } else {
            finish()
            super.onBackPressed()
        }
    }


    // Shows the toolbar with the given title and switches the navigation icon to a close icon when
    // asked. It does nothing when the toolbar view is absent.
    fun showTitle(title: String, showCloseIcon: Boolean) {
        if (toolbar != null) {
            if (showCloseIcon) {
                closeIconShown = true
                toolbar.setNavigationIcon(R.drawable.select_bank_close)
            }
            toolbar.visibility = View.VISIBLE
            setToolbarTitle(title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webFragment = null
    }


    // Pages on which back asks to press again to leave instead of going back in the web history
    private fun isTopLevelPage(): Boolean {
        var result = false
        val url = webFragment?.activeWebView?.url
        // Only the text after the last slash is compared, so a URL ending in /cityList?page=3
        // matches. orderList may appear anywhere in that segment, but the other names must match
        // it exactly.
        val subUrl = url?.split("/")?.last()
        if (subUrl != null) {
            if (subUrl.equals("timetable")
                    || subUrl.contains("orderList")
                    || subUrl.equals("cityList?page=3")
                    || subUrl.equals("userCenter")
                    || subUrl.equals("missionList")) {
                result = true
            }
        }
        return result
    }

}
