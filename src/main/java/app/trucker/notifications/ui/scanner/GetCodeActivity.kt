/*
 * Lets the user type a ticket number or open the camera scanner, and passes the number on to
 * TransactionActivity. Two tooltip balloons are shared by all the click handlers: one shows help
 * text and one opens the profile editor. Each handler first closes whichever balloon is showing,
 * then clears focus from the ticket field and hides the keyboard. The camera permission is checked
 * in scanimgclick and, when it is missing, requested with code 101. The answer arrives in
 * onRequestPermissionsResult, which opens the scanner if the permission was granted and shows an
 * alert if it was not.
 */
package app.trucker.notifications.ui.scanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.trucker.notifications.R
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.ui.register.EditProfile
import app.trucker.notifications.ui.transactions.TransactionActivity
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

class GetCodeActivity : AppCompatActivity() {
    private var edTicket: EditText? = null
    private  var editUser: ImageView? = null
    private var scanImg: ImageView? = null
    /**
     * Help tooltip, built at the end of onCreate and toggled above the tapped view by
     * helptroubleclick.
     */
    var balloon: Balloon? = null
    /**
     * Profile tooltip, toggled below editUser; a tap on it opens EditProfile.
     */
    var editballoon: Balloon? = null
    private var submitButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws when content
        // already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_getcodeactivity)
        editUser = findViewById(R.id.edituser)
        scanImg = findViewById(R.id.scanimg)
        edTicket = findViewById(R.id.edticket)
        // Gaining focus closes both balloons. The lambda reads balloon and editballoon only when
        // focus changes, which is after the builders below have run, so the !! here meets
        // initialised values.
        edTicket!!.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            if (b) {
                if (balloon!!.isShowing) balloon!!.dismiss()
                if (editballoon!!.isShowing) editballoon!!.dismiss()
            }
        }
        edTicket!!.addTextChangedListener(object : TextWatcher {
            // Any edit closes both balloons before the change is applied.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (balloon!!.isShowing) balloon!!.dismiss()
                if (editballoon!!.isShowing) editballoon!!.dismiss()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // Toggles the profile balloon and always closes the help balloon, then drops focus from
        // the field and hides the keyboard using editUser's window token.
        editUser!!.setOnClickListener{
            if (balloon!!.isShowing) balloon!!.dismiss()
            if  (editballoon!!.isShowing) {
                editballoon!!.dismiss()
                edTicket!!.clearFocus()
            } else {
                editballoon!!.showAlignBottom(editUser!!)
            }
            edTicket!!.clearFocus()
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editUser!!.windowToken, 0)
        }
        // for  help
        balloon =
            Balloon.Builder(baseContext) // context
                .setArrowSize(10) // arrow size
                .setWidthRatio(0.5f) // ratio of balloon width (range : 0.0f ~ 1.0f)
                .setHeight(100) // height of balloon
                .setArrowPosition(0.7f) // position of arrow ( range : 0.0f ~ 1.0f)
                .setCornerRadius(4f) // radius of balloon corner.
                .setAlpha(0.9f) // transparency
                .setTextSize(10f) // text size
                .setText(resources.getString(R.string.ballontxt))
                .setTextColor(ContextCompat.getColor(baseContext, R.color.white))
                .setBackgroundColor(ContextCompat.getColor(baseContext, R.color.colorPrimaryDark))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .build()
        // for edit user info
        editballoon =
            Balloon.Builder(baseContext) // context
                .setArrowSize(10) // arrow size
                .setWidthRatio(0.3f) // ratio of balloon width (range : 0.0f ~ 1.0f)
                .setHeight(75) // height of balloon
                .setArrowPosition(-0.7f) // position of arrow ( range : 0.0f ~ 1.0f)
                .setCornerRadius(10f) // radius of balloon corner.
                .setAlpha(0.9f) // transparency
                .setTextSize(15f) // text size
                .setText(resources.getString(R.string.editprofile))
                .setOnBalloonClickListener { startActivity(Intent(applicationContext, EditProfile::class.java)) } // opens the profile editor
                .setTextColor(ContextCompat.getColor(baseContext, R.color.colorPrimaryDark))
                .setBackgroundColor(ContextCompat.getColor(baseContext, R.color.white))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .build()
    }


    /**
     * Receives the answer to the request made in scanimgclick. Only code 101 is handled. An empty
     * grantResults, which Android delivers when the request is cancelled, counts as a denial and
     * shows the alert.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 101) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val i = Intent(applicationContext, ScannerActivity::class.java)
                startActivity(i)
            } else {
                FunctionalProcess.showalert(this, R.string.scanpermissionerror)
            }
        }
    }

    fun scanimgclick(view: View){
        // Opens ScannerActivity at once if the camera permission is already held; otherwise the
        // scanner opens from onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    101)
        else {
            val i = Intent(applicationContext, ScannerActivity::class.java)
            startActivity(i)
        }
    }


    fun scansubmitclick(view: View) {
        // Repeat taps are blocked while the number is checked. Clicks are enabled again only on
        // rejection, because acceptance finishes this activity.
        view.isClickable = false
        val ticketNumber: String = edTicket!!.text.toString()
        // Numbers shorter than 4 characters are rejected, so "123" shows the ticketerr alert while
        // "1234" is sent on; the isEmpty check is already covered by the length test.
        if (ticketNumber.isEmpty() || ticketNumber.length < 4) {
            view.isClickable = true
            FunctionalProcess.showalert(this, R.string.ticketerr)
        } else {
            val i = Intent(applicationContext, TransactionActivity::class.java)
            // Same extras as ScannerActivity.handleResult, with an empty data value; scantype is
            // the manual-entry string, which sets this path apart from a camera scan.
            i.putExtra("ticketnumber", ticketNumber)
            i.putExtra("data", "")
            i.putExtra("scantype", resources.getString(R.string.scanreqmanual))
            startActivity(i)
            // Finishing removes this screen, so going back from TransactionActivity does not
            // return to the typed number.
            finish()
        }
    }


    /**
     * Toggles the help balloon above the tapped view, closes the profile balloon, drops field
     * focus and hides the keyboard.
     */
    fun helptroubleclick(view: View){
        if (balloon!!.isShowing) {
            balloon!!.dismiss()
        } else {
            balloon!!.showAlignTop(view)
        }
        if (editballoon!!.isShowing)
            editballoon!!.dismiss()
        edTicket!!.clearFocus()
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editUser!!.windowToken, 0)
    }

    /**
     * Closes both balloons and hides the keyboard using the tapped view's window token.
     */
    fun pagescanclick(view: View) {
        if (balloon!!.isShowing) balloon!!.dismiss()
        if  (editballoon!!.isShowing) editballoon!!.dismiss()
        edTicket!!.clearFocus()
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
