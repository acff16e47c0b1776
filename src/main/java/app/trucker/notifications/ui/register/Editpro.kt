/*
 * Shows the driver's saved profile (name, mobile, mail, license, license state and SCAC) from the
 * app's shared preferences in editable fields and sends edits to the server. When the view is
 * created, a background request for the Firebase messaging token also starts, and its result is
 * kept in firebasetoken for later requests. Tapping the button runs updateclick, which checks the
 * fields locally, builds the request parameters and posts them with the stored auth key. A
 * successful answer writes the typed values back to the same preference keys and restarts Home as
 * a new task; a validation message or a missing body is shown in a dialog instead.
 */
package app.trucker.notifications.ui.register

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.trucker.notifications.R
import app.trucker.notifications.common.FunctionalProcess
import app.trucker.notifications.enum_.ValidationSeverityEnum
import app.trucker.notifications.model.RegisterResponse
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.volley.APIController
import app.trucker.notifications.volley.VolleyInterface
import app.trucker.notifications.volley.VolleyTasks

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.io.IOException

/**
 * The view fields stay null until onCreateView fills them, and the methods below dereference them
 * with !!, so those methods must run only after the view is created.
 */
class Editpro : Fragment() {
    var editdriname:EditText? =null
    var editmobile:EditText? = null
    var editmail:EditText? = null
    var editdrilicense:EditText? = null
    var editState: EditText? = null
    var editdriscac: EditText? = null
    /**
     * Set only by the token task's success listener; until that listener runs, every update
     * carries this initial value.
     */
    var firebasetoken:String =""
    /**
     * Read once in onCreateView and sent unchanged with each update request.
     */
    var uniqueid:String=""
    var updatebtn: Button?=null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View=inflater.inflate(R.layout.fragment_editpro,container,false)
        editdriname=view.findViewById(R.id.editdriname)
        editmobile=view.findViewById(R.id.editmobile)
        editmail=view.findViewById(R.id.editmail)
        editdrilicense=view.findViewById(R.id.editdrilicense)
        editState=view.findViewById(R.id.editState)
        editdriscac=view.findViewById(R.id.editdriscac)
        updatebtn=view.findViewById(R.id.submitbtn)

        // Every key missing from the preferences falls back to "" and shows as an empty field.
        var sharedPreferences=requireActivity().getSharedPreferences(getString(R.string.preference),Context.MODE_PRIVATE)
        var drivername=sharedPreferences.getString(resources.getString(R.string.pre_driname),"")
        var mobilenumber=sharedPreferences.getString(resources.getString(R.string.pre_mobile),"")
        var mailid=sharedPreferences.getString(resources.getString(R.string.pre_mailid),"")
        var drilicense=sharedPreferences.getString(resources.getString(R.string.pre_drilicense),"")
        var drilicstate=sharedPreferences.getString(resources.getString(R.string.pre_drilicensestate),"")
        var scacvalue=sharedPreferences.getString(resources.getString(R.string.pre_scac),"")
        uniqueid=sharedPreferences.getString(resources.getString(R.string.pre_uuid),"")!!

        editdriname!!.setText(drivername)
        editmobile!!.setText(mobilenumber)
        editmail!!.setText(mailid)
        editdrilicense!!.setText(drilicense)
        editState!!.setText(drilicstate)
        editdriscac!!.setText(scacvalue)
        // The token request runs alongside the screen, so a tap on update before it succeeds sends
        // the token as it stood then.
        initView()

        updatebtn!!.setOnClickListener({
            updateclick()
        })
        return view
    }

    /**
     * The thread only registers a listener; the token arrives later through that listener on the
     * task's completion, not on this thread, and a null token leaves firebasetoken as it was.
     */
    private fun initView() {
        val thread = Thread( {
            try {
                val tokenTask = FirebaseMessaging.getInstance().getToken();
                tokenTask.addOnSuccessListener(OnSuccessListener<String?> { s ->
                    if (s != null) {
                        firebasetoken = s
                        Log.i("token", firebasetoken)
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        )
        thread.start()
    }


    /**
     * Reads all six fields as typed, validates them, and only on a pass posts them with the edit
     * action taken from resources.
     */
    fun updateclick(){
    // The update button is turned off while a submit is in progress. It is turned back on when
    // local validation fails or when the server answers.
    updatebtn!!.setClickable(false);
        val updriname = editdriname!!.getText().toString()
        val updrilicense = editdrilicense!!.getText().toString()
        val upmobile = editmobile!!.getText().toString()
        val upmail = editmail!!.getText().toString()
        val uplicstate = editState!!.getText().toString()
        val scac = editdriscac!!.getText().toString()
        // Validation passes only when it returns an empty string; any other result skips the
        // request and reaches the final else, which re-enables the button.
        if (FunctionalProcess.RegisterValidationProcess(requireContext(),updriname,uplicstate,
                updrilicense,
                upmail, upmobile, true, true,scac) == "") {

            val params = FunctionalProcess.RegisterProcess(requireContext(),updriname,uplicstate,
                updrilicense,
                upmail, upmobile, true, true,firebasetoken,uniqueid,
                resources.getString(R.string.editaction),scac,)

            val volleyTasks: VolleyInterface =VolleyTasks();
            val apiController= APIController(volleyTasks)
            // The endpoint is the API path from resources followed by the user-save path; the auth
            // key is read fresh from preferences on each tap.
            val genUrl: String =resources.getString(R.string.apipath)+ resources.getString(R.string.usersave);
            val sharedPreferences = requireContext().getSharedPreferences(resources.getString(R.string.preference),Context.MODE_PRIVATE)
            var authkey =  sharedPreferences.getString(resources.getString(R.string.authkey),"")

            // Shown before the post and dismissed first in the callback, so it closes on success,
            // a validation message and a null body alike.
            val   progressDialog =  ProgressDialog(requireContext())
            progressDialog.setTitle(resources.getString(R.string.pleasetxt));
            progressDialog.setMessage(resources.getString(R.string.loading));
            progressDialog.show();
                Log.e("parms",""+params)


           // Call to Volley API implementation
            apiController.post(genUrl,""+authkey,params){response,error->
                progressDialog.dismiss()
                updatebtn!!.setClickable(true)
                // An answer that comes after the driver has left this screen is dropped.
                if (!isAdded) return@post
                if(response!=null){
                    // The response is parsed only when the request returned a body; on a null body
                    // the server error is shown and the screen stays as it was.
                    var registerResponse: RegisterResponse = Gson().fromJson(
                        response.toString(),
                        RegisterResponse::class.java
                    )
                    // Validation messages take precedence: if the list is present, userModel is
                    // ignored even when set, and an empty list shows nothing and saves nothing.
                    var messages=registerResponse.validationMessage
                    var userModel=registerResponse.userModel
                    if(messages!=null){
                        if(messages.size>0){
                            var err=messages.get(0).errorMessageDescription
                            var severity=messages.get(0).errorSeverity

                            // Only the first message is shown; its severity is passed by enum
                            // name, which showerralert compares against the same names to pick an
                            // icon.
                            showerralert(err!!,severity!!.name)



                        }

                    }else if(userModel!=null){


                        // The values saved are those the driver typed, not fields of userModel,
                        // under the keys onCreateView reads, so the screen opens with them next
                        // time; commit writes them before the toast and navigation.
                        var editshare:SharedPreferences?=requireContext().getSharedPreferences(getString(R.string.preference),Context.MODE_PRIVATE)
                        var editor =editshare!!.edit();
                        editor?.putString(resources.getString(R.string.pre_driname), updriname)
                        editor?.putString(resources.getString(R.string.pre_mobile),upmobile)
                        editor?.putString(resources.getString(R.string.pre_mailid),upmail)
                        editor?.putString(resources.getString(R.string.pre_drilicense),updrilicense)
                        editor?.putString(resources.getString(R.string.pre_drilicensestate),uplicstate)
                        editor?.putString(resources.getString(R.string.pre_scac),scac)
                        editor.commit()
                        Toast.makeText(requireContext(),resources.getString(R.string.userupdatesuceess),Toast.LENGTH_SHORT).show()
                        // CLEAR_TASK with NEW_TASK removes the current back stack so Home starts
                        // as the only activity; the extras pass empty ticket and data values plus
                        // the scan type string from resources.
                        var  intent =  Intent(requireContext(), Home::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK)

                        intent.putExtra("ticketnumber","")
                        intent.putExtra("data","");
                        intent.putExtra("scantype",resources.getString(R.string.scanreqauto))
                        startActivity(intent)
                    }

                }else{
                    // A null body gives a generic server error alert and leaves stored preferences
                    // untouched.
                    FunctionalProcess.showalert(requireContext(), R.string.servererr)
                }


         }

        }else{updatebtn!!.setClickable(true);}}
         /**
          * Builds and shows a dialog with the given text; the icon is chosen only for the ERROR,
          * WARNING or INFO names, so any other string gives no icon, and "Ok" just closes the
          * dialog.
          */
         fun showerralert(msg:String,err:String){
             val builder = android.app.AlertDialog.Builder(requireContext())
             //set title for alert dialog
             builder.setTitle(R.string.app_name)
             //set message for alert dialog
             builder.setMessage(msg)

             if(err== ValidationSeverityEnum.ERROR.name){
                 builder.setIcon(R.drawable.ic_error)
             }else if(err== ValidationSeverityEnum.WARNING.name){
                 builder.setIcon(R.drawable.ic_warning)
             }else if(err== ValidationSeverityEnum.INFO.name){
                 builder.setIcon(R.drawable.ic_info)
             }

             //performing positive action
             builder.setPositiveButton("Ok"){dialogInterface, which ->
                 dialogInterface.dismiss()

             }


             // Create the AlertDialog
             val alertDialog: android.app.AlertDialog = builder.create()
             alertDialog.show()

         }
    }
