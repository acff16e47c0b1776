/*
 * Drives the pickup check, drop-off check and prelodge screens inside a Home activity by selecting
 * bottom-navigation tabs, then typing into, clicking and reading the fragment held in flFragment.
 * Each test starts with open(), which registers a user, stores the truck-plate list and switches
 * tabs; post() waits for the progress dialog to close so the server's answer has been applied
 * before anything is asserted. Outcomes are read back as popup texts through words(), alert
 * messages, the fragment class now shown, its arguments, and AppConstants.pickupresponse, which
 * carries a pickup answer from one screen to the next and is cleared before each test.
 */
package app.trucker.notifications

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.ui.checkappt.checkappt
import app.trucker.notifications.ui.dropoffappt.dropoffappt
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.prelodgeedit.prelodgeedit
import app.trucker.notifications.ui.register.Editpro
import app.trucker.notifications.ui.scanner.getticket
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import org.json.JSONObject

/** The checkappt and dropoffappt tabs and prelodgeedit, through Home and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTest : HostTest() {
    /**
     * The start of every prelodge screen's words() string, up to the container number.
     */
    private val head = "Prelodge appointment|Container|"
    /**
     * Set by open(); screen and the helpers below read this Home's fragment manager.
     */
    private lateinit var home: Home

    /**
     * AppConstants keeps the pickup answer in static fields, which live on across tests run in the
     * same process; clearing them keeps one test's pickup out of the next test's drop-off checks.
     */
    @Before
    fun reset() {
        AppConstants.pickupresponse = ""
        AppConstants.pickuplpvalue = ""
    }

    /**
     * plates is the JSON array stored under "drililist"; null leaves the key unset, so the
     * prelodge screen has no plate to offer. An empty scac leads checkappt to the profile prompt.
     */
    private fun open(tab: Int, plates: String? = "[\"CA7ABC123\"]", scac: String = "ABCD") {
        registered(scac)
        // commit() writes synchronously, so the list is in place before Home reads it.
        plates?.let { app.getSharedPreferences("Userperference", 0).edit().putString("drililist", it).commit() }
        home = home()
        // Pops whatever activity has been started so far, so later started() calls see only what
        // the tested step starts.
        shadowOf(app).nextStartedActivity
        // Setting selectedItemId runs the navigation listener as a tap would; idle() then runs the
        // queued fragment transaction.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        idle()
    }

    /**
     * Runs main-looper tasks due within 100 ms of simulated time, which also advances the clock,
     * enough for fragment swaps and dialogs posted after a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Looked up on each use, because checks and submits replace the fragment.
     */
    private val screen: Fragment get() = home.supportFragmentManager.findFragmentById(R.id.flFragment)!!
    private fun <T : View> v(id: Int): T = screen.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun type(id: Int, text: String, on: View = screen.requireView()) = on.findViewById<EditText>(id).setText(text)
    private fun click(id: Int, on: View = screen.requireView()) = on.findViewById<View>(id).performClick().also { idle() }
    /**
     * The most recently shown popup window; the result, PIN and plate popups are all read through
     * it.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView
    /**
     * The drawable resource the status icon was created from, compared with success, cancel or
     * warning.
     */
    private fun icon() = shadowOf(popup().findViewById<ImageView>(R.id.statusicon).drawable).createdFromResId
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Fails the test with a null dereference if no dialog has been shown.
     */
    private fun tap(button: Int) = dialog()!!.getButton(button).performClick().also { idle() }
    /**
     * Each call pops one started activity, so a second call returns the next one or null.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className
    private fun msg(id: Int) = app.getString(id)

    /** Taps the view and lets Volley answer (the progress dialog closes). */
    private fun post(id: Int) {
        v<View>(id).performClick()
        val progress = dialog()
        check(progress is ProgressDialog)
        waitUntil { !progress.isShowing }
        idle()
    }

    private fun checkPickup(cntr: String, pin: String) {
        type(R.id.edcheckpickupcontainer, cntr)
        type(R.id.edcheckpin, pin)
        post(R.id.checkapptsubmit)
    }

    private fun checkDropoff(cntr: String, radio: Int) {
        type(R.id.eddropcontainer, cntr)
        click(radio)
        post(R.id.dropoffsubmit)
    }

    private fun closePopup() = click(R.id.closepopbtn, popup())

    /** The non-empty texts on the screen, as a user reads them. */
    private fun words(view: View = screen.requireView()): String = when {
        // A hidden or gone group drops its whole subtree, as the user would not see it.
        view.visibility != View.VISIBLE -> ""
        view is TextView -> if (view.text.isEmpty()) "" else "${view.text}|"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { words(view.getChildAt(it)) }
        else -> ""
    }

    /**
     * Answering Yes to the prelodge screen's drop-off question moves to the drop-off tab with
     * argument pickup = "yes", so the next drop-off check is handled as the second container for
     * the same truck.
     */
    private fun dropoffAfterPickup(cntr: String, pin: String) {
        checkPickup(cntr, pin)
        closePopup()
        click(R.id.dropyesradio)
        click(R.id.prelodgesubmit)
        assertTrue(screen is dropoffappt)
        assertEquals("yes", screen.requireArguments().getString("pickup"))
    }

    /**
     * Index 0 of the plate spinner is the empty entry (see the adapter listing at the end of the
     * last test), so 1 is the first stored plate.
     */
    private fun choosePlate() = v<Spinner>(R.id.edchecklp1).setSelection(1).also { idle() }

    /**
     * "MSCU12345" has five digits after the letters and fails the container pattern; the
     * three-digit PIN "482" is refused while "4821" passes.
     */
    @Test
    fun checkPickup() {
        open(R.id.checkappt)
        assertEquals("SCAC - ABCD", text(R.id.checkapptscactext))
        type(R.id.edcheckpickupcontainer, "MSCU12345")
        type(R.id.edcheckpin, "4821")
        click(R.id.checkapptsubmit)
        assertEquals("Enter Valid Container Number", v<EditText>(R.id.edcheckpickupcontainer).error)
        type(R.id.edcheckpickupcontainer, "MSCU1234566")
        type(R.id.edcheckpin, "482")
        click(R.id.checkapptsubmit)
        assertEquals("Enter Valid Pin", v<EditText>(R.id.edcheckpin).error)
        // Neither refusal sent a request, so no dialog of any kind was shown.
        assertNull(dialog())
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network isConnectedOrConnecting is false and the submit shows the
        // internet alert instead of posting; the saved network info is put back for the real
        // check.
        connectivity.setActiveNetworkInfo(null)
        click(R.id.checkapptsubmit)
        assertEquals(msg(R.string.interneterr), alertMessage())
        connectivity.setActiveNetworkInfo(network)

        checkPickup("MSCU1234566", "4821")
        assertEquals(R.drawable.success, icon())
        assertEquals("Appointment OK|${msg(R.string.apptsuccessmsg)}|Container|MSCU1234566|Appointment|2026-12-14 08:00|Close|", words(popup()))
        // A successful check clears both fields.
        assertEquals("", text(R.id.edcheckpickupcontainer) + text(R.id.edcheckpin))
        closePopup()
        assertTrue(screen is prelodgeedit)
        // prelodgeedit learns which check led to it from the "container" argument: "pickup" here,
        // "dropoff" after a drop-off check.
        assertEquals("pickup", screen.requireArguments().getString("container"))
        // 70001 is the appointment number that later prelodge alerts quote for this pickup.
        assertTrue(AppConstants.pickupresponse.contains("\"nbr\":\"70001\""))
    }

    /**
     * A PIN mismatch shows the cancel icon and stays on checkappt with the container still typed;
     * holds show the warning icon, list the hold names and still lead to prelodgeedit; a profile
     * without SCAC shows an alert whose positive button opens Editpro.
     */
    @Test
    fun checkPickupPopupStates() {
        open(R.id.checkappt)
        checkPickup("MSCU1234566", "1111")
        assertEquals(R.drawable.cancel, icon())
        assertEquals("No appointment found|The PIN does not match the pickup of container MSCU1234566.|Container|MSCU1234566|Appointment|-|-|Close|", words(popup()))
        closePopup()
        assertTrue(screen is checkappt)
        assertEquals("MSCU1234566", text(R.id.edcheckpickupcontainer))
        checkPickup("TGHU4000120", "7390")
        assertEquals(R.drawable.warning, icon())
        assertEquals("Appointment on hold|${msg(R.string.appttroublemsg)}|Container|TGHU4000120|Appointment|2026-12-14 10:00|Holds|CUSTOMS,FREIGHT|Close|", words(popup()))
        closePopup()
        assertTrue(screen is prelodgeedit)
        assertTrue(AppConstants.pickupresponse.contains("CUSTOMS"))

        // Registers again with an empty SCAC and opens a new Home.
        open(R.id.checkappt, scac = "")
        assertEquals("SCAC - ", text(R.id.checkapptscactext))
        assertEquals("SCAC Not available in Your profile,can you update SCAC", alertMessage())
        tap(BUTTON_POSITIVE)
        assertTrue(screen is Editpro)
    }

    /**
     * Ten digits fail the container pattern, and a submit with no type radio chosen raises
     * selecttypeerr; the radio decides which kind of appointment is searched, so the same
     * container is not found as an empty drop-off but is found as a loaded one.
     */
    @Test
    fun checkDropoff() {
        open(R.id.dropoff)
        assertEquals("SCAC - ABCD", text(R.id.dropapptscactext))
        type(R.id.eddropcontainer, "CMAU771104")
        click(R.id.dropoffsubmit)
        assertEquals("Enter Valid Container Number", v<EditText>(R.id.eddropcontainer).error)
        type(R.id.eddropcontainer, "CMAU7711047")
        click(R.id.dropoffsubmit)
        assertEquals(msg(R.string.selecttypeerr), alertMessage())
        checkDropoff("CMAU7711047", R.id.radioemptyin) // "Dropoff Empty": this container is a DOE
        assertEquals(R.drawable.cancel, icon())
        assertEquals("No appointment found|No Dropoff Empty appointment found for container CMAU7711047.|Container|CMAU7711047|Appointment|-|-|Close|", words(popup()))
        closePopup()
        checkDropoff("CMAU7711047", R.id.radioloadin)
        assertEquals(R.drawable.success, icon())
        assertTrue(words(popup()).endsWith("|Container|CMAU7711047|Appointment|2026-12-14 08:00|Close|"))
        closePopup()
        assertTrue(screen is prelodgeedit)
        assertEquals("dropoff", screen.requireArguments().getString("container"))
        // Unlike the pickup path, the drop-off path shows a seal number field and no question
        // about a further drop-off.
        assertEquals("${head}CMAU7711047|PIN / seal|SCAC|ABCD|Appointment|2026-12-14 08:00|Truck license plate|Seal number|Submit|", words())
    }

    /**
     * HLXU8821508 is linked to a pickup, so the check raises dualpinerr and its positive button
     * opens a popup asking for the PIN of OOLU3108450; the prelodge screen then lists both
     * containers, prefills seal SL884213 and asks whether to override it, and Yes enables the seal
     * field.
     */
    @Test
    fun dropoffWithTwoAppointmentsAsksForThePickupPin() {
        open(R.id.dropoff)
        checkDropoff("HLXU8821508", R.id.radioloadin)
        assertEquals(msg(R.string.dualpinerr), alertMessage())
        // The first PIN, 5151, is wrong: the loop then resubmits the drop-off check and answers
        // again with 5150, which reaches prelodgeedit.
        for (pin in listOf("5151", "5150")) {
            if (pin == "5150") post(R.id.dropoffsubmit)
            tap(BUTTON_POSITIVE)
            assertEquals("OOLU3108450", popup().findViewById<TextView>(R.id.validationcntrtxt).text.toString())
            type(R.id.edvaildpin, pin, popup())
            click(R.id.pinvalidbtn, popup())
        }
        assertTrue(screen is prelodgeedit)
        assertEquals("${head}OOLU3108450|PIN / seal|5150|SCAC|ABCD|Appointment|2026-12-14 09:00|This is a dual transaction with two containers:|Container 1|OOLU3108450|Appointment OK|Container 2|HLXU8821508|Appointment OK|Truck license plate|Seal number|SL884213|Submit|", words())
        assertEquals(msg(R.string.sealoverride), alertMessage())
        tap(BUTTON_POSITIVE)
        assertTrue(v<EditText>(R.id.edprelodgesealnbr).isEnabled)
        choosePlate()
        post(R.id.prelodgesubmit)
        assertEquals("Appointments 70007 and 70006 were prelodged with truck CA7ABC123.", alertMessage())
    }

    /**
     * After a pickup, a linked drop-off raises dualerr whose neutral button restarts Home; a
     * drop-off in another time slot asks via timesloterr, where No clears the container and Yes
     * returns to prelodgeedit for the pickup alone.
     */
    @Test
    fun dropoffAfterPickup() {
        open(R.id.checkappt)
        dropoffAfterPickup("MSCU1234566", "4821")
        checkDropoff("HLXU8821508", R.id.radioloadin)
        assertEquals(msg(R.string.dualerr), alertMessage())
        tap(BUTTON_NEUTRAL)
        assertEquals(Home::class.java.name, started())
        checkDropoff("MSKU5200331", R.id.radioemptyin) // 10:00, the pickup is at 08:00
        assertEquals(msg(R.string.timesloterr), alertMessage())
        tap(BUTTON_NEGATIVE)
        assertEquals("", text(R.id.eddropcontainer))
        checkDropoff("MSKU5200331", R.id.radioemptyin)
        tap(BUTTON_POSITIVE)
        assertEquals("pickup", screen.requireArguments().getString("container"))
        assertEquals("MSCU1234566", text(R.id.cntrnbrmain))
        click(R.id.dropyesradio)
        click(R.id.prelodgesubmit)
        checkDropoff("CMAU7711047", R.id.radioloadin)
        assertEquals(R.drawable.success, icon())
        closePopup()
        assertEquals("${head}CMAU7711047|PIN / seal|SCAC|ABCD|Appointment|2026-12-14 08:00|This is a dual transaction with two containers:|Container 1|MSCU1234566|Appointment OK|Container 2|CMAU7711047|Appointment OK|Truck license plate|Seal number|Submit|", words())
        type(R.id.edprelodgesealnbr, "SL1") // no plate: prelodge and merge, which the server refuses
        post(R.id.prelodgesubmit)
        assertEquals("A truck license plate is required to prelodge.", alertMessage())
        tap(BUTTON_POSITIVE)
        // OK on the server's refusal closes the alert without leaving prelodgeedit, so the entries
        // stay for correction.
        assertFalse(dialog()!!.isShowing)
        assertNull(started())
        assertTrue(screen is prelodgeedit)
        choosePlate() // corrected, the resubmit still merges the pickup
        post(R.id.prelodgesubmit)
        assertEquals("Appointments 70003 and 70001 were prelodged with truck CA7ABC123 and merged into one truck visit.",
            alertMessage())
    }

    /**
     * Calls the alert builders directly with an empty JSON object: with neither appointments nor
     * messages both fall back to "No appointment found" with dashes in the appointment row.
     */
    @Test
    fun anAnswerWithNeitherAppointmentsNorMessagesShowsNotFound() {
        open(R.id.checkappt)
        type(R.id.edcheckpickupcontainer, "MSCU1234566")
        (screen as checkappt).showresponsealert(JSONObject())
        assertEquals("No appointment found|Container|MSCU1234566|Appointment|-|-|Close|", words(popup()))
        closePopup()
        open(R.id.dropoff)
        type(R.id.eddropcontainer, "CMAU7711047")
        (screen as dropoffappt).showdropoffalert(JSONObject())
        assertEquals("No appointment found|Container|CMAU7711047|Appointment|-|-|Close|", words(popup()))
    }

    /** Taps the view, then leaves for the Get ticket tab before the server answers. */
    private fun leaveWhilePending(id: Int) {
        v<View>(id).performClick()
        val progress = dialog() as ProgressDialog
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.home
        waitUntil { !progress.isShowing }
        idle()
        assertTrue(screen is getticket)
    }

    /**
     * Covers each screen that posts and waits: pickup check, drop-off check, profile save and
     * prelodge submit, each from a fresh Home.
     */
    @Test
    fun anAnswerToAScreenLeftWhileWaitingIsDropped() {
        open(R.id.checkappt)
        type(R.id.edcheckpickupcontainer, "MSCU1234566")
        type(R.id.edcheckpin, "4821")
        leaveWhilePending(R.id.checkapptsubmit)
        open(R.id.dropoff)
        type(R.id.eddropcontainer, "CMAU7711047")
        click(R.id.radioloadin)
        leaveWhilePending(R.id.dropoffsubmit)
        open(R.id.editprofile)
        leaveWhilePending(R.id.submitbtn)
        open(R.id.checkappt)
        checkPickup("MSCU1234566", "4821")
        closePopup()
        choosePlate()
        leaveWhilePending(R.id.prelodgesubmit)
    }

    /**
     * A submit without a plate raises lperr before any request is sent; the success alert quotes
     * the appointment and plate, and its OK restarts Home.
     */
    @Test
    fun prelodge() {
        open(R.id.checkappt)
        checkPickup("MSCU1234566", "4821")
        closePopup()
        assertEquals("${head}MSCU1234566|PIN / seal|4821|SCAC|ABCD|Appointment|2026-12-14 08:00|Truck license plate|Do you also have a container to drop off?|Yes|No|Submit|", words())
        click(R.id.prelodgesubmit)
        assertEquals(msg(R.string.lperr), alertMessage())
        choosePlate()
        post(R.id.prelodgesubmit)
        assertEquals("Appointment 70001 was prelodged with truck CA7ABC123.", alertMessage())
        tap(BUTTON_POSITIVE)
        assertEquals(Home::class.java.name, started())
    }

    /**
     * The pickup on hold is listed as container 1 in orange; this empty drop-off screen has no
     * seal field, and one submit prelodges and merges both appointments.
     */
    @Test
    fun prelodgeMergeWithHolds() {
        open(R.id.checkappt)
        dropoffAfterPickup("TGHU4000120", "7310")
        checkDropoff("MSKU5200331", R.id.radioemptyin)
        closePopup()
        assertEquals("${head}MSKU5200331|PIN / seal|SCAC|ABCD|Appointment|2026-12-14 10:00|This is a dual transaction with two containers:|Container 1|TGHU4000120|Appointment on hold|Container 2|MSKU5200331|Appointment OK|Truck license plate|Submit|", words())
        assertEquals(app.getColor(android.R.color.holo_orange_light), v<TextView>(R.id.cntrnbr1status).currentTextColor)
        choosePlate()
        post(R.id.prelodgesubmit)
        assertEquals("Appointments 70004 and 70002 were prelodged with truck CA7ABC123 and merged into one truck visit.",
            alertMessage())
        tap(BUTTON_POSITIVE)
        assertEquals(Home::class.java.name, started())
    }

    /**
     * With no stored plates the prelodge screen raises trucklperror and opens an add-plate popup;
     * "7X" is refused, and "7XYZ999" is stored with the chosen state's prefix as "CA7XYZ999". The
     * seal is then required via sealerr, and on the next visit No keeps the seal on file and locks
     * the field.
     */
    @Test
    fun prelodgeAddPlateSealAndOverride() {
        open(R.id.dropoff, plates = null)
        checkDropoff("CMAU7711047", R.id.radioloadin)
        closePopup()
        assertEquals(msg(R.string.trucklperror), alertMessage())
        tap(BUTTON_POSITIVE)
        val add = popup()
        add.findViewById<Spinner>(R.id.statespin).setSelection(5)
        idle()
        type(R.id.edlp, "7X", add)
        click(R.id.lpaddbtn, add)
        assertEquals("Enter Valid LP", add.findViewById<EditText>(R.id.edlp).error)
        type(R.id.edlp, "7XYZ999", add)
        click(R.id.lpaddbtn, add)
        assertEquals("[\"CA7XYZ999\"]", app.getSharedPreferences("Userperference", 0).getString("drililist", null))
        click(R.id.prelodgesubmit)
        assertEquals(msg(R.string.sealerr), alertMessage())
        type(R.id.edprelodgesealnbr, "SL5550")
        post(R.id.prelodgesubmit)
        assertEquals("Appointment 70003 was prelodged with truck CA7XYZ999.", alertMessage())
        tap(BUTTON_POSITIVE)
        // The seal is now on file: the next check of the container offers to override it.
        home = next() as Home
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.dropoff
        idle()
        checkDropoff("CMAU7711047", R.id.radioloadin)
        closePopup()
        assertEquals(msg(R.string.sealoverride), alertMessage())
        assertEquals("SL5550", text(R.id.edprelodgesealnbr))
        tap(BUTTON_NEGATIVE)
        assertFalse(v<EditText>(R.id.edprelodgesealnbr).isEnabled)
        val plates = v<Spinner>(R.id.edchecklp1).adapter
        assertEquals(listOf("", "CA7XYZ999"), (0 until plates.count).map { plates.getItem(it) })
    }
}
