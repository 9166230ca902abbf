/*
 * Robolectric tests of the password reset screen. They cover a full reset using a real SMS code
 * from the local API server, the form's input checks, the code button's countdown, the eye toggle,
 * the clear icon and the call dialog. The screen is always opened from the login screen's
 * forgot-password link, so it receives the same intent users trigger. requestCode reads the code
 * the server wrote to its outbox, but only once the button shows a countdown.
 */
package com.fennebex.airline

import android.Manifest
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennebex.airline.utils.AppManager
import com.fennebex.airline.utils.CountTimeUtils
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.view.activity.WebViewActivity
import com.fennebex.airline.view.activity.login.LoginActivity
import com.fennebex.airline.view.activity.pwd.ModifyPwdActivity
import com.fennebex.airline.view.widgets.ClearEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ModifyPwdTest {
    @get:Rule
    val api = ApiStandIn()

    private lateinit var screen: ModifyPwdActivity

    /**
     * Opens login first, clicks forgot-password and builds the reset screen from the captured
     * intent.
     */
    private fun open() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_forget_pwd).performClick()
        screen = Robolectric.buildActivity(ModifyPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id)

    private fun shown(id: Int) = text(id).text.toString()

    private fun fill(phone: String, code: String, password: String) {
        text(R.id.modify_pwd_phone).text = phone
        text(R.id.modify_pwd_code).text = code
        text(R.id.modify_pwd_text).text = password
    }

    /**
     * The button text ending in "s", for example 59s, shows that the countdown began; the outbox
     * then holds the code for that phone.
     */
    private fun requestCode(phone: String): String {
        text(R.id.modify_pwd_phone).text = phone
        text(R.id.get_code_txt).performClick()
        waitUntil { shown(R.id.get_code_txt).endsWith("s") }
        return api.lastCode(phone)
    }

    @Test
    fun resetWithTheSmsCodeSavesUserAndOpensIndexPage() {
        open()
        val code = requestCode("13800000002")
        // The tip line ends with the phone number the code was sent to.
        assertTrue(text(R.id.modify_pwd_tip).text.endsWith("13800000002"))
        fill("13800000002", code, "newPass99")
        text(R.id.modify_confirm).performClick()
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        // After the reset, firstChange is saved as 1 and the phone is remembered as the login
        // name.
        assertEquals("1", SPUtils.getUserInfo()!!.firstChange)
        assertEquals("13800000002", SPUtils.getString(SPUtils.getLoginNameKey()))
        assertTrue(screen.isFinishing)

        // Finishing everything and then the current activity on an empty stack leaves no current
        // activity and throws nothing.
        AppManager.finishAllActivities()
        AppManager.finishCurrentActivity()
        assertNull(AppManager.currentActivity())
    }

    @Test
    fun formChecks() {
        open()
        // Each form has one bad field and expects its toast. abcdefgh has no digit and abc12 has
        // only 5 characters, so both fail the 8–16 letters-and-digits rule.
        mapOf(arrayOf("", "1", "abc12345") to "请输入正确的手机号", arrayOf("1380000", "1", "abc12345") to "请输入正确的手机号",
                arrayOf("13800000002", "", "abc12345") to "请输入验证码", arrayOf("13800000002", "1", "") to "请输入登录密码",
                arrayOf("13800000002", "1", "abcdefgh") to "请输入8 - 16的字母及数字组合",
                arrayOf("13800000002", "1", "abc12") to "请输入8 - 16的字母及数字组合").forEach { (form, message) ->
            fill(form[0], form[1], form[2])
            text(R.id.modify_confirm).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        text(R.id.modify_pwd_phone).text = "1380000"
        text(R.id.get_code_txt).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // A short sleep plus 1 s of looper time, after which nothing must have been started.
        Thread.sleep(300)
        advance(1)
        assertNull(shadowOf(screen).nextStartedActivity)

        val code = requestCode("13800000002")
        // Uses any code other than the real one: 222222 when the real code happens to be 111111.
        fill("13800000002", if (code == "111111") "222222" else "111111", "abc12345")
        text(R.id.modify_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
    }

    @Test
    fun countdownRules() {
        open()
        requestCode("13800000001")
        // While the countdown runs, the button ignores clicks.
        assertFalse(text(R.id.get_code_txt).isClickable)
        // The count drops one per second; reading 49s after 10 s puts the start at 59s.
        advance(10)
        assertEquals("49s", shown(R.id.get_code_txt))
        // Calling this while a countdown runs does not restart it: one more second shows 48s.
        screen.startCountDown()
        advance(1)
        assertEquals("48s", shown(R.id.get_code_txt))
        // By 61 s the count has ended, the label is back to get_code and the button is clickable
        // again.
        advance(50)
        assertEquals(screen.getString(R.string.get_code), shown(R.id.get_code_txt))
        assertTrue(text(R.id.get_code_txt).isClickable)

        screen.startCountDown()
        // Cancelling by the timer key stops the countdown. 5 s later the label shows the default
        // text and no timer is kept.
        CountTimeUtils.cancelCountDown("pwd_reset_type")
        advance(5)
        assertEquals(screen.getString(R.string.get_code), shown(R.id.get_code_txt))
        assertTrue(CountTimeUtils.timers.isEmpty())
    }

    @Test
    fun eyeClearIconAndCallDialog() {
        open()
        val password = screen.findViewById<EditText>(R.id.modify_pwd_text)
        val masking = password.transformationMethod
        // One eye click must change the password field's masking.
        screen.findViewById<View>(R.id.modify_img_eye).performClick()
        assertTrue(password.transformationMethod != masking)

        val phone = screen.findViewById<ClearEditText>(R.id.modify_pwd_phone)
        phone.requestFocus()
        phone.setText("138")
        val time = SystemClock.uptimeMillis()
        // An ACTION_UP 1 px inside the right edge empties the focused field.
        phone.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, phone.width - 1f, 5f, 0))
        assertEquals("", phone.text.toString())

        // The tip's clickable span covers character 14; clicking it opens the call dialog.
        val tip = text(R.id.modify_phone_tip)
        (tip.text as Spanned).getSpans(14, 15, ClickableSpan::class.java).single().onClick(tip)
        advance(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming asks for CALL_PHONE. Once that is allowed, an intent with tel: plus
        // phone_number is started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(1)
        allowPermission(screen, Manifest.permission.CALL_PHONE)
        assertEquals("tel:" + screen.getString(R.string.phone_number), shadowOf(screen).nextStartedActivity.dataString)

        (tip.text as Spanned).getSpans(14, 15, ClickableSpan::class.java).single().onClick(tip)
        advance(1)
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button on a second dialog only closes it.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        advance(1)
        assertFalse(second.isShowing)
    }
}
