/*
 * Robolectric tests of the login screen against the local API server. They cover valid phone and
 * email logins, the first-login detour to the password screen, input checks and the screen's
 * buttons. They also cover how LoginPresenter and StatusCodeUtils react to response codes and
 * errors. The helpers type into the form, then idle the main looper until the screen starts its
 * next activity, whose Bundle under extra_key carries arguments such as web_url.
 */
package com.fennebex.airline

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.base.BaseResponse
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.StatusBarUtils
import com.fennebex.airline.utils.StatusCodeUtils
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.activity.login.LoginPresenter
import com.fennebex.airline.view.activity.pwd.ModifyPwdActivity
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * Each call builds a new activity that has been created, started and resumed.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Fills both fields and clicks the login button; any validation or request starts from that
     * click.
     */
    private fun LoginActivity.submit(account: String, password: String) {
        findViewById<EditText>(R.id.login_username).setText(account)
        findViewById<EditText>(R.id.login_pwd_text).setText(password)
        findViewById<android.view.View>(R.id.login_confirm).performClick()
    }

    private fun LoginActivity.waitForNext(): Intent {
        // Peeks first so the wait does not consume the intent, then takes it so that later checks
        // see only newer starts.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Screens receive their arguments as a Bundle parcelable stored under extra_key.
     */
    private fun Intent.extra(): Bundle = getParcelableExtra("extra_key")!!

    @Test
    fun phoneLoginSavesUserAndOpensIndexPage() {
        val login = open()
        // Credentials the server accepts; the result is the index page inside the web screen.
        login.submit("13800000001", "abc12345")
        val next = login.waitForNext()
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("http://m.app.example//static/pbas/index.html#/timetable", next.extra().getString("web_url"))
        assertEquals("13800000001", SPUtils.getUserInfo()!!.mobile)
        // The typed account is remembered under the login-name key; screenControls shows that this
        // prefills the field.
        assertEquals("13800000001", SPUtils.getString(SPUtils.getLoginNameKey()))
        assertTrue(login.isFinishing)
    }

    @Test
    fun firstLoginOpensPasswordScreenAndEmailLogsIn() {
        val login = open()
        // This account leads to the password screen instead of the index page, and login stays
        // open underneath.
        login.submit("13800000002", "init0000")
        assertEquals(ModifyPwdActivity::class.java.name, login.waitForNext().component!!.className)
        assertFalse(login.isFinishing)

        // A second submit on the same activity shows that an email account is also accepted and is
        // saved as email.
        login.submit("crew@app.example", "abc12345")
        assertEquals(WebViewActivity::class.java.name, login.waitForNext().component!!.className)
        assertEquals("crew@app.example", SPUtils.getUserInfo()!!.email)
    }

    @Test
    fun invalidInputShowsItsMessageAndSendsNothing() {
        val login = open()
        // Each bad account gets its own toast: a blank account, digits that are not a valid phone,
        // and text that is not an email.
        mapOf("" to "请输入账号", "1380000" to "请输入正确的手机号", "crew@" to "请输入正确的账号").forEach { (account, message) ->
            login.submit(account, "abc12345")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        login.submit("13800000001", "")
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast())
        // A real sleep plus 1 s of looper time gives any request sent by mistake time to answer,
        // before asserting that nothing was opened.
        Thread.sleep(300)
        advance(1)
        assertNull(shadowOf(login).nextStartedActivity)

        // A well-formed but wrong password does reach the server. Its error message is shown as a
        // toast and no user is saved.
        login.submit("13800000001", "wrong123")
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(SPUtils.getUserInfo())
    }

    @Test
    fun screenControls() {
        // A remembered login name should appear in the account field when the screen opens.
        SPUtils.putString(SPUtils.getLoginNameKey(), "13800000001")
        val login = open()
        assertEquals("13800000001", login.findViewById<EditText>(R.id.login_username).text.toString())

        val password = login.findViewById<EditText>(R.id.login_pwd_text)
        // Starts masked so each eye click can be checked as a toggle: the first click unmasks and
        // the second masks again.
        password.transformationMethod = PasswordTransformationMethod.getInstance()
        login.findViewById<android.view.View>(R.id.login_img_eye).performClick()
        assertNotEquals(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        login.findViewById<android.view.View>(R.id.login_img_eye).performClick()
        assertEquals(PasswordTransformationMethod.getInstance(), password.transformationMethod)

        login.findViewById<android.view.View>(R.id.login_forget_pwd).performClick()
        assertEquals(ModifyPwdActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        login.findViewById<android.view.View>(R.id.login_join_us).performClick()
        val joinUs = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, joinUs.component!!.className)
        // The join-us page opens in the web screen.
        assertTrue(joinUs.extra().getString("web_url")!!.contains("join-us"))

        // The first back press only shows a warning; the second one finishes the activity.
        login.onBackPressed()
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }

    @Test
    fun serverCodesAndErrors() {
        val login = open()
        val presenter = login.presenter as LoginPresenter
        // A newer version on the server makes the code -5 path end in the update dialog.
        api.server.version["versionCode"] = "9.0.0"
        login.showLoading()
        // Code -5 hides the loading dialog that was shown just before.
        presenter.checkCode(BaseResponse<Any>().apply { code = -5 })
        assertFalse(login.loadingDialog!!.getDialog()!!.isShowing)
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }

        // Success code 10000 with user data opens the web screen.
        presenter.checkCode(UserResponse().apply {
            code = 10000
            data = UserResponse.UserInfo(null, "1", "13800000009", null, null, "t", "1", "u", "http://m.app.example/")
        })
        assertEquals(WebViewActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // Code 30001 shows the server's message as a toast. With handleErrorDirectly set there is
        // no toast, so the earlier one stays the latest.
        presenter.checkCode(BaseResponse<Any>().apply { code = 30001; message = "签名错误" })
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast())
        presenter.checkCode(BaseResponse<Any>().apply { code = 30001; message = "直接处理" }, handleErrorDirectly = true)
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast())

        // handleError maps each of these exception types to its own toast; IllegalStateException
        // gets the server-error text.
        mapOf(ConnectException() to "网络异常，请检查网络", SocketTimeoutException() to "网络链接超时，请稍后再试",
                JsonSyntaxException("x") to "数据解析异常", IllegalStateException() to "服务器错误").forEach { (error, message) ->
            presenter.handleError(error)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }

        val expired = BaseResponse<Any>().apply { code = 100008 }
        // Code 100008 sends the user back to login only once: the second identical response starts
        // nothing.
        presenter.checkCode(expired)
        assertEquals(LoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        presenter.checkCode(expired)
        assertNull(shadowOf(login).nextStartedActivity)

    }

    @Test
    fun statusCodeRules() {
        val login = open()
        // Saves a user first so the test can see code 100008 clear it.
        SPUtils.saveUserInfo(UserResponse.UserInfo(null, "1", "13800000001", null, null, "t", "1", "u", null))
        // handleStatus returns false for 100008 and -5 and true for 10000.
        assertFalse(StatusCodeUtils.handleStatus(login, BaseResponse<Any>().apply { code = 100008 }))
        assertEquals(login.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast())
        assertNull(SPUtils.getUserInfo())
        val next = shadowOf(login).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login intent carries go_to_main=true in its extra Bundle.
        assertTrue(next.extra().getBoolean("go_to_main"))

        assertTrue(StatusCodeUtils.handleStatus(login, BaseResponse<Any>().apply { code = 10000 }))
        api.server.version["versionCode"] = "9.0.0"
        assertFalse(StatusCodeUtils.handleStatus(login, BaseResponse<Any>().apply { code = -5 }))
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
    }

    @Test
    fun mainScreenOpens() {
        val login = open()
        // Opens the main screen with an empty argument Bundle and then builds it from the captured
        // intent.
        NavigationManager.openMainActivity(login, Bundle())
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // MainActivity's layout contains the login_confirm view.
        assertTrue(main.findViewById<android.view.View>(R.id.login_confirm) != null)
        assertEquals(main.resources.getColor(R.color.color_5696ef), main.window.statusBarColor)

        val content = FrameLayout(main).apply { id = View.generateViewId() }
        // A drawer with a single content child, which is the layout that setDrawerMode is given by
        // id.
        val drawer = DrawerLayout(main).apply { addView(content) }
        main.setContentView(drawer)
        // Both a color and a drawable are set; the assertions below show that the bar view uses
        // the drawable as its background.
        StatusBarUtils(main).setColor(Color.BLUE).setDrawable(ColorDrawable(Color.RED)).setDrawerMode(true, content.id).apply()
        // Drawer mode wraps the content in a LinearLayout, with the bar view first and the
        // original content second, so the drawer still has one child.
        val wrapper = drawer.getChildAt(0) as LinearLayout
        assertEquals(1, drawer.childCount)
        assertEquals(Color.RED, (wrapper.getChildAt(0).background as ColorDrawable).color)
        assertEquals(content, wrapper.getChildAt(1))
    }
}
