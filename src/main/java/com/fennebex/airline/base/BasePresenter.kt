/*
 * Base presenter that runs RxJava requests for an attached MVP view and turns their results into
 * view calls. doRequest shows loading, subscribes on ioScheduler and observes on mainScheduler,
 * then passes each response to checkCode. checkCode routes by response code to onSuccess, onError,
 * showError or onLogout, while transport failures go to handleError. Each subscription is kept so
 * detachView can cancel it; attachView must be called first, or no view feedback appears.
 */
package com.fennebex.airline.base

import com.google.gson.JsonSyntaxException
import com.fennebex.airline.Constants
import com.fennebex.airline.expand.isAccount
import com.fennebex.airline.expand.isPhoneNumber
import com.fennebex.airline.model.data.base.BaseResponse
import com.fennebex.airline.model.remote.ApiResposity
import com.fennebex.airline.model.remote.api.Api
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Presenter的基类
 */
open class BasePresenter<T : MvpView> : MvpPresenter<T> {

    /**
     * Null whenever no view is attached, which is why every view call in this class uses ?. and
     * quietly does nothing after detachView.
     */
    protected var mvpView: T? = null
        private set
    /**
     * Makes the login-invalid branch of checkCode act only once; it is public, and nothing in this
     * class resets it.
     */
    var loginDialogShown = false
    private val disposables: CompositeDisposable = CompositeDisposable()

    var mainScheduler: Scheduler? = AndroidSchedulers.mainThread()
    var ioScheduler: Scheduler? = Schedulers.io()
    var apiService: ApiResposity = Api.repository

    /**
     * 设置调度器与接口仓库 调度器默认使用trampoline
     */
    fun setDebugIOs(service: ApiResposity, mainScheduler: Scheduler = Schedulers.trampoline()
            , ioScheduler: Scheduler = Schedulers.trampoline()) {
        // Trampoline runs work on the calling thread, so with the default schedulers doRequest
        // finishes, callbacks included, before it returns.
        this.mainScheduler = mainScheduler
        this.ioScheduler = ioScheduler
        this.apiService = service
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * 发起网络请求 并在mainScheduler上处理结果
     * showLoading 请求前是否展示LoadingView
     * hideLoading 请求成功时是否隐藏LoadingView
     * handleErrorDirectly 业务错误时是否交由onError处理 为false时直接提示后台返回的错误描述
     */
    fun <A : BaseResponse<*>> doRequest(observable: Observable<A>, showLoading: Boolean = true,
                                        hideLoading: Boolean = true, handleErrorDirectly: Boolean = false) {
        if (showLoading)
            mvpView?.showLoading()
        // With the RxJava 2 lambda subscriber, an exception thrown inside checkCode is also passed
        // to handleError.
        val disposable = observable.observeOn(this.mainScheduler).subscribeOn(this.ioScheduler)
                .subscribe({ checkCode(it, hideLoading, handleErrorDirectly) }
                        , { handleError(it) })
        addDisposable(disposable)
    }

    /**
     * 根据服务器返回的code分发处理结果
     * response 服务器返回的BaseResponse类型响应体实体类
     * hideLoading 成功时是否隐藏LoadingView
     * handleErrorDirectly 业务错误时是否交由onError处理 为false时直接提示后台返回的错误描述
     */
    fun checkCode(response: BaseResponse<*>, hideLoading: Boolean = true, handleErrorDirectly: Boolean = false) {
        mvpView?.apply {
            when (response.code) {
                Constants.ResponseCode.successCode -> {
                    if (hideLoading) {
                        hideLoading()
                    }
                    onSuccess(response)
                }

                Constants.ResponseCode.loginInvalidCode -> {
                    // Only the first login-invalid response hides loading and makes the loading
                    // dialog non-cancelable; later ones do nothing.
                    if (!loginDialogShown) {
                        loginDialogShown = true
                        hideLoading()
                        setLoadingCancelable(false)
                    }
                }
                Constants.ResponseCode.updateRequiredCode -> {
                    hideLoading()
                    this@apply.onLogout()
                }
                else -> {
                    // Any other code ends here: with handleErrorDirectly false, the server message
                    // is shown as a toast, or a generic server-error text if the message is null.
                    if (handleErrorDirectly) {
                        onError(response)
                    } else {
                        showError(response.message ?: "服务器错误")
                    }
                }
            }
        }
    }

    /**
     * 通过反射调用方法名为参数的Method方法
     */
    private fun invokeMethod(methodName: String) {
        val method = javaClass.getDeclaredMethod(methodName)
        method.invoke(this)
    }

    /**
     * 网络请求失败 在DoRequest请求回调中的错误处理函数 根据异常类型提示网络异常、超时、解析异常或服务器错误
     */
    fun handleError(e: Throwable) {
        mvpView?.hideLoading()
        // For example, an UnknownHostException shows the network-error toast, and any type not
        // listed shows the generic server-error text.
        when (e) {
            is ConnectException, is UnknownHostException -> showError("网络异常，请检查网络")
            is TimeoutException, is SocketTimeoutException -> showError("网络链接超时，请稍后再试")
            is JsonSyntaxException -> showError("数据解析异常")
            else -> showError("服务器错误")
        }
        e.printStackTrace()
    }

    /**
     * 提醒错误信息 handleError函数提醒错误信息的底层函数
     * 提示前先隐藏LoadingView
     * error 需要提醒的错误信息
     */
    fun showError(error: String) {
        // Loading is hidden again here, so callers that already hid it just repeat a harmless
        // call.
        mvpView?.hideLoading()
        mvpView?.showToast(error)
    }

    /**
     * 请求成功与业务错误的回调 由子类重写
     */
    open fun onSuccess(response: BaseResponse<*>) {}
    open fun onError(response: BaseResponse<*>) {}

    /**
     * 校验账号与密码 返回1为手机号 2为账号 -1为校验未通过
     */
    fun validateLogin(account: String?, password: String?): Int {
        // A blank account returns -1 at once, so the password is not checked.
        if (account.isNullOrBlank()) {
            mvpView?.showToast("请输入账号")
            return -1
        }
        var accountType = -1
        account?.apply {
            accountType = when {
                isPhoneNumber(this) -> {
                    // isPhoneNumber is tried before isAccount, so a matching value gives 1 only at
                    // exactly 11 characters, and -1 otherwise, even if isAccount would accept it.
                    if (this.length == 11) 1 else {
                        mvpView?.showInvalidPhone("请输入正确的手机号")
                        -1
                    }
                }
                isAccount(this) -> {
                    2
                }
                else -> {
                    mvpView?.showToast("请输入正确的账号")
                    -1
                }
            }
        }
        // The password is still checked after a failed account check, so a bad phone number with a
        // blank password shows two messages and returns -1.
        if (password.isNullOrBlank()) {
            mvpView?.showToast("请输入登录密码")
            return -1
        }
        // With a non-blank password, accountType is returned unchanged, so it can still be -1 from
        // the account check.
        return accountType
    }

    override fun attachView(mvpView: T) {
        this.mvpView = mvpView
    }

    override fun detachView() {
        // Cancels every pending request; the composite stays disposed, so anything added later
        // through addDisposable is disposed at once.
        disposables.dispose()
        disposables.clear()
        this.mvpView = null
    }

    override fun getHeaders(): MutableMap<String, String?> {
        // Returns a new empty map on each call; subclasses can override it to supply headers.
        return HashMap()
    }
}
