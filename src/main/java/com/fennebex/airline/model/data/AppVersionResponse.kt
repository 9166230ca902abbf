/*
 * A typed BaseResponse with AppVersionInfo as its type argument.
 */
package com.fennebex.airline.model.data

import com.fennebex.airline.model.data.base.BaseResponse

class AppVersionResponse: BaseResponse<AppVersionInfo>()
