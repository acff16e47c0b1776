/*
 * Describes one transaction step: instruction lines, extra messages, ticket data, help content, an
 * icon and button flags, all nullable.
 */
package app.trucker.notifications.model

class TranModel {
    var instructions: Array<String>?=null
    var additionalMessages: String?=null
    var tranType: String?=null
    var ticketNumber: String?=null
    var enableExitButton:Boolean?=null
    var helpClassDTOModel: HelpClassDTOModel?=null
    var iconId: String?=null
    var backButtonPresent:Boolean?=null
    var isbackButtonPresent:Boolean?=null
    var ticketPosition:String?=null
}
