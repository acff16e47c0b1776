/*
 * Holds a scan result: instructions, validation messages and device details, each possibly null.
 */
package app.trucker.notifications.model

class ScanResponseModel {
    var instructions: Instructions?=null
    var validationMessage: Array<ValidationMessage>?=null
    var deviceDetails: DeviceDetails?=null
}
