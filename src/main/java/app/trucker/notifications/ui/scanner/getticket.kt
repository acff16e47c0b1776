/*
 * Shows a screen where a ticket number is either scanned with the camera or typed in, and sends
 * each to its own activity. onCreateView binds the views, sets every click listener and builds the
 * help balloon. The scan icon checks the camera permission and either opens ScannerActivity or
 * asks for the permission; onRequestPermissionsResult finishes that path under request code 101.
 * The submit button checks the typed number and passes it to TransactionActivity as intent extras.
 * Two link labels open a near-full-screen WebView popup that shares one field, and the lifecycle
 * callbacks dismiss the balloon and popup.
 */
package app.trucker.notifications.ui.scanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.trucker.notifications.R
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.ui.transactions.TransactionActivity

import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

class getticket : Fragment() {
    private lateinit var scanimg : ImageView
    private lateinit var ticketnbr : EditText
    private lateinit var ticketsubmitbtn : Button
    private lateinit var helpicimg : ImageView
    /**
     * Built at the end of onCreateView; every use dereferences it with !!, so the click handlers
     * and lifecycle callbacks rely on onCreateView having run first.
     */
    var balloon: Balloon? = null
    private lateinit var getticketlayout : LinearLayout
    private lateinit var terminalhelp : TextView
    private lateinit var ccpapolicy : TextView
    /**
     * Holds whichever policy popup was opened last; each open replaces the reference without
     * dismissing an earlier one, so onDestroy reaches only that last popup.
     */
    private var mpopupWindow: PopupWindow? = null
    @SuppressLint("VisibleForTests")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_getticket, container, false)
        scanimg = rootView.findViewById(R.id.scanimg)
        ticketnbr = rootView.findViewById(R.id.edticket)
        ticketsubmitbtn = rootView.findViewById(R.id.scansubmit)
        helpicimg=rootView.findViewById(R.id.helptruble)
        terminalhelp=rootView.findViewById(R.id.terminalhelp)
        getticketlayout=rootView.findViewById(R.id.getticketlayout)
        ccpapolicy=rootView.findViewById(R.id.ccpapolicy)


        // A tap anywhere on the background layout closes the balloon and the keyboard through
        // pagescanclick.
        getticketlayout.setOnClickListener() {
            pagescanclick()
        }

        ccpapolicy.setOnClickListener() {
            icccpaclick()
        }
        terminalhelp.setOnClickListener() {
            ictermsclick()
        }

        scanimg.setOnClickListener() {
            // Without the camera permission, this asks for it with code 101 and does not open the
            // scanner here; onRequestPermissionsResult opens it once the permission is granted.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            )  {
                // request permission
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    101
                )
            } else {
                // open camera
                val intent= Intent(getContext(), ScannerActivity::class.java)
                startActivity(intent)
            }
        }

        ticketsubmitbtn.setOnClickListener() {

            var manualticketnum = ticketnbr.text.toString()
            // Rejects tickets shorter than 4 characters; an empty string also fails this check.
            if (manualticketnum.isEmpty() || manualticketnum.length < 4) {
                if (getView() != null) {
                    getView()!!.isClickable = true
                }
                // Shows the alert only while a context is attached; nothing is launched on this
                // path.
                getContext()?.let { FunctionalProcess.showalert(it, R.string.ticketerr) }

            } else {
                // For example, typing 1234 passes the length check and opens TransactionActivity
                // with ticketnumber set to 1234 and the manual scan type read from string
                // resources.
                val intent= Intent(getContext(), TransactionActivity::class.java)
                intent.putExtra("ticketnumber",manualticketnum)
                intent.putExtra("data","")
                intent.putExtra("scantype", resources.getString(R.string.scanreqmanual))
                startActivity(intent)
            }
        }

        // The lambda reads balloon only when tapped, after onCreateView has assigned it below, so
        // setting this listener before the balloon is built works. It toggles the balloon above
        // the icon and takes focus off the ticket field.
        helpicimg.setOnClickListener { view ->
            if (balloon!!.isShowing) {
                balloon!!.dismiss()
            } else {
                balloon!!.showAlignTop(view)
            }
            ticketnbr.clearFocus()
        }
        // Width is half the screen (ratio 0.5) and height is 100; the arrow sits 70 percent of the
        // way along the edge.
        balloon = Balloon.Builder(requireContext())
            .setArrowSize(10)
            .setWidthRatio(0.5f)
            .setHeight(100)
            .setArrowPosition(0.7f)
            .setCornerRadius(4f)
            .setAlpha(0.9f)
            .setTextSize(10f)
            .setText(resources.getString(R.string.ballontxt))
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
            .setBalloonAnimation(BalloonAnimation.FADE)
            .build()

        return rootView
    }
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches the code used in the scan icon's request; any other request code is ignored
        // here.
        if (requestCode == 101) {
            // permission granted or not
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent= Intent(requireContext(), ScannerActivity::class.java)
                startActivity(intent)

            } else {
                FunctionalProcess.showalert(requireContext(), R.string.scanpermissionerror)
            }
        }
    }
    /**
     * Dismisses the balloon if it is showing, takes focus off the ticket field and hides the soft
     * keyboard using the window token of the fragment's view.
     */
    fun pagescanclick(){
        if (balloon!!.isShowing) {
            balloon!!.dismiss()
        }
        ticketnbr.clearFocus()
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)

    }
    /**
     * Opens the terminal rules page in the shared popup layout; its accept button is hidden, so
     * only the close icon dismisses it.
     */
    fun ictermsclick(){

        val wm: WindowManager = requireActivity().windowManager
        val display: Display = wm.getDefaultDisplay()

        /*Getting the screen width and height*/

        val size = Point()
        // getSize fills the point with the default display's width and height in pixels.
        display.getSize(size)
        var width = size.x
        var  height = size.y
        val inflater = getContext()?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.termspopup, null)

        /*Leave a margin around the popup*/
        width -= 40
        height-=40
        // Sized from the reduced values: a 1080 by 2280 display gives a 1040 by 2240 popup, 40
        // pixels smaller in each direction.
        mpopupWindow = PopupWindow(view,width,height)
        //Elevation for the popup window
        mpopupWindow!!.elevation = 5.0F

        var closebtn = view.findViewById<ImageView>(R.id.closebtn)
         var mwebview = view.findViewById<WebView>(R.id.webview)
        mwebview.loadUrl("https://app-vendor.example/terminal-safety-rules")
        val acceptbtn = view.findViewById<Button>(R.id.acceptbtn)
        closebtn.setOnClickListener {
            mpopupWindow!!.dismiss()
        }
        acceptbtn.visibility = View.GONE
        acceptbtn.setOnClickListener {
            mpopupWindow!!.dismiss()
        }

        // Centered over the fragment's root layout, which supplies the window token the popup
        // attaches to.
        mpopupWindow!!.showAtLocation(getticketlayout, Gravity.CENTER, 0, 0)

    }

    /**
     * Follows the same popup flow as ictermsclick and differs only in the page it loads and in
     * turning on JavaScript in the WebView first.
     */
    fun icccpaclick(){
            val wm: WindowManager = requireActivity().windowManager
            val display: Display = wm.getDefaultDisplay()

            /*Getting the screen width and height*/

            val size = Point()
            display.getSize(size)
            var width = size.x
            var  height = size.y
            val inflater = getContext()?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.termspopup, null)

            /*Leave a margin around the popup*/
             width -= 40
             height-=40
            // Overwrites any popup reference left from an earlier open.
            mpopupWindow = PopupWindow(view,width,height)
            //Elevation for the popup window
            mpopupWindow!!.elevation = 5.0F


            var closebtn = view.findViewById<ImageView>(R.id.closebtn)
             var mwebview = view.findViewById<WebView>(R.id.webview)

            // Set before loadUrl so the policy page loads with scripts turned on.
            mwebview.settings.javaScriptEnabled = true
            mwebview.loadUrl("https://app-vendor.example/ccpa-policy")
            val acceptbtn = view.findViewById<Button>(R.id.acceptbtn)
            closebtn.setOnClickListener  {
                mpopupWindow!!.dismiss()
            }
            acceptbtn.visibility = View.GONE
            acceptbtn.setOnClickListener {
                mpopupWindow!!.dismiss()
            }

           mpopupWindow!!.showAtLocation(getticketlayout, Gravity.CENTER, 0, 0)


        }
    /**
     * Hides the balloon when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        if (balloon!!.isShowing) {
            balloon!!.dismiss()
        }
    }
    /**
     * Repeats the dismiss for the case where the fragment is destroyed while still attached, and
     * closes a policy popup still open.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips this when no popup was ever opened; otherwise only the popup referenced
        // last is dismissed.
        mpopupWindow?.dismiss()
        if (balloon!!.isShowing) {
            balloon!!.dismiss()
        }
    }
}
