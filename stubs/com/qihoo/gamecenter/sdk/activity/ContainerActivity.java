// A plain stand-in for the 360 game-center SDK's screen, which no registry serves: an empty
// activity that every 360 request starts.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
