// A plain stand-in for the 360 game-center SDK, a sign-in and billing service that no registry
// serves and that is not rebuilt. Each request starts its intent, as the SDK shows its screen, and
// is answered at once for its function_code: a login signs in with a fresh access token, a pay
// stays unpaid, a quit confirms. Only a test sets another reply, through setReply.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Matrix {

	public static final String TAG = "Matrix";

	private static final Map<Integer, String> _replies = new HashMap<Integer, String>();

	public static void init(Context context) {
		Log.d(TAG, "init " + context);
	}

	public static void destroy(Context context) {
		Log.d(TAG, "destroy " + context);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		answer(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		answer(context, intent, callback);
	}

	/** Replaces the reply to a function code; null brings back the stand-in's own. */
	public static void setReply(int functionCode, String reply) {
		_replies.put(functionCode, reply);
	}

	private static void answer(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		int functionCode = intent.getIntExtra("function_code", 0);
		String reply = _replies.get(functionCode);
		if (reply == null) {
			reply = ownReply(functionCode);
		}
		callback.onFinished(reply);
	}

	private static String ownReply(int functionCode) {
		switch (functionCode) {
			case 257:
				return "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
			case 1025:
				return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
			case 2050:
				return "{\"which\":2,\"label\":\"quit\"}";
			default:
				return "{}";
		}
	}
}
