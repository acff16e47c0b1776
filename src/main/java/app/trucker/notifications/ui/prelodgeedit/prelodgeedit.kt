/*
 * A screen that shows one or two appointments from the JSON passed in its "response" argument,
 * lets the driver choose or add a licence plate and enter a seal number, and posts an appointment
 * update. onCreateView parses the response into Queryapptresponse and picks which layout sections
 * to show from the number and type of appointments, and from whether AppConstants.pickupresponse
 * holds an earlier stored response. onClick parses the same string again, checks plate and seal,
 * and builds an Apptupdaterequest whose operations are "prelodge", "merge" or both.
 * updateapptprocess posts that request and showresponsealert reports the reply. State shared with
 * the rest of the app is AppConstants.pickupresponse, AppConstants.pickuplpvalue and the shared
 * preferences that hold driver details and the saved plate list.
 */
package app.trucker.notifications.ui.prelodgeedit

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.enum_.ValidationSeverityEnum
import app.trucker.notifications.model.Apptupdaterequest
import app.trucker.notifications.model.Queryapptresponse
import app.trucker.notifications.ui.dropoffappt.dropoffappt
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyTasks

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

/**
 * The view fields are bound only in onCreateView, and later methods use them with !!, so those
 * methods must run after the view exists. The get/set pairs read and replace the fields directly
 * and do nothing else.
 */
class prelodgeedit: Fragment(), View.OnClickListener {
    private var cntrmain: TextView? = null
    private var autolp: Spinner? = null
    private var scactxt: TextView? = null
    private var cntr1txt: TextView? = null
    private var cntr1status: TextView? = null
    private var cntr2status: TextView? = null
    private var cntr2txt: TextView? = null
    private var apptdatetxt: TextView? = null
    private var apptimetxt: TextView? = null
    private var droplayout: LinearLayout? = null
    private var dualfirstlayout: LinearLayout? = null
    private var dualsecondlayout: LinearLayout? = null
    private var dualfirstdetail: LinearLayout? = null
    private var dualseconddetail: LinearLayout? = null
    private var sealtxtlayout: LinearLayout? = null
    private var sealeditlayout: RelativeLayout? = null
    private var infolay: LinearLayout? = null
    private var dropyes: RadioButton? = null
    private var dropno: RadioButton? = null
    private var validatortxt:TextView? = null
    private var adapter: ArrayAdapter<String>? = null
    private var infotxt:TextView? = null
    /**
     * When built by getList this list always starts with a blank entry, so spinner position 0
     * means no plate is chosen. Its indexes line up with the adapter's entries and are used to map
     * a spinner position to a plate.
     */
    private var lparr: ArrayList<String> = ArrayList()
    private var sealnbr: EditText? = null
    /**
     * Raw JSON text from the "response" argument. onCreateView and onClick each parse it
     * separately, so both see the same appointments.
     */
    private var response: String = ""
    /**
     * Mode taken from the "container" argument; onClick compares it with "dropoff" and the spinner
     * listener compares it with "pickup".
     */
    private var value: String = ""
    /**
     * An empty string means no plate is chosen; the spinner listener sets it, and so does the
     * add-plate popup.
     */
    private var lpvalue: String = ""

    fun setValidatortxt(validator:TextView?){
        this.validatortxt = validator
    }
    fun getValidatortxt():TextView?{
        return this.validatortxt
    }

    fun setScactxt(scac: TextView?){
        this.scactxt = scac
    }
    fun getScactxt():TextView?{
        return this.scactxt
    }

    fun setCntr1txt(cntr1: TextView?){
        this.cntr1txt = cntr1
    }
    fun getCntr1txt():TextView?{
        return this.cntr1txt
    }

    fun setCntr2txt(cntr2: TextView?){
        this.cntr2txt = cntr2
    }
    fun getCntr2txt():TextView?{
        return this.cntr2txt
    }

    fun setApptdatetxt(date: TextView?){
        this.apptdatetxt = date
    }
    fun getApptdatetxt():TextView?{
        return this.apptdatetxt
    }

    fun setApptimetxt(time: TextView?){
        this.apptimetxt = time
    }
    fun getApptimetxt():TextView?{
        return this.apptimetxt
    }

    fun setCntr1status(cntr1status: TextView?){
        this.cntr1status = cntr1status
    }
    fun getCntr1status():TextView?{
        return this.cntr1status
    }

    fun setCntr2status(cntr2status: TextView?){
        this.cntr2status = cntr2status
    }
    fun getCntr2status():TextView?{
        return this.cntr2status
    }

    fun setInfotxt(info: TextView?){
        this.infotxt = info
    }
    fun getInfotxt():TextView?{
        return this.infotxt
    }
    /**
     * Swapping the list does not give the adapter a new list, so the spinner keeps showing the
     * entries it was built with.
     */
    fun setLparr(lpArr: ArrayList<String>){
        this.lparr = lpArr
    }
    fun getLparr():ArrayList<String>{
        return this.lparr

    }
    fun setResponse(res: String){
        this.response = res
    }
    fun getResponse():String{
        return this.response
    }
    fun setValue(value: String){
        this.value = value
    }
    fun getValue():String{
        return this.value
    }
    fun setLpvalue(lpvalue: String){
        this.lpvalue = lpvalue
    }
    fun getLpvalue():String{
        return this.lpvalue
    }
    fun setAdapter(adapter: ArrayAdapter<String>?){
        this.adapter = adapter
    }

    fun getAdapter():ArrayAdapter<String>?{
        return this.adapter
    }


    fun setCntrmain(cntr:TextView?){
        this.cntrmain = cntr
    }

    fun getCntrmain():TextView?{
        return this.cntrmain
    }

    fun setSealnbr(sealnbr: EditText?){
        this.sealnbr = sealnbr
    }

    fun getSealnbr():EditText?{
        return this.sealnbr
    }

    /**
     * Seal text read from sealnbr on each submit and copied into request.sealNo.
     */
    private var sealvalue: String = ""
    fun setSealvalue(sealval: String){
        this.sealvalue = sealval
    }
    fun getSealvalue():String{
        return this.sealvalue
    }


    /**
     * Binds the views, fills the plate spinner and lays the screen out from the parsed
     * appointments. Only the first two appointments are ever read.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_prelodgeedit, container, false)
        val submit = view.findViewById<Button>(R.id.prelodgesubmit)
        droplayout = view.findViewById(R.id.dropoffyesno)
        infolay = view.findViewById(R.id.infolayout)
        dualfirstlayout = view.findViewById(R.id.dualfirstlayout)
        dualfirstdetail = view.findViewById(R.id.dualfirstdetail)
        dualsecondlayout = view.findViewById(R.id.dualsecondlayout)
        dualseconddetail = view.findViewById(R.id.dualseconddetail)
        sealtxtlayout = view.findViewById(R.id.prelodgeseallayout)
        sealeditlayout = view.findViewById(R.id.prelodgesealeditlayout)
        cntrmain = view.findViewById(R.id.cntrnbrmain)
        cntr1txt = view.findViewById(R.id.cntrnbr1txt)
        cntr2txt = view.findViewById(R.id.cntrnbr2txt)
        validatortxt = view.findViewById(R.id.sealpintxt)
        scactxt = view.findViewById(R.id.scactxt)
        apptdatetxt = view.findViewById(R.id.apptdateprelodgetxt)
        apptimetxt = view.findViewById(R.id.appttimeprelodgetxt)
        dropyes = view.findViewById(R.id.dropyesradio)
        dropno = view.findViewById(R.id.dropnoradio)
        autolp = view.findViewById(R.id.edchecklp1)
        cntr1status = view.findViewById(R.id.cntrnbr1status)
        cntr2status = view.findViewById(R.id.cntrnbr2status)
        sealnbr = view.findViewById(R.id.edprelodgesealnbr)
        lparr = getList()
        // The adapter is built on the same lparr object, so entries added through the adapter also
        // land in that list.
        adapter = ArrayAdapter(requireContext(), android.R.layout.select_dialog_item, lparr)
        autolp?.setAdapter(adapter)
        // Only the blank placeholder entry means no licence plate is saved yet
        if(lparr.size == 1){
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.app_name)
            builder.setMessage(R.string.trucklperror)
            builder.setPositiveButton("Ok" ){dialogInterface, which ->
                showaddlpdialog()
                dialogInterface.dismiss()
            }
            builder.show()
        }
        // If an argument is missing, toString on the null String? yields the text "null" instead
        // of throwing.
        value = requireArguments().getString("container").toString()
        response = requireArguments().getString("response").toString()
        val truckresponse = Gson().fromJson(response, Queryapptresponse::class.java)
        // Throws here if the parsed response has no appts list. Zero appointments, or one
        // appointment of a type other than those tested below, match no branch, so the inflated
        // layout stays as it is.
        val appts = truckresponse.appts!!

        // Single PUI appointment: only the main details and the drop-off yes/no choice are shown,
        // without the two-row view or the seal entry.
        if(appts.size == 1 && appts[0].type == "PUI"){
            infolay?.visibility = View.GONE
            dualfirstlayout?.visibility = View.GONE
            dualfirstdetail?.visibility = View.GONE
            dualsecondlayout?.visibility = View.GONE
            dualseconddetail?.visibility = View.GONE
            sealtxtlayout?.visibility = View.GONE
            sealeditlayout?.visibility = View.GONE
            droplayout?.visibility = View.VISIBLE
            cntrmain!!.text = appts[0].cntr
            // joinToString uses ", " between items, so the validators ["A","B"] show as "A, B". If
            // validator is null this line throws.
            validatortxt!!.text = appts[0].validator!!.joinToString()
            scactxt!!.text = appts[0].scac
            // parseDateTodd already returns date and time together, so the separate time field is
            // blanked.
            apptdatetxt!!.text = parseDateTodd(appts[0].startTime)
            apptimetxt!!.text = ""
        }
        else if(appts.size == 1 && (appts[0].type == "DOE" || appts[0].type == "DOM")){
            // With no stored pickup response, a single DOE or DOM appointment is shown alone, with
            // no two-row view.
            if(AppConstants.pickupresponse == ""){
                infolay?.visibility = View.GONE
                dualfirstlayout?.visibility = View.GONE
                dualfirstdetail?.visibility = View.GONE
                dualsecondlayout?.visibility = View.GONE
                dualseconddetail?.visibility = View.GONE
                droplayout?.visibility = View.GONE
                // Only DOE shows the seal entry. A known validator is prefilled and the driver is
                // asked whether to override it; the answer enables or locks the field.
                if(appts[0].type == "DOE"){
                    sealtxtlayout?.visibility = View.VISIBLE
                    sealeditlayout?.visibility = View.VISIBLE
                    if(appts[0].validator != null){
                        sealnbr!!.setText(appts[0].validator!!.joinToString())
                        showalertwithno(R.string.sealoverride)
                    }
                    else{
                        sealnbr!!.setText("")
                    }

                }
                else{
                    sealtxtlayout?.visibility = View.GONE
                    sealeditlayout?.visibility = View.GONE
                }
                cntrmain?.text = appts[0].cntr
                validatortxt?.text = ""
                scactxt!!.text = appts[0].scac
                apptdatetxt!!.text =  parseDateTodd(appts[0].startTime)
                apptimetxt!!.text = ""
            }
            else{
                // A stored pickup response exists, so the two-row view pairs the stored pickup's
                // first appointment (row 1) with this appointment (row 2).
                infolay?.visibility = View.VISIBLE
                dualfirstlayout?.visibility = View.VISIBLE
                dualfirstdetail?.visibility = View.VISIBLE
                dualsecondlayout?.visibility = View.VISIBLE
                dualseconddetail?.visibility = View.VISIBLE
                if(appts[0].type == "DOE") {
                    sealtxtlayout?.visibility = View.VISIBLE
                    sealeditlayout?.visibility = View.VISIBLE
                    if(appts[0].validator != null){
                        sealnbr!!.setText(appts[0].validator!!.joinToString())
                        showalertwithno(R.string.sealoverride)
                    }
                    else{
                        sealnbr!!.setText("")
                    }
                }
                else{
                    sealtxtlayout?.visibility = View.GONE
                    sealeditlayout?.visibility = View.GONE
                }
                droplayout?.visibility = View.GONE
                // Parsed again from the AppConstants string; onClick repeats this parse when it
                // builds the merge request.
                val pickupqueryresponse = Gson().fromJson(AppConstants.pickupresponse, Queryapptresponse::class.java)
                val pickupappts = pickupqueryresponse.appts
                cntrmain?.text = appts[0].cntr
                if(appts[0].validator != null){
                    validatortxt?.text = appts[0].validator!!.joinToString()
                }
                else{
                    validatortxt?.text = ""
                }
                scactxt!!.text = appts[0].scac
                apptdatetxt!!.text =  parseDateTodd(appts[0].startTime)
                apptimetxt!!.text = ""
                cntr1txt!!.text = pickupappts!![0].cntr
                cntr2txt!!.text = appts[0].cntr
                // A non-empty holds list marks the row with the appttrouble text in orange. A null
                // or empty list leaves the status text as inflated.
                if(pickupappts[0].holds != null && pickupappts[0].holds!!.isNotEmpty()){
                    cntr1status!!.text = resources.getString(R.string.appttrouble)
                    cntr1status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }
                if(appts[0].holds != null && appts[0].holds!!.isNotEmpty()){
                    cntr2status!!.text = resources.getString(R.string.appttrouble)
                    cntr2status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }

            }
        }
        else if(appts.size > 1){
            // Two or more appointments: drop-off navigation is ruled out by checking "no", and the
            // yes/no group is hidden.
            infolay?.visibility = View.VISIBLE
            dualfirstlayout?.visibility = View.VISIBLE
            dualfirstdetail?.visibility = View.VISIBLE
            dualsecondlayout?.visibility = View.VISIBLE
            dualseconddetail?.visibility = View.VISIBLE
            droplayout?.visibility = View.GONE
            dropno?.isChecked = true
            // The PUI appointment goes in the main area and row 1; the other one goes in row 2 and
            // decides whether the seal entry is shown. If appts[0] is PUI, rows are [0],[1],
            // otherwise [1],[0], with each status following its own appointment's holds.
            if(appts[0].type!! == "PUI"){
                cntrmain!!.text = appts[0].cntr
                validatortxt?.text = appts[0].validator!!.joinToString()
                scactxt!!.text = appts[0].scac
                apptdatetxt!!.text = parseDateTodd(appts[0].startTime)
                cntr1txt!!.text = appts[0].cntr
                cntr2txt!!.text = appts[1].cntr
                if(appts[0].holds != null && appts[0].holds!!.isNotEmpty()){
                    cntr1status!!.text = resources.getString(R.string.appttrouble)
                    cntr1status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }
                if(appts[1].holds != null && appts[1].holds!!.isNotEmpty()){
                    cntr2status!!.text = resources.getString(R.string.appttrouble)
                    cntr2status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }
                if(appts[1].type == "DOE") {
                    sealtxtlayout?.visibility = View.VISIBLE
                    sealeditlayout?.visibility = View.VISIBLE
                    if(appts[1].validator != null){
                        sealnbr!!.setText(appts[1].validator!!.joinToString())
                        showalertwithno(R.string.sealoverride)
                    }
                    else{
                        sealnbr!!.setText("")
                    }

                }
                else{
                    sealtxtlayout?.visibility = View.GONE
                    sealeditlayout?.visibility = View.GONE
                }
            }
            else{
                // The else case assumes appts[1] is the one for the main area, and it reads
                // appts[1].validator with !!.
                cntrmain!!.text = appts[1].cntr
                validatortxt?.text = appts[1].validator!!.joinToString()
                scactxt!!.text = appts[1].scac
                apptdatetxt!!.text = parseDateTodd(appts[1].startTime)
                cntr1txt!!.text = appts[1].cntr
                cntr2txt!!.text = appts[0].cntr
                if(appts[0].holds != null && appts[0].holds!!.isNotEmpty()){
                    cntr2status!!.text = resources.getString(R.string.appttrouble)
                    cntr2status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }
                if(appts[1].holds != null && appts[1].holds!!.isNotEmpty()){
                    cntr1status!!.text = resources.getString(R.string.appttrouble)
                    cntr1status!!.setTextColor(resources.getColor(android.R.color.holo_orange_light))
                }
                if(appts[0].type == "DOE") {
                    sealtxtlayout?.visibility = View.VISIBLE
                    sealeditlayout?.visibility = View.VISIBLE
                    if(appts[0].validator != null){
                        sealnbr!!.setText(appts[0].validator!!.joinToString())
                        showalertwithno(R.string.sealoverride)
                    }
                    else{
                        sealnbr!!.setText("")
                    }

                }
                else{
                    sealtxtlayout?.visibility = View.GONE
                    sealeditlayout?.visibility = View.GONE
                }
            }
        }
        submit.setOnClickListener(this)
        // Each selection, including the blank entry at position 0, overwrites lpvalue, so choosing
        // the blank entry clears it again.
        autolp!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                lpvalue = lparr[position]
                if(value.equals("pickup")){
                    // In pickup mode the plate is also copied into the app-wide
                    // AppConstants.pickuplpvalue.
                    AppConstants.pickuplpvalue = lpvalue
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })
        return view
    }

    /**
     * Reads the saved plates as a JSON string array under pre_drilicenselist. A missing key gives
     * no plates. The result always starts with a blank entry, so stored ["A1","B2"] returns ["",
     * "A1", "B2"], and nothing saved returns [""].
     */
    private fun getList(): ArrayList<String> {
        val gson = Gson()
        val sharedPreferences: SharedPreferences =
            requireContext().getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE)
        val json: String? = sharedPreferences.getString(resources.getString(R.string.pre_drilicenselist), null)
        val type: Type = object : TypeToken<ArrayList<String>>() {}.type
        var list: ArrayList<String> = ArrayList()
        if (json != null) {
            list = gson.fromJson(json, type)
        }
        val newlist  = ArrayList<String>()
        newlist.add("")
        for(lp in list){
            newlist.add(lp)
        }
        return newlist
    }

    /**
     * The drop-off "yes" choice only swaps in the dropoffappt screen and sends nothing. Otherwise
     * driver details come from preferences, missing ones default to "", and a request is built for
     * one of three paths.
     */
    override fun onClick(clicked: View) {
        if(dropyes!=null && dropyes!!.isChecked){
            setCurrentFragment(dropoffappt())
        }
        else {
            val sharedPreferences: SharedPreferences =
                requireContext().getSharedPreferences(
                    getString(R.string.preference),
                    Context.MODE_PRIVATE
                )
            val dlname = sharedPreferences.getString(getString(R.string.pre_driname), "")
            val dlno = sharedPreferences.getString(getString(R.string.pre_drilicense), "")
            val dlstate = sharedPreferences.getString(getString(R.string.pre_drilicensestate), "")
            val scac = sharedPreferences.getString(getString(R.string.pre_scac), "")
            val firebase = sharedPreferences.getString(getString(R.string.pre_firebase), "")
            val uuid = sharedPreferences.getString(getString(R.string.pre_uuid), "")!!
            val request = Apptupdaterequest()
            val truckresponse = Gson().fromJson(response, Queryapptresponse::class.java)
            val appts = truckresponse.appts
            // Read on every submit even if the seal field is hidden; it is then empty unless
            // something was prefilled.
            sealvalue = sealnbr!!.text.toString()
            // Three paths: drop-off with no stored pickup response, drop-off merged with the
            // stored pickup response, and any other mode, including "pickup".
            if (value.equals("dropoff")) {
                if(AppConstants.pickupresponse == ""){
                    // Checks run in order: plate, then a DOE first appointment, then a DOE second
                    // appointment. The first failure shows its alert and nothing is sent.
                    if(lpvalue == ""){
                        showalert(R.string.lperr)
                    }
                    else if (appts!![0].type.toString() == "DOE" && sealvalue == ""){
                        showalert(R.string.sealerr)
                    }
                    else if (appts.size > 1 && appts[1].type.toString() == "DOE" && sealvalue == ""){
                        showalert(R.string.sealerr)
                    }
                    else {
                        // With one appointment the second id pair is sent as empty strings instead
                        // of being left unset.
                        request.apptId1 = appts[0].nbr
                        request.requestId1 = appts[0].requestId
                        if (appts.size > 1) {
                            request.apptId2 = appts[1].nbr
                            request.requestId2 = appts[1].requestId
                        } else {
                            request.apptId2 = ""
                            request.requestId2 = ""
                        }
                        request.operations = arrayOf("prelodge")
                        request.trkLicense = lpvalue

                        request.driverScac = scac
                        request.sealNo = sealvalue
                        request.driverLicenseState = dlstate
                        request.driverLicenseNumber = dlno
                        request.token = firebase
                        request.uuid = uuid
                        request.driverName = dlname
                        // The request is serialised by Gson and rewrapped as a JSONObject because
                        // that is the form the controller's post takes.
                        val json = Gson().toJson(request)
                        val params = JSONObject(json)
                        updateapptprocess(params)
                    }
                }
                else{
                    // Merge path: id pair 1 is this drop-off appointment and id pair 2 is the
                    // stored pickup's first appointment. Here an empty plate is not rejected. With
                    // no plate, a DOE appointment sends ["prelodge","merge"] and any other type
                    // sends only ["merge"]. With a plate it is always ["prelodge","merge"].
                    val pickupqueryresponse = Gson().fromJson(AppConstants.pickupresponse, Queryapptresponse::class.java)
                    val pickupappts = pickupqueryresponse.appts
                    if(lpvalue == ""){
                        if (appts!![0].type.toString() == "DOE" && sealvalue == ""){
                            showalert(R.string.sealerr)
                            // The return skips building and posting the request, since the shared
                            // fields below run after both branches.
                            return
                        }
                        else if(appts[0].type.toString() == "DOE"){
                            request.apptId1 = appts[0].nbr
                            request.requestId1 = appts[0].requestId
                            request.apptId2 = pickupappts!![0].nbr
                            request.requestId2 = pickupappts[0].requestId
                            request.sealNo = sealvalue
                            request.operations = arrayOf("prelodge", "merge")
                            request.trkLicense = lpvalue
                        } else {
                            request.apptId1 = appts[0].nbr
                            request.requestId1 = appts[0].requestId
                            request.apptId2 = pickupappts!![0].nbr
                            request.requestId2 = pickupappts[0].requestId
                            request.sealNo = sealvalue
                            request.operations = arrayOf("merge")
                            request.trkLicense = lpvalue
                        }
                    }
                    else{
                        if (appts!![0].type.toString() == "DOE" && sealvalue == ""){
                            showalert(R.string.sealerr)
                            return
                        }
                        else {
                            request.apptId1 = appts[0].nbr
                            request.requestId1 = appts[0].requestId
                            request.apptId2 = pickupappts!![0].nbr
                            request.requestId2 = pickupappts[0].requestId
                            request.sealNo = sealvalue
                            request.operations = arrayOf("prelodge", "merge")
                            request.trkLicense = lpvalue
                        }
                    }
                    // Driver fields are filled after the branch so both operation variants carry
                    // them. sealNo and trkLicense were already set inside the branch.
                    request.driverScac = scac
                    request.driverLicenseState = dlstate
                    request.driverLicenseNumber = dlno
                    request.token = firebase
                    request.uuid = uuid
                    request.driverName = dlname
                    val json = Gson().toJson(request)
                    val params = JSONObject(json)
                    updateapptprocess(params)
                }
            }
            else {
                // Same checks and single or paired request as the drop-off path without a stored
                // pickup response, used for every other mode.
                if(lpvalue == ""){
                    showalert(R.string.lperr)
                }
                else if (appts!![0].type.toString() == "DOE" && sealvalue == ""){
                    showalert(R.string.sealerr)
                }
                else if (appts.size > 1 && appts[1].type.toString() == "DOE" && sealvalue == ""){
                    showalert(R.string.sealerr)
                }
                else {
                    request.apptId1 = appts[0].nbr
                    request.requestId1 = appts[0].requestId
                    if (appts.size > 1) {
                        request.apptId2 = appts[1].nbr
                        request.requestId2 = appts[1].requestId
                    } else {
                        request.apptId2 = ""
                        request.requestId2 = ""
                    }
                    request.operations = arrayOf("prelodge")
                    request.trkLicense = lpvalue
                    request.driverScac = scac
                    request.driverLicenseState = dlstate
                    request.driverLicenseNumber = dlno
                    request.sealNo = sealvalue
                    request.token = firebase
                    request.uuid = uuid
                    request.driverName = dlname
                    val json = Gson().toJson(request)
                    val params = JSONObject(json)
                    updateapptprocess(params)
                }
            }
        }
    }
    /**
     * Posts the request to apipath + apptupdateapi with the authkey token from preferences. A
     * missing token is sent as "". A progress dialog stays up until the callback fires.
     */
    fun updateapptprocess(params: JSONObject) {
        val volleyTasks = VolleyTasks()
        val controller = APIController(volleyTasks)
        val url: String =
            resources.getString(R.string.apipath) + resources.getString(R.string.apptupdateapi)
        val sharedPreferences: SharedPreferences =
            requireContext().getSharedPreferences(
                getString(R.string.preference),
                Context.MODE_PRIVATE
            )
        val token = sharedPreferences.getString(getString(R.string.authkey), "")
        val progressDialog = ProgressDialog(requireContext())
        progressDialog.setTitle(resources.getString(R.string.pleasetxt))
        progressDialog.setMessage(resources.getString(R.string.loading))
        progressDialog.show()
        // The callback's second argument is ignored. A null reply shows the generic server error
        // alert instead of the reply dialog.
        controller.post(url, token.toString(), params) { resp, _ ->
            progressDialog.dismiss()
            // An answer that comes after the driver has left this screen is dropped.
            if (!isAdded) return@post
            if (resp != null) {
                showresponsealert(resp)
            } else {
                showalert(R.string.servererr)
            }
        }
    }

    /**
     * The pending pickup response is cleared on a reply that is not an error, so the next drop-off
     * is not merged with it again; after an error it stays for the corrected resubmit.
     */
    fun showresponsealert(response: JSONObject){
        // Only the first validation message decides the text and the outcome. ERROR keeps the
        // driver on this screen with a plain OK; any other severity clears the stored pickup
        // response and its OK opens Home.
        val responsemodel = Gson().fromJson(response.toString(), Queryapptresponse::class.java)
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Appointment Update")
        builder.setMessage(responsemodel.validationMessage!![0].errorMessageDescription)
        if(responsemodel.validationMessage!![0].errorSeverity == ValidationSeverityEnum.ERROR){
            builder.setPositiveButton("OK", DialogInterface.OnClickListener(function = negativeButtonClick))
        }
        else{
            AppConstants.pickupresponse = ""
            builder.setPositiveButton("OK", DialogInterface.OnClickListener(function = positiveButtonClick))
        }
        builder.show()

    }

    /**
     * Full-screen focusable popup for adding a plate. Within this class it is opened only from the
     * prompt shown when no plate is saved. The state labels and state ids come from two parallel
     * resource arrays matched by index, and the state defaults to the first id until the spinner
     * reports a choice.
     */
    fun showaddlpdialog(){
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val layout: View  = inflater.inflate(R.layout.addlpdialog, null)
        val popUpWindow = PopupWindow(layout , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val edlp: EditText = layout.findViewById(R.id.edlp)
        val addbtn: Button = layout.findViewById(R.id.lpaddbtn)
        val stateSpinner: Spinner = layout.findViewById(R.id.statespin)
        val stateLst: Array<String> = resources.getStringArray(R.array.statelist)
        val stateIdList: Array<String> = resources.getStringArray(R.array.stateidlist)
        var spinstate: String = stateIdList[0]
        with(stateSpinner){
            adapter = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_dropdown_item,stateLst)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    spinstate = stateIdList[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }
        }
        addbtn.setOnClickListener {
            // Plates shorter than three characters after trimming are rejected with a field error,
            // and the popup stays open.
            var lpval: String = edlp.text.toString().trim()
            keyboardclose()
            if(lpval.length < 3){
                edlp.error = "Enter Valid LP"
            }
            else {
                val lptmparr = ArrayList<String>()
                // The state id and plate are joined with no separator, so id "S" with plate "AB12"
                // becomes "SAB12". Only this one entry is written to preferences, replacing the
                // stored list, and lparr is reloaded as ["", "SAB12"].
                lptmparr.add(spinstate+lpval)
                setLists(lptmparr)
                lparr = getList()
                lpvalue = spinstate+lpval
                if(value.equals("pickup")){
                    AppConstants.pickuplpvalue = spinstate+lpval
                }
                // Adding through the adapter appends to the list the spinner was built on, which
                // keeps spinner positions in step with the reloaded lparr.
                adapter?.add(lpvalue)
                adapter?.notifyDataSetChanged()
                popUpWindow.dismiss()
            }
        }
        // Anchored to the fragment's root view. That view exists by the time the prompt's Ok is
        // tapped, after onCreateView has returned.
        popUpWindow.showAtLocation(this.view, Gravity.CENTER_VERTICAL,0,100)
    }

    /**
     * Replaces the flFragment container and gives the new screen a "pickup"="yes" argument. The
     * transaction is not added to the back stack.
     */
    private fun setCurrentFragment(fragment: Fragment){
        val ft = this.fragmentManager?.beginTransaction()
        val bundle = Bundle()
        bundle.putString("pickup","yes")
        fragment.arguments = bundle
        ft?.replace(R.id.flFragment, fragment)
        ft?.commit()
    }

    /**
     * Starts Home with empty ticket and data extras and scantype set to the scanreqauto string.
     */
    val positiveButtonClick = { dialog: DialogInterface, which: Int ->
        val intent = Intent(requireContext(), Home::class.java)
        intent.putExtra("ticketnumber", "")
        intent.putExtra("data","")
        intent.putExtra("scantype", resources.getString(R.string.scanreqauto))
        startActivity(intent)
    }

    val negativeButtonClick = { dialog: DialogInterface, which: Int ->
        dialog.dismiss()
    }
    /**
     * Single-button alert for validation and server errors; it only dismisses.
     */
    fun showalert(msg: Int){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton("Ok" ){dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.show()
    }
    /**
     * Yes unlocks the prefilled seal field for editing. No locks it, so the prefilled validator
     * text is what gets submitted as the seal.
     */
    fun showalertwithno(msg: Int){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton("Yes" ){dialogInterface, which ->
            sealnbr!!.isEnabled = true
            dialogInterface.dismiss()
        }
        builder.setNegativeButton("No"){dialogInterface, which ->
            sealnbr!!.isEnabled = false
            dialogInterface.dismiss()
        }
        builder.show()
    }
    /**
     * Serialises the list and overwrites the stored JSON. commit writes before it returns, so the
     * getList call straight after in showaddlpdialog sees the new list.
     */
    fun setLists(mlists: ArrayList<String>) {
        val gson = Gson()
        val json: String = gson.toJson(mlists)
        val sharedPreferences = requireContext().getSharedPreferences(
            resources.getString(R.string.preference),
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString(resources.getString(R.string.pre_drilicenselist), json)
        editor.commit()
    }

    /**
     * Uses the fragment's root view token, so requireView throws if the view has already been
     * destroyed.
     */
    fun keyboardclose(){
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.requireView().windowToken, 0)
    }
    /**
     * Reformats a timestamp like the input pattern into "yyyy-MM-dd HH:mm", dropping the seconds
     * and turning the 'T' into a space. Both formats use the same default time zone, so the clock
     * time is not shifted. Unparsable text is logged and returns null. A null argument throws from
     * time!!, because only ParseException is caught.
     */
    fun parseDateTodd(time: String?): String? {
        val inputPattern = "yyyy-MM-dd'T'HH:mm:ss"
        val outputPattern = "yyyy-MM-dd HH:mm"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            date = inputFormat.parse(time!!)
            str = outputFormat.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }
}
