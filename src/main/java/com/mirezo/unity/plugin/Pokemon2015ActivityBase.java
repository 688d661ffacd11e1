package com.mirezo.unity.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game's base activity. It sets up the Unity player and shows it, so that
 * UnityPlayer.currentActivity is this activity when a subclass's onCreate goes on.
 */
public class Pokemon2015ActivityBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
	}
}
