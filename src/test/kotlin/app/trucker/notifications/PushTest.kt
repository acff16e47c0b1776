package app.trucker.notifications

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.trucker.notifications.firebase.MyFirebaseMessagingService
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.transactions.TransactionActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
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
    private fun push(payload: String, importance: Int) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName)).also { it.importance = importance }))
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("message", payload) }))
    }

    /** Checks the screen each payload leads to: the transaction's card, or Home's operations alert. */
    private fun landsOnPayloadScreen(payload: String, scantype: String) {
        val screen = next()!!
        if (payload == instructions) {
            assertTrue(screen is TransactionActivity)
            assertEquals(payload to scantype, screen.intent.getStringExtra("data") to screen.intent.getStringExtra("scantype"))
            assertTrue(visibleText(screen.findViewById(R.id.singletranscard)).contains("Drive to staging lane 3."))
        } else {
            assertTrue(screen is Home)
            assertEquals("Pickup for ABCD1234567 is Completed", alertMessage())
        }
    }

    @Test
    fun foregroundMessageOpensItsScreen() {
        registered()
        for (payload in listOf(instructions, operations)) {
            push(payload, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            landsOnPayloadScreen(payload, "MANUAL")
        }
    }

    @Test
    fun backgroundMessageNotifiesAndTapOpensItsScreen() {
        registered()
        val manager = app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        for (payload in listOf(instructions, operations)) {
            push(payload, RunningAppProcessInfo.IMPORTANCE_SERVICE)
            assertEquals(null, shadowOf(app).nextStartedActivity)
            val notification = notifications.allNotifications.single()
            assertEquals("TRUCKERAPP", notification.channelId)
            assertEquals("Trucker Notifications", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
            assertEquals("Terminal messages", manager.getNotificationChannel("TRUCKERAPP").name)
            notification.contentIntent.send()
            manager.cancelAll()
            val splash = next()!!
            assertTrue(splash is MainActivity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            landsOnPayloadScreen(payload, "AUTO")
        }
    }
}
