package com.zenneto.network

import com.zenneto.util.LogUtil
import okhttp3.Interceptor

object Interceptors {

    /**
     * Logs each request line and the status and time of its answer.
     */
    fun loggingInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        LogUtil.d("${request.method()} ${request.url()} -> ${response.code()} (${(System.nanoTime() - start) / 1000000} ms)")
        response
    }
}
