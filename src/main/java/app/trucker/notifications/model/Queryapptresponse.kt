/*
 * Answers an appointment query with an appointment list, one TvAppt, device details and validation
 * messages.
 */
package app.trucker.notifications.model

class Queryapptresponse {
    var appts: Array<Appts>?=null
    var tvAppt: TvAppt?=null
    var deviceDetails: DeviceDetails?=null
    var validationMessage: Array<ValidationMessage>?=null
}
