/*
 * Routes incoming cloud messages and local pushes to one of two outputs. When the screen is on and
 * the app's launcher activity is on top, the payload is converted to JSON and sent to the Unity
 * object "NPAccount". Otherwise a status-bar notification that reopens DosUnityActivity is posted.
 * Messages identified as coming from Google are only logged. The foreground test compares the
 * class name of the top task's activity with the class name of the launcher activity, and each
 * notification takes the next value of a static counter as its ID.
 */
package com.callalin.dos.live;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    /**
     * Incremented for each posted notification, so each one gets a distinct ID and none replaces
     * an earlier one; the counter starts again at 1 in a new process.
     */
    public static int NOTIFICATION_BAR_ID = 1;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only regular messages are handled; other message types are ignored.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                .equals(messageType)) {
            // Checked before the foreground test, so Google-originated messages reach neither
            // Unity nor the notification bar.
            if (isFromGoogle(intent)) {
                Log.i(TAG, "Messsage from google");
            } else if (isRunningForeground(this)) {

                UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
            } else {
                sendNotification(this, extras);
            }
            Log.i(TAG, "Received: " + extras.toString());
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Local Push
     *
     * @param context
     * @param extras
     */
    public static void onLocalPush(Context context, Bundle extras) {
        // Same routing as onHandleIntent but without the message-type and Google checks, so any
        // bundle passed in is delivered.
        if (isRunningForeground(context)) {
            UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
        } else {
            sendNotification(context, extras);
        }
    }

    private static void sendNotification(Context ctx, Bundle extras) {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        int curNotiID = NOTIFICATION_BAR_ID++;
        Intent msgIntent = new Intent(ctx, DosUnityActivity.class);
        // The counter value doubles as the request code, which keeps each PendingIntent distinct
        // rather than shared between notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, msgIntent, 0);
        // Looks up resources by name in the fixed package "com.callalin.dos.live", so the drawable
        // and the app_name string must exist there.
        int resID = ctx.getResources().getIdentifier("ic_notify", "drawable", "com.callalin.dos.live");
        // The message extra fills both the collapsed text and the expanded big-text style, and the
        // title comes from the app_name string.
        mBuilder = new NotificationCompat.Builder(ctx)

                .setSmallIcon(resID).setContentTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("app_name", "string", "com.callalin.dos.live"))).setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
                .setContentText(extras.getString("message"));
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(curNotiID, mBuilder.build());
    }

    private static String convertBundleToJsonString(Bundle extras) {

        JSONObject jsonObj = new JSONObject();

        String meta = extras.getString("meta");
        String msgType = extras.getString("msgType");
        String senderNPSN = extras.getString("senderNPSN");
        String message = extras.getString("message");
        // Missing numeric and boolean extras read as 0 and false.
        int notificationID = extras.getInt("notificationID");
        boolean repeat = extras.getBoolean("repeat");
        boolean isLocalPush = extras.getBoolean("isLocalPush");

        try {
            // Null strings are written as "", so the three string keys are present even when the
            // extras lack them.
            jsonObj.put("msgType", msgType == null ? "" : msgType);
            jsonObj.put("senderNPSN", senderNPSN == null ? "" : senderNPSN);
            jsonObj.put("message", message == null ? "" : message);
            jsonObj.put("notificationID", notificationID);
            jsonObj.put("repeat", repeat);
            jsonObj.put("isLocalPush", isLocalPush);

            try {
                // meta is nested as a JSON object when it parses, as with "{\"a\":1}". Text that
                // is not an object, such as "abc", raises JSONException and is kept as a raw
                // string. Any other exception stores "" instead.
                JSONObject metaObj = new JSONObject(meta);
                jsonObj.put("meta", metaObj);
            } catch (JSONException e) {
                jsonObj.put("meta", meta);
            } catch (Exception e) {
                jsonObj.put("meta", "");
            }

        } catch (JSONException e) {
            // A failing put is only logged, and the keys already added are still returned.
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    private static boolean isRunningForeground(Context context) {
        // With the launcher activity as receiver, a null top activity from an empty task list
        // gives false rather than an exception, so the message goes to the notification bar.
        return isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context));
    }

    private static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    private static String getTopActivityPackageName(Context con) {
        ActivityManager activityManager = (ActivityManager) con.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // With no running task there is no top activity.
        if (tasks.isEmpty()) {
            return null;
        }
        // 가장 위에 있는 태스크를 가져온다.
        ComponentName componentInfo = tasks.get(0).topActivity;

        return componentInfo.getPackageName();
    }

    private static String getTopActivity(Context con) {
        ActivityManager activityManager = (ActivityManager) con.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // With no running task there is no top activity.
        if (tasks.isEmpty()) {
            return null;
        }
        // 가장 위에 있는 태스크를 가져온다.
        ComponentName componentInfo = tasks.get(0).topActivity;

        // Only the class name is returned, which is what isRunningForeground compares against the
        // launcher activity.
        return componentInfo.getClassName();
    }

    private static String getMainActivity(Context ctx) {
        String pName = ctx.getPackageName();
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
        // 해당 패키지의 메인액티비티 클래스 이름을 얻어온다.
        return launchIntent.getComponent().getClassName();
    }

    /**
     * Google에서 보낸 메시지인지 확인한다.
     *
     * @param intent
     * @return
     */
    public static boolean isFromGoogle(Intent intent) {

        Bundle b = intent.getExtras();
        // The bundle must exist, carry both CMD and from, and have a from value containing
        // "google". A missing key short-circuits to false before getString is called.
        return b != null && b.containsKey("CMD") && b.containsKey("from")
                && b.getString("from").contains("google");
    }
}
