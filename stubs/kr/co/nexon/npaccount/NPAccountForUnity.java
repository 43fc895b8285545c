// Stand-in for the account (sign-in) SDK: it signs nobody in and logs the results that it is handed
// under the tag "NPAccount".
package kr.co.nexon.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class NPAccountForUnity {
    private static final String TAG = "NPAccount";

    public static NPAccountForUnity getInstance(Activity activity) {
        return new NPAccountForUnity();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
