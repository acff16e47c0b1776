/*
 * Lets a driver look up a drop-off appointment for a container and routes the result to the next
 * screen. On submit, onClick checks connectivity and the shared AppConstants.locationinside flag,
 * validates the form, builds a Queryapptrequest from the inputs plus profile values kept in shared
 * preferences, and posts it as JSON through APIController. The reply goes to pickupvalidation when
 * the fragment was opened with pickup set to "yes", which checks it against the pickup reply
 * cached in AppConstants.pickupresponse, and otherwise straight to showdropoffalert. That method
 * shows a result popup or, when several appointments come back, a PIN prompt, and both can open
 * prelodgeedit with the raw response in its arguments. getLocation writes
 * AppConstants.locationinside from the device's distance to a fixed point, and onClick reads that
 * flag on each submit.
 */
package app.trucker.notifications.ui.dropoffappt

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.model.Appts
import app.trucker.notifications.model.Queryapptrequest
import app.trucker.notifications.model.Queryapptresponse
import app.trucker.notifications.model.ValidationMessage
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.prelodgeedit.prelodgeedit
import app.trucker.notifications.ui.register.Editpro
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyTasks

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Implements View.OnClickListener itself so the submit button can pass this fragment to
 * setOnClickListener, and onClick handles only that button.
 */
class dropoffappt : Fragment(), View.OnClickListener {
    var containernbr: EditText? = null
    var sealnbr: EditText? = null
    var dropoffbtn: Button? = null
    var dropscaclabel: TextView? = null
    var loadin: RadioButton? = null
    var emptyin: RadioButton? = null
    /**
     * Taken from the "pickup" argument in onCreateView; only the exact value "yes" sends the
     * server reply through pickupvalidation, while null or any other value goes straight to
     * showdropoffalert.
     */
    var pickup: String? = ""
    /**
     * Pickup query reply as a JSON string, copied from AppConstants once in onCreateView and
     * parsed again in pickupvalidation to compare appointment start times.
     */
    var pickupres: String? = ""
    var seallayout: LinearLayout? = null
    var sealeditlayout: RelativeLayout? = null
    /**
     * Assigned in onCreateView, so getLocation must not run before the view has been created.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult to ignore other requests.
     */
    private val permissionId = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dropoffappt, container, false)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        dropoffbtn = rootView.findViewById(R.id.dropoffsubmit)
        containernbr = rootView.findViewById(R.id.eddropcontainer)
        sealnbr = rootView.findViewById(R.id.eddropsealnbr)
        emptyin=rootView.findViewById(R.id.radioemptyin)
        loadin=rootView.findViewById(R.id.radioloadin)
        dropscaclabel=rootView.findViewById(R.id.dropapptscactext)
        val typegroup=rootView.findViewById<RadioGroup>(R.id.typeradiogroup)
        seallayout=rootView.findViewById(R.id.seallayout)
        sealeditlayout=rootView.findViewById(R.id.sealeditlayout)
        // requireArguments throws when the fragment was created without an arguments bundle; a
        // bundle without the "pickup" key leaves pickup null, which selects the plain drop-off
        // path.
        pickup = requireArguments().getString("pickup")
        pickupres = AppConstants.pickupresponse
        var sharedPreferences =
            requireContext().getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE);
        var scaccode: String? = sharedPreferences.getString(resources.getString(R.string.pre_scac), "")
        // A missing or empty SCAC only raises a dialog whose Ok replaces this screen with Editpro;
        // the label and listeners below are still set up.
        if(scaccode==null||scaccode==""){
            val alert = AlertDialog.Builder(requireContext())
            alert.setTitle(R.string.app_name)
            alert.setMessage("SCAC Not available in Your profile,can you update SCAC")
            alert.setPositiveButton("Ok",
                DialogInterface.OnClickListener { dialog, which ->
                    setCurrentFragment(Editpro())
                    dialog.dismiss()
                })
            alert.show()
        }
        dropscaclabel?.text="SCAC - "+scaccode
        dropoffbtn?.setOnClickListener(this)
        // Empty In hides both seal views and Load In shows them; hiding does not clear sealnbr, so
        // onClick still sends whatever text it holds.
        typegroup.setOnCheckedChangeListener { radioGroup, i ->
            when(i){

                R.id.radioemptyin->{
                    seallayout?.visibility=View.GONE
                    sealeditlayout?.visibility=View.GONE
                }
                R.id.radioloadin->{
                    seallayout?.visibility=View.VISIBLE
                    sealeditlayout?.visibility=View.VISIBLE
                }
            }
        }

        return rootView
    }

    override fun onClick(view: View?) {
        // Checks run in a fixed order: network first, then the location flag, then the container
        // number, then the type choice; the first failure shows its message and no request is
        // sent.
        if (AppConstants.isConnectedOrConnecting(requireContext())) {
            // locationinside is true only after getLocation found the device within 750 metres of
            // its fixed point; it stays at whatever value AppConstants holds until getLocation
            // writes it.
            if (AppConstants.locationinside) {
                showalert(R.string.locationerror)
            } else {

                var containernbrval: String = containernbr!!.text.toString()
                var sealnumber: String = sealnbr!!.text.toString()
                // The keyboard is hidden before any alert or progress dialog appears over the
                // form.
                keyboardclose()
                var sharedPreferences =
                    requireContext().getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE);
                // Profile values fall back to empty strings when the preference keys were never
                // stored.
                var driname: String? = sharedPreferences.getString(resources.getString(R.string.pre_driname), "")
                var drilicense: String? = sharedPreferences.getString(resources.getString(R.string.pre_drilicense), "")
                var drilicensestate: String? =
                    sharedPreferences.getString(resources.getString(R.string.pre_drilicensestate), "")
                var scaccode: String? = sharedPreferences.getString(resources.getString(R.string.pre_scac), "")
                var firebasetoken: String? =
                    sharedPreferences.getString(resources.getString(R.string.pre_firebase), "")
                var uuid = sharedPreferences.getString(resources.getString(R.string.pre_uuid), "")!!
                // An invalid container number only marks the field with an error, and the driver
                // can correct it and submit again.
                if (!AppConstants.iscontainervalid(containernbrval)) {
                    containernbr!!.setError("Enter Valid Container Number")
                } else if ((!loadin!!.isChecked)&& (!emptyin!!.isChecked)){
                    showalert(R.string.selecttypeerr)
                }else{
                    // Maps the choice to the appointment type text the request carries: Load In
                    // gives "Dropoff Export" and Empty In gives "Dropoff Empty".
                    var typeradioop=""
                    if(loadin!!.isChecked){
                        typeradioop="Dropoff Export"
                    }else{
                        typeradioop="Dropoff Empty"
                    }
                    val queryapptrequest = Queryapptrequest()
                    queryapptrequest.containerNo = containernbrval
                    // The seal number is sent in the validator field of the request.
                    queryapptrequest.validator = sealnumber
                    queryapptrequest.driverScac = scaccode
                    queryapptrequest.driverLicenseNumber = drilicense
                    queryapptrequest.token = firebasetoken
                    queryapptrequest.uuid = uuid
                    queryapptrequest.apptTypeEnum=typeradioop
                    queryapptrequest.driverName = driname
                    queryapptrequest.driverLicenseState = drilicensestate
                    // Gson turns the request into a JSON string, skipping null fields by default,
                    // and JSONObject parses it again because APIController.post takes a
                    // JSONObject.
                    val gsonmap = Gson().toJson(queryapptrequest)
                    val params: JSONObject = JSONObject(gsonmap)
                    dropapptprocess(params)
                }
            }

        } else {
            showalert(R.string.interneterr)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds the query URL from two string resources, reads the stored auth key and posts params;
     * the progress dialog stays up until the callback runs, which dismisses it on both success and
     * failure.
     */
    fun dropapptprocess(params: JSONObject) {
        val volleyTasks = VolleyTasks() //initiate the class
        val apiController = APIController(volleyTasks) // add all task to api controller
        // The path resource is joined to the endpoint resource with no separator added, so one of
        // them must carry the slash.
        val url: String = resources.getString(R.string.apipath) + resources.getString(R.string.apptqueryapi)
        var authkey: String? =
            requireContext().getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE)
                .getString(resources.getString(R.string.authkey), "")
        val progress = ProgressDialog(requireContext())
        progress.setTitle(resources.getString(R.string.pleasetxt))
        progress.setMessage(resources.getString(R.string.loading))
        progress.show()
        apiController.post(url, authkey.toString(), params) { result, error ->
            progress.dismiss()
            // An answer that comes after the driver has left this screen is dropped.
            if (!isAdded) return@post
            // A null result means the call failed and shows the server error alert; a non-null
            // result is handed on without checking its contents.
            if (result != null) {
                if(pickup=="yes"){
                    pickupvalidation(result)
                }else{
                    showdropoffalert(result)
                }
            } else {
                showalert(R.string.servererr)
            }
        }
    }

    /**
     * True when either the GPS or the network provider is on, so a network-only setup counts as
     * enabled.
     */
    private fun isLocationEnabled(): Boolean {
        var locationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    private fun checkPermissions(): Boolean {
        // Both coarse and fine location must be granted; either one missing returns false and
        // getLocation asks for both.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }

        return false
    }

    private fun requestPermissions() {
        // The request goes through the host activity, and the answer is expected back in
        // onRequestPermissionsResult with permissionId.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            permissionId
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionId) {
            // Only the first entry, coarse location, decides the outcome; on a grant getLocation
            // runs again and now passes its permission check.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppConstants.locationpermission = true
                getLocation()
            } else {
                AppConstants.locationpermission = false
            }
        }
    }

    private fun getLocation() {
        if (checkPermissions()) {
            AppConstants.locationpermission = true
            if (isLocationEnabled()) {
                // Reads the last cached fix rather than asking for a fresh one; when no fix is
                // cached the result is null and locationinside keeps its previous value.
                mFusedLocationClient.lastLocation.addOnCompleteListener(requireActivity()) { task ->
                    val location: Location? = task.result
                    if (location != null) {
                        Log.i("getlocation", "getLocation:" + location.latitude + "," + location.longitude)
                        //get distance between points
                        var results = FloatArray(1)
                        // distanceBetween writes the distance in metres into results[0], which is
                        // why the array needs just one slot.
                        Location.distanceBetween(
                            33.736874,
                            -118.255712,
                            location.latitude,
                            location.longitude,
                            results
                        )
                        // For example, a fix 1200 m away sets locationinside to false and allows
                        // submits, while one 300 m away sets it to true and warns at once; exactly
                        // 750 m counts as inside.
                        if (results[0] > 750) {
                            AppConstants.locationinside = false
                        } else {
                            AppConstants.locationinside = true
                            showalert(R.string.locationerror)

                        }


                    }
                }
            } else {
                // With location services off, OK opens the system location settings, while Cancel
                // disables both inputs and the submit button; nothing in this class enables them
                // again.
                var alertd = AlertDialog.Builder(requireContext())
                alertd.setTitle("Location Access")
                alertd.setMessage("Please turn on location")
                alertd.setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                    dialogInterface.dismiss()
                })
                alertd.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface, i ->
                    containernbr?.setEnabled(false)
                    sealnbr?.setEnabled(false)
                    dropoffbtn?.setEnabled(false)
                    dialogInterface.dismiss()
                })
                alertd.create().show()
            }
        } else {
            // Without permission the flag is cleared before asking, so onClick treats the device
            // as outside while the request is pending.
            AppConstants.locationpermission = false
            requestPermissions()
        }


    }

    /**
     * Example: two drop-off appointments give dualerr; one appointment whose startTime equals the
     * first pickup appointment's startTime goes to showdropoffalert, and any other start time
     * gives timesloterr; an empty or missing list also goes to showdropoffalert.
     */
    fun pickupvalidation(response: JSONObject) {
        val queryapptresponse = Gson().fromJson(response.toString(), Queryapptresponse::class.java)
        val appts: Array<Appts>? = queryapptresponse.appts
        if (appts != null && appts.size > 1) {
            showalertwithnegative(R.string.dualerr)
        } else if (appts != null && appts.size == 1) {
            val pickupqueryresponse = Gson().fromJson(pickupres.toString(), Queryapptresponse::class.java)
            val pickupappts: Array<Appts>? = pickupqueryresponse.appts
            val dropofftime = appts[0].startTime!!
            val pickuptime = pickupappts!![0].startTime
            // Start times are compared as raw strings, so the same moment written in another
            // format counts as a different slot.
            if (dropofftime == pickuptime) {
                showdropoffalert(response)
            } else {
                showalertwithnegative(R.string.timesloterr)
            }

        } else {
            showdropoffalert(response)
        }
    }

    /**
     * Parses the reply and shows a PIN prompt when more than one appointment came back; otherwise
     * it shows a full-screen popup in one of three states: appointment with holds, appointment
     * without holds, or no appointment.
     */
    fun showdropoffalert(response: JSONObject) {
        val queryapptresponse = Gson().fromJson(response.toString(), Queryapptresponse::class.java)
        var validation: Array<ValidationMessage>? = queryapptresponse.validationMessage
        val appts: Array<Appts>? = queryapptresponse.appts
        if (appts != null && appts.size > 1) {
            showalertforpin(R.string.dualpinerr, response)
        } else {
            val layoutInflater = LayoutInflater.from(context)
            val popupInputDialogView = layoutInflater.inflate(R.layout.checkapptpopup, null)
            // The popup is focusable and fills the screen, so it takes all touches until
            // closepopbtn dismisses it.
            val popupWindow = PopupWindow(popupInputDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
            val closepopup = popupInputDialogView.findViewById<Button>(R.id.closepopbtn)
            val statusicon: ImageView = popupInputDialogView.findViewById(R.id.statusicon)
            val validationlayout: CardView = popupInputDialogView.findViewById(R.id.holdcard)
            val validatortxt: TextView = popupInputDialogView.findViewById(R.id.holdtext)
            val cntrnbr: TextView = popupInputDialogView.findViewById(R.id.cntrnbrtxt)
            val informationtxt: TextView = popupInputDialogView.findViewById(R.id.informationtxt)
            val statustxt: TextView = popupInputDialogView.findViewById(R.id.statustext)
            val apptdate: TextView = popupInputDialogView.findViewById(R.id.apptdatetxt)
            val appttime: TextView = popupInputDialogView.findViewById(R.id.appttimetxt)
            if (appts != null && appts.size != 0) {
                val holdslist = appts[0].holds
                if (holdslist != null && holdslist.size > 0) {
                    statusicon.setImageResource(R.drawable.warning)
                    informationtxt.text = resources.getString(R.string.appttroublemsg)
                    statustxt.text = resources.getString(R.string.appttrouble)
                    validationlayout.visibility = View.VISIBLE
                    // The container text is copied into the popup before the form is cleared
                    // below; reversing the order would show an empty container number.
                    cntrnbr.text = containernbr!!.text.toString()
                    // Holds are joined with commas, so holds A and B show as "A,B".
                    validatortxt.text = holdslist.joinToString(",")
                    // parseDateTodd turns the start time into "yyyy-MM-dd HH:mm" and drops the
                    // seconds; the time field is left blank because the date line already holds
                    // the time.
                    apptdate.text = parseDateTodd(appts[0].startTime)
                    appttime.text = ""
                    containernbr?.setText("")
                    sealnbr?.setText("")

                } else {
                    statusicon.setImageResource(R.drawable.success)
                    informationtxt.text = resources.getString(R.string.apptsuccessmsg)
                    statustxt.text = resources.getString(R.string.apptok)
                    validationlayout.visibility = View.GONE
                    apptdate.text = parseDateTodd(appts[0].startTime)
                    cntrnbr.text = containernbr!!.text.toString()
                    appttime.text = ""
                    containernbr?.setText("")
                    sealnbr?.setText("")

                }
            } else {
                statusicon.setImageResource(R.drawable.cancel)
                // Shows the first validation message from the server; with no messages the text
                // becomes null and the field is empty.
                informationtxt.text = validation?.firstOrNull()?.errorMessageDescription
                // The form is not cleared in this branch, so the driver can fix the entries and
                // submit again.
                statustxt.text = resources.getString(R.string.apptmissmsg)
                validationlayout.visibility = View.GONE
                cntrnbr.text = containernbr!!.text.toString()
                apptdate.text = "-"
                appttime.text = "-"

            }

            closepopup.setOnClickListener {
                // With an appointment, closing opens prelodgeedit with this response whether or
                // not holds exist; with none it only dismisses.
                if (appts != null && appts.size != 0) {
                    if (appts[0].holds != null && appts[0].holds!!.size > 0) {
                        setCurrentFragment(prelodgeedit(), response)
                        popupWindow.dismiss()
                    } else {
                        setCurrentFragment(prelodgeedit(), response)
                        popupWindow.dismiss()
                    }
                } else {
                    popupWindow.dismiss()
                }
            }

            // The fragment's own view supplies the window token the popup is attached to.
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        }

    }

    /**
     * Plain alert with a single Ok that only dismisses, used for all input, network, location and
     * server errors.
     */
    fun showalert(msg: Int) {
        val alert = AlertDialog.Builder(requireContext())
        alert.setTitle(R.string.app_name)
        alert.setMessage(msg)
        alert.setPositiveButton("Ok",
            DialogInterface.OnClickListener { dialog, which -> // positive button logic
                dialog.dismiss()
            })

        alert.show()

    }

    /**
     * Offers three ways out when the drop-off cannot pair with the pickup: prelodge the import
     * alone, clear the container to try another drop-off, or return to Home.
     */
    fun showalertwithnegative(msg: Int) {
        val alert = AlertDialog.Builder(requireContext())
        alert.setTitle(R.string.app_name)
        alert.setMessage(msg)
        alert.setPositiveButton("Prelodge Import only",
            DialogInterface.OnClickListener { dialog, which -> // positive button logic
                val editpickup = prelodgeedit()
                // Uses the fragment's nullable fragmentManager property; when it is null the safe
                // calls skip the transaction and only the dialog closes.
                val fragmentManager = fragmentManager
                val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                val bundle = Bundle()
                bundle.putString("container", "pickup")
                bundle.putString("response", AppConstants.pickupresponse)
                editpickup.arguments = bundle
                fragmentTransaction?.replace(R.id.flFragment, editpickup)
                fragmentTransaction?.commit()
                dialog.dismiss()
            })
        alert.setNegativeButton("Try a new Drop Appt",
            DialogInterface.OnClickListener { dialog, which ->
                containernbr?.setText("")
                dialog.dismiss()
            })
        alert.setNeutralButton("cancel",
            DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent(requireContext(), Home::class.java)
                intent.putExtra("ticketnumber", "")
                intent.putExtra("data", "")
                intent.putExtra("scantype", resources.getString(R.string.scanreqauto))
                startActivity(intent)
                dialog.dismiss()
            })
        alert.show()

    }

    /**
     * Shown when a reply holds more than one appointment; Enter Pin opens showpindialog with the
     * same reply, while close just dismisses.
     */
    fun showalertforpin(msg: Int, response: JSONObject) {
        val alert = AlertDialog.Builder(requireContext())
        alert.setTitle(R.string.app_name)
        alert.setMessage(msg)
        alert.setPositiveButton("Enter Pin",
            DialogInterface.OnClickListener { dialog, which -> // positive button logic
                showpindialog(response)
                dialog.dismiss()
            })
        alert.setNegativeButton("close",
            DialogInterface.OnClickListener { dialog, which ->

                dialog.dismiss()
            })
        alert.show()

    }

    /**
     * Only reached when the reply holds at least two appointments, so both index 0 and index 1
     * exist here.
     */
    private fun showpindialog(response: JSONObject) {
        val layoutInflater = LayoutInflater.from(context)
        val popupInputDialogView = layoutInflater.inflate(R.layout.validatepin, null)
        val popupWindow = PopupWindow(popupInputDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val validationcntrtxt = popupInputDialogView.findViewById<TextView>(R.id.validationcntrtxt)
        val edpin = popupInputDialogView.findViewById<EditText>(R.id.edvaildpin)
        val pinvalidbtn = popupInputDialogView.findViewById<Button>(R.id.pinvalidbtn)
        val queryapptresponse = Gson().fromJson(response.toString(), Queryapptresponse::class.java)
        val appts: Array<Appts>? = queryapptresponse.appts
        val type=appts?.get(0)?.type
        var validator: Array<String>? =null
        // Picks the appointment whose container and validators are checked: if the first
        // appointment's type is "PUI" it uses index 0, otherwise index 1; for types "X" and "PUI"
        // that is index 1.
        if(type=="PUI"){
             validationcntrtxt.text=appts?.get(0)?.cntr
             validator = appts?.get(0)?.validator
        }else{
            validationcntrtxt.text=appts?.get(1)?.cntr
             validator = appts?.get(1)?.validator
        }


        // The entered PIN must equal one validator entry exactly; a match opens prelodgeedit with
        // the full reply, a miss shows dualpinerrmsg and closes the popup, and a null validator
        // list makes the button do nothing.
        pinvalidbtn.setOnClickListener {
            val pinnumber = edpin.text.toString()
            if (validator != null) {
                if (validator.contains(pinnumber)) {
                    setCurrentFragment(prelodgeedit(), response)
                    popupWindow.dismiss()

                } else {
                    showalert(R.string.dualpinerrmsg)
                    popupWindow.dismiss()
                }
            }
        }
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Replaces the content of flFragment with the given fragment, passing "dropoff" under
     * "container" and the reply text under "response"; the transaction is not added to the back
     * stack, so Back does not return here.
     */
    private fun setCurrentFragment(fragment: Fragment, response: JSONObject) {
        val fragmentManager = fragmentManager
        val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        val bundle = Bundle()
        bundle.putString("container", "dropoff")
        bundle.putString("response", response.toString())
        fragment.arguments = bundle
        fragmentTransaction?.replace(R.id.flFragment, fragment)

        fragmentTransaction?.commit()
    }

    /**
     * Same swap with an empty arguments bundle, used to send the driver to Editpro.
     */
    private fun setCurrentFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        val bundle = Bundle()
        fragment.arguments = bundle
        fragmentTransaction?.replace(R.id.flFragment, fragment)
        fragmentTransaction?.commit()
    }

    /**
     * requireView throws if the fragment has no view, so this must run while the form is showing.
     */
    fun keyboardclose() {
        val imm: InputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.requireView().getWindowToken(), 0);
    }

    /**
     * Ok opens this app's system settings page; Cancel disables both inputs and the submit button
     * like the location dialog does.
     */
    fun showalertnegative(msg: Int) {
        val alert = AlertDialog.Builder(requireContext())
        alert.setTitle(R.string.app_name)
        alert.setMessage(msg)
        alert.setPositiveButton("Ok",
            DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)
                dialog.dismiss()
            })
        alert.setNegativeButton("Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                containernbr?.setEnabled(false)
                sealnbr?.setEnabled(false)
                dropoffbtn?.setEnabled(false)

                dialog.dismiss()
            })
        alert.show()

    }

    /**
     * Both formats use the default locale and time zone, so the hour is not shifted; a string that
     * does not match the input pattern, including the text "null" made from a null argument, hits
     * ParseException and the method returns null.
     */
    fun parseDateTodd(time: String?): String? {
        val inputPattern = "yyyy-MM-dd'T'HH:mm:ss"
        val outputPattern = "yyyy-MM-dd HH:mm"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            date = inputFormat.parse(time.toString())
            str = outputFormat.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }
}
