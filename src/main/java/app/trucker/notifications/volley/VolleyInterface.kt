/*
 * Declares two JSON POST calls, one with an auth key and one without. Each reports a nullable
 * response object or a nullable Volley error to a callback.
 */
package app.trucker.notifications.volley

import com.android.volley.VolleyError

import org.json.JSONObject

public interface VolleyInterface {
    public fun post(
        path: String,
        authkey: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    )

    public fun postwithoutauth(
        path: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    )
}
