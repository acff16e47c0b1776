/*
 * Shows a full-screen splash layout for three seconds, then opens one of three screens and
 * finishes itself. If the launching intent has a "message" extra, the payload decides the route. A
 * payload with the instructions key opens TransactionActivity, and any other payload opens Home.
 * Without a message, the stored uuid and Firebase id decide between Register and Home. Every
 * branch calls finish(), so Back does not come back to the splash.
 */
package app.trucker.notifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.register.Register
import app.trucker.notifications.ui.transactions.TransactionActivity
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * Delay before routing, in milliseconds (3000 ms = 3 s).
     */
    private val SPLASH_TIME_OUT: Long = 3000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main)
        val prefs =
                this.getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE)
        // Both ids are read once, before the delay, and captured by the posted block, so
        // preference changes made during the three seconds are not seen.
        val uniqueid = prefs.getString(resources.getString(R.string.pre_uuid), "")!!
        val firebaseid = prefs.getString(resources.getString(R.string.pre_firebase), "")!!

        val activity: Activity = this
        // The no-argument Handler uses the current thread's looper, so the routing block runs on
        // the main thread after SPLASH_TIME_OUT.
        Handler().postDelayed({
            if (activity.intent.hasExtra("message")) {
                val incoming = activity.intent
                val incomingData = incoming.getStringExtra("message")
                // A "message" extra that is missing or not a JSON object counts as an empty
                // payload.
                val jObject = try { JSONObject(incomingData) } catch (e: Exception) { JSONObject() }

                if (jObject.has(resources.getString(R.string.instructions))) {
                    val intent = Intent(applicationContext, TransactionActivity::class.java)
                    intent.putExtra("ticketnumber", "")
                    // This branch forwards the raw message string, while the Home branch forwards
                    // jObject.toString(), so an unparsable message reaches Home as "{}".
                    intent.putExtra("data", activity.intent.getStringExtra("message"))
                    intent.putExtra(
                            "scantype",
                            resources.getString(R.string.scanreqauto)
                    )
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // Any other payload, "operations" among them, opens Home.
                    val intent = Intent(applicationContext, Home::class.java)
                    intent.putExtra("ticketnumber", "")
                    intent.putExtra("data", jObject.toString())
                    intent.putExtra(
                            "scantype",
                            resources.getString(R.string.scanreqauto)
                    )
                    activity.startActivity(intent)
                    activity.finish()
                }
            } else {
                // Register opens only when both ids are empty; if either one is stored, the user
                // goes to Home.
                if (uniqueid == "" && firebaseid == "") {
                    activity.startActivity(
                            Intent(activity, Register::class.java)
                    )

                    activity.finish()
                } else {
                    val intent = Intent(applicationContext, Home::class.java)
                    intent.putExtra("ticketnumber", "")
                    intent.putExtra("data", "")
                    intent.putExtra(
                            "scantype",
                            resources.getString(R.string.scanreqauto)
                    )
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }, SPLASH_TIME_OUT)
    }
}
