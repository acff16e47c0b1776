/*
 * Drives the Home activity under Robolectric with a stored profile. It switches bottom-navigation
 * tabs and checks which fragment fills flFragment, answers the notification permission request,
 * hides the keyboard, and adds, refuses and deletes truck plates on the viewlp tab. UI steps are
 * followed by an idle of the main looper, where fragment transactions, popups and click results
 * are delivered. Plates are read back both from the RecyclerView's visible text and from the
 * drililist preference, and a new Home is started to show that the list outlives the activity.
 */
package app.trucker.notifications

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.trucker.notifications.ui.checkappt.checkappt
import app.trucker.notifications.ui.dropoffappt.dropoffappt
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.register.Editpro
import app.trucker.notifications.ui.scanner.getticket
import app.trucker.notifications.ui.viewlp.viewlp
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : HostTest() {
    /**
     * Setting selectedItemId runs Home's item listener as a tap would. The idle lets the fragment
     * transaction commit before shown is read, and returning Home allows chained tab calls.
     */
    private fun Home.tab(id: Int) = apply {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val Home.shown get() = supportFragmentManager.findFragmentById(R.id.flFragment)!!
    /**
     * Gives one line per visible row text, so the asserts below compare newline-joined plates.
     */
    private val Home.plates get() = visibleText(findViewById<RecyclerView>(R.id.lprecycle))

    @Test
    fun homeTabsPermissionAndKeyboard() {
        registered()
        val home = home()
        assertEquals(getticket::class, home.shown::class)
        val menu = home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
        val tabs = listOf("Check appt" to checkappt::class, "Drop-off" to dropoffappt::class,
            "View LP" to viewlp::class, "Edit profile" to Editpro::class, "Get ticket" to getticket::class)
        for ((title, type) in tabs) {
            // Tabs are found by title, and single() fails the test if a title is missing or
            // repeated.
            val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }
            home.tab(item.itemId)
            assertEquals(type, home.shown::class)
            // Each of these five tab fragments gets a pickup argument of "no".
            assertEquals("no", home.shown.requireArguments().getString("pickup"))
        }
        // Home has asked for POST_NOTIFICATIONS and nothing else. The request code is handed back
        // with a denial so that Home's result handler shows its toast.
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Applications will not show notifications", ShadowToast.getTextOfLatestToast())

        val imm = app.getSystemService(InputMethodManager::class.java)
        // The keyboard is shown for the fragment container, and a click on the outer homelayout
        // must hide it again.
        imm.showSoftInput(home.findViewById(R.id.flFragment), 0)
        home.findViewById<View>(R.id.homelayout).performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun missingScacOpensProfileTab() {
        // An empty SCAC makes Home alert on start while leaving getticket in place. The alert's
        // positive button then switches to the Editpro tab.
        registered(scac = "")
        val home = home()
        assertEquals("SCAC Not available in Your profile,can you update SCAC", alertMessage())
        assertEquals(getticket::class, home.shown::class)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Editpro::class, home.shown::class)
    }

    private fun Home.addPopup(): PopupWindow {
        findViewById<View>(R.id.addscaclp).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).latestPopupWindow
    }

    /** Picks the state at [state] in the add popup (as the real Spinner does: a laid out view) and taps Add with [plate]. */
    private fun PopupWindow.add(state: Int, plate: String) = apply {
        contentView.findViewById<Spinner>(R.id.statespin).setSelection(state)
        // With real spinner selection the listener runs from the looper, so this idle lets the
        // chosen state be recorded before Add is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        contentView.findViewById<EditText>(R.id.edlp).setText(plate)
        contentView.findViewById<Button>(R.id.lpaddbtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun platesAreAddedAndKept() {
        registered()
        val home = home().tab(R.id.viewlp)
        // Index 5 and " 7abc123 " become CA7ABC123: the plate is trimmed, upper-cased and prefixed
        // with the state code, and a valid add closes the popup.
        assertFalse(home.addPopup().add(5, " 7abc123 ").isShowing)
        assertEquals("CA7ABC123\n", home.plates)
        assertEquals("[\"CA7ABC123\"]", app.getSharedPreferences("Userperference", 0).getString("drililist", null))
        assertEquals("CA7ABC123\n", home.tab(R.id.home).tab(R.id.viewlp).plates)
        assertEquals("CA7ABC123\n", home().tab(R.id.viewlp).plates)
    }

    @Test
    fun plateRulesAndDelete() {
        registered()
        app.getSharedPreferences("Userperference", 0).edit().putString("drililist", "[\"CAABC123\",\"TX9XY\"]").commit()
        val home = home().tab(R.id.viewlp)
        assertEquals("CAABC123\nTX9XY\n", home.plates)
        // Index 0 is refused with the drilicensestateerr alert, and the popup stays open for the
        // next try below.
        val popup = home.addPopup().add(0, "ABC123")
        assertEquals(app.getString(R.string.drilicensestateerr), alertMessage())
        popup.add(5, " ab ")
        assertEquals("Enter Valid LP", popup.contentView.findViewById<EditText>(R.id.edlp).error)
        assertEquals("CAABC123\nTX9XY\n", home.plates)
        popup.dismiss()

        val rows = home.findViewById<RecyclerView>(R.id.lprecycle)
        // Deleting the first row removes CAABC123 from both the list and preferences, as the new
        // Home below shows.
        rows.getChildAt(0).findViewById<View>(R.id.deletelpimg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TX9XY\n", home.plates)
        assertEquals("TX9XY\n", home().tab(R.id.viewlp).plates)
    }
}
