package sk.branovan.archive.api

import android.net.ConnectivityManager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.OkHttpClient
import okhttp3.Request

import sk.branovan.archive.util.ContentError

import timber.log.Timber

class Network(
    private val connectivityManager: ConnectivityManager?,
    private val http: OkHttpClient,
    private val json: Gson
) {
    private var hasNetwork: Boolean = false
    /**
     * Starts at 0 so the first access always queries connectivity.
     */
    private var lastNetworkCheck: Long = 0

    private val isNetworkAvailable: Boolean
        get() {
            // The connectivity state is reused for 500 ms to avoid querying the system on every
            // call. Without a ConnectivityManager there is never a network, so every call fails
            // with NetworkError.
            if (System.currentTimeMillis() - lastNetworkCheck > 500) {
                hasNetwork = connectivityManager?.activeNetworkInfo?.isConnected ?: false
                lastNetworkCheck = System.currentTimeMillis()
            }
            return hasNetwork
        }

    /**
     * Runs a HTTP call and tries to parse the data into given type.
     *
     * @param url to fetch data from
     * @param type type of the returned data
     * @return `null` only when successful call returns no data!
     * @throws ContentError
     */
    @Throws(ContentError::class)
    fun <T> makeCall(url: String, type: Type): T? {
        if (!isNetworkAvailable) {
            throw ContentError.NetworkError
        }

        try {
            Timber.i("Start call: $url")
            val request = Request.Builder()
                .url(url)
                .build()
            val response = http.newCall(request).execute()

            val code = response.code
            // Any 4xx means the content is missing. Every other non-2xx status is an unknown
            // error.
            if (code in HTTP_CLIENT_ERROR_RANGE) {
                Timber.w("Content for $url not found ($code): ${response.body?.string()}")
                throw ContentError.DataMissing
            } else if (code !in HTTP_SUCCESS_RANGE) {
                Timber.e("Content for $url error ($code): ${response.body?.string()}")
                throw ContentError.UnknownError
            }
            Timber.i("Call for $url successful: $code")

            // A missing body, or a body Gson reads as empty, yields null. The stream is closed
            // after the parse, whether or not it succeeds.
            val data = response.body?.charStream()?.use { charStream ->
                val parsed = json.fromJson<T>(charStream, type)
                Timber.i("Call for $url parsed correctly!")
                parsed
            }
            return data
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            throw ContentError.UnknownError
        } catch (e: IOException) {
            Timber.w(e)
            throw ContentError.NetworkError
        } catch (e: JsonSyntaxException) {
            Timber.e(e)
            throw ContentError.UnknownError
        }
    }

    private companion object {
        val HTTP_CLIENT_ERROR_RANGE = 400..499
        val HTTP_SUCCESS_RANGE = 200..299
    }
}
