package com.fennebex.airline.base

/**
 * 所有 View 的基类
 */
interface MvpView {

    /**
     * @Description 根据参数Map生成对应的sign签名
     */
    fun generateSign(params: MutableMap<String, String?>): String

    /** @Description 展示整页LoadingView   */
    fun showLoading()

    /** @Description 隐藏整页LoadingView   */
    fun hideLoading()

    /** @Description 展示吐司   */
    fun showToast(message: String?)

    /** @Description 设置Loading对话框是否可以点击取消  */
    fun setLoadingCancelable(cancelable: Boolean)

    /** @Description 用户名(手机号)不合式提醒   */
    fun showInvalidPhone(message: String?)

    /** @Description 用户名(手机号)   */
    fun getAccount(): String?

    /** @Description 用户密码（可能是登录密码也可能是短信验证码） */
    fun getPassword(): String?

    /**
     * @Description 用户Token失效注销调用方法
     */
    fun onLogout()
}
