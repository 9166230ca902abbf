/*
 * Application subclass that sets up process-wide state at startup. onCreate loads the SPUtils
 * store, stores this instance in the companion, builds one shared OkHttpClient and starts the X5
 * web engine. The companion also holds a map of common request parameters that the base activity
 * and fragment merge into each map they sign. onCreate must run before requireApplication,
 * globalOkHttpClient or commonParams are used, because the instance starts null and the client is
 * lateinit.
 */
package com.fennebex.airline.appl

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.fennebex.airline.expand.appVersionName
import com.fennebex.airline.expand.channel
import com.fennebex.airline.expand.getDeviceId as getMacDeviceId
import com.fennebex.airline.utils.LogUtils
import com.fennebex.airline.utils.SPUtils
import com.tencent.smtt.sdk.QbSdk
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * @description app入口
 */
class AirLineApp : Application() {


    override fun onCreate() {
        super.onCreate()
        // SPUtils is initialised first so that later steps and the screens that read stored user
        // info find it ready.
        SPUtils.init(this)
        setAppInstance(this)
        initHttpClient()
        initX5Web()
    }

    private fun initHttpClient() {
        // These three entries are later copied into every map passed to generateSign, and they
        // overwrite any caller values with the same keys.
        commonParams["version"] = appVersionName
        commonParams["sourceType"] = "2"
        commonParams["imei"] = getMacDeviceId()
        globalOkHttpClient = OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        // The zlcf-umark header, with value "1", is added only when the channel
                        // equals "GRAYSCALE"; all other requests go through unchanged.
                        if ("GRAYSCALE" != this@AirLineApp.channel) {
                            return chain.proceed(request)
                        } else {
                            return chain.proceed(request.newBuilder().header("zlcf-umark", "1").build())
                        }
                    }
                })
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    fun initX5Web() {
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(arg0: Boolean) {
                LogUtils.log("app", " onViewInitFinished is $arg0")
            }

            override fun onCoreInitFinished() {

            }
        })
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can be loaded by startup code.
        MultiDex.install(this)
    }


    companion object {
        private var currentApplication: Application? = null
        lateinit var globalOkHttpClient: OkHttpClient
        var commonParams: HashMap<String, String> = HashMap()

        fun requireApplication(): Application {
            // This throws NullPointerException if it is called before onCreate has stored the
            // instance.
            return getAppInstance()!!
        }


        private fun setAppInstance(application: Application?) {
            currentApplication = application
        }

        private fun getAppInstance(): Application? {
            return currentApplication
        }
    }
}
