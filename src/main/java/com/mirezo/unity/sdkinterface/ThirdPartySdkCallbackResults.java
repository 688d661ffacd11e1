/*
 * Outcomes sent to the game by name, under "result", in each callback message.
 */
package com.mirezo.unity.sdkinterface;

public enum ThirdPartySdkCallbackResults {
	Success,
	Failed,
	Canceled,
	Processing,
	AuthenticationFailed
}
