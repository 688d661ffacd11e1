package com.mirezo.pokemon2015.qh360;

import com.mirezo.unity.sdkinterface.Orientations;
import com.mirezo.unity.sdkinterface.SdkInterface;
import com.mirezo.unity.sdkinterface.ThirdPartySdkInitData;
import com.mirezo.unity.sdkinterface.ThirdPartySdkManager;
import com.mirezo.unity.sdkinterface.ThirdPartySdkPayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the Unity scripts' part: it calls the adapter as the game's C# would
 * and prints what the game receives (tag Unity) beside the adapter's and the 360 stand-in's logs.
 * Run it by name: mvn -q test -Dtest=UnityScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

	@Test
	public void play() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		SdkInterface sdk = ThirdPartySdkManager.getInstance().GetSdkInterface();
		sdk.Init(new ThirdPartySdkInitData(Orientations.Landscape));
		sdk.ShowLogin();
		System.out.println("GetAccessToken: " + sdk.GetAccessToken());
		sdk.Pay(new ThirdPartySdkPayData("pay|1001|20261217|3", 600, 10.0, "gem60", "60 gems",
				"http://localhost/notify", "qh-42", "role-7", "Ash", "ext"));
		sdk.ShowQuit();
		sdk.Dispose();
	}
}
