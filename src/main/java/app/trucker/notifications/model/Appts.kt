/*
 * Holds one appointment record as nullable mutable fields, each starting as null;
 * Queryapptresponse carries an array of these.
 */
package app.trucker.notifications.model

class Appts {
     var trklicense: String?=null
     var scac: String?=null
     var nbr: String?=null
     var extIdkey: String?=null
     var id: String?=null
     var startTime: String?=null
     var cntr: String?=null
     var type: String?=null
     var requestId: String?=null
     var validator:Array<String>?=null
     var exemptCode:Array<String>?=null
     var exempt:Boolean?=null
     var holds:Array<String>?=null
}
