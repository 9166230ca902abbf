/*
 * Holds a single ApiService built lazily on first use, wired to the app-wide OkHttpClient, a Gson
 * converter and an RxJava2 call adapter.
 */
package com.fennebex.airline.model.remote.api

import com.google.gson.GsonBuilder
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.model.remote.ApiResposity

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Api {

    /**
     * Each read makes a new ApiResposity, but all of them wrap the same lazily built ApiService.
     */
    val repository: ApiResposity
        get() = ApiResposity(api)

    private val api: ApiService by lazy {
        // Dates use a pattern like 2020-01-31T08:00:00+0800, and null fields are written out
        // rather than dropped.
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .serializeNulls()
            .create()
        Retrofit.Builder()
            .baseUrl("http://app.example/")
            .client(AirLineApp.globalOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())  //使用Rxjava
            .build()
            .create(ApiService::class.java)
    }

}
