// A plain stand-in for the 360 game-center SDK's callback type, which no registry serves.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
