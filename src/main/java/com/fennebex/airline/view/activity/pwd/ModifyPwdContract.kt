/*
 * Declares both sides of the password-reset screen: the View supplies field values and receives
 * results, and the Presenter exposes the two user actions.
 */
package com.fennebex.airline.view.activity.pwd

import com.fennebex.airline.base.MvpPresenter
import com.fennebex.airline.base.MvpView
import com.fennebex.airline.model.data.UserResponse

interface ModifyPwdContract {
    interface View : MvpView {
        fun getPhone(): String?

        fun getCode(): String?

        fun getNewPassword(): String?

        fun onUserInfoSuccess(userInfo: UserResponse.UserInfo)

        /**
         * Signals that a verification code was sent.
         */
        fun startCountDown()
    }

    interface Presenter : MvpPresenter<View> {
        fun sendVerifyCode()

        fun resetPassword()
    }
}
