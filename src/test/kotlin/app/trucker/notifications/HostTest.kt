package app.trucker.notifications

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.trucker.notifications.ui.home.Home
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import terminal.TerminalServer

/**
 * The host parts that Robolectric leaves out, for the tests and the start: the terminal server's
 * stand-in on apipath's port, FirebaseApp (FirebaseInitProvider's part), and starting the activity
 * that the app asked for, as Android does.
 */
abstract class HostTest {
    lateinit var server: TerminalServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        // A new server per test reads its data file again and keeps changes in memory only, so
        // every test starts from the same data.
        server = TerminalServer.start(18089)
        // Home and the messaging service need FirebaseApp before they are created. It is cleared
        // in stopHost because initializing the default app twice throws.
        FirebaseApp.initializeApp(app)
        // Spinners select as on a device, after layout: the default shadow calls the listener with no view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun stopHost() {
        // Frees port 18089 for the next test's start.
        server.stop()
        FirebaseApp.clearInstancesForTest()
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** Stores the profile that a registration leaves in preferences. */
    fun registered(scac: String = "ABCD") {
        // commit() writes at once, so an activity built right after sees the profile. Mobile and
        // mail are empty, as when a user leaves them out.
        app.getSharedPreferences("Userperference", 0).edit()
            .putString("uuid", "driver-1").putString("firebaseid", "").putString("drivername", "Sam Driver")
            .putString("drilicense", "D1234567").putString("drilicensestate", "CA").putString("scac", scac)
            .putString("mobile", "").putString("mailid", "").commit()
    }

    /** Starts Home as the splash, Register and the other screens do: no ticket, no payload. */
    fun home(): Home = Robolectric.buildActivity(Home::class.java, Intent(app, Home::class.java)
        .putExtra("ticketnumber", "").putExtra("data", "").putExtra("scantype", "AUTO")).setup().get()

    /** Runs the main looper, where Volley delivers answers, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up after 10 s. The 20 ms sleep lets network threads move on between idles.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Starts the activity of the app's next startActivity, if any, passing over permission requests. */
    fun next(): Activity? {
        // Reads started intents until none is left. Intents without a component, such as
        // permission requests, are consumed and skipped. Gives null when nothing started.
        val intent: Intent = generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component != null } ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume, as a real start would.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Gives null when no dialog has been shown yet.
     */
    fun alertMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /** The text a user sees on the screen, one view a line. */
    fun visibleText(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        // An empty TextView, EditText included, shows its hint instead.
        view is TextView -> "${view.text.ifEmpty { view.hint ?: "" }}\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { visibleText(view.getChildAt(it)) }
        else -> ""
    }.replace(Regex("\n+"), "\n")
}
