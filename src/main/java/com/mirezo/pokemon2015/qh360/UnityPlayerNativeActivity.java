/*
 * Unity activity that starts the Matrix SDK after the base class's onCreate and destroys it after
 * the base onDestroy, so the SDK lives exactly as long as this activity.
 */
package com.mirezo.pokemon2015.qh360;

import android.os.Bundle;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;
import com.mirezo.unity.plugin.Pokemon2015ActivityBase;

public class UnityPlayerNativeActivity extends Pokemon2015ActivityBase {
	
    protected UnityPlayer mUnityPlayer;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Matrix.init(this);
    }
	@Override 
    protected void onDestroy() {
        super.onDestroy();
        Matrix.destroy(this);
    }
}
