/*
 * Checks the view's inputs, builds request parameters signed through the view, and sends either a
 * code request or a password reset. onSuccess routes each response by its type: a code response
 * stores codeToken and starts the countdown, and a user response is passed to the view. A reset
 * sends whatever codeToken the last code response left, so it relies on sending a code first
 * through this presenter.
 */
package com.fennebex.airline.view.activity.pwd

import com.fennebex.airline.base.BasePresenter
import com.fennebex.airline.expand.isValidPassword
import com.fennebex.airline.expand.isValidPhone
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.VerifyCodeResponse
import com.fennebex.airline.model.data.base.BaseResponse

class ModifyPwdPresenter : BasePresenter<ModifyPwdContract.View>(), ModifyPwdContract.Presenter {

    /**
     * Null until a VerifyCodeResponse arrives; resetPassword sends it as it stands, even when it
     * is null.
     */
    private var codeToken: String? = null

    override fun sendVerifyCode() {
        // Does nothing when no view is attached.
        val mvp = mvpView
                ?: return
        val phone = mvp.getPhone()
        if (phone.isNullOrBlank()) {
            mvp.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7")
            return
        }
        if (phone?.isValidPhone() != true) {
            mvp.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7")
            return
        }
        val params = HashMap<String, String?>()
        params["mobile"] = phone
        params["userOperationType"] = "2"
        doRequest(apiService.sendVerifyCode(mvp.generateSign(params)))
    }

    override fun resetPassword() {
        val mvp = mvpView
                ?: return
        val phone = mvp.getPhone()
        if (phone.isNullOrBlank()) {
            mvp.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7")
            return
        }
        if (phone?.isValidPhone() != true) {
            mvp.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7")
            return
        }
        val code = mvp.getCode()
        if (code.isNullOrBlank()) {
            mvp.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801")
            return
        }
        val password = mvp.getNewPassword()
        if (password.isNullOrBlank()) {
            mvp.showToast("\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801")
            return
        }
        // Runs only after the blank check, so the smart cast to a non-null String holds here.
        if (!password.isValidPassword()) {
            mvp.showToast("\u8bf7\u8f93\u51658 - 16\u7684\u5b57\u6bcd\u53ca\u6570\u5b57\u7ec4\u5408")
            return
        }
        val params = HashMap<String, String?>()
        params["codeToken"] = codeToken
        params["mobile"] = phone
        params["password"] = password
        params["verifyCode"] = code
        doRequest(apiService.resetPassword(mvp.generateSign(params)))
    }

    /**
     * A UserResponse with null data is ignored. A VerifyCodeResponse starts the countdown even
     * when its data, and so codeToken, is null.
     */
    override fun onSuccess(response: BaseResponse<*>) {
        if (response is UserResponse) {
            response.data?.let {
                mvpView?.onUserInfoSuccess(it)
            }
        } else if (response is VerifyCodeResponse) {
            codeToken = response.data?.codeToken
            mvpView?.startCountDown()
        }
    }
}
