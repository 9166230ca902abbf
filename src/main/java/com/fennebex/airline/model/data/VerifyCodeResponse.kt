/*
 * A typed BaseResponse with VerifyCodeInfo as its type argument.
 */
package com.fennebex.airline.model.data

import com.fennebex.airline.model.data.base.BaseResponse

class VerifyCodeResponse: BaseResponse<VerifyCodeInfo>()
