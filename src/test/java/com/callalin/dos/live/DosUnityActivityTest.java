/*
 * Launches DosUnityActivity fully before each test and checks what it passes on by reading back
 * what the stub classes log under the tags Unity, Xigncode and NPAccount. Tests that need a clean
 * record clear ShadowLog first, because the launch has already logged.
 */
package com.callalin.dos.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DosUnityActivityTest {
    private ActivityController<DosUnityActivity> controller;
    private DosUnityActivity activity;

    /** What the stand-ins logged under the tag: Unity's messages, the anti-cheat's and account SDK's calls. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the text, in logging order, so tests compare plain strings;
        // GcmIntentServiceTest imports this helper too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Before
    public void launch() {
        // setup() runs create, start, resume and visible, so each test begins with a resumed
        // activity and its launch messages already logged.
        controller = Robolectric.buildActivity(DosUnityActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchReportsTheRefusedLicenceToUnity() {
        // The pattern fixes only the shape: eight upper-case hex digits in brackets, then InitFail
        // on its own line, whatever code initialize gave.
        assertTrue(logs("Unity").get(0).matches("Networking/OnHackDetected: \\[ [0-9A-F]{8} \\]\nInitFail"));
    }

    @Test
    public void hackReportShowsTheCodeAsEightHexDigits() {
        ShadowLog.clear();
        activity.OnHackDetected(5, "InitFail");
        // Code 5 is expected as 00000005, zero-padded to eight digits.
        assertEquals("Networking/OnHackDetected: [ 00000005 ]\nInitFail", logs("Unity").get(0));
    }

    @Test
    public void backKeyLeavesTheActivityOpen() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheAntiCheatClient() {
        ShadowLog.clear();
        // Stop is expected to log nothing and destroy to log cleanup, so five steps give four
        // entries.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(List.of("onPause", "onResume", "onPause", "cleanup"), logs("Xigncode"));
    }

    @Test
    public void cookieIsReturnedAndSentToUnity() {
        ShadowLog.clear();
        String cookie = DosUnityActivity.GetCookie("server-data");
        // Compared with the returned value, so any cookie passes; the Return line must come first.
        assertEquals(List.of("Return getCookie2", "Networking/OnCookie: " + cookie), logs("Unity"));
    }

    @Test
    public void resultsReachTheAccountSdk() {
        activity.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"}, new int[] {0});
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent("done"));
        // RESULT_OK prints as -1, so the activity must forward every argument unchanged for these
        // strings to match.
        assertEquals(List.of("onRequestPermissionsResult 7 [android.permission.CAMERA] [0]",
                "onActivityResult 3 -1 Intent { act=done }"), logs("NPAccount"));
    }

    @Test
    public void setPushEnableSetsTheFlag() {
        activity.SetPushEnable(false);
        assertFalse(DosUnityActivity.bPushEnable);
    }
}
