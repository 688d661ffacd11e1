package com.mirezo.unity.sdkinterface;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's results to the game. Each result reaches the game object GAME_OBJECT as one
 * UnitySendMessage call to the method named for the callback, with a JSON message that holds the
 * result's name under "result" and the other arguments under their own names.
 */
public class ThirdPartySdkCallback {

	public static final String GAME_OBJECT = "ThirdPartySdk";

	public static void doInitResultCallback(ThirdPartySdkCallbackResults result, String msg) {
		send("OnInitResult", result, "msg", msg);
	}

	public static void doLoginResultCallback(ThirdPartySdkCallbackResults result, String msg) {
		send("OnLoginResult", result, "msg", msg);
	}

	public static void doQuitCallback(ThirdPartySdkCallbackResults result, String msg) {
		send("OnQuitResult", result, "msg", msg);
	}

	public static void doPayCallback(ThirdPartySdkCallbackResults result, String order, int amount) {
		send("OnPayResult", result, "order", order, "amount", amount);
	}

	/** namesAndValues alternates names and values; a null value is sent as JSON null. */
	private static void send(String method, ThirdPartySdkCallbackResults result,
			Object... namesAndValues) {
		JSONObject message = new JSONObject();
		try {
			message.put("result", result.name());
			for (int i = 0; i < namesAndValues.length; i += 2) {
				message.put((String) namesAndValues[i], JSONObject.wrap(namesAndValues[i + 1]));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message.toString());
	}
}
