/*
 * Generic envelope for a server reply: status code, success flag, message, typed payload.
 */
package com.fennebex.airline.model.data.base

/**
 *    desc   : 网络请求封装
 */

open class BaseResponse<T>{
    var code = 0
    var ret = false
    var message: String? = null
    var data: T? = null
}
