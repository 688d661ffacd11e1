/*
 * Screen orientations the game hands an adapter's Init through ThirdPartySdkInitData.
 */
package com.mirezo.unity.sdkinterface;

public enum Orientations {
	Landscape,
	Portrait
}
