/*
 * Static helpers that build JSON request bodies and validate registration input.
 * Transactionprocess combines the caller's ticket, action and scan type with the identity saved in
 * shared preferences into a ScanRequest. RegisterProcess combines the form fields with device
 * facts (Wi-Fi IP, app and OS version, model) into a RegisterRequest. Both serialize with Gson and
 * re-parse the result, so the JSON keys follow the model's property names.
 * RegisterValidationProcess and showalert open dialogs, so they need a Context that can display
 * them, such as an activity.
 */
package app.trucker.notifications.common

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.text.format.Formatter
import app.trucker.notifications.BuildConfig
import app.trucker.notifications.R
import app.trucker.notifications.model.RegisterRequest
import app.trucker.notifications.model.ScanRequest
import com.google.gson.Gson
import org.json.JSONObject

class FunctionalProcess {
    companion object {

        /**
         * Reads the same preference keys that MainActivity checks; a key that is absent is read as
         * "".
         */
        fun Transactionprocess(
                context: Context,
                ticketnumber: String,
                action: String,
                scantype: String
        ): JSONObject {

            val prefs: SharedPreferences =
                    context.getSharedPreferences(
                            context.resources.getString(R.string.preference),
                            Context.MODE_PRIVATE
                    )

            var uuid = prefs.getString(context.resources.getString(R.string.pre_uuid), "")
            var token = prefs.getString(context.resources.getString(R.string.pre_firebase), "")
            var driverlicense = prefs.getString(context.resources.getString(R.string.pre_drilicense), "")
            var driverlicensestate = prefs.getString(context.resources.getString(R.string.pre_drilicensestate), "")
            val requestBody = ScanRequest()
            requestBody.ticketNumber = ticketnumber
            requestBody.action = action
            requestBody.requestType = scantype
            requestBody.uuid = uuid
            requestBody.token = token
            requestBody.deviceType = context.resources.getString(R.string.devicetype)
            requestBody.driverLicenseState = driverlicensestate
            requestBody.driverLicenseNumber = driverlicense

            // Gson leaves out null properties by default, so any field that stays null has no key
            // in the returned JSONObject.
            val jsonString: String = Gson().toJson(requestBody)
            return JSONObject(jsonString)
        }

        fun RegisterProcess(
                context: Context,
                drivername: String,
                driverstate: String,
                driverlicense: String,
                mail: String,
                mobile: String,
                terms: Boolean,
                safety: Boolean,
                firebasetoken: String,
                uniqueid: String,
                action: String,
                scac: String
        ): JSONObject {
            val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)

            // Stays "" if the package lookup throws, and registration still goes ahead with an
            // empty systemVersion.
            var versionName = ""
            try {
                val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                versionName = pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace();
            }
            val osversion = android.os.Build.VERSION.RELEASE
            val mobilemodel = Build.MODEL

            val requestBody = RegisterRequest()
            requestBody.action = action
            requestBody.driverName = drivername
            requestBody.email = mail
            requestBody.mobileNumber = mobile
            requestBody.driverLicenseNumber = driverlicense
            requestBody.driverLicenseState = driverstate
            requestBody.scac = scac
            requestBody.termsAndConditions = terms
            requestBody.ipAddress = ip
            requestBody.uuid = uniqueid
            requestBody.token = firebasetoken
            requestBody.systemVersion = versionName
            requestBody.OSVersion = osversion
            // The build's own version name, independent of versionName read from the package.
            requestBody.appversion = BuildConfig.VERSION_NAME
            requestBody.mobileModel = mobilemodel
            // The device model fills both mobileModel and mobileName.
            requestBody.mobileName = mobilemodel
            requestBody.APPID = BuildConfig.APPLICATION_ID

            val jsonString: String = Gson().toJson(requestBody)
            return JSONObject(jsonString)
        }

        /**
         * Returns "" when every check passes and "error" otherwise. Only the first failing check
         * shows an alert.
         */
        fun RegisterValidationProcess(
                context: Context,
                drivername: String,
                driverstate: String,
                driverlicense: String,
                mail: String,
                mobile: String,
                terms: Boolean,
                safety: Boolean,
                scac: String
        ): String {
            // The progress dialog is shown before any check and dismissed on both exits: on
            // success just below, and on failure before "error" is returned.
            val pd = ProgressDialog(context)
            pd.setTitle(context.resources.getString(R.string.pleasetxt))
            pd.setMessage(context.resources.getString(R.string.loading))
            pd.show()

            // Connectivity is checked first, so when offline no field is validated and only the
            // internet alert appears.
            if (AppConstants.isConnectedOrConnecting(context)) {
                // At least four characters are required: "Bob" fails and "Bobby" passes.
                if (drivername.isNullOrEmpty() || drivername.length < 4) {
                    showalert(context,R.string.drinameerr)
                } else if (driverstate.isNullOrEmpty()||driverstate.equals("state")) {
                    showalert(context,R.string.drilicensestateerr)
                } else if (driverlicense.isNullOrEmpty() || driverlicense.length < 4) {
                    showalert(context,R.string.drilicenseerr)
                } else if (scac.isNullOrEmpty() || scac.length < 4 || scac.length > 4) {
                    showalert(context,R.string.driscacerr)
                } else if (!terms) {
                    showalert(context,R.string.termserr)
                } else if (!mail.isNullOrEmpty() && !AppConstants.isEmailValid(mail)) {
                    showalert(context,R.string.mailerr)
                } else if (!mobile.isNullOrEmpty() && !AppConstants.isPhoneValid(mobile)) {
                    showalert(context,R.string.mobileerr)
                } else {
                    pd.dismiss()
                    return ""
                }
            } else {
                showalert(context,R.string.interneterr)
            }
            pd.dismiss()
            return "error"
        }
        /**
         * Returns as soon as the dialog is shown, without waiting for the user, so the validation
         * returns "error" while the alert is still on screen. The single Ok button only dismisses
         * it.
         */
        fun showalert(context: Context,msg:Int) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(R.string.app_name)
            alertDialogBuilder.setMessage(msg)
            alertDialogBuilder.setPositiveButton("Ok") { dialog, _ ->
                dialog.dismiss()
            }
            alertDialogBuilder.show()
        }
    }
}
