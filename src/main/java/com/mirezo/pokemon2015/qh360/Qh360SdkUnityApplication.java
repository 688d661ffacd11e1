/*
 * Registers the shared Qh360Sdk instance with ThirdPartySdkManager when the application process
 * starts.
 */
package com.mirezo.pokemon2015.qh360;

import android.app.Application;

import com.mirezo.unity.sdkinterface.ThirdPartySdkManager;

public final class Qh360SdkUnityApplication extends Application {
	@Override
	public void onCreate() {
		ThirdPartySdkManager.getInstance().Initialize(Qh360Sdk.getInstance());
	}
}
