/*
 * Holds a code token and a code type, both mutable and nullable.
 */
package com.fennebex.airline.model.data

class VerifyCodeInfo {

    var codeToken: String? = null
    var codeType: String? = null

}
