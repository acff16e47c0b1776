/*
 * Holds a subset of the string fields of Appts, without id, container, type, flags or lists.
 */
package app.trucker.notifications.model

class TvAppt {
    var trklicense: String?=null
    var scac: String?=null
    var nbr: String?=null
    var extIdkey:String?=null
    var startTime: String?=null
    var requestId:String?=null
}
