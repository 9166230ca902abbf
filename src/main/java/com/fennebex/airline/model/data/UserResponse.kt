/*
 * A typed BaseResponse whose type argument is the nested UserInfo, a read-only set of nullable
 * user fields such as token, status and index URL.
 */
package com.fennebex.airline.model.data

import com.fennebex.airline.model.data.base.BaseResponse

class UserResponse: BaseResponse<UserResponse.UserInfo>(){

    data class UserInfo(
        val email: String?,
        val firstChange: String?,
        val mobile: String?,
        val userName: String?,
        val userStatus: String?,
        val userToken: String?,
        val userType: String?,
        val userUuid: String?,
        val indexUrl: String?
    )

}
