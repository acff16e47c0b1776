package app.trucker.notifications.model

/**
 * Body of a scannerapi request for a gate ticket: a scan, or the cancel of its transaction.
 */
class ScanRequest {
    /**
     * Every field starts null; the caller fills in the ones that the scan or the cancel needs.
     */
    var ticketNumber: String? = null
    var action: String? = null
    var requestType: String? = null
    var uuid: String? = null
    var token: String? = null
    var deviceType: String? = null
    var driverLicenseState: String? = null
    var driverLicenseNumber: String? = null
}
