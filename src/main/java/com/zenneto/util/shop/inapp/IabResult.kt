/*
 * Holds a billing response code and a readable message; only code zero counts as success.
 */
package com.zenneto.util.shop.inapp

/** Represents the result of an in-app billing operation.  */
class IabResult
(val response: Int, s: String?) {
    val message: String = buildMessage(response, s)

    val isSuccess: Boolean
        get() = response == 0

    val isFailure: Boolean
        get() = !isSuccess

    private fun buildMessage(response: Int, s: String?): String {
        // Null or blank s gives just the code's description; otherwise s comes first with the
        // description in parentheses.
        return if (s?.trim { it <= ' ' } == null ||
                s.trim { it <= ' ' }.isEmpty())
            IabHelper.getResponseDesc(response)
        else s + " (response: " + IabHelper.getResponseDesc(response) + ")"
    }

    override fun toString(): String {
        return "IabResult: $message"
    }
}
