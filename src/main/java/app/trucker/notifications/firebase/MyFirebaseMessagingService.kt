/*
 * Turns Firebase Cloud Messaging data messages into either a system notification or a direct
 * activity launch, depending on whether the app's process is in the foreground. onMessageReceived
 * reads the "message" entry of the data payload. When the app is in the background, it creates the
 * notification channel and posts a notification that opens MainActivity with that text. When the
 * app is in the foreground, it parses the text as JSON and starts TransactionActivity or Home with
 * the raw string. notificationManager is set only on the background path, so
 * setupNotificationChannels must run after that assignment.
 */
package app.trucker.notifications.firebase

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import app.trucker.notifications.MainActivity
import app.trucker.notifications.R
import app.trucker.notifications.ui.home.Home
import app.trucker.notifications.ui.transactions.TransactionActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.security.SecureRandom

import org.json.JSONObject

@RequiresApi(Build.VERSION_CODES.M)
@SuppressLint("Registered")
class MyFirebaseMessagingService : FirebaseMessagingService(){
    /**
     * Extra keys of the intents this service starts, so receiving activities must read these
     * exact names; the notification's intent carries the payload under "message" for MainActivity.
     */
    val ticketnumber="ticketnumber"
    /**
     * TransactionActivity and Home both receive the unparsed JSON string under this key.
     */
    val data="data"
    /**
     * Assigned only in the background branch of onMessageReceived; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var  notificationManager: NotificationManager
    private val TAG = "MyFirebaseToken"
    /**
     * The channel created in setupNotificationChannels and the notification builder must use the
     * same id, so the notification picks up that channel's importance, sound and lights.
     */
    private val ADMIN_CHANNEL_ID = "TRUCKERAPP"
    /**
     * The refreshed token is only logged; nothing here stores it or sends it anywhere.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, token)


    }
    override fun onMessageReceived(remoteMessage: RemoteMessage){
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // Null when the data payload has no "message" key; the background branch still posts a
        // notification with a null extra.
        var msg = remoteMessage.data["message"]
         if (isAppIsInBackground(applicationContext)){
             notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
             // Runs on every background message; creating a channel whose id already exists keeps
             // that channel's original importance and sound settings.
             setupNotificationChannels()
             // Ids fall in 0..599999, so each notification usually gets a distinct id and does not
             // replace an earlier one.
             val notificationId = SecureRandom().nextInt(600000)
             val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
             val intent = Intent(applicationContext, MainActivity::class.java)
                 // If MainActivity is already in the task, the activities above it are finished
                 // and it receives this intent.
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ticketnumber, "")
            intent.putExtra("message", msg)
            // All three intents send the same manual-scan string as scantype.
            intent.putExtra("scantype", resources.getString(R.string.scanreqmanual))
            // The notification's id is the request code, so each notification keeps its own
            // payload; ONE_SHOT: the pending intent works for a single tap only.
            val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)
            val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText("Notification updated")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
            // Posting with an id that is already showing replaces that notification instead of
            // adding a new one.
            notificationManager.notify(notificationId, notificationBuilder.build())
        }else {
             msg?.let { Log.i(TAG, it) }
             // A foreground message whose msg is null or not a JSON object is dropped here.
             val obj: JSONObject = try { JSONObject(msg) } catch (e: Exception) { return }
              // The route depends only on whether the key is present; a payload with the key named
              // by this resource goes to TransactionActivity, and any other JSON object, such as
              // {}, goes to Home.
              if (obj.has(resources.getString(R.string.instructions))){
                  val intent = Intent(applicationContext, TransactionActivity::class.java)
                  // A Service has no activity task, so NEW_TASK is needed to start an activity
                  // from here.
                  intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                  intent.putExtra(ticketnumber, "")
                  intent.putExtra(data, msg)
                  intent.putExtra("scantype", resources.getString(R.string.scanreqmanual))
                  startActivity(intent)
              }else{
                  val intent = Intent(applicationContext, Home::class.java)
                  intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                  intent.putExtra(ticketnumber, "")
                  intent.putExtra(data, msg)
                  intent.putExtra("scantype", resources.getString(R.string.scanreqmanual))
                  startActivity(intent)
              }

        }

    }

    fun showalert(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(applicationContext)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "Ok"
        ) { dialog, i ->
            dialog.dismiss()
        }
        builder.show()
    }
    /**
     * The channel is configured for high importance, red lights, vibration and the default
     * notification sound with null audio attributes.
     */
    private fun setupNotificationChannels(){
        val adminChannelName = getString(R.string.notifications_admin_channel_name)
        val adminChannelDescription = getString(R.string.notifications_admin_channel_description)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val adminChannel =
            NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        adminChannel.setSound(soundUri,null)

            notificationManager.createNotificationChannel(adminChannel)
    }
    /**
     * Returns true unless some running process with foreground importance lists this package.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true

        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager

        val runningProcesses = am.runningAppProcesses
        // For example, a process with importance FOREGROUND whose pkgList contains packageName
        // gives false; if the app is running only this service, its importance is lower and the
        // result stays true.
        for (processInfo in runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in processInfo.pkgList) {
                    if (activeProcess == context.packageName) {
                        isInBackground = false
                    }
                }
            }
        }

        return isInBackground
    }
}
