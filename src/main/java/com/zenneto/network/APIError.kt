package com.zenneto.network

import com.adopteunmec.androides.R
import com.google.gson.Gson
import com.zenneto.AumApp
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.data.model.base.BaseApiObject
import com.zenneto.util.ui.UIUtils
import retrofit2.Response
import java.io.IOException

/**
 * Messages for failed calls: the server's own text (meta.message of the body or of the error
 * body) when it sends one, else a generic one.
 */
object APIError {

    fun showErrorMessage(response: Response<*>) {
        UIUtils.broadcastMessage(getErrorMessage(response))
    }

    fun showFailureMessage(t: Throwable) {
        UIUtils.broadcastMessage(getFailureMessage(t))
    }

    fun getErrorMessage(response: Response<*>): String =
            (response.body() as? BaseApiObject)?.meta?.message ?: errorBodyMessage(response) ?: AumApp.getString(R.string.error)

    /**
     * A network failure (no connection, time-out) or anything else.
     */
    fun getFailureMessage(t: Throwable): String =
            AumApp.getString(if (t is IOException) R.string.no_connexion else R.string.error)

    /**
     * Reads a copy of the error body, so it can be read again.
     */
    private fun errorBodyMessage(response: Response<*>): String? = try {
        response.errorBody()?.source()?.let { source ->
            source.request(Long.MAX_VALUE)
            Gson().fromJson(source.buffer().clone().readUtf8(), ApiReturn::class.java)?.meta?.message
        }
    } catch (e: Exception) {
        null
    }
}
