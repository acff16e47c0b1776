/*
 * Keeps one Volley request queue for the app and exposes the Application object through a static
 * instance set in onCreate. The queue is created lazily from the application context on first use.
 * Every request is tagged before it is queued, so requests can later be cancelled together by tag.
 */
package app.trucker.notifications.volley

import android.app.Application
import android.text.TextUtils

import app.trucker.notifications.R

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

import java.io.InputStream
import java.security.KeyStore

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

class VolleyApplication : Application() {
    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        // Until onCreate has run, instance stays null, so any caller reaching it earlier gets
        // nothing.
        instance = this
    }

    /**
     * Creates the queue on the first call and returns that same queue afterwards; building it from
     * the application context ties it to the app rather than to any screen.
     */
    fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    /**
     * An empty tag falls back to TAG, so every request queued here carries a non-empty tag.
     */
    public fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // set the default tag if tag is empty
        request.setTag(if (TextUtils.isEmpty(tag)) TAG else tag)
        getRequestQueue()?.add(request)

    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.setTag(TAG)
        getRequestQueue()?.add(request)
    }

    /**
     * Cancels every queued or running request whose tag equals the given one; requests added
     * through the one-argument overload carry TAG.
     */
    fun cancelPendingRequests(tag: Any) {
        if (getRequestQueue() != null) {
            getRequestQueue()!!.cancelAll(tag)
        }
    }

    private fun newSslSocketFactory(): SSLSocketFactory? {
        try {
            val keyStore: KeyStore = KeyStore.getInstance(resources.getString(R.string.certififormat))

            val ins: InputStream = applicationContext.assets.open(resources.getString(R.string.certificatefile))
            ins.use {
                keyStore.load(it, resources.getString(R.string.pass).toCharArray())
            }
            val trustManagerFactory: TrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            val hostnameVerifier: HostnameVerifier = object : HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    return true
                }
            }
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
            val sslContext: SSLContext = SSLContext.getInstance(resources.getString(R.string.secureformat))
            sslContext.init(null, trustManagerFactory.trustManagers, null)
            val sslFactory: SSLSocketFactory = sslContext.socketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory)
            return sslFactory
        } catch (e: Exception) {
            throw AssertionError(e)
        }
    }

    companion object {
        private val TAG: String = "VolleyApplication"

        /**
         * The getter is synchronized, and the setter is private, so only onCreate assigns the
         * instance.
         */
        @get:Synchronized
        var instance: VolleyApplication? = null
            private set
    }
}
