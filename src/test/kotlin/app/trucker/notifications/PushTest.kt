/*
 * Feeds payloads to MyFirebaseMessagingService and checks the two outcomes chosen by the app
 * process's importance. In the foreground the payload's screen opens at once with scantype MANUAL.
 * In the background a notification on the TRUCKERAPP channel is posted, and tapping it goes
 * through the splash to the same screen with scantype AUTO. push sets the process list before each
 * message, landsOnPayloadScreen checks whichever screen was reached, and tap follows the
 * notification's PendingIntent through next().
 */
package app.trucker.notifications

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.trucker.notifications.firebase.MyFirebaseMessagingService
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.transactions.TransactionActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushTest : HostTest() {
    private val instructions = """{"instructions":{"header":"Proceed to Staging","masterStatus":"DEFAULT",
        "tranA":{"instructions":["Drive to staging lane 3."],"tranType":"Pickup Import","ticketNumber":"1001"}}}"""
    private val operations =
        """{"operations":{"operations":"Pickup","containerNbr1":"ABCD1234567","operationStatus":"Completed"}}"""

    /** The messaging host's part: the app's process at [importance], then the service gets the message. */
    private fun push(payload: String?, importance: Int) {
        // The ActivityManager shadow reports just this package's process at the given importance,
        // which is what separates the foreground and background cases below.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName)).also { it.importance = importance }))
        // A fresh service is built for each push, and onNewToken is called before the message
        // arrives.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        // A null payload leaves the message's data without a message key at all.
        service.onMessageReceived(RemoteMessage(Bundle().apply { payload?.let { putString("message", it) } }))
    }

    /** Checks the screen a payload led to: the transaction's card, or Home's operations alert. */
    private fun landsOnPayloadScreen(screen: Activity, scantype: String): Class<*> {
        if (screen is TransactionActivity) {
            // The raw payload string is passed on unchanged in the data extra.
            assertEquals(instructions to scantype, screen.intent.getStringExtra("data") to screen.intent.getStringExtra("scantype"))
            assertTrue(visibleText(screen.findViewById(R.id.singletranscard)).contains("Drive to staging lane 3."))
        } else {
            assertTrue(screen is Home)
            assertEquals("Pickup for ABCD1234567 is Completed", alertMessage())
        }
        return screen.javaClass
    }

    /** Taps the notification: the splash opens, then after 3 s the screen it routes to. */
    private fun tap(notification: Notification): Activity {
        // Sending the content intent starts MainActivity; idling 3 s then lets its timer start the
        // routed screen.
        notification.contentIntent.send()
        assertTrue(next() is MainActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return next()!!
    }

    @Test
    fun foregroundMessageOpensItsScreen() {
        registered()
        // Instructions lead to TransactionActivity, and operations lead to Home with an alert.
        assertEquals(listOf(TransactionActivity::class.java, Home::class.java), listOf(instructions, operations).map {
            push(it, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            landsOnPayloadScreen(next()!!, "MANUAL")
        })
        // A message without its payload, or with one that is no JSON object, opens nothing.
        for (payload in listOf(null, "[1]")) {
            push(payload, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            assertNull(next())
        }
    }

    @Test
    fun backgroundMessageNotifiesAndTapOpensItsScreen() {
        registered()
        val manager = app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        for (payload in listOf(instructions, operations)) {
            push(payload, RunningAppProcessInfo.IMPORTANCE_SERVICE)
            // In the background no activity is started at push time.
            assertEquals(null, shadowOf(app).nextStartedActivity)
        }
        assertEquals("Terminal messages", manager.getNotificationChannel("TRUCKERAPP").name)
        // Both wait to be tapped, and each opens its own payload.
        val landed = notifications.allNotifications.map { notification ->
            assertEquals("TRUCKERAPP", notification.channelId)
            assertEquals("Trucker Notifications", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
            landsOnPayloadScreen(tap(notification), "AUTO")
        }
        // Compared as a set, so the order in which notifications are listed does not matter.
        assertEquals(setOf(TransactionActivity::class.java, Home::class.java), landed.toSet())
        // After cancelAll, a message with no payload still posts exactly one notification, and
        // tapping it ends on Home.
        manager.cancelAll()
        push(null, RunningAppProcessInfo.IMPORTANCE_SERVICE)
        assertTrue(tap(notifications.allNotifications.single()) is Home)
    }
}
