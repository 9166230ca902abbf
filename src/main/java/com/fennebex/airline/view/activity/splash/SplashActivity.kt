/*
 * Shows the splash screen, waits delaySeconds, then opens the next screen and closes itself.
 * initBundles builds a countdown timer, asks the presenter for app version info, and then starts
 * the timer, so the version check and the wait run at the same time. If version info arrives,
 * showAppVersion passes it to an UpdateAppService that reports back to this activity as its
 * listener. When the timer ends, navigateNext uses the stored user info to open either the login
 * screen or a web view. onDestroy cancels the timer and releases the update service.
 */
package com.fennebex.airline.view.activity.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.fennebex.airline.R
import com.fennebex.airline.base.BackBaseActivity
import com.fennebex.airline.model.data.AppVersionInfo
import com.fennebex.airline.update.UpdateAppService
import com.fennebex.airline.utils.NavigationManager
import com.fennebex.airline.utils.SPUtils

class SplashActivity : BackBaseActivity<SplashContract.View, SplashPresenter>(), UpdateAppService.UpdateListener, SplashContract.View {

    var countDownTimer: CountDownTimer? = null

    var updateService: UpdateAppService? = null

    var pendingNavigation = false

    /**
     * Splash页面倒计时，秒
     */
    var delaySeconds = 2

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun createPresenter() = SplashPresenter()

    override fun onSaveInstanceState(outState: Bundle?) {
        // 不调用super，不保存页面状态
    }

    override fun initBundles() {
        super.initBundles()
        // This may call finish(), but initBundles still creates and starts the timer. Only the
        // isFinishing check in onFinish stops that timer from navigating.
        finishIfNotViewIntent()
        // 倒计时后跳转到下一个界面
        countDownTimer = object : CountDownTimer(delaySeconds * 1000L, 1000L) {
            override fun onFinish() {
                // This skips navigation if the activity was already finished, either by
                // finishIfNotViewIntent or by the user leaving.
                if (!isFinishing) {
                    navigateNext()
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        presenter?.loadAppVersion()
        countDownTimer?.start()
    }

    /**
     * The checks run in this order: a blank or missing token goes to login, a firstChange of "0"
     * goes to login, and otherwise the web view opens.
     */
    override fun navigateNext() {
        if (SPUtils.getUserInfo()?.userToken.isNullOrBlank()){
            // The "go_to_main" flag is added only in the no-token case.
            tempBundle?.putBoolean("go_to_main",true)
            NavigationManager.openLoginActivity(this,tempBundle)
        }else{
            // If firstChange is null, this comparison is false, so the user goes to the web view
            // branch.
            if (SPUtils.getUserInfo()?.firstChange?.equals("0") == true){
                NavigationManager.openLoginActivity(this,tempBundle)
            }else {
                //先判断返回的地址是否为空
                if (SPUtils.getUserInfo()?.indexUrl.isNullOrBlank()){
                    // A userType of "3" selects one built-in default page. Every other value,
                    // including null, selects the other one.
                    if (SPUtils.getUserInfo()?.userType == "3"){
                        tempBundle?.putString("web_url", "http://m.app.example//static/pbas/index.html#/db/missionList")
                    }else{
                        tempBundle?.putString("web_url", "http://m.app.example//static/pbas/index.html#/timetable")
                    }
                }else{
                    tempBundle?.putString("web_url", SPUtils.getUserInfo()?.indexUrl)
                }
                NavigationManager.openWebViewActivity(this,tempBundle)
            }

        }
        // Finishing after starting the next activity means pressing back does not return to the
        // splash screen.
        finish()
    }

    override fun showAppVersion(appVersionInfo: AppVersionInfo) {
        // Each call creates a new service, which replaces any earlier one held in updateService.
        updateService = UpdateAppService(this, UpdateAppService.defaultMode())
        updateService?.setUpdateListener(this)
        updateService?.checkUpdate(appVersionInfo, false)
    }

    override fun onResume() {
        super.onResume()
        if (pendingNavigation) {
            pendingNavigation = false
            navigateNext()
        }
    }

    override fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    /**
     * 申请写入储存权限
     */
    private fun requestStoragePermission() {
        // Runtime permission requests only exist from API 23 onward, so this returns without doing
        // anything on older versions.
        if (Build.VERSION.SDK_INT < 23)
            return
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onFinish from firing after the activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        updateService?.release()
    }

    /**
     * Splash在App其他页面点击图标会调用该页面，手动关闭该Activity
     */
    fun finishIfNotViewIntent() {
        if (Intent.ACTION_VIEW != intent.action && !isTaskRoot) {
            finish()
            return
        }
    }
}
