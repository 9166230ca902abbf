/*
 * Runs the password-reset screen where the user enters a phone number, a verification code and a
 * new password. Button taps go to ModifyPwdPresenter, which reads the fields back through the View
 * getters and answers with startCountDown or onUserInfoSuccess. The code button's countdown is
 * started through CountTimeUtils and shown by onTimeDownEvent, which receives TimeTaskEvent posts
 * on EventBus and keeps only those whose type equals resetType. The activity registers on EventBus
 * in initBundles and unregisters in onDestroy, and joins AppManager group 1 so a successful reset
 * can close that whole group.
 */
package com.fennebex.airline.view.activity.pwd

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fennebex.airline.R
import com.fennebex.airline.base.BackBaseActivity
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.event.TimeTaskEvent
import com.fennebex.airline.utils.AppManager
import com.fennebex.airline.utils.CountTimeUtils
import com.fennebex.airline.utils.MyClickPan
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.view.widgets.ClearEditText
import com.fennebex.airline.view.widgets.CustomDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModifyPwdActivity : BackBaseActivity<ModifyPwdContract.View, ModifyPwdPresenter>(), ModifyPwdContract.View {

    /**
     * Key compared with each TimeTaskEvent's type in onTimeDownEvent, and passed to updateCodeTip
     * when a countdown starts; it is set in afterCreate.
     */
    private var resetType: String? = null

    override fun initBundles() {
        super.initBundles()
        setToolbarTitle("\u8bbe\u7f6e\u65b0\u5bc6\u7801")
        val text = findViewById<TextView>(R.id.modify_phone_tip)
        // Makes the tip text clickable from index 14 to its end as a type 1 span, so the tip text
        // must be at least 14 characters long or setSpan throws.
        initTip(1, text, 14)
        // Joining group 1 lets onUserInfoSuccess close this screen together with the rest of that
        // group through finishGroup1.
        AppManager.addToGroup1(this)
        // Pairs with the unregister in onDestroy; without it onTimeDownEvent never receives
        // countdown events.
        EventBus.getDefault().register(this)
    }

    override fun afterCreate() {
        super.afterCreate()
        resetType = "pwd_reset_type"
        findViewById<ImageView>(R.id.modify_img_eye)?.setOnClickListener {
            togglePasswordVisibility()
        }
        // Cancels any countdown already registered under the same key before the user can ask for
        // a new code.
        CountTimeUtils.cancelCountDown("pwd_reset_type")
        findViewById<TextView>(R.id.get_code_txt)?.setOnClickListener {
            presenter?.sendVerifyCode()
        }
        findViewById<TextView>(R.id.modify_confirm)?.setOnClickListener {
            presenter?.resetPassword()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd_layout
    }

    override fun createPresenter(): ModifyPwdPresenter {
        return ModifyPwdPresenter()
    }

    override fun getCode(): String? {
        return findViewById<EditText>(R.id.modify_pwd_code)?.text?.toString()
    }

    override fun getPhone(): String? {
        return findViewById<ClearEditText>(R.id.modify_pwd_phone)?.text?.toString()
    }

    override fun getNewPassword(): String? {
        return findViewById<EditText>(R.id.modify_pwd_text)?.text?.toString()
    }

    /**
     * Called after a reset returns user info: stores it, saves the entered phone as the login
     * name, opens the web view at indexUrl, then finishes group 1, which includes this activity.
     */
    override fun onUserInfoSuccess(userInfo: UserResponse.UserInfo) {
        SPUtils.saveUserInfo(userInfo)
        SPUtils.putString(SPUtils.getLoginNameKey(), getPhone())
        // tempBundle is nullable, and when it is null the URL is not passed on.
        tempBundle?.putString("web_url", userInfo.indexUrl)
        NavigationManager.openWebViewActivity(this, tempBundle)
        AppManager.finishGroup1()
    }

    /**
     * Called by the presenter once a verification code response has arrived, so a new 60-step
     * countdown starts.
     */
    override fun startCountDown() {
        updateCodeTip(resetType, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Writes the send tip followed by the phone into modify_pwd_tip, re-spans it from index 9 as
     * type 0 and disables the code button. With startTime true it starts a new countdown tagged
     * with type, otherwise it shows the count stored in CountTimeUtils.timers under that type.
     */
    private fun updateCodeTip(type: String?, startTime: Boolean) {
        val tip = resources.getString(R.string.send_tip) + " " + getPhone()
        findViewById<TextView>(R.id.modify_pwd_tip)?.text = tip
        val codeTip = findViewById<TextView>(R.id.modify_pwd_tip)
        initTip(0, codeTip, 9)
        findViewById<TextView>(R.id.get_code_txt)?.isClickable = false
        if (startTime) {
            val eventForUpdate = TimeTaskEvent()
            eventForUpdate.type = type
            val timeUtils = CountTimeUtils()
            // The event carries the key, so onTimeDownEvent can tell this countdown's ticks apart
            // from others.
            timeUtils.startNormalCountDownTime(60L, eventForUpdate, null)
        } else {
            val timeTaskEvent = CountTimeUtils.timers[type]
            findViewById<TextView>(R.id.get_code_txt).text = "${timeTaskEvent?.count}s"
        }
    }

    private fun togglePasswordVisibility() {
        val method = findViewById<EditText>(R.id.modify_pwd_text)?.transformationMethod
        // PasswordTransformationMethod is a shared instance, so this equality check tells whether
        // the field is masked now; if it is, the text is shown and the icon changes, otherwise the
        // text is masked again.
        if (PasswordTransformationMethod.getInstance() == method) {
            findViewById<EditText>(R.id.modify_pwd_text)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.modify_img_eye)?.setImageResource(R.drawable.modify_pasword_show_password)
        } else {
            findViewById<EditText>(R.id.modify_pwd_text)?.transformationMethod = PasswordTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.modify_img_eye)?.setImageResource(R.drawable.modify_pasword_hidden_password)
        }
        // Puts the cursor back at the end of the text after the transformation change.
        findViewById<EditText>(R.id.modify_pwd_text)?.setSelection(findViewById<EditText>(R.id.modify_pwd_text)!!.text.length)
    }

    /**
     * Wraps the text from indexStart to its end in a MyClickPan span, e.g. a 20-character text
     * with indexStart 14 makes characters 14 to 19 clickable. LinkMovementMethod is needed for
     * span clicks to be delivered, and the transparent highlight hides the tap highlight.
     */
    private fun initTip(type: Int, textView: TextView, indexStart: Int) {
        textView.highlightColor = resources.getColor(R.color.transparent)
        val textTip = textView.text.toString()
        val style = SpannableStringBuilder(textTip)
        val spanEnd = textTip.length
        val span = MyClickPan(this@ModifyPwdActivity, type, R.color.color_801d6c, { position ->
            // only the clickable part of type 1 opens the call dialog
            if (position == 1) {
                showCallDialog()
            }
        })
        style.setSpan(span, indexStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = style
    }

    /**
     * Runs on the main thread because it changes views. A count of 0 restores the label, color and
     * clickability; any other count keeps the button disabled and grey and shows it as, e.g.,
     * "42s" for 42.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(timeTaskEvent: TimeTaskEvent) {
        if (resetType == timeTaskEvent.type) {
            if (0 == timeTaskEvent.count.toInt()) {
                findViewById<TextView>(R.id.get_code_txt)?.text = getString(R.string.get_code)
                findViewById<TextView>(R.id.get_code_txt)?.isClickable = true
                findViewById<TextView>(R.id.get_code_txt)?.setTextColor(resources.getColor(R.color.color_801d6c))
            } else {
                findViewById<TextView>(R.id.get_code_txt)?.isClickable = false
                findViewById<TextView>(R.id.get_code_txt)?.setTextColor(resources.getColor(R.color.color_ae9caa))
                findViewById<TextView>(R.id.get_code_txt)?.text = "${timeTaskEvent.count}s"
            }
        }
    }

    /**
     * The positive button asks for CALL_PHONE through RxPermissions and starts the tel: intent
     * only if it is granted; a refusal does nothing, and the negative button only dismisses.
     */
    fun showCallDialog() {
        val phone = getString(R.string.phone_number)

        CustomDialogFragment.Builder()
                .setTitle(this@ModifyPwdActivity.getString(R.string.contact_phone))
                .setMessage(phone, 14f)
                .setPositiveButton(this@ModifyPwdActivity.getString(R.string.at_once_call)) {
                    RxPermissions(this@ModifyPwdActivity).request("android.permission.CALL_PHONE").subscribe { aBoolean ->
                        if (aBoolean) {
                            val intent = Intent("android.intent.action.VIEW", Uri.parse("tel:$phone"))
                            startActivity(intent)
                        }
                    }
                }.setNegativeButton(getString(R.string.dialog_button_cancel)).build().show(supportFragmentManager, "over")
    }
}
