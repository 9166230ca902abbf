/*
 * Handles special server response codes before a caller uses a response. handleStatus returns true
 * only when the code is neither the invalid-login code nor the update-required code. For invalid
 * login it shows a toast, opens the login screen and clears the stored user data. For
 * update-required it starts an update check.
 */
package com.fennebex.airline.utils

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.fennebex.airline.Constants
import com.fennebex.airline.R
import com.fennebex.airline.model.data.base.BaseResponse
import com.fennebex.airline.update.UpdateAppService

object StatusCodeUtils {

    fun handleStatus(context: Context?, baseStatus: BaseResponse<out Any>): Boolean {
        return when (baseStatus.code) {
            // Login is no longer valid: clear the user and go back to login
            Constants.ResponseCode.loginInvalidCode -> {
                // This path needs a non-null context; a null one throws before the toast, the
                // navigation or the clearing runs.
                Toast.makeText(context!!, context.getString(R.string.login_invalid), Toast.LENGTH_SHORT).show()
                val b = Bundle()
                b.putBoolean("go_to_main", true)
                NavigationManager.openLoginActivity(context, b)
                SPUtils.clearUserInfo()
                false
            }
            Constants.ResponseCode.updateRequiredCode -> {
                checkAppUpdate(context)
                false
            }
            else -> {
                true
            }
        }
    }

    fun checkAppUpdate(context: Context?) {
        context?.let {
            UpdateAppService(it, UpdateAppService.defaultMode()).checkUpdate(false)
        }
    }

}
