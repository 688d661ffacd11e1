package com.mirezo.unity.sdkinterface;

/** What the game hands an SDK adapter's Init. */
public class ThirdPartySdkInitData {

	private final Orientations _orientation;

	public ThirdPartySdkInitData(Orientations orientation) {
		this._orientation = orientation;
	}

	public Orientations getOrientation() {
		return _orientation;
	}
}
