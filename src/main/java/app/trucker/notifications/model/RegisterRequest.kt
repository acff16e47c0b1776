package app.trucker.notifications.model

/**
 * Body of a usersave request, registering a driver or editing the profile by action.
 */
class RegisterRequest {
    /**
     * Every field starts null, so a caller that leaves one unset sends null rather than an empty
     * string.
     */
    var action: String? = null
    var driverName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var driverLicenseNumber: String? = null
    var driverLicenseState: String? = null
    var scac: String? = null
    var termsAndConditions: Boolean? = null
    var ipAddress: String? = null
    var uuid: String? = null
    var token: String? = null
    var systemVersion: String? = null
    var OSVersion: String? = null
    var appversion: String? = null
    var mobileModel: String? = null
    var mobileName: String? = null
    var APPID: String? = null
}
