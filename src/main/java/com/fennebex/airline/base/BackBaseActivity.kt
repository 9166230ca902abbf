/*
 * Base for screens with a back arrow. It sets the go_back navigation icon on the toolbar, hides
 * the action bar's default title and maps the home item to onBackPressed. It also records the
 * stored user uuid when bundles are set up, and it offers calls that hide or show the toolbar.
 */
package com.fennebex.airline.base

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.fennebex.airline.R
import com.fennebex.airline.utils.SPUtils

/**
 * @description 带有返回操作的activity
 */
abstract class BackBaseActivity<M: MvpView,T : BasePresenter<M>> : BaseActivity<M,T>(){
    private var userUuid: String? = null
    override fun initBundles() {
        super.initBundles()
        // BaseActivity.onCreate calls initBundles after the toolbar and presenter are set up, so
        // the uuid is the one stored at creation time.
        userUuid = SPUtils.getUserInfo()?.userUuid
    }

    override fun initToolbar() {
        super.initToolbar()
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            // The icon is set only when the layout has a view with id toolbar; if it has none,
            // this does nothing.
            setNavigationIcon(R.drawable.go_back)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (userUuid.isNullOrBlank()&&userUuid!=SPUtils.getUserInfo()?.userUuid){
        }
    }

    fun hideToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.visibility= View.GONE
    }

    fun showToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.visibility=View.VISIBLE
    }


}
