/*
 * Carries a billing failure as an exception; each public constructor builds an IabResult from a
 * response code and message.
 */
package com.zenneto.util.shop.inapp

@Suppress("unused")
class IabException : Exception {
    val result: IabResult

    private constructor(result: IabResult, cause: Exception? = null) : super(result.message, cause) {
        this.result = result
    }

    constructor(response: Int, message: String) : this(IabResult(response, message))

    constructor(response: Int, message: String, cause: Exception) : this(IabResult(response, message), cause)

}
