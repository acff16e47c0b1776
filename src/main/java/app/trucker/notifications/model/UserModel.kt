/*
 * Holds a registered user's profile; gKey starts at 0 rather than null, while the text fields
 * start as null.
 */
package app.trucker.notifications.model

class UserModel {
     var gKey: Long? = 0
     var userName: String?=null
     var userEmail: String?=null
     var userTelephone: String?=null
     var userDriverLicense: String?=null
     var userDriverLicenseState: String?=null
}
