/*
 * Covers the gate-ticket flow: entering a ticket in the getticket tab or GetCodeActivity, scanning
 * one through ScannerActivity after the camera permission is asked, and TransactionActivity's
 * display of the server's answer for a ticket or of a pushed payload. Activities are built through
 * Robolectric controllers; started() pops the intents the app launched while skipping permission
 * requests, and transaction() opens a TransactionActivity and waits until its progress dialog is
 * gone. Card contents are compared as visibleText strings and icons by the resource the drawable
 * came from, while the automatic return home is timed by advancing the main looper's clock.
 */
package app.trucker.notifications

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.scanner.GetCodeActivity
import app.trucker.notifications.ui.scanner.ScannerActivity
import app.trucker.notifications.ui.scanner.getticket
import app.trucker.notifications.ui.transactions.TransactionActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Enter a gate ticket, scan its barcode, follow the gate transaction. */
@RunWith(RobolectricTestRunner::class)
class GateTest : HostTest() {

    /**
     * Unlike the appointment tests, runs only tasks already due and does not move the clock, so
     * time-based steps advance it explicitly with idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun getCode(): GetCodeActivity =
        Robolectric.buildActivity(GetCodeActivity::class.java, Intent(app, GetCodeActivity::class.java)).setup().get()

    /**
     * Kept so a test can drive the last screen's lifecycle after it has finished.
     */
    private lateinit var lastTransaction: ActivityController<TransactionActivity>

    /** Opens TransactionActivity as getticket does (or as a push does, with [data]) and waits for the answer. */
    private fun transaction(ticket: String, data: String = ""): TransactionActivity {
        // "data" carries a pushed JSON payload and stays empty for a typed ticket.
        val intent = Intent(app, TransactionActivity::class.java)
            .putExtra("ticketnumber", ticket).putExtra("data", data).putExtra("scantype", "MANUAL")
        lastTransaction = Robolectric.buildActivity(TransactionActivity::class.java, intent).setup()
        val activity = lastTransaction.get()
        // Stops once the latest dialog is not a showing ProgressDialog, which covers both a
        // handled answer and an alert shown in its place.
        waitUntil { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing != true }
        return activity
    }

    /** The next activity the app started, past the system's permission dialogs. */
    private fun started(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    private fun Activity.view(id: Int): View = findViewById(id)

    private fun Activity.text(id: Int) = visibleText(view(id))

    private fun Activity.icon(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId

    /**
     * Clicks the first view whose text contains the string resource; with no match the [0] lookup
     * throws.
     */
    private fun Activity.tapText(text: Int) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, getString(text), View.FIND_VIEWS_WITH_TEXT) }[0].performClick()

    /**
     * The web popup lives in its own window, so every window root is searched; the result is null
     * once the popup is closed.
     */
    private fun popupWebView(): WebView? =
        WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { it.findViewById<WebView>(R.id.webview) }

    /** Answers the system's permission dialog that [screen] opened first, as the user does. */
    private fun answerPermission(screen: Activity, result: Int): List<String> {
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granting through the shadow application makes later permission checks see the grant.
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(*names)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
            Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
        idle()
        return names.toList()
    }

    /**
     * "data" is empty because a typed or scanned ticket is not a push.
     */
    private fun assertOpens(intent: Intent, ticket: String, scantype: String) {
        assertEquals(TransactionActivity::class.java.name, intent.component!!.className)
        assertEquals(ticket, intent.getStringExtra("ticketnumber"))
        assertEquals("", intent.getStringExtra("data"))
        assertEquals(scantype, intent.getStringExtra("scantype"))
    }

    /**
     * A three-character ticket raises ticketerr and opens nothing; each help link opens a WebView
     * popup that its close button removes; the help icon toggles a balloon, and a tap on the
     * surrounding layout also closes it.
     */
    @Test
    fun getticketTabOpensTransactionForFourCharactersWithPopupsAndHelp() {
        registered()
        val home = home()
        val tab = home.supportFragmentManager.findFragmentById(R.id.flFragment) as getticket
        (home.view(R.id.edticket) as EditText).setText("123")
        home.view(R.id.scansubmit).performClick()
        assertEquals(home.getString(R.string.ticketerr), alertMessage())
        assertNull(started())

        for ((link, url) in listOf(R.id.terminalhelp to "https://app-vendor.example/terminal-safety-rules",
                R.id.ccpapolicy to "https://app-vendor.example/ccpa-policy")) {
            home.view(link).performClick()
            val web = popupWebView()!!
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            assertTrue(web.isShown)
            (web.rootView.findViewById<View>(R.id.closebtn)).performClick()
            assertNull(popupWebView())
        }

        home.view(R.id.helptruble).performClick(); idle()
        assertTrue(tab.balloon!!.isShowing)
        home.view(R.id.helptruble).performClick(); idle()
        assertFalse(tab.balloon!!.isShowing)
        home.view(R.id.helptruble).performClick(); idle()
        home.view(R.id.getticketlayout).performClick(); idle()
        assertFalse(tab.balloon!!.isShowing)

        (home.view(R.id.edticket) as EditText).setText("1001")
        home.view(R.id.scansubmit).performClick()
        val intent = started()!!
        assertOpens(intent, "1001", "MANUAL")
        val transaction = Robolectric.buildActivity(TransactionActivity::class.java, intent).setup().get()
        // The intent is not run by the app here, so the transaction screen is built from it
        // directly.
        waitUntil { transaction.text(R.id.headertxt) == "Proceed to Staging\n" }
    }

    /**
     * GetCodeActivity applies the same ticket-length rule, toggles its own help balloon and
     * finishes itself after opening the transaction.
     */
    @Test
    fun getCodeActivityChecksTicketAndTogglesHelp() {
        val screen = getCode()
        (screen.view(R.id.edticket) as EditText).setText("123")
        screen.tapText(R.string.submit)
        assertEquals(screen.getString(R.string.ticketerr), alertMessage())
        assertNull(started())

        screen.tapText(R.string.need_help); idle()
        assertTrue(screen.balloon!!.isShowing)
        screen.tapText(R.string.need_help); idle()
        assertFalse(screen.balloon!!.isShowing)

        (screen.view(R.id.edticket) as EditText).setText("1234")
        screen.tapText(R.string.submit)
        assertOpens(started()!!, "1234", "MANUAL")
        assertTrue(screen.isFinishing)
    }

    /**
     * On Home and on GetCodeActivity, a denied camera permission shows scanpermissionerror and
     * starts nothing, while a granted one opens ScannerActivity; Home asks its notification
     * question first, which is answered here.
     */
    @Test
    fun scanIconAsksForCameraThenScannerOpensTransactionWithBarcode() {
        registered()
        val home = home()
        answerPermission(home, PERMISSION_DENIED) // the notification question Home asks first
        for (screen in listOf(home, getCode())) {
            // The previous pass granted the camera to the whole app, so it is denied again for
            // each screen.
            shadowOf(app).denyPermissions(CAMERA)
            screen.view(R.id.scanimg).performClick()
            assertEquals(listOf(CAMERA), answerPermission(screen, PERMISSION_DENIED))
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(alert.isShowing)
            assertEquals(screen.getString(R.string.scanpermissionerror), alertMessage())
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertNull(started())
            screen.view(R.id.scanimg).performClick()
            assertEquals(listOf(CAMERA), answerPermission(screen, PERMISSION_GRANTED))
            assertEquals(ScannerActivity::class.java.name, started()!!.component!!.className)
        }
        // Granted already: the icon opens the scanner at once.
        home.view(R.id.scanimg).performClick()
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, started()).setup().get()
        idle()
        // A decoded CODE_128 result opens the transaction like a typed ticket, but with scantype
        // AUTO.
        scanner.handleResult(Result("1001", null, null, BarcodeFormat.CODE_128))
        assertOpens(started()!!, "1001", "AUTO")
    }

    /**
     * The answer for each ticket sets the header, status icon, rows and buttons: 1001 shows
     * staging rows with the default icon and Back, 1002 and 1003 other icons, and 1005 only
     * instructions and the ticket.
     */
    @Test
    fun singleCardShowsIconRowsAndButtonFromTheAnswer() {
        val staging = transaction("1001")
        assertEquals("Proceed to Staging\n", staging.text(R.id.headertxt))
        assertEquals(View.GONE, staging.view(R.id.dualtranscard).visibility)
        assertEquals("Instructions : Drive to staging lane 3.\nWait for the lane light to turn green.\n" +
                "Transaction type\nPickup Import\nTicket number\n1001\nYard position\nStaging Lane 3\n" +
                "Have your driver license ready at the pedestal.\n", staging.text(R.id.singletranscard))
        assertEquals(R.drawable.ic_default, staging.icon(R.id.icicon))
        assertEquals(View.VISIBLE, staging.view(R.id.backbtn).visibility)
        assertEquals(View.GONE, staging.view(R.id.exitbtn).visibility)

        assertEquals(R.drawable.ic_trouble, transaction("1002").icon(R.id.icicon))
        assertEquals(R.drawable.ic_bypass, transaction("1003").icon(R.id.icicon))
        assertEquals("Instructions : Pull up to the in-gate and stop at the camera.\nTicket number\n1005\n",
            transaction("1005").text(R.id.singletranscard))

        // A pushed payload without masterStatus keeps the header's icon; absent rows are hidden.
        for ((header, icon) in listOf(R.string.stageheader to R.drawable.ic_gate,
                R.string.readyheader to R.drawable.ic_ready, R.string.yardheader to R.drawable.ic_yard)) {
            // An empty ticket with a payload makes the screen render the pushed data.
            val pushed = transaction("", """{"instructions":{"header":"${app.getString(header)}",
                "tranA":{"instructions":["Follow the signs."]}}}""")
            assertEquals(icon, pushed.icon(R.id.icicon))
            assertEquals("Instructions : Follow the signs.\n", pushed.text(R.id.singletranscard))
        }
    }

    /**
     * 2001 lists two instruction lines and a help icon that toggles a balloon; 3001 has no help,
     * and its help text and both icons are gone.
     */
    @Test
    fun dualCardListsTranBThenTranAWithHelpWhenGiven() {
        val dual = transaction("2001")
        assertEquals(View.GONE, dual.view(R.id.singletranscard).visibility)
        assertEquals("Drop export container HLXU8821508 at row F, slot 9.\n" +
                "Pick up import container OOLU3108450 at row C, slot 4.\nSeal check\nLinked transaction\n" +
                "Transaction type\nPickup Import\nTicket number\n2001\n", dual.text(R.id.dualtranscard))
        dual.view(R.id.helic).performClick(); idle()
        assertTrue(dual.balloon!!.isShowing)
        dual.view(R.id.helic).performClick(); idle()
        assertFalse(dual.balloon!!.isShowing)

        val noHelp = transaction("3001")
        assertEquals("Pick up import container MSCU1234566 at row A, slot 7.\n" +
                "Drop empty container MSKU5200331 at the empty stack, row E.\nLinked transaction\n" +
                "Transaction type\nDropoff Empty\nTicket number\n3001\n", noHelp.text(R.id.dualtranscard))
        for (id in listOf(R.id.heltxt, R.id.helic, R.id.greenic)) assertEquals(View.GONE, noHelp.view(id).visibility)
    }

    /**
     * An unknown ticket shows the server's message with the error icon and hides both cards;
     * offline, the screen shows interneterr instead.
     */
    @Test
    fun unknownTicketAlertsWithSeverityIconAndOfflineAlertsInternet() {
        val unknown = transaction("9999")
        assertEquals("Ticket 9999 is not known at the gate.", alertMessage())
        assertEquals(R.drawable.ic_error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).iconId)
        assertEquals(View.GONE, unknown.view(R.id.singletranscard).visibility)
        assertEquals(View.GONE, unknown.view(R.id.dualtranscard).visibility)

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        transaction("1001")
        assertEquals(app.getString(R.string.interneterr), alertMessage())
    }

    /**
     * Back cancels the ticket, opens Home in a cleared task and finishes, so reopening 1001 shows
     * the cancelled state; ticket 1004 offers Exit instead, which returns home by itself after 30
     * seconds or at once when tapped.
     */
    @Test
    fun backCancelsTheTicketAndExitReturnsHome() {
        val scanned = transaction("1001")
        scanned.view(R.id.backbtn).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val home = started()!!
        assertEquals(Home::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        assertTrue(scanned.isFinishing)
        val again = transaction("1001")
        assertEquals(R.drawable.ic_cancel, again.icon(R.id.icicon))
        assertTrue(again.text(R.id.singletraninst).contains("Transaction 1001 was cancelled by the driver."))

        val exit = transaction("1004")
        assertEquals(View.VISIBLE, exit.view(R.id.exitbtn).visibility)
        assertEquals(View.GONE, exit.view(R.id.backbtn).visibility)
        // 29 seconds start nothing; the 30th second starts Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertNull(started())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Home::class.java.name, started()!!.component!!.className)
        assertTrue(exit.isFinishing)

        val tapped = transaction("1004")
        tapped.view(R.id.exitbtn).performClick()
        assertEquals(Home::class.java.name, started()!!.component!!.className)
        assertTrue(tapped.isFinishing)
        lastTransaction.pause().stop().destroy() // as Android does after finish(): no second Home later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(started())
    }
}
