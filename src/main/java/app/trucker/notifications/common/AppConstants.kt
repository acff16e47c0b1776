package app.trucker.notifications.common

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns

/**
 * Connectivity and field checks shared by the screens, and the state that the appointment screens
 * hand on to each other.
 */
class AppConstants {
    /**
     * These fields live as long as the process, so a screen reads whatever the last writer left;
     * the tests clear the pickup fields before each case.
     */
    companion object {
        /** The pickup query's answer, kept for prelodgeedit and the drop-off check that follows it. */
        var pickupresponse: String = ""
        var pickuplpvalue: String = ""
        var locationinside: Boolean = false
        var locationpermission: Boolean = false

        /**
         * False when there is no active network. A network that is still connecting counts as
         * connected, so a request sent after this check can still fail.
         */
        fun isConnectedOrConnecting(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnectedOrConnecting == true
        }

        fun isEmailValid(mail: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(mail).matches()

        fun isPhoneValid(mobile: String): Boolean = Patterns.PHONE.matcher(mobile).matches()

        /** An ISO 6346 container number: four letters, then seven digits. */
        fun iscontainervalid(container: String): Boolean = Regex("[A-Za-z]{4}[0-9]{7}").matches(container)
    }
}
