/*
 * Holds a registration result: validation messages, device details and the registered user, each
 * nullable.
 */
package app.trucker.notifications.model

class RegisterResponse {
    var validationMessage: Array<ValidationMessage>?=null
    var deviceDetails: DeviceDetails?=null
    var userModel: UserModel?=null
}
