/*
 * Holds one validation result: a message key and description, the entity and fields it concerns,
 * and a severity from ValidationSeverityEnum, all nullable.
 */
package app.trucker.notifications.model

import app.trucker.notifications.enum_.ValidationSeverityEnum

class ValidationMessage {
    var errorMessageKey: String?=null
    var errorMessageDescription: String?=null
    var errorEntity: String?=null
    var errorMessageField: Array<String>?=null
    var errorSeverity: ValidationSeverityEnum?=null
}
