/*
 * Sends a version-check request signed by the view and passes any non-null version data on to the
 * view's showAppVersion.
 */
package com.fennebex.airline.view.activity.splash

import com.fennebex.airline.base.BasePresenter
import com.fennebex.airline.model.data.AppVersionResponse
import com.fennebex.airline.model.data.base.BaseResponse

class SplashPresenter : BasePresenter<SplashContract.View>(), SplashContract.Presenter {

    override fun loadAppVersion() {
        // The headers are signed by the view before the request is sent. If mvpView is null, a
        // null sign is passed.
        doRequest(apiService.checkVersion(mvpView?.generateSign(getHeaders())),false)
    }

    override fun onSuccess(response: BaseResponse<*>) {
        // Responses of any other type are ignored.
        when(response){
            is AppVersionResponse->{
                if (response.data == null)return
                response.data?.let {
                    mvpView?.showAppVersion(it)
                }
            }
        }
    }
}
