/*
 * Launches MainActivity from the launcher intent and checks where its delayed routing goes:
 * Register with no stored profile, Home once one is stored, TransactionActivity for an
 * instructions message, and Home with an alert for an operations message.
 */
package app.trucker.notifications

import android.content.Intent
import android.os.Looper
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.register.Register
import app.trucker.notifications.ui.transactions.TransactionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher's splash routes after 3 s. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : HostTest() {
    /**
     * Idles 2900 ms expecting nothing started, then 100 ms more, so routing must happen at the 3 s
     * mark and not before. Returns the class then started, or null.
     */
    private fun launch(message: String? = null): Any? {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        message?.let { intent.putExtra("message", it) }
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(null, next())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return next()?.javaClass
    }

    @Test
    fun routesByStoredIdsAndMessage() {
        assertEquals(Register::class.java, launch())
        registered()
        assertEquals(Home::class.java, launch())
        val instructions = """{"instructions":{"header":"Proceed to Staging","masterStatus":"DEFAULT",
            "tranA":{"instructions":["Go to lane 4"],"ticketNumber":"1001"}}}"""
        assertEquals(TransactionActivity::class.java, launch(instructions))
        assertEquals(
            Home::class.java,
            launch("""{"operations":{"operations":"Pickup","containerNbr1":"MSCU1234566","operationStatus":"Completed"}}""")
        )
        // The alert is built from the operations, containerNbr1 and operationStatus fields of the
        // message.
        assertEquals("Pickup for MSCU1234566 is Completed", alertMessage())
    }
}
