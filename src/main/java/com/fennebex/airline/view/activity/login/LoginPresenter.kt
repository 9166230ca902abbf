/*
 * Builds and sends the login request from the credentials the view supplies, then passes a
 * successful UserResponse back to the view.
 */
package com.fennebex.airline.view.activity.login

import com.fennebex.airline.base.BasePresenter
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.base.BaseResponse

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    override fun login() {
        val username = mvpView?.getUsername()
        val password = mvpView?.getLoginPassword()
        val paramsMap = getHeaders()
        // validateLogin picks the field. A result of 1 sends the username as mobile, 2 sends it as
        // email, and any other value returns without a request.
        val result = validateLogin(username, password)
        when (result) {
            1 -> {
                paramsMap["mobile"] = username
            }
            2 -> {
                paramsMap["email"] = username
            }
            else -> {
                return
            }
        }
        paramsMap["password"] = password

        doRequest(apiService.login(mvpView?.generateSign(paramsMap)))
    }

    /**
     * Responses that are not a UserResponse, or that have null data, are ignored.
     */
    override fun onSuccess(response: BaseResponse<*>) {
        if (response is UserResponse) {
            val userInfo = response.data
            if (userInfo != null) {
                mvpView?.onLoginSuccess(userInfo)
            }
        }
    }
}
