/*
 * Hosts the app's main screen: a bottom navigation bar that swaps five fragments in one container,
 * plus the alerts shown around it. onCreate reads three launch extras, asks for notification
 * permission, shows getticket first, and prompts for a SCAC when the saved profile has none. Every
 * fragment switch goes through setCurrentFragment. That method clears the shared pickup values in
 * AppConstants and marks the fragment as not in pickup mode. onStart turns the JSON passed in the
 * "data" extra into a one-line status alert. The permission helpers share permissionId, so that
 * onRequestPermissionsResult can recognise the reply to its own request.
 */
package app.trucker.notifications.ui.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.ui.checkappt.checkappt
import app.trucker.notifications.ui.dropoffappt.dropoffappt
import app.trucker.notifications.ui.register.Editpro
import app.trucker.notifications.ui.scanner.getticket
import app.trucker.notifications.ui.viewlp.viewlp
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.json.JSONObject

class Home : AppCompatActivity() {
    private var bottomNavigationView: BottomNavigationView? = null
    private var homelayout: LinearLayout? = null
    /**
     * Filled from the launching Intent in onCreate. The "data" value is later parsed as JSON in
     * onStart.
     */
    var ticketnumber = ""
    var data = ""
    var scantype = ""
    var locationinside = false

    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        homelayout = findViewById(R.id.homelayout)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The launching Intent must carry "ticketnumber", "data" and "scantype". Because of the
        // !!, a missing extra throws a NullPointerException before the screen is built.
        ticketnumber=intent?.getStringExtra("ticketnumber")!!
        data=intent?.getStringExtra("data")!!
        scantype=intent?.getStringExtra("scantype")!!
        checknotificationpermission()
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo
        // Each fragment is created once and reused, so switching back to a tab shows the same
        // instance rather than a new one.
        val getticket = getticket()
        val checkappt = checkappt()
        val dropoffappt = dropoffappt()
        val viewlp = viewlp()
        val editpro = Editpro()

        // getticket is the starting screen, shown before the SCAC check can redirect to the
        // profile editor.
        setCurrentFragment(getticket)
        val sharedpreferences: SharedPreferences = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE)
        val scac = sharedpreferences.getString(resources.getString(R.string.pre_scac), "")
        // A missing key falls back to the default "" and counts as no SCAC. Tapping Ok in the
        // prompt then opens the profile editor.
        if (scac.equals("") || scac.equals(null)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.app_name)
            builder.setMessage("SCAC Not available in Your profile,can you update SCAC")

            builder.setPositiveButton("Ok") { dialogInterface, i ->setCurrentFragment(editpro)
                dialogInterface.dismiss()
            }

            builder.show()
        }
        // Returning true from the listener lets the tapped item show as selected. An id that no
        // branch matches leaves the current fragment in place.
        bottomNavigationView!!.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.checkappt -> {
                    setCurrentFragment(checkappt)
                }

                R.id.dropoff -> {
                    setCurrentFragment(dropoffappt)
                }

                R.id.editprofile -> {
                    setCurrentFragment(editpro)
                }

                R.id.home -> {
                    setCurrentFragment(getticket)
                }

                R.id.viewlp -> {
                    setCurrentFragment(viewlp)
                }
            }
            true
        }
        // Tapping the background hides the soft keyboard through keyboardclose.
        homelayout?.setOnClickListener {
            keyboardclose()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()
         // Runs on every start, and data is never cleared. So the same alert appears again each
         // time the activity comes back to the foreground. For example,
         // {"operations":{"operations":"Pickup","containerNbr1":"C1","operationStatus":"Done"}}
         // shows "Pickup for C1 is Done".
         if(data!=""){
             val jsonObject=JSONObject(data)
             if (jsonObject.has("operations")){
                 val operations=jsonObject.getJSONObject("operations")
                 // getString throws JSONException if any of the three keys is missing inside
                 // "operations". Only the outer "operations" key is checked first.
                 val status=operations.getString("operationStatus")
                 val containerno=operations.getString("containerNbr1")
                 val operationtype=operations.getString("operations")
                 showalert(operationtype+" for "+containerno+" is "+status)
             }
         }
    }

    val MY_REQUEST_CODE = 101
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to request code 101. Any other result is passed to super and otherwise
        // ignored.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e(
                    "MY_APP",
                    "Update flow failed! Result code: $resultCode"
                )
            } else {
                Log.e(
                    "MY_APP",
                    "Update flow success! Result code: $resultCode"
                )
            }
        }
    }

    /**
     * Shows a dismiss-only dialog with the app name as title and a literal text message.
     */
    fun showalert(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.show()
    }


    /**
     * Returns true when either the GPS or the network location provider is switched on.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }



    /**
     * Shared by requestPermissions and onRequestPermissionsResult to match a permission reply to
     * its request.
     */
    private val permissionId = 2

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private fun checkPermissions(): Boolean {

        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private fun requestPermissions() {
        // When the system says the user has already refused once, an explanation dialog comes
        // first. Only its OK button sends the real request, and Cancel leaves the permission
        // unrequested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            AlertDialog.Builder(this)
                .setTitle("Permission Needed")
                .setMessage("Permission is needed to Enable Notification...")
                .setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(
                        this@Home, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        permissionId
                    )
                }
                .setNegativeButton(
                    "Cancel"
                ) { dialog, which -> dialog.dismiss() }
                .create()
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                permissionId
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionId) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a refusal.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(  this, "Applications will not show notifications", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private fun checknotificationpermission() {
        // POST_NOTIFICATIONS only exists from API 33 on, so older devices skip the request
        // entirely. The request is sent only when the permission is not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissions()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)==PackageManager.PERMISSION_DENIED) {
                    requestPermissions()
                }
            } else {
                requestPermissions()
            }
        }
    }

    /**
     * Same as showalert, but the message is given as a string resource id instead of text.
     */
    fun showalert1(msg: Int) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)

        // on below line we are setting positive button
        builder.setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.show()
    }

    fun keyboardclose() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of homelayout. If the layout is null, the token is null as well.
        imm.hideSoftInputFromWindow(homelayout?.getWindowToken(), 0)
    }

    private fun setCurrentFragment(fragment: Fragment): FragmentTransaction {
        val fragmentManager: FragmentManager = this@Home.getSupportFragmentManager()
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        val bundle = Bundle()
       // The shared pickup values are reset on every tab switch, so a fragment never sees pickup
       // data left over from another screen.
       AppConstants.pickupresponse = ""
       AppConstants.pickuplpvalue=""
        bundle.putString("pickup","no")
        // Replaces the arguments of the reused fragment instance. The fragment therefore always
        // reads pickup as "no" when it is opened from here.
        fragment.setArguments(bundle)
        fragmentTransaction.replace(R.id.flFragment, fragment)
        // commit schedules the replace asynchronously rather than running it at once. The returned
        // transaction has already been committed.
        fragmentTransaction.commit()
        return fragmentTransaction
    }

}
