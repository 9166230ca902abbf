/*
 * Thin pass-through layer over ApiService. Each method hands its parameter string, unchanged, to
 * the matching service call and returns that call's RxJava Observable as is. It adds no threading,
 * mapping or error handling, so callers must subscribe and choose schedulers themselves.
 */
package com.fennebex.airline.model.remote

import com.fennebex.airline.model.data.AppVersionResponse
import com.fennebex.airline.model.data.UserResponse
import com.fennebex.airline.model.data.VerifyCodeResponse
import com.fennebex.airline.model.remote.api.ApiService

import io.reactivex.Observable

class ApiResposity(val apiService: ApiService) {

    fun login(param: String?): Observable<UserResponse> {
        return apiService.login(param)
    }

    fun resetPassword(param: String?): Observable<UserResponse> {
        return apiService.resetPassword(param)
    }

    fun checkVersion(param: String?): Observable<AppVersionResponse> {
        return apiService.checkVersion(param)
    }

    fun sendVerifyCode(param: String?): Observable<VerifyCodeResponse> {
        return apiService.sendVerifyCode(param)
    }

}
