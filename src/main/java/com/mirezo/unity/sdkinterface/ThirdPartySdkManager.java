package com.mirezo.unity.sdkinterface;

/**
 * A singleton that keeps the SDK adapter the application registers. The game reaches the adapter
 * through GetSdkInterface.
 */
public class ThirdPartySdkManager {

	//single mode.
	private static ThirdPartySdkManager _instance = null;

	private SdkInterface _sdkInterface;

	private ThirdPartySdkManager() {
	}

	public static ThirdPartySdkManager getInstance() {
		if (_instance == null) {
			_instance = new ThirdPartySdkManager();
		}
		return _instance;
	}

	public void Initialize(SdkInterface sdkInterface) {
		this._sdkInterface = sdkInterface;
	}

	public SdkInterface GetSdkInterface() {
		return _sdkInterface;
	}
}
