/*
 * Checks whether the server has a newer app version and offers the update. checkUpdate(Boolean)
 * signs the shared request parameters, fetches the version info on an IO thread and passes it, on
 * the main thread, to checkUpdate(AppVersionInfo, Boolean). That method compares it with the
 * installed version name and, when the server's is newer, cancels the caller's countdown and shows
 * the dialog. The dialog's buttons either open the download address or let the caller move on
 * through the UpdateListener. The owner calls release() when it goes away, which drops the pending
 * request, the open dialog and the listener.
 */
package com.fennebex.airline.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.fennebex.airline.Constants
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.model.data.AppVersionInfo
import com.fennebex.airline.model.remote.api.Api
import com.fennebex.airline.utils.AppUtils
import com.fennebex.airline.utils.SPUtils
import com.fennebex.airline.utils.UserRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 版本检查与更新提示：服务端版本（versionCode）比本地版本名新时，停止倒计时并弹出更新框；
 * updateType 为 secondValue 时为强制更新，不能跳过。
 */
class UpdateAppService(private val context: Context, val mode: Int) {

    /**
     * cancelCountdown is called just before the dialog appears. navigateNext is called only from
     * the skip button, so a forced update never calls it from here.
     */
    interface UpdateListener {
        fun navigateNext()
        fun cancelCountdown()
    }

    private var listener: UpdateListener? = null
    /**
     * Kept so that release() can dispose of a request that is still in flight.
     */
    private var request: Disposable? = null
    private var dialog: AlertDialog? = null

    fun setUpdateListener(listener: UpdateListener) {
        this.listener = listener
    }

    /**
     * 请求 version.json 后检查；showLatest 为 true 时，没有新版本也提示已是最新版本
     */
    fun checkUpdate(showLatest: Boolean) {
        val params = HashMap<String, String?>(AirLineApp.commonParams)
        // When a user token is saved, it becomes the signing key; without one the parameters are
        // only encoded.
        val sign = UserRequest.buildNewSecurity(params, SPUtils.getUserInfo()?.userToken)
        request = Api.repository.checkVersion(sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val info = response.data
                    // Non-success codes, missing data and request errors all end quietly here,
                    // with no toast even when showLatest is true.
                    if (response.code == Constants.ResponseCode.successCode && info != null) {
                        checkUpdate(info, showLatest)
                    }
                }, { it.printStackTrace() })
    }

    /**
     * Callers that already hold an AppVersionInfo can call this directly and skip the request.
     */
    fun checkUpdate(appVersionInfo: AppVersionInfo, showLatest: Boolean) {
        if (AppUtils.isNewerVersion(AppUtils.getVersionName(context), appVersionInfo.versionCode)) {
            listener?.cancelCountdown()
            showUpdateDialog(appVersionInfo)
        } else if (showLatest) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showUpdateDialog(info: AppVersionInfo) {
        // A forced update cannot be closed by back presses or outside taps, and no skip button is
        // added.
        val forced = info.updateType == Constants.ResponseCode.secondValue
        val builder = AlertDialog.Builder(context)
                .setTitle(info.updateTitle)
                .setMessage(info.updateContent)
                .setCancelable(!forced)
                .setPositiveButton("立即更新") { _, _ ->
                    val url = AppUtils.getDownloadUrl(context, info.versionCode)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
        if (!forced) {
            builder.setNegativeButton("以后再说") { _, _ -> listener?.navigateNext() }
        }
        // Kept so that release() can dismiss a dialog that is still showing.
        dialog = builder.show()
    }

    fun release() {
        request?.dispose()
        dialog?.dismiss()
        listener = null
    }

    companion object {
        /**
         * 检查方式：各调用方共用的一个值
         */
        fun defaultMode(): Int = 0
    }
}
