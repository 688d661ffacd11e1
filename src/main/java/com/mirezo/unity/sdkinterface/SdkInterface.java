package com.mirezo.unity.sdkinterface;

/**
 * What the game asks of a third-party SDK. Each adapter reports its results back through
 * ThirdPartySdkCallback.
 */
public interface SdkInterface {
	void Init(ThirdPartySdkInitData data);

	String GetUserId();

	String GetAccessToken();

	void Logout();

	void ShowLogin();

	void ShowQuit();

	void Pay(ThirdPartySdkPayData data);

	void Dispose();

	void SubmitExtendInfo(ThirdPartySdkExtendInfoData data);

	void SubmitGameProcessInfo(GameProcessStages stage, ThirdPartySdkExtendInfoData data);
}
