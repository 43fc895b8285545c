/*
 * Drives GcmIntentService's routing of pushes: each test sets which activity tops the running
 * tasks and whether the screen is on, hands the service an intent or bundle, and then reads the
 * posted notifications or the last message logged under Unity. A push reaches Unity as JSON only
 * when DosUnityActivity is on top and the screen is on; otherwise it becomes a numbered
 * notification. One test also runs the path from receiver to service end to end to check the wake
 * lock.
 */
package com.callalin.dos.live;

import static com.callalin.dos.live.DosUnityActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private GcmIntentService service;

    @Before
    public void start() {
        service = Robolectric.buildService(GcmIntentService.class).create().get();
        // Another app's activity is on top by default, so pushes are expected in the status bar
        // rather than in Unity.
        onTop("com.other.app.MainActivity");
    }

    /**
     * Replaces the whole task list with one task; ComponentName(app, ...) puts the class in this
     * app's package.
     */
    private void onTop(String activityClass) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activityClass);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /**
     * Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException when
     * the last key looks for its value.
     */
    private static Intent push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.callalin.dos.live");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /**
     * Parses the newest Unity message after its prefix; if nothing was logged, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private JSONObject sentToUnity() throws Exception {
        List<String> sent = logs("Unity");
        String last = sent.get(sent.size() - 1);
        assertTrue(last.startsWith("NPAccount/OnReceiveNotification: "));
        return new JSONObject(last.substring("NPAccount/OnReceiveNotification: ".length()));
    }

    @Test
    public void pushThroughTheReceiverIsNotifiedAndReleasesTheWakeLock() {
        app.sendOrderedBroadcast(push("message", "Raid starts"), null);
        // Idling the main looper delivers the ordered broadcast, so the receiver has run before
        // the started service and the wake lock are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        int id = GcmIntentService.NOTIFICATION_BAR_ID;
        // Handling the started intent directly must release that same wake lock and post under
        // NOTIFICATION_BAR_ID.
        service.onHandleIntent(started);
        assertFalse(wakeLock.isHeld());
        Notification n = shadowOf(notifications).getNotification(id);
        assertEquals("DosUnity", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid starts", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Raid starts", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(app.getResources().getIdentifier("ic_notify", "drawable", app.getPackageName()), n.icon);
        assertEquals(DosUnityActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each later notification is expected one id higher, so earlier ones stay in the bar
        // instead of being replaced.
        service.onHandleIntent(push("message", "Raid ends"));
        assertEquals("Raid ends", shadowOf(notifications).getNotification(id + 1).extras.getString(Notification.EXTRA_TEXT));

        // An empty task list must still lead to a notification, not an exception.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        service.onHandleIntent(push("message", "No task"));
        assertEquals("No task", shadowOf(notifications).getNotification(id + 2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushReachesUnityOnlyWhenTheGameIsOnTopWithTheScreenOn() throws Exception {
        onTop(DosUnityActivity.class.getName());
        // The meta text {"guild":7} is expected back as a nested object, read with getInt as 7.
        service.onHandleIntent(push("message", "hi", "msgType", "chat", "senderNPSN", "42", "meta", "{\"guild\":7}"));
        JSONObject json = sentToUnity();
        assertEquals("chat", json.getString("msgType"));
        assertEquals("42", json.getString("senderNPSN"));
        assertEquals("hi", json.getString("message"));
        assertEquals(7, json.getJSONObject("meta").getInt("guild"));

        ShadowLog.clear();
        // With the screen off, the game being on top no longer counts; exactly one notification
        // exists, from this push, which shows that the chat push above posted none.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        service.onHandleIntent(push("message", "asleep"));
        assertTrue(logs("Unity").isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void jsonFillsAbsentFieldsAndKeepsMetaThatIsNotJson() throws Exception {
        onTop(DosUnityActivity.class.getName());
        // Absent extras come back as empty strings, 0 and false, and meta that fails to parse
        // stays a plain string.
        service.onHandleIntent(push("meta", "not json"));
        JSONObject json = sentToUnity();
        assertEquals("", json.getString("msgType"));
        assertEquals("", json.getString("senderNPSN"));
        assertEquals("", json.getString("message"));
        assertEquals(0, json.getInt("notificationID"));
        assertFalse(json.getBoolean("repeat"));
        assertFalse(json.getBoolean("isLocalPush"));
        assertEquals("not json", json.getString("meta"));

        service.onHandleIntent(push("message", "no meta"));
        assertEquals("", sentToUnity().getString("meta"));
    }

    @Test
    public void googleMessagesAndOtherTypesReachNeitherUnityNorTheStatusBar() {
        onTop(DosUnityActivity.class.getName());
        // A CMD extra from google.com/iid counts as Google's and is logged under the service's
        // TAG; the checks below show that it reached neither Unity nor the bar.
        service.onHandleIntent(push("CMD", "RST_FULL", "from", "google.com/iid"));
        assertTrue(logs(GcmIntentService.TAG).contains("Messsage from google"));
        // A type other than the regular gcm one, here deleted_messages, is dropped even with a
        // message and the game on top.
        service.onHandleIntent(push("message", "gone", "message_type", "deleted_messages"));
        assertTrue(logs("Unity").isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void fromGoogleNeedsExtrasCmdAndAGoogleSender() {
        // Both a CMD extra and a google.com sender are needed; an intent with no extras at all
        // must give false rather than throw.
        assertTrue(GcmIntentService.isFromGoogle(push("CMD", "x", "from", "google.com")));
        assertFalse(GcmIntentService.isFromGoogle(push("from", "google.com")));
        assertFalse(GcmIntentService.isFromGoogle(push("CMD", "x", "from", "12345")));
        assertFalse(GcmIntentService.isFromGoogle(new Intent()));
    }

    @Test
    public void localPushTakesTheSamePaths() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("message", "Energy full");
        extras.putBoolean("isLocalPush", true);
        // Local pushes carry the same bundle keys through a static entry point that takes a
        // context, not an intent.
        GcmIntentService.onLocalPush(app, extras);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        onTop(DosUnityActivity.class.getName());
        GcmIntentService.onLocalPush(app, extras);
        // isLocalPush set in the bundle is expected to carry into the JSON sent to Unity.
        assertTrue(sentToUnity().getBoolean("isLocalPush"));
    }

    @Test
    public void packageDeclaresTheC2dMessagePermission() throws Exception {
        // Manifest is the app's generated class; signature protection grants the permission only
        // to apps signed with the same key.
        PermissionInfo info = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
