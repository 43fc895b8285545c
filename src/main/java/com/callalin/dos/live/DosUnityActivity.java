/*
 * Hosts the Unity player and ties the XigncodeClient singleton to its lifecycle: the client is
 * initialized in onCreate, then paused, resumed and cleaned up alongside the activity, so
 * initialization must come before those calls. Detection callbacks and cookies from the client go
 * to the Unity object "Networking" through UnitySendMessage. Permission and activity results are
 * forwarded to the NPAccountForUnity singleton.
 */
package com.callalin.dos.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import kr.co.nexon.npaccount.NPAccountForUnity;

public class DosUnityActivity extends UnityPlayerActivity implements XigncodeClientSystem.Callback{

	/**
	 * Static, so the value set by SetPushEnable is shared process-wide and readable without a
	 * reference to the activity.
	 */
	public static boolean bPushEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
		// Xigncode Client 초기화
		int rt = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
		// A nonzero result goes through the same detection path, so Unity receives the code with
		// the message "InitFail".
		if (rt != 0)
		{
			OnHackDetected(rt, "InitFail");
		}
	}
	
	@Override
	public void onBackPressed(){
		// 사용자가 백키를 사용하지 못하도록 Override
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		XigncodeClient.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		XigncodeClient.getInstance().cleanup();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		XigncodeClient.getInstance().onResume();
	}
	
	// Xigncode Cookie값을 받아와 Unity에 전달한다
	public static String GetCookie(String cookieData)
    {
        // Static so it can be called without an activity instance; the cookie is both pushed to
        // Unity asynchronously and returned to the caller.
        String cookie = XigncodeClient.getInstance().getCookie2(cookieData);
        Log.d("Unity", "Return getCookie2");
        UnityPlayer.UnitySendMessage("Networking", "OnCookie", cookie);
        return cookie;
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        NPAccountForUnity.getInstance(this).onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccountForUnity.getInstance(this).onActivityResult(this, requestCode,
                resultCode, data);
    }
    
    public void SetPushEnable(boolean bEnable ){
    	bPushEnable = bEnable;
    }
    
	@Override
	public void OnHackDetected(final int code, final String message) {
		// Xigncode Client에서 핵 탐지하였을때 처리하는 오버라이드 메소드
		
		runOnUiThread(new Runnable() {
	        public void run() {
			    // Runs on the UI thread and prints the code as eight uppercase hex digits: 255
			    // with "InitFail" gives "[ 000000FF ]", a newline, then "InitFail", and -1 gives
			    // FFFFFFFF.
			    UnityPlayer.UnitySendMessage( "Networking", "OnHackDetected", String.format("[ %08X ]\n%s", code, message) );
	        }
	    });
	}
	@Override
	public void OnLog(String message) {
		// Xigncode Client의 로그 정보
	}
	
	@Override
	public int SendPacket(byte[] packet) {
		// Xigncode Client가 패킷 전송을 요청했을때 처리하는 오버라이드 메소드
		
		return 0;
	}
}
