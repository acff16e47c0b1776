/*
 * Shows the outcome of a truck scan or of a pushed notification as one of two instruction cards.
 * onCreate reads three intent extras. A non-empty ticket number is saved to shared preferences,
 * and transactionprocess then posts a scan action to the scanner API; non-empty data is parsed
 * locally as push JSON. Both routes end in jsonprocess, which chooses the dual card when tranB is
 * present, otherwise the single card when tranA is present, and fills in text, icons and the help
 * balloon. Both posts re-read the ticket number from preferences, so the save in onCreate must
 * come before them.
 */
package app.trucker.notifications.ui.transactions

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.enum_.ValidationSeverityEnum
import app.trucker.notifications.model.Instructions
import app.trucker.notifications.model.ScanResponseModel
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyTasks

import com.google.gson.Gson
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

import org.json.JSONObject

class TransactionActivity : AppCompatActivity() {

    /**
     * Built by jsonprocess only when tranB carries a help class; the help icon's click listener
     * toggles it.
     */
    var balloon : Balloon? = null
    private lateinit var backBtn: ImageView
    private lateinit var imgTranB: ImageView
    private lateinit var greenIc: ImageView
    private lateinit var yellowIcon: ImageView
    private lateinit var helIc: ImageView
    private lateinit var singleTransIcon:ImageView
    private lateinit var headerTxt: TextView
    private lateinit var tranCardInstTxt: TextView
    private lateinit var helTxt: TextView
    private lateinit var transAInstTxt: TextView
    private lateinit var tranATypeTxt: TextView
    private lateinit var tranATicketNumber: TextView
    private lateinit var singleTranInst: TextView
    private lateinit var singleTranType: TextView
    private lateinit var yardPosition: TextView
    private lateinit var singleTransTicket: TextView
    private lateinit var singleTransAdditional: TextView
    private lateinit var exitBtn: Button
    private lateinit var dualTransCard: CardView
    private lateinit var singleTransCard: CardView
    private lateinit var trantypelayout:LinearLayout
    private lateinit var yardlayout:LinearLayout
    private lateinit var ticketlayout:LinearLayout

    /**
     * These three values come from the intent extras; ticketnumber is overwritten from preferences
     * just before each post.
     */
    var ticketnumber: String =""
    var data:String=""
    var scantype:String=""
    /**
     * Holds the delayed return to Home that jsonprocess schedules for the exit header, so
     * onDestroy can cancel it.
     */
    private val mHandler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_transactionactivity)

        backBtn=findViewById(R.id.backbtn)
        imgTranB=findViewById(R.id.imgtranb)
        greenIc=findViewById(R.id.greenic)
        helIc=findViewById(R.id.helic)
        singleTransIcon=findViewById(R.id.icicon)
        headerTxt=findViewById(R.id.headertxt)
        tranCardInstTxt=findViewById(R.id.trancardinsttxt)
        helTxt=findViewById(R.id.heltxt)
        transAInstTxt=findViewById(R.id.transainstxt)
        tranATypeTxt=findViewById(R.id.tranatypetxt)
        tranATicketNumber=findViewById(R.id.tranaticketnumber)
        singleTranInst=findViewById(R.id.singletraninst)
        singleTranType=findViewById(R.id.singletranstype)
        yardPosition=findViewById(R.id.yardpostion)
        singleTransTicket=findViewById(R.id.singletransticket)
        singleTransAdditional=findViewById(R.id.singletransaddtional)
        dualTransCard=findViewById(R.id.dualtranscard)
        singleTransCard=findViewById(R.id.singletranscard)
        trantypelayout=findViewById(R.id.trantypelayout)
        yardlayout=findViewById(R.id.yardlayout)
        ticketlayout=findViewById(R.id.ticketlayout)
        exitBtn=findViewById(R.id.exitbtn)

        // Both cards start hidden, and only jsonprocess shows one, so a screen with no
        // instructions shows just the header and buttons.
        dualTransCard.visibility=View.GONE
        singleTransCard.visibility=View.GONE

        // Callers must pass all three extras, using an empty string for none; a missing extra
        // makes the non-null assertion throw.
        ticketnumber = intent.getStringExtra("ticketnumber")!!
        data = intent.getStringExtra("data")!!
        scantype= intent.getStringExtra("scantype")!!

        // Stored because transactionprocess and onBackPressed read the ticket number from
        // preferences rather than from the field; commit writes synchronously, so the value is
        // there when transactionprocess reads it two lines later.
        if (ticketnumber!=""){
            val sharedPref =
                getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString(resources.getString(R.string.pre_ticketnumber),ticketnumber)
            editor.commit()
        }
        if (ticketnumber!=""){
            transactionprocess()
        }
        // This runs independently of the ticket branch, so both may render. The push content
        // appears at once, and the scan reply arrives later and renders again on top of it.
        if (data!=""){
            processpushnotifications()
        }

        // Unlike back, exit returns to Home without posting a cancel action. It passes empty
        // ticket and data extras, so Home does not reopen this screen's flows.
        exitBtn.setOnClickListener {
            val inst=Intent(applicationContext,Home::class.java)
            inst.putExtra("ticketnumber","")
            inst.putExtra("data","")
            inst.putExtra("scantype",resources.getString(R.string.scanreqauto))
            startActivity(inst)
            finish()
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }


        // Toggles the help balloon under the help icon: a second tap dismisses it.
        helIc.setOnClickListener {
            balloon!!.apply {
                if (this.isShowing) dismiss() else showAlignBottom(helIc)
            }
        }
    }

    // Reports the cancelled scan to the server, then returns to Home.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The screen stays, with the progress dialog, until the cancel request is answered. Home
        // is then started from the callback, which runs whether the request succeeded or failed.
        val sharedPref =
            this.getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE)
        val authkey=sharedPref.getString(resources.getString(R.string.authkey),"")
        ticketnumber=sharedPref.getString(resources.getString(R.string.pre_ticketnumber),"")!!
        val context: Context = this
        // Same payload builder as transactionprocess, but with the cancel action string in place
        // of the scan action.
        val transactionpost=FunctionalProcess.Transactionprocess(context,
            ticketnumber,resources.getString(R.string.scancancelaction),scantype)

        val volleyTasks = VolleyTasks()
        val apiController = APIController(volleyTasks)
        val url=resources.getString(R.string.apipath)+resources.getString(R.string.scannerapi)

        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle(resources.getString(R.string.pleasetxt))
        progressDialog.setMessage(resources.getString(R.string.loading))
        progressDialog.show()
        apiController.post(
            url,
            authkey.toString(),
            transactionpost
        ) { res, err ->
            progressDialog.dismiss()
            Log.d("response", "/post request OK! Response: $res")
            val inst = Intent(applicationContext, Home::class.java)
            // CLEAR_TASK together with NEW_TASK empties the task's back stack, so Home becomes its
            // only activity and back cannot return here.
            inst.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            inst.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            inst.putExtra("ticketnumber", "")
            inst.putExtra("data", "")
            inst.putExtra("scantype", resources.getString(R.string.scanreqauto))
            startActivity(inst)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 30-second Home launch so it cannot start an activity after this one is
        // gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Parses data as a JSON object and renders only its instructions member, converted to
     * Instructions by a Gson round trip through a string. Without that key nothing is shown, and
     * malformed data makes the JSONObject constructor throw JSONException.
     */
    fun processpushnotifications(){
        val instpush=JSONObject(data)
        if(instpush.has(resources.getString(R.string.instructions))){
            val inst =
                instpush.getJSONObject(resources.getString(R.string.instructions))
            val instpushres = Gson().fromJson(
                inst.toString(),
                Instructions::class.java
            )
            jsonprocess(instpushres)
        }
    }

    /**
     * Without a connection, it only shows an alert and no post is made, so both cards stay hidden.
     * With one, it posts the scan action under a progress dialog. The callback can show a
     * validation alert and also render instructions from the same reply.
     */
    fun transactionprocess(){
        val context: Context = this
        val isconnected= AppConstants.isConnectedOrConnecting(context)
        if (isconnected){
            val sharedPref =
                this.getSharedPreferences(resources.getString(R.string.preference), Context.MODE_PRIVATE)
            val authkey=sharedPref.getString(resources.getString(R.string.authkey),"")
            ticketnumber=sharedPref.getString(resources.getString(R.string.pre_ticketnumber),"")!!
            val transactionpost=FunctionalProcess.Transactionprocess(context,
                ticketnumber,resources.getString(R.string.scanaction),scantype)
            val volleyTasks = VolleyTasks()
            val apiController = APIController(volleyTasks)

            val url=resources.getString(R.string.apipath)+resources.getString(R.string.scannerapi)

            val progressDialog = ProgressDialog(context)
            progressDialog.setTitle(resources.getString(R.string.pleasetxt))
            progressDialog.setMessage(resources.getString(R.string.loading))
            progressDialog.show()
            apiController.post(
                url,
                authkey.toString(),
                transactionpost
            ) { res, err ->
                progressDialog.dismiss()
                Log.d("response", "/post request OK! Response: $res")
                // A null response leaves the screen as it is, with only the progress dialog
                // dismissed.
                if (res!=null){
                    val scantransres = Gson().fromJson(res.toString(), ScanResponseModel::class.java)
                    val valmsg=scantransres.validationMessage
                    val instres=scantransres.instructions
                    // Only the first validation message is shown; its severity's enum name picks
                    // the alert icon in showalert.
                    if (valmsg!=null && valmsg.isNotEmpty()){
                        val errdes=valmsg[0].errorMessageDescription!!
                        val severity=valmsg[0].errorSeverity
                        var severitystr=severity?.name
                        showalert(errdes,severitystr!!)
                    }
                    if (instres!=null){
                        jsonprocess(instres)
                    }
                }

            }
        }else{
            FunctionalProcess.showalert(
                context,
                R.string.interneterr
            )
        }

    }

    /**
     * Fills the header, then takes one of three branches. With tranB present, the dual card is
     * shown, and tranA, if any, adds its instructions, type and ticket to it. With only tranA, the
     * single card is shown with an icon chosen by header and status. With neither, both cards are
     * hidden. Instruction lines are appended, never cleared, so a second call adds to the existing
     * text.
     */
    fun jsonprocess(instres: Instructions){

        var header=instres.header
        headerTxt.text=header
        val tranb=instres.tranB
        val trana=instres.tranA
        if (tranb!=null){
            singleTransCard.visibility=View.GONE
            dualTransCard.visibility=View.VISIBLE
            val tranbinst=tranb.instructions
            // tranB's lines go first, then tranA's lines are appended to the same text view, one
            // per line, so the card lists both transactions in that order.
            if (tranbinst!!.isNotEmpty()){
                for (i in 0..(tranbinst.size-1)){
                    tranCardInstTxt.append(tranbinst[i]+"\n")
                }
            }
            val tranbhelpclass=tranb.helpClassDTOModel
            if (tranbhelpclass!=null){
                helTxt.text=tranbhelpclass.text
                val message=tranbhelpclass.helpText
                // The balloon spans 70% of the screen width at a fixed height of 100. It holds the
                // help text and is shown under the help icon on tap.
                balloon = Balloon.Builder(baseContext)
                    .setArrowSize(10)
                    .setWidthRatio(0.7f)
                    .setHeight(100)
                    .setArrowPosition(-0.8f)
                    .setCornerRadius(4f)
                    .setAlpha(0.9f)
                    .setTextSize(15f)
                    .setText(message.toString())
                    .setTextColor(ContextCompat.getColor(baseContext,R.color.white))
                    .setBackgroundColor(ContextCompat.getColor(baseContext,R.color.colorPrimaryDark))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .build()
            }else{
                // Without a help class, the help label and both icons are hidden, so the card
                // shows no help row.
                helTxt.visibility=View.GONE
                helIc.visibility=View.GONE
                greenIc.visibility=View.GONE
            }
            if (trana!=null){
                val tranainst=trana.instructions
                if (tranainst!=null){
                    if (tranainst.isNotEmpty()){
                        for (i in 0..(tranainst.size-1)){
                            tranCardInstTxt.append(tranainst[i]+"\n")
                        }
                    }
                }
                val trantype=trana.tranType
                if (trantype!=null){
                    tranATypeTxt.text=trantype
                }
                val tranticketnum=trana.ticketNumber
                if (tranticketnum!=null){
                    tranATicketNumber.text=tranticketnum
                }
            }
        }else if (trana!=null){
            // The header is matched against string resources to choose the icon. The stage and
            // exit headers share the gate icon, and only the exit header also schedules the
            // automatic return to Home.
            if (header.equals(resources.getString(R.string.stageheader))){
                singleTransIcon.setImageResource(R.drawable.ic_gate)
            }else if(header.equals(resources.getString(R.string.readyheader))){
                singleTransIcon.setImageResource(R.drawable.ic_ready)
            }else if (header.equals(resources.getString(R.string.yardheader))){
                singleTransIcon.setImageResource(R.drawable.ic_yard)
            }else if (header.equals(resources.getString(R.string.exitheader))){
                singleTransIcon.setImageResource(R.drawable.ic_gate)
                // Return to Home automatically after 30 seconds on the exit screen, unless the
                // screen is destroyed first (onDestroy drops it).
                mHandler.postDelayed({
                    val inst=Intent(applicationContext,Home::class.java)
                    inst.putExtra("ticketnumber","")
                    inst.putExtra("data","")
                    inst.putExtra("scantype",resources.getString(R.string.scanreqauto))
                    startActivity(inst)
                    finish()
                },30000)
            }
            // These status checks run after the header checks, so a matching status replaces the
            // header's icon: with the ready header and status "CANCEL", the icon ends as
            // ic_cancel. At most one of them can match.
            if (instres.masterStatus.equals("DEFAULT")){
                singleTransIcon.setImageResource(R.drawable.ic_default)
            }
            if (instres.masterStatus.equals("BY_PASSED")){
                singleTransIcon.setImageResource(R.drawable.ic_bypass)
            }
            if (instres.masterStatus.equals("CANCEL")){
                singleTransIcon.setImageResource(R.drawable.ic_cancel)
            }
            if (instres.masterStatus.equals("TROUBLE")){
                singleTransIcon.setImageResource(R.drawable.ic_trouble)
            }
            dualTransCard.visibility=View.GONE
            singleTransCard.visibility=View.VISIBLE
            // enableExitButton is nullable, and only an explicit true shows Exit; null or false
            // shows the back button instead, whose press posts a cancel.
            if (trana.enableExitButton==true){
                exitBtn.visibility=View.VISIBLE
                backBtn.visibility=View.GONE
            }else{
                exitBtn.visibility=View.GONE
                backBtn.visibility=View.VISIBLE
            }
            val singleinst=trana.instructions
            if (singleinst!=null){
                // The label is appended whenever the list is non-null, even when it has no
                // entries.
                singleTranInst.append( "Instructions : ")
                if (singleinst.isNotEmpty()){
                    for (i in 0..(singleinst.size-1)){
                        singleTranInst.append(singleinst[i]+"\n")
                    }
                }
            }

            // Each optional field either fills its row or hides the whole row when null, so absent
            // values leave no empty labels.
            if (trana.tranType!=null){
                singleTranType.text=trana.tranType
            }else{
                trantypelayout.visibility=View.GONE
            }
            if (trana.ticketNumber!=null){
                singleTransTicket.text=trana.ticketNumber
            }else{
                ticketlayout.visibility=View.GONE
            }
            if (trana.ticketPosition!=null){
                yardPosition.text=trana.ticketPosition
            }else{
                yardlayout.visibility=View.GONE
            }
            if (trana.additionalMessages!=null){
                singleTransAdditional.text=trana.additionalMessages
            }else{
                singleTransAdditional.visibility=View.GONE
            }

        }else{
            // Header text is still set, but no card is shown when the instructions carry neither
            // transaction.
            singleTransCard.visibility=View.GONE
            dualTransCard.visibility=View.GONE
        }
    }

    /**
     * Shows an OK-only dialog with the message; err is a severity enum name, and a name other than
     * ERROR, WARNING or INFO gives a dialog with no icon.
     */
    fun showalert(msg:String,err:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        // The comparison is by the enum's name string, because transactionprocess passes
        // severity?.name rather than the enum value.
        if (err==ValidationSeverityEnum.ERROR.name){
            builder.setIcon(R.drawable.ic_error)
        }else if (err==ValidationSeverityEnum.WARNING.name){
            builder.setIcon(R.drawable.ic_warning)
        }else if (err==ValidationSeverityEnum.INFO.name){
            builder.setIcon(R.drawable.ic_info)
        }
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
}
