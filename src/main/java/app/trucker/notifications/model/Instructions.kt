/*
 * Pairs two TranModel transactions with dual, status and header text.
 */
package app.trucker.notifications.model

class Instructions {
    var tranA: TranModel?=null
    var tranB: TranModel?=null
    var dual: String?=null
    var masterStatus: String?=null
    var header:String? =null
}
