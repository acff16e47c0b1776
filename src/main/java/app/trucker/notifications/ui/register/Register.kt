/*
 * Runs a driver sign-up screen. The form values (name, license with state, email, mobile and the
 * driscacEditText value) and two consent flags are checked by
 * FunctionalProcess.RegisterValidationProcess, then serialized by
 * FunctionalProcess.RegisterProcess and posted through APIController. On success the profile is
 * saved to shared preferences and Home is opened. Five seconds after creation a runnable checks
 * connectivity: when connected it starts the Firebase messaging token fetch, otherwise it shows an
 * alert whose Ok button schedules the check again. The terms and safety switches share the icterms
 * and icsafety flags with popups opened from the switches or the info icons, and all popups share
 * one mpopupWindow reference.
 */
package app.trucker.notifications.ui.register

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.trucker.notifications.R
import app.trucker.notifications.common.AppConstants
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.enum_.ValidationSeverityEnum
import app.trucker.notifications.model.RegisterResponse
import app.trucker.notifications.model.UserModel
import app.trucker.notifications.model.ValidationMessage
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyTasks

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * Form views are lateinit fields bound in onCreate after setContentView, so any handler that
 * touches them must run after that point.
 */
class Register : AppCompatActivity() {
    private lateinit var drinameEditText: EditText
    private lateinit var drilicenseEditText: EditText
    private lateinit var mRunnable: Runnable
    private lateinit var mHandler: Handler
    private lateinit var safetySwitch: Switch
    private lateinit var termsSwitch: Switch
    private lateinit var layout: LinearLayout
    /**
     * Each popup opener overwrites this reference, and every close or accept handler dismisses
     * whatever popup it holds at click time.
     */
    private var mpopupWindow: PopupWindow? = null
    private lateinit var ictermsImageView: ImageView
    private lateinit var safetyImageView: ImageView
    /**
     * Stays empty until the success listener in initView sets it. registerclick sends and stores
     * whatever value it holds when the button is tapped.
     */
    var firebasetoken = ""
    private lateinit var statespinner: Spinner
    /**
     * Holds the license state id that is sent and saved. It starts as the first id and is replaced
     * on every spinner selection.
     */
    var stateval = ""
    private lateinit var edmailEditText: EditText
    private lateinit var edmobileEditText: EditText
    private lateinit var registerButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_register)
        drinameEditText = findViewById(R.id.driname)
        drilicenseEditText = findViewById(R.id.drilicense)
        driscacEditText = findViewById(R.id.driscac)
        edmailEditText = findViewById(R.id.edmail)
        edmobileEditText = findViewById(R.id.edmobile)
        statespinner = findViewById(R.id.statespinner)
        termsSwitch = findViewById(R.id.termsswitch)
        safetySwitch = findViewById(R.id.safetyswitch)
        layout = findViewById(R.id.layout)
        ictermsImageView = findViewById(R.id.icterms)
        safetyImageView = findViewById(R.id.safetyic)
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the runnable and its alerts run on the UI thread.
        mHandler = Handler()
        mRunnable =
            Runnable {
                // Both branches below remove this repeat right away, so the check runs again only
                // when the Ok button of showalert posts it.
                mHandler.postDelayed(mRunnable, 1000)
                if (AppConstants.isConnectedOrConnecting(applicationContext)) {
                    mHandler.removeCallbacks(mRunnable)
                    // Fetching the messaging token happens only once connectivity is seen;
                    // registering before that sends an empty firebasetoken.
                    initView()
                } else {
                    mHandler.removeCallbacks(mRunnable)
                    showalert(R.string.interneterr)
                }
            }
        // The first connectivity check runs 5000 ms after onCreate.
        mHandler.postDelayed(mRunnable, 5000)
        val stateStrings = resources.getStringArray(R.array.statelist)
        val stateids = resources.getStringArray(R.array.stateidlist)
        val arrayAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stateStrings)
        statespinner.adapter = arrayAdapter
        // This is the value used if the user never changes the spinner. onItemSelected normally
        // overwrites it with the same entry once the adapter is attached.
        stateval = stateids[0]
        statespinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Relies on statelist and stateidlist being in the same order. Picking the
                    // item at position 3 stores stateids[3].
                    stateval = stateids[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        // Opens the terms popup only when the switch turns on and the terms are not yet accepted.
        // Turning the switch off does nothing here.
        termsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !icterms) {
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val width = size.x
                val inflater: LayoutInflater =
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView: View = inflater.inflate(R.layout.termspopup, null)
                // The popup is 40 px narrower than the display: a 1080 px wide screen gives a 1040
                // px popup whose height follows its content.
                mpopupWindow = PopupWindow(
                    popupView, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                mpopupWindow!!.elevation = 5.0f
                val closeinfobtn: ImageView = popupView.findViewById(R.id.closebtn)
                val web: WebView = popupView.findViewById<WebView>(R.id.webview)
                web.loadUrl("https://sample-host.example/privacy")
                val acceptbtn = popupView.findViewById<Button>(R.id.acceptbtn)
                closeinfobtn.setOnClickListener {
                    // Unchecking re-fires this listener with isChecked false, which opens nothing,
                    // and the flag is then cleared.
                    termsSwitch.isChecked = false
                    icterms = false
                    mpopupWindow!!.dismiss()
                }
                acceptbtn.setOnClickListener {
                    termsSwitch.isChecked = true
                    icterms = true
                    mpopupWindow!!.dismiss()
                }
                mpopupWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
            }
        }
        // Follows the same pattern as the terms switch, but this popup loads no page into its
        // WebView.
        safetySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && !icsafety) {
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val width = size.x
                val inflater: LayoutInflater =
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView: View = inflater.inflate(R.layout.termspopup, null)
                mpopupWindow = PopupWindow(
                    popupView, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                mpopupWindow!!.elevation = 5.0f
                val closeinfobtn: ImageView = popupView.findViewById(R.id.closebtn)
                val acceptbtn = popupView.findViewById<Button>(R.id.acceptbtn)
                closeinfobtn.setOnClickListener {
                    safetySwitch.isChecked = false
                    icsafety = false
                    mpopupWindow!!.dismiss()
                }
                acceptbtn.setOnClickListener {
                    safetySwitch.isChecked = true
                    icsafety = true
                    mpopupWindow!!.dismiss()
                }
                mpopupWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * The background thread only asks Firebase for the token Task. The success listener fires
     * later, when the Task completes, and is the only place firebasetoken is set.
     */
    private fun initView() {
        Thread {
            try {
                val tokenTask = FirebaseMessaging.getInstance().token
                tokenTask.addOnSuccessListener { s ->
                    if (s != null) {
                        // A null token leaves firebasetoken unchanged, which is an empty string
                        // until the first success.
                        firebasetoken = s
                        Log.i("token", firebasetoken)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Validates the form, posts the registration and handles the reply. Every path except a
     * created user makes the view clickable again, so only that path leaves the button disabled.
     */
    fun registerclick(view: View) {
        // Blocks repeated taps while validation and the network request are in progress.
        view.isClickable = false
        val context = this@Register
        // The flags are read from the switch states here, so a switch turned off after its popup
        // was accepted counts as not accepted.
        icterms = termsSwitch.isChecked
        icsafety = safetySwitch.isChecked
        val drinamestr = drinameEditText.text.toString()
        // The license is upper-cased with the default locale before it is validated, sent and
        // saved.
        val drilicense = drilicenseEditText.text.toString().uppercase(Locale.getDefault())
        val mobilestr = edmobileEditText.text.toString()
        val mailidstr = edmailEditText.text.toString()
        val scacstr = driscacEditText.text.toString()
        val validationmsg: String = FunctionalProcess.RegisterValidationProcess(
            context, drinamestr, stateval, drilicense, mailidstr, mobilestr, icterms, icsafety,
            scacstr
        )
        // An empty string from the validation step means the input passed. Any other text skips
        // the request and re-enables the view.
        if (validationmsg == "") {
            // A random id, stored with the profile below, tells this device apart from others.
            val uuid: String = UUID.randomUUID().toString()
            val urlAction: String = resources.getString(R.string.registeraction)
            // The token is taken as it stands now, so registering before the token listener fires
            // sends an empty firebasetoken.
            val jsonserial = FunctionalProcess.RegisterProcess(
                context, drinamestr, stateval, drilicense, mailidstr, mobilestr, icterms, icsafety,
                firebasetoken, uuid, urlAction, scacstr
            )
            val tasks = VolleyTasks()
            val mController = APIController(tasks)
            val url: String =
                getResources().getString(R.string.apipath) + getResources().getString(R.string.usersave)
            val preferences: SharedPreferences = getSharedPreferences(
                getResources().getString(R.string.preference), MODE_PRIVATE
            )
            // Falls back to an empty string when no auth key has been stored.
            val authkey: String? =
                preferences.getString(getResources().getString(R.string.authkey), "")
            // The dialog is dismissed first thing in the response callback, whatever the outcome.
            val progressDialog = ProgressDialog(context)
            progressDialog.setTitle(getResources().getString(R.string.pleasetxt))
            progressDialog.setMessage(getResources().getString(R.string.loading))
            progressDialog.show()
            mController.post(
                url, authkey
                    .toString(), jsonserial
            ) { response, error ->
                progressDialog.dismiss()
                if (response != null) {
                    val gson = Gson()
                    val registerResponse: RegisterResponse =
                        gson.fromJson(response.toString(), RegisterResponse::class.java)
                    val validationMessages: Array<ValidationMessage>? =
                        registerResponse.validationMessage
                    val userModel: UserModel? = registerResponse.userModel
                    // A non-null validation array takes priority over any userModel in the same
                    // response.
                    if (validationMessages != null) {
                        // An empty array shows no alert but still re-enables the view.
                        if (validationMessages.size > 0) {
                            val errorMessageDesc: String? =
                                validationMessages.get(0)
                                    .errorMessageDescription
                            val errorSeverity: ValidationSeverityEnum? =
                                validationMessages.get(0).errorSeverity
                            // Only the first server message is shown, and its severity name picks
                            // the icon in showerralert.
                            showerralert(
                                errorMessageDesc!!,
                                errorSeverity!!.name
                            )
                        }
                        view.isClickable = true
                    } else  // user creation
                        if (userModel != null) {
                            val sharedPreferences: SharedPreferences = getSharedPreferences(
                                resources.getString(R.string.preference), MODE_PRIVATE
                            )
                            val editor: SharedPreferences.Editor = sharedPreferences.edit()
                            editor.putString(
                                resources.getString(R.string.pre_driname),
                                userModel.userName
                            )
                            editor.putString(
                                resources.getString(R.string.pre_mobile),
                                userModel.userTelephone
                            )
                            editor.putString(
                                resources.getString(R.string.pre_mailid),
                                userModel.userEmail
                            )
                            editor.putString(
                                resources.getString(R.string.pre_drilicense),
                                drilicense
                            )
                            editor.putString(resources.getString(R.string.pre_drilicensestate), stateval)
                            editor.putString(resources.getString(R.string.pre_uuid), uuid)
                            editor.putString(resources.getString(R.string.pre_firebase), firebasetoken)
                            editor.putString(resources.getString(R.string.pre_scac), scacstr)
                            // commit writes synchronously, so the values are on disk before Home
                            // starts.
                            editor.commit()
                            Toast.makeText(
                                this@Register,
                                resources.getString(R.string.usercreatesuccess),
                                Toast.LENGTH_SHORT
                            ).show()
                            val dashboardIntent =
                                Intent(applicationContext, Home::class.java)
                            // Home is started with empty ticket and data extras and the automatic
                            // scan type.
                            dashboardIntent.putExtra("ticketnumber", "")
                            dashboardIntent.putExtra("data", "")
                            dashboardIntent.putExtra(
                                "scantype",
                                resources.getString(R.string.scanreqauto)
                            )
                            startActivity(dashboardIntent)
                            // Finishing removes the form from the back stack, so Back from Home
                            // does not return here.
                            finish()
                        } else
                            view.isClickable = true
                } else  // Error Response Handling
                {
                    showalert(R.string.servererr)
                    view.isClickable = true
                }
            }
        } else
            view.isClickable = true
    }

    /**
     * These flags record acceptance given in a popup. The switch listeners check them to avoid
     * reopening a popup that was already accepted.
     */
    var icterms = false
    var icsafety = false
    /**
     * Opens the same terms popup as the switch, but nearly full-screen: on a 1080 by 1920 display
     * it is 1040 by 1880 px. Close clears the acceptance and turns the switch off, and accept does
     * the reverse.
     */
    fun ictermsclick(view: View) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.termspopup, null)
        mpopupWindow = PopupWindow(popupView, width - 40, height - 40)
        mpopupWindow!!.elevation = 5.0f
        val closeinfobtn: ImageView = popupView.findViewById(R.id.closebtn)
        val web: WebView = popupView.findViewById(R.id.webview)
        web.loadUrl("https://sample-host.example/privacy")
        val acceptbtn = popupView.findViewById<Button>(R.id.acceptbtn)
        closeinfobtn.setOnClickListener {
            icterms = false
            termsSwitch.isChecked = false
            mpopupWindow!!.dismiss()
        }
        acceptbtn.setOnClickListener {
            icterms = true
            termsSwitch.isChecked = true
            mpopupWindow!!.dismiss()
        }
        mpopupWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * Opens the safety popup from the icon with the same sizing and handlers as the safety switch
     * listener. It loads nothing into the WebView.
     */
    fun icsaftyclick(view: View) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.termspopup, null)
        mpopupWindow = PopupWindow(popupView, width - 40, LinearLayout.LayoutParams.WRAP_CONTENT)
        mpopupWindow!!.elevation = 5.0f
        val closeinfobtn: ImageView = popupView.findViewById(R.id.closebtn)
        val acceptbtn = popupView.findViewById<Button>(R.id.acceptbtn)
        closeinfobtn.setOnClickListener {
            icsafety = false
            safetySwitch.isChecked = false
            mpopupWindow!!.dismiss()
        }
        acceptbtn.setOnClickListener {
            icsafety = true
            safetySwitch.isChecked = true
            mpopupWindow!!.dismiss()
        }
        mpopupWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * Removes any pending connectivity check so it cannot run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * Shows a message from a string resource.
     */
    fun showalert(msg: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        // Ok schedules the connectivity check again in 5 s. When the server-error alert is
        // dismissed this also restarts the check, which calls initView again once connected.
        builder.setPositiveButton("Ok",
                DialogInterface.OnClickListener { dialog, which ->
                    mHandler.postDelayed(mRunnable, 5000)
                    dialog.dismiss()
                })
        builder.show()
    }
    /**
     * Shows a server validation message. err is compared with the severity enum names to choose an
     * icon, and any other name shows the dialog without one.
     */
    fun showerralert(msg: String, err: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        if (err == ValidationSeverityEnum.ERROR.name) {
            builder.setIcon(R.drawable.ic_error)
        } else if (err == ValidationSeverityEnum.WARNING.name) {
            builder.setIcon(R.drawable.ic_warning)
        } else if (err == ValidationSeverityEnum.INFO.name) {
            builder.setIcon(R.drawable.ic_info)
        }
        builder.setPositiveButton("Ok",
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.show()
    }
    /**
     * Hides the soft keyboard using the window token of the tapped view.
     */
    fun pageclick(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * This field is declared here but is assigned in onCreate along with the other form fields.
     */
    private lateinit var driscacEditText: EditText
    /**
     * Shows a JavaScript-enabled page in a nearly full-screen popup. It changes neither consent
     * flag through the close button.
     */
    fun icccpaclick(view: View) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.termspopup, null)
        mpopupWindow = PopupWindow(popupView, width - 40, height - 40)
        mpopupWindow!!.elevation = 5.0f
        val closeinfobtn: ImageView = popupView.findViewById(R.id.closebtn)
        val web: WebView = popupView.findViewById(R.id.webview)
        web.getSettings().setJavaScriptEnabled(true)
        web.loadUrl("https://sample-host.example/ccpa-notice")
        val acceptbtn = popupView.findViewById<Button>(R.id.acceptbtn)
        // Hiding the accept button leaves close as the only visible control.
        acceptbtn.setVisibility(View.GONE)
        closeinfobtn.setOnClickListener { mpopupWindow!!.dismiss() }
        acceptbtn.setOnClickListener {
            icterms = true
            termsSwitch.isChecked = true
            mpopupWindow!!.dismiss()
        }
        mpopupWindow!!.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }
}
