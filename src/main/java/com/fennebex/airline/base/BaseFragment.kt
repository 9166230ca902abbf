/*
 * Fragment counterpart of BaseActivity. initView creates and attaches the presenter, inflates the
 * layout and loads navigation bundles from the host activity, and it runs only while rootView is
 * null. Later onCreateView calls reuse the cached rootView, so the presenter and bundles last
 * across view recreation. Login redirect, toasts and logout are passed on to the host, which must
 * be a BaseActivity.
 */
package com.fennebex.airline.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.UserRequest
import com.fennebex.airline.view.widgets.LoadingDialog

abstract class BaseFragment<M : MvpView, T : BasePresenter<M>> : Fragment(), MvpView {

    val className: String
    var presenter: T? = null
    var rootView: View? = null
    var navigationBundle: Bundle? = null
    var tempBundle: Bundle? = null
    var loadingDialog: LoadingDialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            initView(inflater, container, savedInstanceState)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        afterViewCreated()
    }

    protected open fun initView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {
        presenter = createPresenter()
        presenter?.attachView(this as M)
        rootView = inflater?.inflate(getLayoutId(), container, false)
        navigationBundle = NavigationManager.getExtra(activity)
        // As in BaseActivity, navigationBundle is never null after this, and tempBundle starts
        // empty.
        if (navigationBundle == null) {
            navigationBundle = Bundle()
        }
        tempBundle = Bundle()
    }


    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): T?


    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached here rather than in onDestroyView, so it stays attached while
        // the cached rootView outlives view recreation.
        presenter?.detachView()
        hideLoading()
        loadingDialog = null
        navigationBundle?.clear()
    }

    /**
     * The cast throws ClassCastException when the host activity is not a BaseActivity; the same
     * holds for showInvalidPhone and onLogout.
     */
    override fun setLoadingCancelable(cancelable: Boolean) =(activity as BaseActivity<M, T>).setLoadingCancelable(cancelable)


    override fun showInvalidPhone(message: String?) =
            (activity as BaseActivity<M, T>).showInvalidPhone(message)


    override fun showToast(message: String?) {
        showInvalidPhone(message)
    }

   open protected fun afterViewCreated() {}

    init {
        this.className = javaClass.getSimpleName()
    }

    override fun showLoading() {
        if (loadingDialog == null) {
            // The dialog can be created only while a context is attached. Without one,
            // loadingDialog stays null and the show call does nothing.
            context?.apply {
                loadingDialog = LoadingDialog(this)
            }

        }
        // Unlike the activity version, show is called without checking isShowing first.
        loadingDialog?.show()
    }
    override fun hideLoading() {
        loadingDialog?.getDialog()?.apply {
            if (isShowing){
                loadingDialog?.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun generateSign(params: MutableMap<String, String?>): String {
        // This is the same signing as BaseActivity.generateSign without the logging; it also adds
        // the common params to the caller's map.
        params.putAll(AirLineApp.commonParams)
        return UserRequest.buildNewSecurity(params, SPUtils.getUserInfo()?.userToken)
    }

    override fun getAccount(): String? {
        return SPUtils.getUserInfo()?.userToken
    }

    override fun getPassword(): String? {
        return SPUtils.getUserInfo()?.userUuid
    }

    override fun onLogout() =(activity as BaseActivity<M, T>).onLogout()

}
