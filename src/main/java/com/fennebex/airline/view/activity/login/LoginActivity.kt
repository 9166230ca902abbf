/*
 * Login screen that fills in the last saved login name and hands credentials to LoginPresenter
 * through the LoginContract.View getters. It navigates on once the presenter reports success.
 * Tapping confirm calls presenter.login(), which reads getUsername and getLoginPassword back from
 * this activity. The other buttons open the password screen or a web page and share tempBundle. A
 * web_url put there by one action therefore stays in the bundle for later navigations.
 */
package com.fennebex.airline.view.activity.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.fennebex.airline.R
import com.fennebex.airline.aop.annotation.SingleClick
import com.fennebex.airline.base.BaseActivity
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.utils.AppManager
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_login_layout.*

class LoginActivity : BaseActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun getLayoutId(): Int = R.layout.activity_login_layout

    override fun afterCreate() {
        super.afterCreate()
        StatusBarUtils(this).setColor(resources.getColor(R.color.color_9a2e84)).apply()
        // Restores the name that onLoginSuccess saved and puts the cursor after it.
        val loginName = SPUtils.getString(SPUtils.getLoginNameKey())
        if (loginName != null) {
            login_username?.setText(loginName)
            login_username?.setSelection(loginName.length)
        }

        login_confirm?.setOnClickListener @SingleClick {
            presenter?.login()
        }

        login_forget_pwd?.setOnClickListener {
            NavigationManager.openModifyPwdActivity(this, tempBundle)
        }

        login_join_us?.setOnClickListener {
            tempBundle?.putString("web_url", "http://m.booking.example//static/pbas/index.html#/join-us?sourceFrom=login")
            NavigationManager.openWebViewActivity(this, tempBundle)
        }

        login_img_eye?.setOnClickListener {
            this.togglePasswordVisibility()
        }

        AppManager.addToGroup1(this)
    }


    // User info and the login name are saved before any navigation. A firstChange of "0" opens the
    // password screen and keeps this screen open. Any other value opens the web view at indexUrl
    // and closes the login screen.
    override fun onLoginSuccess(userInfo: UserResponse.UserInfo) {
        SPUtils.saveUserInfo(userInfo)
        SPUtils.putString(SPUtils.getLoginNameKey(), getUsername())
        if (userInfo.firstChange == "0") {
            NavigationManager.openModifyPwdActivity(this, tempBundle)
        } else {
            tempBundle?.putString("web_url", userInfo.indexUrl)
            NavigationManager.openWebViewActivity(this, tempBundle)
            this.finish()
        }
    }

    override fun getUsername(): String? {
        return login_username?.text?.toString()
    }

    override fun getLoginPassword(): String? {
        return login_pwd_text?.text?.toString()
    }

    // Checks the current transformation method to switch the password field between masked and
    // plain text. It swaps the eye icon to match and moves the cursor back to the end of the text.
    private fun togglePasswordVisibility() {
        if (PasswordTransformationMethod.getInstance() == login_pwd_text?.transformationMethod) {
            login_pwd_text?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            login_img_eye?.setImageResource(R.drawable.login_show_password)
        } else {
            login_pwd_text?.transformationMethod = PasswordTransformationMethod.getInstance()
            login_img_eye?.setImageResource(R.drawable.login_hidden_password)
        }
        login_pwd_text?.setSelection(login_pwd_text!!.text.length)

    }

    var lastBackPressTime: Long = 0
    // Same two-press exit as the web view: a second press within 2000 ms of the previous one
    // leaves, and otherwise the prompt is shown.
    override fun onBackPressed() {
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            showInvalidPhone("再次点击退出")
        }
        lastBackPressTime = System.currentTimeMillis()
    }

}
