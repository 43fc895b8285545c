// Stand-in for the anti-cheat client. Its licence check needs the vendor's server, which is not
// reachable here, so initialize always refuses. The lifecycle calls are logged under "Xigncode".
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

public class XigncodeClient {
    /** Returned by initialize: the licence could not be checked. */
    public static final int E_LICENSE = 0xE0010001;
    private static final String TAG = "Xigncode";
    private static final XigncodeClient instance = new XigncodeClient();

    public static XigncodeClient getInstance() {
        return instance;
    }

    public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
        // The callback is never stored or called, unlike the anti-cheat SDK, which reports
        // detections through it.
        Log.w(TAG, "initialize: licence refused");
        return E_LICENSE;
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void cleanup() {
        Log.d(TAG, "cleanup");
    }

    /** The cookie answers the server's data: here the hex of its hash. */
    public String getCookie2(String data) {
        return String.format("%08X", data.hashCode());
    }
}
