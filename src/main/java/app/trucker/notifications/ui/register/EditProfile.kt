/*
 * A screen for editing the driver's stored profile: name, license, license state, email and
 * mobile. onCreate fills the fields from shared preferences and starts a background request for
 * the Firebase installation token, which is kept in firebasetoken. updateclick checks the input
 * with FunctionalProcess, posts the request through APIController and, on a successful reply,
 * writes the values back to preferences and restarts GetCodeActivity as a fresh task. Going back
 * compares the fields with the stored values and asks for confirmation only when they differ.
 */
package app.trucker.notifications.ui.register

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.trucker.notifications.R
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.enum_.ValidationSeverityEnum
import app.trucker.notifications.model.RegisterResponse
import app.trucker.notifications.ui.scanner.GetCodeActivity
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyTasks

import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson

import java.io.IOException

class EditProfile : AppCompatActivity() {

    private var backButton: ImageView? = null
    private lateinit var editDriverName: EditText
    private lateinit var editDriverLicense: EditText
    private lateinit var editState : EditText
    private lateinit var editMail: EditText
    private lateinit var editMobile: EditText
    private lateinit var submitButton: Button
    /**
     * Set by the success listener in initView and read by updateclick; it stays empty until the
     * token arrives.
     */
    var firebasetoken : String = ""
    /**
     * Copied from preferences in onCreate and sent with every update request.
     */
    var uniqueid : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //initialization
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_editprofile)
        editDriverName = findViewById(R.id.editdriname)
        editDriverLicense = findViewById(R.id.editdrilicense)
        editState = findViewById(R.id.editState)
        editMail = findViewById(R.id.editmail)
        editMobile = findViewById(R.id.editmobile)

        //Button
        submitButton = findViewById(R.id.submitbtn)

        // The same preference file and keys are read here, written after a successful update and
        // compared in onBackPressed, so the three places must use the same key resources.
        val pre = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE)
        val drivername = pre.getString(resources.getString(R.string.pre_driname), "")
        val mobile = pre.getString(resources.getString(R.string.pre_mobile), "")
        val email = pre.getString(resources.getString(R.string.pre_mailid), "")
        val driverlicense = pre.getString(resources.getString(R.string.pre_drilicense), "")
        val drilicensestate = pre.getString(resources.getString(R.string.pre_drilicensestate), "")
        val uuid = pre.getString(resources.getString(R.string.pre_uuid), "")
        // getString returns the "" default when the key is absent, so the field ends up holding
        // either the stored id or an empty string.
        uniqueid = uuid!!

        editDriverName.setText(drivername)
        editMobile.setText(mobile)
        editMail.setText(email)
        editDriverLicense.setText(driverlicense)
        editState.setText(drilicensestate)

        initView()
    }

    private fun initView() {
        // Fetch the Firebase installation token off the main thread
        Thread(Runnable {
            try {
                // getToken(false) returns a Task; its token is read in the success listener once the
                // Task is done.
                val res  = FirebaseInstallations.getInstance().getToken(false)

                // updateclick sends whatever has arrived; a tap before the token sends the initial
                // value.
                res.addOnSuccessListener { result -> firebasetoken = result.token }


            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }
    /**
     * Disables the tapped view, validates the fields, then posts them. The view is enabled again
     * on every path: at once when validation fails, or inside the response callback.
     */
    fun updateclick(view: View)
    {

        // Disabled so a second tap cannot send a duplicate request. It is re-enabled when local
        // validation fails below or when the server answers.
        view.isClickable = false
        val name = editDriverName.text.toString()
        val license = editDriverLicense.text.toString()
        val mobile = editMobile.text.toString()
        val mail = editMail.text.toString()
        val state = editState.text.toString()
        // scac cannot be edited on this screen; it is read from preferences and passed to both
        // validation and the request builder.
        val scac = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE).getString(resources.getString(R.string.pre_scac), "").toString()

        val validation = FunctionalProcess.RegisterValidationProcess(this,name
            ,state,license,mail,mobile,true,true,scac)
        if(validation.equals(""))
        {
            // The edit action string is passed to RegisterProcess together with the current
            // firebasetoken and uniqueid to build the request body.
            val action = resources.getString(R.string.editaction)
            val inputval = FunctionalProcess.RegisterProcess(this,name
                ,state,license,mail,mobile,true,true,firebasetoken,uniqueid,action,scac)
            val volleytask = VolleyTasks()
            val api = APIController(volleytask)
            val url = resources.getString(R.string.apipath) +resources.getString(R.string.usersave)

            // The auth key saved in preferences is sent with the post.
            val authkey = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE).getString(resources.getString(R.string.authkey),"")
            val progressDialog = ProgressDialog(this)
            progressDialog.setTitle(resources.getString(R.string.pleasetxt))
            progressDialog.setMessage(resources.getString(R.string.loading))
            // The dialog stays up until the callback dismisses it, which happens first whether the
            // reply succeeded or failed.
            progressDialog.show()
            api.post(url,authkey.toString(), inputval
            ){ obj, error ->
                progressDialog.dismiss()
                view.isClickable = true
                if (obj != null)
                {
                    // The raw response object is turned into a string and mapped onto
                    // RegisterResponse with Gson.
                    val json  = Gson().fromJson(obj.toString(), RegisterResponse::class.java)

                    // check the validation message is present or not.
                    if(json.validationMessage != null) {
                        // Only the first validation message is shown. A non-null but empty list
                        // shows nothing and also skips the save branch, so the screen just stays
                        // as it is.
                        if (json.validationMessage!!.size > 0) {

                             val errdesc = json.validationMessage!![0].errorMessageDescription
                             val errseverity = json.validationMessage!![0].errorSeverity
                             // The severity is passed by enum name; showerralert uses it only to
                             // pick the icon.
                             showerralert(errdesc!!,errseverity!!.name)

                        }
                    }
                    else if(json.userModel!= null) {
                        // Writes back the same five keys that onCreate reads, so reopening the
                        // screen shows the new values; scac and uuid are left unchanged. commit
                        // writes synchronously, so the values are stored before the activity
                        // finishes.
                        var editor = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE).edit();
                        editor.putString(resources.getString(R.string.pre_driname),name)
                        editor.putString(resources.getString(R.string.pre_mobile),mobile)
                        editor.putString(resources.getString(R.string.pre_mailid),mail)
                        editor.putString(resources.getString(R.string.pre_drilicense),license)
                        editor.putString(resources.getString(R.string.pre_drilicensestate),state)
                        editor.commit()
                        Toast.makeText(this,resources.getString(R.string.userupdatesuceess),Toast.LENGTH_SHORT).show()
                        val getCodeIntent = Intent(applicationContext, GetCodeActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK clears the current task, so
                        // GetCodeActivity becomes its root and back cannot return here.
                        getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(getCodeIntent)
                        finish()

                    }
                }
                else
                {
                    // A null response object is reported with the generic server error string.
                    showalert(R.string.servererr)
                }
            }
        }
        else
        {
            view.isClickable = true
        }
    }
    /**
     * Takes a string resource id, not text, and shows it in a single-button dialog titled with the
     * app name.
     */
    fun showalert(msg: Int)
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton(resources.getString(R.string.Ok)) { dialog, which ->
            dialog.dismiss()

        }

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }

    /**
     * Hides the keyboard, then goes through onBackPressed so the same unsaved-change check
     * applies.
     */
    fun backclick(view: View)
    {
        val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0)
        onBackPressed()
    }
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only name, mobile and email are compared. For example, if the stored name, mobile and
        // email match the fields but the license was changed, the screen leaves without asking.
        val pre = getSharedPreferences(resources.getString(R.string.preference), MODE_PRIVATE)
         val drivername = pre.getString(resources.getString(R.string.pre_driname), "")
        val mobile = pre.getString(resources.getString(R.string.pre_mobile), "")
        val email = pre.getString(resources.getString(R.string.pre_mailid), "")

        val drivername1 = editDriverName.text.toString()
        val mobile1 = editMobile.text.toString()
        val email1 = editMail.text.toString()

        // Kotlin == compares string contents; a missing key reads as "", which matches an empty
        // field.
        if(drivername == drivername1 && mobile == mobile1 && email ==email1)
        {
        val getCodeIntent = Intent(applicationContext, GetCodeActivity::class.java)
        getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(getCodeIntent)
        finish()}
        else
        {
            showback("Do want to go back?")
        }
    }
    fun showback(msg: String)
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton("yes") { dialog, which ->
            dialog.dismiss()
            val getCodeIntent = Intent(applicationContext, GetCodeActivity::class.java)
            getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            getCodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(getCodeIntent)
            finish()
        }
        // Display a negative button on alert dialog
        builder.setNegativeButton("No"){dialog, which ->
            dialog.dismiss()

        }

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }

    /**
     * The icon is chosen by matching err against the ValidationSeverityEnum names; any other value
     * shows the dialog with no icon.
     */
    fun showerralert(msg: String,err:String)
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        if(err.equals(ValidationSeverityEnum.ERROR.name))
        {
            builder.setIcon(R.drawable.ic_error)
        }
        else if(err.equals(ValidationSeverityEnum.WARNING.name))
        {

            builder.setIcon(R.drawable.ic_warning)
        }
        else if(err.equals(ValidationSeverityEnum.INFO.name))
        {
            builder.setIcon(R.drawable.ic_info)
        }


        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()

        }

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }



    /**
     * Hides the soft keyboard using the tapped view's window token; nothing else happens.
     */
    fun pageeditclick(view: View)
    {
        val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
}
