/*
 * Forwards both POST calls unchanged to the injected VolleyInterface. Because it implements that
 * same interface, it can stand in wherever one is expected, while the real network code stays
 * swappable.
 */
package app.trucker.notifications.volley

import com.android.volley.VolleyError

import org.json.JSONObject

public class APIController(serviceInjection: VolleyInterface) : VolleyInterface {
    private val service: VolleyInterface

    init {
        this.service = serviceInjection
    }

    public override fun post(
        path: String,
        authkey: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    ) {
        service.post(path, authkey, params, completionHandler)
    }
    public override fun postwithoutauth(
        path: String,
        params: JSONObject,
        completionHandler: (JSONObject?, VolleyError?) -> Unit,
    ) {
        service.postwithoutauth(path, params, completionHandler)
    }

}
