/*
 * Drives driver registration and profile editing against the TerminalServer that HostTest runs.
 * Register checks the network and then each field in order, posts to usersave, stores the profile
 * in Userperference and opens Home, while server refusals and an unreachable server end in alerts.
 * The Editpro tab in Home and the EditProfile screen opened from GetCodeActivity's balloon are
 * tested the same way. Server answers arrive on the main looper, so each request is followed by
 * waitUntil. A default uncaught-exception handler collects errors from background threads, which
 * would otherwise not fail a test, and noThreadFailed asserts that none were caught.
 */
package app.trucker.notifications

import android.app.Activity
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.register.EditProfile
import app.trucker.notifications.ui.register.Register
import app.trucker.notifications.ui.scanner.GetCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.Collections

/** Register, the Editpro tab and the EditProfile screen, through the stand-in's usersave. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest : HostTest() {
    /**
     * Filled from any thread by the handler installed in catchThreads, hence the synchronized
     * list.
     */
    private val uncaught = Collections.synchronizedList(mutableListOf<Throwable>())
    private val prefs get() = app.getSharedPreferences("Userperference", 0)
    /**
     * The handler in place when the test instance is built; it is put back in noThreadFailed so
     * later tests run with it.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun catchThreads() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
    }

    @After
    fun noThreadFailed() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // Runs after the handler is restored, so a failing assertion here does not leave the
        // collecting handler installed.
        assertEquals("exceptions escaped into threads", listOf<Throwable>(), uncaught.toList())
    }

    /**
     * Runs the main-looper tasks due within the next ms milliseconds, 100 by default, delayed ones
     * included.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals text exactly, so buttons are
        // found by their label; the !! fails the test if none matches.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        idle()
    }

    /** The popup window the activity shows (terms, safety or CCPA), if any. */
    private fun popup(a: Activity): View? =
        Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views.lastOrNull { it.findViewById<View>(R.id.closebtn) != null }

    private fun Activity.text(id: Int) = findViewById<EditText>(id)

    /**
     * Fills every required field with valid values and leaves email and mobile empty. Turning the
     * terms switch on opens the terms popup, and the switch stays on once Accept is pressed there.
     */
    private fun fill(r: Register, scac: String) {
        r.text(R.id.driname).setText("Sam Driver")
        r.findViewById<Spinner>(R.id.statespinner).setSelection(5) // California
        r.text(R.id.drilicense).setText("d1234567")
        r.text(R.id.driscac).setText(scac)
        r.findViewById<Switch>(R.id.termsswitch).performClick()
        popup(r)!!.findViewById<View>(R.id.acceptbtn).performClick()
        idle()
    }

    private fun openRegister(): Register = Robolectric.buildActivity(Register::class.java).setup().get().also { idle() }

    /** Registers "Sam Driver" through the Register screen, and returns the Home it opens. */
    private fun registerThrough(): Home {
        val r = openRegister()
        idle(5_000) // the first connectivity check, which asks for the messaging token
        fill(r, "ABCD")
        tap(r.window.decorView, "Register")
        // Register finishes itself and starts Home once usersave accepts. Peeking leaves the
        // intent queued for next().
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(r.isFinishing)
        return (next() as Home).also { shadowOf(app).clearNextStartedActivities() } // and its permission request
    }

    @Test
    fun registerStoresTheProfileAndOpensHome() {
        registerThrough()
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast())
        // The uuid is made by the app, so it is read back rather than predicted.
        val uuid = prefs.getString("uuid", null)!!
        // prefs.all must hold exactly these eight keys, with the typed license upper-cased and the
        // state stored as its code.
        assertEquals(
            mapOf("uuid" to uuid, "firebaseid" to "", "drivername" to "Sam Driver", "drilicense" to "D1234567",
                "drilicensestate" to "CA", "scac" to "ABCD", "mobile" to "", "mailid" to ""),
            prefs.all
        )
        // Another device on the same platform build registers under an id of its own.
        prefs.edit().clear().commit()
        registerThrough()
        assertNotEquals(uuid, prefs.getString("uuid", null))
    }

    @Test
    fun registerShowsTheServersRefusalOrItsAbsence() {
        val r = openRegister()
        // QQQQ is not among the server's SCACs, so usersave answers with an UNKNOWN_SCAC message.
        // Register shows its description as it stands, with the error icon.
        fill(r, "QQQQ")
        tap(r.window.decorView, "Register")
        waitUntil { alertMessage() == "SCAC QQQQ is not known to the terminal." }
        assertEquals(R.drawable.ic_error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).iconId)
        assertNull(shadowOf(app).nextStartedActivity)
        // A refusal stores nothing at all.
        assertTrue(prefs.all.isEmpty())

        // With the server stopped the request fails to connect, and Register shows its own network
        // alert instead of a server message.
        server.stop()
        r.text(R.id.driscac).setText("ABCD")
        tap(r.window.decorView, "Register") // the button is open again after a refusal
        waitUntil { alertMessage() == "Could not reach the server. Please try again later." }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun registerValidatesOfflineFirstThenEachFieldInOrder() {
        val r = openRegister()
        fill(r, "ABCD")
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, Register stops before any field check, though every field is
        // valid.
        connectivity.setActiveNetworkInfo(null)
        tap(r.window.decorView, "Register")
        assertEquals("No internet connection. Please check your network and try again.", alertMessage())

        connectivity.setActiveNetworkInfo(network)
        // Everything is emptied so that each step below fixes one problem and brings up the next
        // rule's message.
        listOf(R.id.driname, R.id.drilicense, R.id.driscac).forEach { r.text(it).setText("") }
        r.findViewById<Spinner>(R.id.statespinner).setSelection(0)
        r.findViewById<Switch>(R.id.termsswitch).isChecked = false
        idle()
        // Each step applies a change, taps Register and expects the message of the first rule
        // still broken. The rules are checked in this order: name of at least 4 characters, state,
        // license of at least 4 characters, SCAC of exactly 4, terms, then email and mobile, which
        // may stay empty but must be valid when filled.
        val steps = listOf<Pair<() -> Unit, String>>(
            {} to "Please enter the driver name (at least 4 characters)",
            { r.text(R.id.driname).setText("Sam Driver") } to "Please select the driver license state",
            // The spinner reports California with no view, as after a state restore.
            { r.findViewById<Spinner>(R.id.statespinner).let { it.onItemSelectedListener!!.onItemSelected(it, null, 5, 5) } } to
                "Please enter the driver license number (at least 4 characters)",
            { r.text(R.id.drilicense).setText("D123") } to "Please enter the SCAC code (exactly 4 characters)",
            { r.text(R.id.driscac).setText("ABC") } to "Please enter the SCAC code (exactly 4 characters)",
            { r.text(R.id.driscac).setText("ABCD") } to "Please accept the terms and conditions",
            { r.findViewById<Switch>(R.id.termsswitch).performClick()
              popup(r)!!.findViewById<View>(R.id.acceptbtn).performClick()
              r.text(R.id.edmail).setText("sam@") } to "Please enter a valid email address",
            { r.text(R.id.edmail).setText("sam@example.com"); r.text(R.id.edmobile).setText("call me") } to
                "Please enter a valid mobile number",
        )
        for ((change, message) in steps) {
            change()
            idle()
            tap(r.window.decorView, "Register")
            assertEquals(message, alertMessage())
        }
        // No step got far enough to start Home.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun registerPopupsForTermsSafetyAndCcpa() {
        val r = openRegister()
        val terms = r.findViewById<Switch>(R.id.termsswitch)
        val safety = r.findViewById<Switch>(R.id.safetyswitch)
        // The URL last loaded into the popup's WebView tells which document the popup shows.
        fun webUrl() = shadowOf(popup(r)!!.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        fun press(button: Int) { popup(r)!!.findViewById<View>(button).performClick(); idle() }

        terms.performClick()
        assertEquals("https://sample-host.example/privacy", webUrl())
        // Close turns the switch back off, so a tap alone never leaves terms accepted.
        press(R.id.closebtn)
        assertFalse(terms.isChecked)
        assertNull(popup(r))
        terms.performClick()
        press(R.id.acceptbtn)
        assertTrue(terms.isChecked)
        assertNull(popup(r))

        safety.performClick()
        press(R.id.closebtn)
        assertFalse(safety.isChecked)
        safety.performClick()
        press(R.id.acceptbtn)
        assertTrue(safety.isChecked)
        assertNull(popup(r))
        // The safety icon opens the same popup, and accepting again keeps the switch on.
        r.findViewById<View>(R.id.safetyic).performClick()
        press(R.id.acceptbtn)
        assertTrue(safety.isChecked)
        assertNull(popup(r))

        r.findViewById<View>(R.id.ccpalayout).performClick()
        assertEquals("https://sample-host.example/ccpa-notice", webUrl())
        // The CCPA popup hides Accept, and closing it leaves the terms switch as it was.
        assertEquals(View.GONE, popup(r)!!.findViewById<View>(R.id.acceptbtn).visibility)
        press(R.id.closebtn)
        assertNull(popup(r))
        assertTrue(terms.isChecked)
    }

    @Test
    fun editProfileTabSavesThroughTheServer() {
        val home = registerThrough()
        // The editprofile item selects the Editpro tab, whose fields are prefilled from the stored
        // profile.
        home.findViewById<View>(R.id.editprofile).performClick()
        idle()
        val tab = home.supportFragmentManager.findFragmentById(R.id.flFragment)!!.requireView()
        fun field(id: Int) = tab.findViewById<EditText>(id)
        assertEquals(listOf("Sam Driver", "CA", "D1234567", "ABCD", "", ""),
            listOf(R.id.editdriname, R.id.editState, R.id.editdrilicense, R.id.editdriscac, R.id.editmail, R.id.editmobile)
                .map { field(it).text.toString() })

        field(R.id.editdriname).setText("Sam Trucker")
        // A refused edit leaves the stored name as it was: preferences are not written when
        // usersave refuses.
        field(R.id.editdriscac).setText("QQQQ")
        tab.findViewById<View>(R.id.submitbtn).performClick()
        waitUntil { alertMessage() == "SCAC QQQQ is not known to the terminal." }
        assertEquals(R.drawable.ic_error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).iconId)
        assertEquals("Sam Driver", prefs.getString("drivername", null))

        field(R.id.editdriscac).setText("WXYZ")
        field(R.id.editmobile).setText("5551234567")
        tab.findViewById<View>(R.id.submitbtn).performClick()
        // A successful edit starts Home again, which tells the test that the answer has been
        // handled.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Sam Trucker", "WXYZ", "5551234567"), listOf("drivername", "scac", "mobile").map { prefs.getString(it, null) })
        assertTrue(next() is Home)
    }

    @Test
    fun editProfileScreenOpensFromGetCodesBalloon() {
        registerThrough()
        // The balloon opened by the edituser icon is tapped on its wrapper view, which starts
        // EditProfile.
        fun openEditProfile(code: GetCodeActivity): EditProfile {
            code.findViewById<View>(R.id.edituser).performClick()
            idle()
            assertTrue(code.editballoon!!.isShowing)
            code.editballoon!!.bodyWindow.contentView.findViewById<View>(R.id.balloon_wrapper).performClick()
            return next() as EditProfile
        }
        var edit = openEditProfile(Robolectric.buildActivity(GetCodeActivity::class.java).setup().get())
        assertEquals(listOf("Sam Driver", "CA", "D1234567"),
            listOf(R.id.editdriname, R.id.editState, R.id.editdrilicense).map { edit.text(it).text.toString() })

        edit.text(R.id.editdriname).setText("Sam Trucker")
        // Back with unsaved changes asks for confirmation. The negative button keeps the screen
        // open and starts nothing.
        tap(edit.window.decorView, "Back")
        assertEquals("Do want to go back?", alertMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(edit.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        // The SCAC sent from this screen comes from preferences, since changing it there alone
        // changes the server's answer.
        prefs.edit().putString("scac", "QQQQ").commit()
        tap(edit.window.decorView, "Update")
        waitUntil { alertMessage() == "SCAC QQQQ is not known to the terminal." }
        assertTrue(edit.findViewById<View>(R.id.submitbtn).isClickable) // open again for the retry
        prefs.edit().putString("scac", "ABCD").commit()
        tap(edit.window.decorView, "Update")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertEquals("Sam Trucker", prefs.getString("drivername", null))
        // After a successful update EditProfile returns to GetCodeActivity, from which the balloon
        // is opened again.
        edit = openEditProfile(next() as GetCodeActivity)

        // With the server stopped, Update ends in the network alert.
        server.stop()
        tap(edit.window.decorView, "Update")
        waitUntil { alertMessage() == "Could not reach the server. Please try again later." }

        edit.text(R.id.editmail).setText("sam@example.com")
        tap(edit.window.decorView, "Back")
        assertEquals("Do want to go back?", alertMessage())
        // Confirming with the positive button leaves for GetCodeActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(next() is GetCodeActivity)
    }
}
