package app.trucker.notifications.volley

import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

/**
 * The VolleyInterface that the screens hand to APIController: each call POSTs the params as JSON
 * through VolleyApplication's request queue and hands the answer, or the error, to the handler.
 */
class VolleyTasks : VolleyInterface {
    override fun post(
        path: String,
        authkey: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    ) {
        // The key goes into the Authorization header exactly as given, with no scheme prefix
        // added.
        send(path, mapOf("Authorization" to authkey), params, completionHandler)
    }

    override fun postwithoutauth(
        path: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    ) {
        // These calls send no headers at all, not even an empty Authorization.
        send(path, emptyMap(), params, completionHandler)
    }

    private fun send(
        path: String,
        headers: Map<String, String>,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    ) {
        // Both the success path and the error path go to the one handler, and exactly one of its
        // two arguments is non-null.
        val request = object : JsonObjectRequest(Method.POST, path, params,
            { response -> completionHandler(response, null) },
            { error -> completionHandler(null, error) }) {
            // This override replaces Volley's default headers with this map as a whole.
            override fun getHeaders(): Map<String, String> = headers
        }
        // When VolleyApplication.instance is null, the request is dropped and the handler is never
        // called.
        VolleyApplication.instance?.addToRequestQueue(request, TAG)
    }

    companion object {
        /**
         * Every request carries this tag, so the queue can cancel them together by it.
         */
        private const val TAG = "VolleyTasks"
    }
}
