/*
 * Generic MVP base activity. onCreate inflates getLayoutId, installs the toolbar as the action
 * bar, creates and attaches the presenter, registers with AppManager and loads navigation bundles,
 * and only then calls afterCreate, so subclasses can rely on all of these there. It also carries
 * out the MvpView callbacks that presenters use: a lazily created loading dialog, Toasty messages,
 * request signing with user info from SPUtils, and status bar helpers. onDestroy reverses this
 * setup by detaching the presenter, closing the dialog, clearing the navigation bundle and
 * unregistering from AppManager.
 */
package com.fennebex.airline.base

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fennebex.airline.R
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.update.UpdateAppService
import com.fennebex.airline.utils.AppManager
import com.fennebex.airline.utils.LogUtils
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.UserRequest
import com.fennebex.airline.view.widgets.LoadingDialog
import es.dmoral.toasty.Toasty

abstract class BaseActivity<L : MvpView, T : BasePresenter<L>> : AppCompatActivity(), MvpView {
    val className: String
    open var presenter: T? = null
    var navigationBundle: Bundle? = null
    var tempBundle: Bundle? = null
    var loadingDialog: LoadingDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initToolbar()
        presenter = createPresenter()
        // The cast is unchecked: the subclass is expected to implement L, so the presenter
        // receives this activity as its view.
        presenter?.attachView(this as L)
        AppManager.addActivity(this)
        initBundles()
        afterCreate()
    }

    protected open fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            this@BaseActivity.setSupportActionBar(this)
        }
    }

    fun setToolbarTitle(title: String?) {
        findViewById<TextView>(R.id.toolbar_title)?.apply {
            text = title
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        hideLoading()
        loadingDialog = null
        navigationBundle?.clear()
        navigationBundle = null
        AppManager.finishActivity(this)
    }


    override fun showLoading() {
        // The dialog is created on first use and reused after that; the isShowing check stops
        // repeated calls from showing it again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.getDialog()?.apply {
            if (!isShowing){
                loadingDialog?.show()
            }
        }

    }

    override fun hideLoading() {
        loadingDialog?.getDialog()?.apply{
            if (isShowing){
                loadingDialog?.dismiss()
            }

        }

    }

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): T?

    open fun afterCreate() {

    }

    init {
        className = javaClass.name
    }

    open fun initBundles() {
        // After this runs, navigationBundle is never null: it holds the extra from
        // NavigationManager if there is one, or an empty Bundle otherwise. tempBundle always
        // starts empty.
        navigationBundle = NavigationManager.getExtra(this)
        if (navigationBundle == null) {
            navigationBundle = Bundle()
        }
        tempBundle = Bundle()
    }

    override fun showInvalidPhone(message: String?) {
        if (message != null) {
            Toasty.normal(this, message).show()
        }
    }

    override fun setLoadingCancelable(cancelable: Boolean) {
        // The cancelable argument is ignored. This opens the login activity with tempBundle and
        // then finishes this activity.
        NavigationManager.openLoginActivity(this, tempBundle)
        finish()
    }

    fun initState(llBar: LinearLayout, res: Int = -1) {//状态栏处理
        // On KITKAT and later, both system bars become translucent, and llBar is sized to the
        // status bar height so it acts as a spacer. Only LinearLayout and RelativeLayout params
        // get the new height; any other params type keeps its height. A res of -1 keeps the
        // current background; any other value is used as a colour resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            llBar.visibility = View.VISIBLE
            val statusBarHeight = getStatusBarHeight()
            val layoutParams = llBar.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.height = statusBarHeight
                llBar.layoutParams = layoutParams
            } else if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.height = statusBarHeight
                llBar.layoutParams = layoutParams
            }
            if (res != -1) {
                llBar.setBackgroundColor(resources.getColor(res))
            }
        }
    }

    protected fun setStatusBarPadding(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view.setPadding(0, getStatusBarHeight(), 0, 0)
        }
    }

    /**
     * 反射的方法动态获取 Status Bar的高度
     */
    protected fun getStatusBarHeight(): Int {
        // This reads the internal status_bar_height dimen id through reflection and turns it into
        // pixels. If any step fails, the trace is printed and 0 is returned, so callers get no
        // spacer height or padding.
        var statusBarHeight = 0
        try {
            val cls = Class.forName("com.android.internal.R\$dimen")
            val `object` = cls.newInstance()
            val result = Integer.parseInt(cls.getField("status_bar_height").get(`object`).toString())
            statusBarHeight = resources.getDimensionPixelSize(result)
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return statusBarHeight
    }

    protected fun focusEditText(editText: EditText) {
        //让EdiText成为焦点，可编辑
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        //请求焦点
        editText.requestFocus()
        // Moves the cursor to the end of the text that is already there.
        editText.setSelection(editText.text.length)
    }

    override fun generateSign(params: MutableMap<String, String?>): String {
        // This changes the caller's map: it adds the common params, logs the map, then signs it
        // with the stored user token as the second argument.
        params.putAll(AirLineApp.commonParams)
        LogUtils.log("params----",params.toString())
        return UserRequest.buildNewSecurity(params, getAccount())
    }

    override fun getAccount(): String? {
        // getAccount returns the stored token and getPassword returns the stored uuid; both are
        // null when no user info is stored.
        return SPUtils.getUserInfo()?.userToken
    }

    override fun getPassword(): String? {
        return SPUtils.getUserInfo()?.userUuid
    }

    override fun showToast(message: String?) {
        showInvalidPhone(message)
    }

    /**
     * onLogout only starts an UpdateAppService update check in its default mode, passing false.
     */
    override fun onLogout() =UpdateAppService(this, UpdateAppService.defaultMode()).checkUpdate(false)

}
