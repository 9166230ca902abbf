/*
 * Defines the splash MVP contract: the presenter loads app version info and the view receives it
 * through showAppVersion.
 */
package com.fennebex.airline.view.activity.splash

import com.fennebex.airline.base.MvpPresenter
import com.fennebex.airline.base.MvpView
import com.fennebex.airline.model.data.AppVersionInfo

interface SplashContract {

    interface View : MvpView{
        fun showAppVersion(appVersionInfo: AppVersionInfo)
    }

    interface Presenter : MvpPresenter<View>{
        fun loadAppVersion()
    }
}
