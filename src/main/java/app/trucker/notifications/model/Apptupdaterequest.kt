/*
 * Bundles an appointment update: two request and appointment id pairs, truck and driver details,
 * seal number, operations, and the token and uuid pair.
 */
package app.trucker.notifications.model

class Apptupdaterequest {
    var requestId1: String?=null
    var requestId2: String?=null
    var apptId1: String?=null
    var apptId2: String?=null
    var trkLicense: String?=null
    var driverScac: String?=null
    var driverName: String?=null
    var driverLicenseNumber: String?=null
    var driverLicenseState: String?=null
    var sealNo: String?=null
    var operations: Array<String>?=null
    var token: String? =null
    var uuid:String?=null
}
