/*
 * Pairs the login screen with its presenter. The view supplies the typed credentials and receives
 * the user info, and the presenter runs the login.
 */
package com.fennebex.airline.view.activity.login

import com.fennebex.airline.base.MvpPresenter
import com.fennebex.airline.base.MvpView
import com.fennebex.airline.model.data.UserResponse

interface LoginContract {

    interface View : MvpView {
        fun onLoginSuccess(userInfo: UserResponse.UserInfo)
        fun getUsername(): String?
        fun getLoginPassword(): String?
    }

    interface Presenter : MvpPresenter<View> {
        fun login()
    }
}
