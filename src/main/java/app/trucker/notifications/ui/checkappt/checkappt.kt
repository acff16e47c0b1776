/*
 * Lets a driver check an import pickup appointment by container number and four-digit pin, then
 * shows the result in a full-screen popup. The submit button checks input and builds a
 * Queryapptrequest from profile values in shared preferences. checkapptprocess posts that request.
 * showresponsealert decodes the reply and fills the popup; closing the popup passes the raw reply
 * on to prelodgeedit. A separate location path checks permissions, gets the last fix and sets
 * AppConstants.locationinside, which the submit handler reads before sending anything, and a
 * missing SCAC sends the driver to Editpro.
 */
package app.trucker.notifications.ui.checkappt

import android.annotation.SuppressLint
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
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.model.Queryapptrequest
import app.trucker.notifications.model.Queryapptresponse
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
 * The view fields below stay null until onCreateView assigns them, so every method that
 * dereferences them with !! must run only after the view has been created.
 */
class checkappt : Fragment() {

    var autolp: AutoCompleteTextView? = null
    var lplist: ArrayList<String> = arrayListOf()
    val MY_REQUEST_CODE = 101

    var checkapptbtn: Button? = null
    var pin: EditText? = null
    var containernbr: EditText? = null
    var scaclabel:TextView?=null

    var locationinside=false

    /**
     * Assigned in onCreateView. Calling getLocation before that throws
     * UninitializedPropertyAccessException, because this is a lateinit property.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult. Results
     * that carry any other code are ignored.
     */
    private val permissionId = 2
    @SuppressLint("MissingPermission")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_checkappt, container, false)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())


        checkapptbtn = v.findViewById(R.id.checkapptsubmit)
        containernbr = v.findViewById(R.id.edcheckpickupcontainer)
        pin = v.findViewById(R.id.edcheckpin)
        scaclabel=v.findViewById(R.id.checkapptscactext)


        // Profile values are read once here and captured by the click listener below. A profile
        // edit made after this view is created is not seen until the view is created again.
        val preferences =
            requireContext().getSharedPreferences(
                resources.getString(R.string.preference),
                Context.MODE_PRIVATE
            )

        var drivername: String? = preferences.getString(resources.getString(R.string.pre_driname),"")
        var driverlicense = preferences.getString(resources.getString(R.string.pre_drilicense), "")
        var driverstate = preferences.getString(resources.getString(R.string.pre_drilicensestate), "")
        var driverscac = preferences.getString(resources.getString(R.string.pre_scac), "")
        var firebasetoken = preferences.getString(resources.getString(R.string.pre_firebase), "")
        var driveruid = preferences.getString(resources.getString(R.string.pre_uuid), "")!!

        // Runs each time the view is created. The OK button replaces this screen with Editpro. The
        // label on the next line is still set, so with an empty SCAC it shows only the prefix.
        if(driverscac.isNullOrEmpty()||driverscac==""){
            val alertdialogue: AlertDialog.Builder =
                AlertDialog.Builder(requireContext())
                alertdialogue.setTitle(R.string.app_name)
                alertdialogue.setMessage("SCAC Not available in Your profile,can you update SCAC")
                alertdialogue.setPositiveButton(
                    "Ok"
                ) { dialog, which ->
                    setCurrentFragment(Editpro())
                    dialog.dismiss()
                }
            alertdialogue.show()
            }

            scaclabel?.setText("SCAC - " + driverscac)






        // Checks run in this order: connectivity, the shared inside-location flag, container
        // number, then pin. A request is sent only when all of them pass. With no connection, only
        // the internet error alert appears.
        checkapptbtn?.setOnClickListener {


            if(AppConstants.isConnectedOrConnecting(requireContext())){
                // getLocation sets this shared flag to true when the last fix lies within its
                // radius. While the flag is true, every tap ends at this alert and no request is
                // sent.
                if(AppConstants.locationinside){
                    showalert(R.string.locationerror)
            }else {


            var containernbrval = containernbr!!.text.toString()
            var pinval = pin!!.text.toString()


            // The keyboard is hidden on every tap that gets past the location check, including
            // taps that then fail validation.
            keyboardclose()

            when {

                // The when stops at the first failing check, so one tap sets at most one field
                // error. The container-number format rule lives in AppConstants.iscontainervalid.
                !AppConstants.iscontainervalid(containernbrval) -> {
                    containernbr!!.error = "Enter Valid Container Number"
                }
                // Only the length is checked. Both "1234" and "abcd" pass, while "123" or "12345"
                // set the error.
                pinval.length != 4 -> {
                    pin!!.error = "Enter Valid Pin"
                }

                else -> {

                    // The two typed values are combined with the profile values captured in
                    // onCreateView. The appointment type is always the fixed text "Pickup Import".
                    var apptrequest = Queryapptrequest()


                    apptrequest.containerNo = containernbrval
                    apptrequest.validator = pinval
                    apptrequest.driverScac = driverscac
                    apptrequest.driverLicenseNumber = driverlicense
                    apptrequest.token = firebasetoken
                    apptrequest.uuid =  driveruid
                    apptrequest.apptTypeEnum = "Pickup Import"
                    apptrequest.driverName= drivername
                    apptrequest.driverLicenseState =  driverstate

                    // Gson turns the request into a JSON string, which is then parsed into the
                    // JSONObject form that checkapptprocess and APIController.post expect.
                    val json = Gson().toJson(apptrequest)
                    var paramobject = JSONObject(json)
                    checkapptprocess(paramobject)

                }

            }
            }}else{
                showalert(R.string.interneterr)
            }
        }


        return v


    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Returns true if either the GPS or the network provider is switched on; one is enough.
     */
    private fun isLocationEnabled(): Boolean {
        var locationManager: LocationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Both coarse and fine location must be granted. If only coarse is granted this returns false,
     * and getLocation asks again.
     */
    private fun checkPermissions(): Boolean {
        if (
            ActivityCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        return false
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ),
            permissionId
        )
    }

    /**
     * Only grantResults[0], the coarse entry in the array requested below, decides the outcome. An
     * empty result array counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionId) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                AppConstants.locationpermission = true
                getLocation()
            } else {
                AppConstants.locationpermission = false
            }
        }
    }


    @SuppressLint("MissingPermission")
    private fun getLocation() {
        if (checkPermissions()) {
            AppConstants.locationpermission = true
            if (isLocationEnabled()) {

                // lastLocation can give null when no fix is cached. In that case nothing happens,
                // and AppConstants.locationinside keeps its previous value.
                mFusedLocationClient.lastLocation.addOnCompleteListener(
                    requireActivity()
                ) { task ->
                    val location: Location? = task.result
                    if (location != null) {

                        Log.i(
                            "getlocation",
                            "getLocation:" + location.latitude + "," + location.longitude
                        )
                        // Distance from the fixed reference point; up to 750 m counts as inside
                        val realdistance = FloatArray(1)
                        Location.distanceBetween(
                            33.736874,
                            -118.255712,
                            location.latitude,
                            location.longitude,
                            realdistance
                        )

                        // Example: a fix 800 m away sets the flag to false and shows the outside
                        // toast. A fix 500 m away sets it to true and also raises the same
                        // location error alert that the submit button shows.
                        if (realdistance[0] > 750) {
                            AppConstants.locationinside=false
                            Toast.makeText(
                                requireContext(),
                                "Outside, distance from center: " + realdistance[0] + " radius: " + 750.0,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {

                            Toast.makeText(
                                requireContext(),
                                "Inside, distance from center: " + realdistance[0] + " radius: " + 750.0,
                                Toast.LENGTH_LONG
                            ).show()
                            AppConstants.locationinside=true
                            showalert(R.string.locationerror)
                        }
                    }
                }
            } else {
                // Location services are off. OK opens the system location settings. Cancel
                // disables the container field, the pin field and the submit button, and they stay
                // disabled for the life of this view. The toast below appears at the same time as
                // the dialog.
                AlertDialog.Builder(requireContext())
                    .setTitle("Location Access").setMessage("Please turn on location")
                    .setPositiveButton("OK",
                        DialogInterface.OnClickListener { dialog, which ->

                            startActivity(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            )
                            dialog.dismiss()
                        }).setNegativeButton(
                        "Cancel",
                        DialogInterface.OnClickListener { dialog, which ->

                            containernbr?.isEnabled = false
                            pin?.isEnabled = false
                            checkapptbtn?.isEnabled = false
                            dialog.dismiss()
                        }
                    ).create().show()

                Toast.makeText(requireContext(), "Please turn on location", Toast.LENGTH_LONG).show()
            }
        } else {
            // Without both permissions, the flag is cleared and the permissions are requested. A
            // grant then comes back through onRequestPermissionsResult, which calls getLocation
            // again.
            AppConstants.locationpermission = false
            requestPermissions()
        }
    }

    /**
     * Posts to the URL made by joining two string resources, with the stored auth key, or an empty
     * string if none is saved. The progress dialog is shown before the call. The callback
     * dismisses it before doing anything else, so it closes whether the reply is kept or dropped.
     */
    fun checkapptprocess(params: JSONObject) {


        val volleyTasks = VolleyTasks()
        val apiController = APIController(volleyTasks)
        val url =
            resources.getString(R.string.apipath) + resources.getString(R.string.apptqueryapi)

        var preferences =
            requireContext().getSharedPreferences(
                resources.getString(R.string.preference),
                Context.MODE_PRIVATE
            )
        val authkey = preferences.getString(resources.getString(R.string.authkey), "")


        val pd = ProgressDialog(requireContext())
        pd.setTitle(resources.getString(R.string.pleasetxt))
        pd.setMessage(resources.getString(R.string.loading))
        pd.show()

        apiController.post(
            url, authkey.toString(),params
        ) { response, _ ->

            pd.dismiss()
            // An answer that comes after the driver has left this screen is dropped.
            if (!isAdded) return@post
            // Any non-null reply goes to showresponsealert whatever it contains. A null reply
            // shows the generic server error.
            if (response != null) {

                showresponsealert(response)


            }else{
                showalert(R.string.servererr)
            }

        }


    }

    /**
     * Maps the reply onto Queryapptresponse and picks one of three popup states: success, hold
     * warning, or no appointment. The popup is focusable and matches the parent in both
     * directions, so it takes input until it is closed.
     */
    fun showresponsealert(response: JSONObject) {
        val gson = Gson()
        val queryapptresponse = gson.fromJson(response.toString(), Queryapptresponse::class.java)
        var validationmsg=queryapptresponse.validationMessage
        var appt=queryapptresponse.appts



        val inflater = LayoutInflater.from(context)

        val popUpView: View =
            inflater.inflate(R.layout.checkapptpopup, null)

        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.MATCH_PARENT
        val focusable = true

        val popup = PopupWindow(popUpView, width, height, focusable)
        val closebtn:Button=popUpView.findViewById(R.id.closepopbtn)
        val statusicon : ImageView=popUpView.findViewById(R.id.statusicon)
        val holdcard: CardView =popUpView.findViewById(R.id.holdcard)
        val holdtext: TextView=popUpView.findViewById(R.id.holdtext)
        val cntrnbrtxt: TextView=popUpView.findViewById(R.id.cntrnbrtxt)
        val informationtxt: TextView=popUpView.findViewById(R.id.informationtxt)
        val statustext: TextView=popUpView.findViewById(R.id.statustext)
        val apptdatetxt: TextView=popUpView.findViewById(R.id.apptdatetxt)
        val appttimetxt: TextView=popUpView.findViewById(R.id.appttimetxt)

        // Exactly one appointment: its holds decide between warning and success. In every branch,
        // the typed container number is copied into the popup before the input fields are cleared,
        // so those setText calls must keep this order.
        if(appt!=null&&appt.isNotEmpty()&&appt.size==1){
            if(appt[0].holds!=null&&appt[0].holds!!.isNotEmpty()){
                statusicon.setImageResource(R.drawable.warning)
                informationtxt.setText(resources.getString(R.string.appttroublemsg))
                statustext.setText(resources.getString(R.string.appttrouble))
                holdcard.visibility=View.VISIBLE
                apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                cntrnbrtxt.setText(containernbr!!.text.toString())
                // Holds are joined with a comma and no space, so ["A","B"] is shown as "A,B".
                holdtext.setText(appt[0].holds!!.joinToString(","))
                appttimetxt. visibility= View.GONE
                containernbr!!.setText("")
                pin!!.setText("")
            }else{
                statusicon.setImageResource(R.drawable.success)
                informationtxt.setText(resources.getString(R.string.apptsuccessmsg))
                statustext.setText(resources.getString(R.string.apptok))
                holdcard.visibility=View.GONE
                cntrnbrtxt.setText(containernbr!!.text.toString())
                apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                appttimetxt. visibility= View.GONE
                containernbr!!.setText("")
                pin!!.setText("")

            }
        }else if(appt!=null&&appt.isNotEmpty()&&appt.size>1){
            // Two or more appointments: when the first has type "PUI", its holds decide the state.
            // Otherwise the second appointment's holds are used, but the date still comes from the
            // first. Example: [type "X", no holds] followed by [holds A,B] gives the warning with
            // "A,B" and the first entry's start time. Entries after the second are never read.
            if(appt[0].type!! == "PUI"){
                if(appt[0].holds!=null&&appt[0].holds!!.isNotEmpty()){
                    statusicon.setImageResource(R.drawable.warning)
                    informationtxt.setText(resources.getString(R.string.appttroublemsg))
                    statustext.setText(resources.getString(R.string.appttrouble))
                    holdcard.visibility=View.VISIBLE
                    apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                    cntrnbrtxt.setText(containernbr!!.text.toString())
                    holdtext.setText(appt[0].holds!!.joinToString(","))
                    appttimetxt. visibility= View.GONE
                    containernbr!!.setText("")
                    pin!!.setText("")
                }else{
                    statusicon.setImageResource(R.drawable.success)
                    informationtxt.setText(resources.getString(R.string.apptsuccessmsg))
                    statustext.setText(resources.getString(R.string.apptok))
                    holdcard.visibility=View.GONE
                    cntrnbrtxt.setText(containernbr!!.text.toString())
                    apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                    appttimetxt. visibility= View.GONE
                    containernbr!!.setText("")
                    pin!!.setText("")
                }
            }else{
                if(appt[1].holds!=null&&appt[1].holds!!.isNotEmpty()){
                    statusicon.setImageResource(R.drawable.warning)
                    informationtxt.setText(resources.getString(R.string.appttroublemsg))
                    statustext.setText(resources.getString(R.string.appttrouble))
                    holdcard.visibility=View.VISIBLE
                    apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                    cntrnbrtxt.setText(containernbr!!.text.toString())
                    holdtext.setText(appt[1].holds!!.joinToString(","))
                    appttimetxt. visibility= View.GONE
                    containernbr!!.setText("")
                    pin!!.setText("")
                }else{
                    statusicon.setImageResource(R.drawable.success)
                    informationtxt.setText(resources.getString(R.string.apptsuccessmsg))
                    statustext.setText(resources.getString(R.string.apptok))
                    holdcard.visibility=View.GONE
                    cntrnbrtxt.setText(containernbr!!.text.toString())
                    apptdatetxt.setText(parseDateTodd(appt[0].startTime))
                    appttimetxt. visibility= View.GONE
                    containernbr!!.setText("")
                    pin!!.setText("")
                }
            }


        }else{
            // No appointments (null or empty list) shows the first validation message from the
            // response, if there is one. The input fields are left filled so the driver can
            // correct them.
            statusicon.setImageResource(R.drawable.cancel)
            informationtxt.setText(validationmsg?.firstOrNull()?.errorMessageDescription)
            statustext.setText(resources.getString(R.string.apptmissmsg))
            holdcard.visibility=View.GONE
            cntrnbrtxt.setText(containernbr!!.text.toString())
            apptdatetxt.setText("-")
            appttimetxt.setText("-")
        }



        // With any non-empty list, with or without holds, closing stores the raw reply in
        // AppConstants.pickupresponse and opens prelodgeedit with it. With no appointments, the
        // popup just closes and this screen stays as it is.
        closebtn.setOnClickListener {

            if(appt!=null&&appt.isNotEmpty()){
                if(appt[0].holds!=null&&appt[0].holds!!.isNotEmpty()){
                    AppConstants.pickupresponse=response.toString()
                    setCurrentFragment(prelodgeedit(),response)
                    popup.dismiss()
                }else{
                    AppConstants.pickupresponse=response.toString()
                    setCurrentFragment(prelodgeedit(),response)
                    popup.dismiss()
                }
            }else{
                popup.dismiss()
            }



        }
        // The popup is anchored on the fragment's root view and centred with no offset.
        popup.showAtLocation(view,Gravity.CENTER, 0, 0)


    }



    /**
     * Shows a plain message from a string resource. OK only closes the dialog.
     */
    fun showalert(msg:Int) {
        val alertdialogue: AlertDialog.Builder =
            AlertDialog.Builder(requireContext())
        alertdialogue.setTitle(R.string.app_name)
        alertdialogue.setMessage(msg)
        alertdialogue.setPositiveButton(
            "Ok"
        ) { dialog, which ->
            dialog.dismiss()
        }
        alertdialogue.show()


    }

    /**
     * OK opens this app's page in system settings, where its permissions can be changed. Cancel
     * disables the inputs and the submit button in the same way as the location-off dialog.
     */
    fun showalertnegative(msg:Int) {
        val alertdialogue: AlertDialog.Builder =
            AlertDialog.Builder(requireContext())
        alertdialogue.setTitle(R.string.app_name)
        alertdialogue.setMessage(msg)
        alertdialogue.setPositiveButton(
            "Ok"
        ) { dialog, which ->
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", requireActivity().packageName, null)
            startActivity(intent)
            dialog.dismiss()
        }
        alertdialogue.setNegativeButton(
            "Cancel"
        ) { dialog, which ->

            containernbr?.isEnabled = false
            pin?.isEnabled = false
            checkapptbtn?.isEnabled = false
            dialog.dismiss()
        }
        alertdialogue.show()


    }
    /**
     * Replaces the contents of flFragment with the given fragment. The fragment's arguments get
     * "container" set to "pickup" and the reply as a JSON string under "response". The transaction
     * is not added to the back stack. If fragmentManager is null, the safe calls skip everything
     * and no navigation happens.
     */
    private fun setCurrentFragment(fragment: Fragment,jsonObject: JSONObject)
    {
        val fm: FragmentManager? = fragmentManager
        val ft: FragmentTransaction? = fm?.beginTransaction()
        val bundle = Bundle()
        bundle.putString("container","pickup")
        bundle.putString("response",jsonObject.toString())
        fragment.arguments = bundle
        ft?.replace(R.id.flFragment, fragment)
        ft?.commit()
    }
    /**
     * Does the same replace as the overload above, but with an empty arguments bundle. This is the
     * path that opens Editpro when the SCAC is missing.
     */
    private fun setCurrentFragment(fragment: Fragment)
    {
        val fm: FragmentManager? = fragmentManager
        val ft: FragmentTransaction? = fm?.beginTransaction()
        val bundle = Bundle()

        fragment.arguments = bundle
        ft?.replace(R.id.flFragment, fragment)
        ft?.commit()
    }
    /**
     * Uses the window token of the fragment's root view. requireView throws if this runs before
     * the view exists or after it has been destroyed.
     */
    fun keyboardclose(){

            val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val windowToken = requireView().windowToken
            imm.hideSoftInputFromWindow(windowToken, 0)

    }
    /**
     * Turns a yyyy-MM-dd'T'HH:mm:ss timestamp into yyyy-MM-dd HH:mm, dropping the seconds and the
     * T. A string that does not match the input pattern is caught as a ParseException and returns
     * null, which leaves the date text empty. Both formats use the device's default time zone, so
     * the clock time is carried over unchanged.
     */
    fun parseDateTodd(time: String?): String? {
        val inputPattern = "yyyy-MM-dd'T'HH:mm:ss"
        val outputPattern = "yyyy-MM-dd HH:mm"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }

}
