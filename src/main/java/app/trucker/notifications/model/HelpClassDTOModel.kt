/*
 * Holds an icon id, a short text and a help text, all nullable; TranModel embeds one.
 */
package app.trucker.notifications.model

class HelpClassDTOModel {

    var iconId: String?=null
    var text: String?=null
    var helpText: String?=null
}
