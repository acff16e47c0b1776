/*
 * Carries an appointment query: token and uuid, driver identity, appointment type, container
 * number and a single validator string.
 */
package app.trucker.notifications.model

class Queryapptrequest {
    var token:String?=null
    var uuid: String?=null
    var driverScac: String?=null
    var driverName: String?=null
    var driverLicenseNumber: String?=null
    var driverLicenseState: String?=null
    var apptTypeEnum:String?=null
    var containerNo:String?=null
    var validator:String?=null
}
