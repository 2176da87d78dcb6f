package com.zenneto.network

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.util.CrashlyticsUtil
import com.zenneto.util.PreferencesSecure
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/**
 * Process-wide holder of one OkHttpClient and one Retrofit for the API. The base URL follows the
 * environment chosen in dev mode, and every request carries the stored credentials.
 */
class HttpsClient private constructor() {
    private lateinit var mHttpsClient: OkHttpClient
    private var mRetrofit: Retrofit? = null

    private fun instantiateHttpClient() {
        if (!::mHttpsClient.isInitialized) {
            // As in HttpsClientGif: a failure is only logged and the next call tries again.
            try {
                val tlsSocketFactory = TLSSocketFactory()

                mHttpsClient = OkHttpClient.Builder().writeTimeout(3, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .addInterceptor { chain ->
                            // Read on every request, so a login or logout applies at once.
                            val authorization = PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true)
                                    .getString("Pref_User_Credentials")
                            val request = chain.request().newBuilder()
                            if (authorization != null) request.header("Authorization", authorization)
                            chain.proceed(request.build())
                        }
                        .addInterceptor(Interceptors.loggingInterceptor())
                        .sslSocketFactory(tlsSocketFactory, tlsSocketFactory.trustManager)
                        .hostnameVerifier { hostname, session -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) }
                        .build()
            } catch (e: Exception) {
                Log.e("exception", e.toString())
                CrashlyticsUtil.logError(e.toString())
            }
        }
    }

    private fun instantiateApiRetrofit() {
        instantiateHttpClient()
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl(environmentUrl(R.string.https_api, ""))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread)
                    .client(mHttpsClient)
                    .build()
        }
    }

    fun <T> createApiService(service: Class<T>): T {
        instantiateApiRetrofit()
        return mRetrofit!!.create(service)
    }

    /**
     * The next service is built on the environment stored then.
     */
    fun cleanApiRetrofit() {
        mRetrofit = null
    }

    companion object {
        private var _instance: HttpsClient? = null
        private var progress: ProgressDialog? = null

        /** Answers reach the callbacks on the main thread, as with Retrofit's default on Android. */
        val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

        fun getInstance(): HttpsClient {
            if (_instance == null) {
                _instance = HttpsClient()
                _instance!!.instantiateHttpClient()
            }
            return _instance!!
        }

        /**
         * The base URL of the host named by urlRes for the stored environment: PROD the host
         * domain, DEV its "dev." sub-domain, DEV_PR the stored value as a sub-domain, DEV_PERSO
         * the stored value as the whole base URL, followed by customPath.
         */
        fun environmentUrl(urlRes: Int, customPath: String): String {
            val context = AumApp.context
            val sharedPref = context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE)
            val value = sharedPref.getString("Pref_Environment_Value", "") ?: ""
            val domain = context.getString(R.string.host_domain)
            return when (sharedPref.getString("Pref_Environment_Way", "PROD")) {
                "DEV" -> context.getString(urlRes, "dev.$domain")
                "DEV_PR" -> context.getString(urlRes, "$value.$domain")
                "DEV_PERSO" -> value.trimEnd('/') + "/" + customPath
                else -> context.getString(urlRes, domain)
            }
        }

        fun setProgress(activity: Activity, message: String) {
            dismissProgress()
            progress = ProgressDialog.show(activity, null, message, true, false)
        }

        fun dismissProgress() {
            progress?.dismiss()
            progress = null
        }
    }
}
