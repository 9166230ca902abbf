/*
 * Retrofit interface declaring four POST endpoints. Each sends its only argument as the
 * encryptParam URL query parameter rather than in a body, and emits the parsed reply through an
 * RxJava Observable.
 */
package com.fennebex.airline.model.remote.api

import com.fennebex.airline.model.data.AppVersionResponse
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.VerifyCodeResponse

import io.reactivex.Observable

import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @POST("api/userBase/v1/login.json")
    fun login(@Query("encryptParam")param: String?):Observable<UserResponse>

    @POST("api/userBase/v1/resetPass.json")
    fun resetPassword(@Query("encryptParam")param: String?):Observable<UserResponse>

    @POST("api/v1/version.json")
    fun checkVersion(@Query("encryptParam")param: String?):Observable<AppVersionResponse>

    @POST("api/userBase/v1/sendVerifyCode.json")
    fun sendVerifyCode(@Query("encryptParam")param: String?):Observable<VerifyCodeResponse>

}
