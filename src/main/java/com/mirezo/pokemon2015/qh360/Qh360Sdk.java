/*
 * Connects the game's generic SDK interface to the Matrix game-center SDK. Login, quit and pay
 * requests build an Intent aimed at ContainerActivity and hand it to Matrix together with a
 * dispatcher callback. Each callback parses the JSON string the SDK returns, maps it to a
 * ThirdPartySdkCallbackResults value and reports it through ThirdPartySdkCallback. One shared
 * instance carries state between calls: the orientation from Init, the access token from a
 * successful login (sent with payments), and the order and amount of the latest payment (echoed
 * back by the pay callback). Init should therefore come before the screen requests, and login
 * before pay.
 */
package com.mirezo.pokemon2015.qh360;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;
import com.mirezo.unity.sdkinterface.GameProcessStages;
import com.mirezo.unity.sdkinterface.Orientations;
import com.mirezo.unity.sdkinterface.SdkInterface;
import com.mirezo.unity.sdkinterface.ThirdPartySdkCallback;
import com.mirezo.unity.sdkinterface.ThirdPartySdkCallbackResults;
import com.mirezo.unity.sdkinterface.ThirdPartySdkExtendInfoData;
import com.mirezo.unity.sdkinterface.ThirdPartySdkInitData;
import com.mirezo.unity.sdkinterface.ThirdPartySdkPayData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qh360Sdk implements SdkInterface {
	
	//single mode.
	private static Qh360Sdk _instance = null;
	
	/**
	 * Assigned only by the login callback when it parses a non-empty token; until then it is null
	 * and is passed as null into pay and anti-addiction requests.
	 */
	private String _accessToken;
	/**
	 * Set by Init; Landscape turns into screen_orientation true in the quit, login, pay and
	 * real-name requests, and any other value, including null before Init, turns into false.
	 */
	private Orientations _orientation;
	/**
	 * Recorded by getPayIntent and reported back by the pay callback, so these hold only the most
	 * recently started payment.
	 */
	private int _lastAmount;
	private String _lastOrder;
	
	private Qh360Sdk() {
	}
	
	public static Qh360Sdk getInstance() {
        if (_instance == null) {
        	_instance = new Qh360Sdk();
        }
        return _instance;
    }

	/**
	 * Reports success at once without calling into Matrix; Matrix.init is done by the activity's
	 * onCreate.
	 */
	public void Init(ThirdPartySdkInitData data) {
		this._orientation = data.getOrientation();
		ThirdPartySdkCallback.doInitResultCallback(
	    		ThirdPartySdkCallbackResults.Success, "");
	}

	/**
	 * Always empty; no user id is kept from the login result.
	 */
	public String GetUserId() {
		return "";
	}

	public String GetAccessToken() {
		return _accessToken;
	}

	public void Logout() {
	}

	public void ShowLogin() {
		this.doSdkLogin();
	}

	public void ShowQuit() {
		this.doSdkQuit();
	}

	public void Pay(ThirdPartySdkPayData data) {
		this.doSdkPay(data);
	}
	
	@Override
	public void Dispose() {
		Matrix.destroy(UnityPlayer.currentActivity);
	}

	public void SubmitExtendInfo(ThirdPartySdkExtendInfoData data) {
	}
	public void SubmitGameProcessInfo(GameProcessStages stage,
			ThirdPartySdkExtendInfoData data) {
	}
	
	/**
	 * A missing "which" defaults to -1 and counts as Success, and only 0 maps to Canceled:
	 * {"which":0} gives Canceled, while {"which":1} or {} gives Success. Unparsable data prints a
	 * stack trace and sends no quit callback.
	 */
	private IDispatcherCallback _quitCallback = new IDispatcherCallback() {
        public void onFinished(String data) {
            Log.d("Unity3rdSDK", "QuitCallback, data is " + data);
            try {
            	JSONObject jo = new JSONObject(data);
            	int which = jo.optInt("which", -1);
            	String msg = jo.optString("label");
            	ThirdPartySdkCallbackResults result;
            	if (which != 0){//success
            		result = ThirdPartySdkCallbackResults.Success;
            	}else{
            		result = ThirdPartySdkCallbackResults.Canceled;
            	}
        		ThirdPartySdkCallback.doQuitCallback(result, msg);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };

	private IDispatcherCallback _loginCallback = new IDispatcherCallback() {
        public void onFinished(String data) {
            Log.d("Unity3rdSDK", "LoginCallback, data is " + data);
            // Cancellation is decided first; a cancelled login keeps msg empty and never touches
            // the stored token.
            boolean bCancel = isCancelLogin(data);
            boolean bResult = false;
            String msg = "";
            if (!bCancel) {
            	String at = parseAccessTokenFromLoginResult(data);
            	if (at != null && !at.isEmpty()){
            		_accessToken = at;
            		bResult = true;
            	}
            	// Taken from data.user_login_res.errmsg even on success; it is null when that path
            	// is missing.
            	msg = parseErrMsgFromLoginResult(data);
            }
            ThirdPartySdkCallbackResults result;
            if (bCancel){
            	result = ThirdPartySdkCallbackResults.Canceled;
            }else if (bResult){
            	result = ThirdPartySdkCallbackResults.Success;
            }else{
            	result = ThirdPartySdkCallbackResults.Failed;
            }
            ThirdPartySdkCallback.doLoginResultCallback(result, msg);
        }
    };
    private IDispatcherCallback _payCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			// Codes not listed below leave this as Failed.
			ThirdPartySdkCallbackResults result = ThirdPartySdkCallbackResults.Failed;
			boolean bParseOK = false; 
			try {
				JSONObject jo = new JSONObject(data);
				// A missing error_code reads as 0 and therefore maps to Success.
				int errorCode = jo.optInt("error_code");
				bParseOK = true;
				switch (errorCode) {
					case 0:
						result = ThirdPartySdkCallbackResults.Success;
						break;
					case -1:
						result = ThirdPartySdkCallbackResults.Canceled;
						break;
					case -2:
						result = ThirdPartySdkCallbackResults.Processing;
						break;
					case 4009911:
					case 4010201: 
						result = ThirdPartySdkCallbackResults.AuthenticationFailed;
						break;
					default:
						break;
				}
				// Only reached when the JSON parsed; otherwise Unity gets no pay callback and the
				// raw data is logged below instead.
				ThirdPartySdkCallback.doPayCallback(result, _lastOrder, _lastAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (!bParseOK){
				Log.d("Unity3rdSDK", data);
			}
		}
	};
	/**
	 * Sends nothing back to Unity; it only logs the status of the first entry in content.ret when
	 * error_code is 0. A missing content or ret key throws JSONException, which is caught and
	 * printed.
	 */
	private IDispatcherCallback _antiAddictionCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			try {
				JSONObject jeResult = new JSONObject(data);
				int errorCode = jeResult.optInt("error_code");
				if (errorCode == 0) {
					JSONObject jo = jeResult.getJSONObject("content");
					if (jo != null) {
						JSONArray ja = jo.getJSONArray("ret");
						if (ja != null && ja.length() > 0) {
							int status = ja.getJSONObject(0).optInt("status");
							Log.d("Unity3rdSDK", "Anti Addiction status: " + status);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
    
    protected void doSdkQuit() {
		Bundle bundle = new Bundle();
		// 横屏
		bundle.putBoolean("screen_orientation", _orientation == Orientations.Landscape);
		// Sent through invokeActivity with _quitCallback, so the result comes back asynchronously.
		bundle.putInt("function_code", 2050);
		// 构建Intent
		Intent intent = new Intent(UnityPlayer.currentActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(UnityPlayer.currentActivity, intent, _quitCallback);
	}

	private Intent getLoginIntent() {
		Intent intent = new Intent(UnityPlayer.currentActivity, ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", _orientation == Orientations.Landscape);// 横屏
		// 自动登录的悬浮窗是否提示登录失败界面（验证token失败后）
		intent.putExtra("show_dlg_on_failed_autologin", true);
		return intent;
	}

	/**
	 * Returns null when the JSON is invalid or any key along data.user_login_res.errmsg is
	 * missing.
	 */
	private String parseErrMsgFromLoginResult(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			jo = jo.getJSONObject("data");
			jo = jo.getJSONObject("user_login_res");
			return jo.getString("errmsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private QihooUserInfo parseUserInfoFromLoginResult(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			jo = jo.getJSONObject("data");
			jo = jo.getJSONObject("user_login_res");
			jo = jo.getJSONObject("data");
			jo = jo.getJSONObject("accessinfo");
			jo = jo.getJSONObject("user_me");
			return QihooUserInfo.parseUserInfo(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads data.access_token; returns null on invalid JSON or a missing key, which the login
	 * callback treats as Failed.
	 */
	private String parseAccessTokenFromLoginResult(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			jo = jo.getJSONObject("data");
			return jo.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the JSON parses and errno is absent or -1. Unparsable data gives false, so it
	 * then falls through to token parsing and ends as Failed.
	 */
	private boolean isCancelLogin(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int errno = jo.optInt("errno", -1);
			if (-1 == errno) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void doSdkLogin() {
			Intent i = getLoginIntent();
			Matrix.execute(UnityPlayer.currentActivity, i, _loginCallback);
	}

	private void doSdkPay(ThirdPartySdkPayData data) {
        Intent i = getPayIntent(data);
        // Added after getPayIntent has filled the bundle, so these extras sit alongside the
        // payment fields on the same Intent.
        i.putExtra("function_code", 1025);
        i.putExtra("ui_background_pictrue", "");
        Matrix.invokeActivity(UnityPlayer.currentActivity, i, _payCallback);
	}

	protected Intent getPayIntent(ThirdPartySdkPayData data) {
		Bundle bundle = new Bundle();
		// 横屏
		bundle.putBoolean("screen_orientation", _orientation == Orientations.Landscape);
		bundle.putString("access_token", _accessToken);
		bundle.putString("qihoo_user_id", data.getThirdpartyUid());
		bundle.putString("amount", Integer.toString(data.getAmount()));
		// Side effect: the amount and order id recorded here are what _payCallback reports later.
		_lastAmount = data.getAmount();
		// The exchange rate is truncated to an int before it is sent, so 10.9 becomes "10".
		bundle.putString("rate", Integer.toString((int) data.getExchangeRate()));
		bundle.putString("product_name", data.getProductFullName());
		bundle.putString("product_id", data.getProductId());
		bundle.putString("notify_uri", data.getNotifyUrl());
        Resources r = UnityPlayer.currentActivity.getResources();
        // Reads the package's app_name string resource; if that resource is absent, getIdentifier
        // returns 0 and getText throws Resources.NotFoundException.
        CharSequence cs = r.getText(
        		r.getIdentifier(
        				"app_name","string",UnityPlayer.currentActivity.getPackageName()) );
		bundle.putString("app_name", cs.toString());
		Log.d("Unity3rdSDK", cs.toString());
		bundle.putString("app_user_name", data.getRoleName());
		bundle.putString("app_user_id", data.getRoleId());
		// The order id must contain at least four '|'-separated fields: "a|b|c|d" gives
		// app_order_id "bcd", and fewer fields throw ArrayIndexOutOfBoundsException before any
		// request is made. _lastOrder keeps the full unsplit id.
		String[] orderIDSplits = data.getOrderId().split("\\|");
		String requestId = orderIDSplits[1] + orderIDSplits[2] + orderIDSplits[3]; 
		bundle.putString("app_order_id", requestId);
		_lastOrder = data.getOrderId();
		bundle.putString("app_ext_1", data.getCustomData());

		Intent intent = new Intent(UnityPlayer.currentActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}	

	/**
	 * Uses the stored token, which must come from an earlier successful login to be non-null.
	 */
	private void doSdkAntiAddictionQuery(String qihooUserId) {
		Bundle bundle = new Bundle();
        bundle.putString("access_token", _accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 2052);
		Intent intent = new Intent(UnityPlayer.currentActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.execute(UnityPlayer.currentActivity, intent, _antiAddictionCallback);
	}

	protected void doSdkRealNameRegister(String qihooUserId) {
		Bundle bundle = new Bundle();
		// 横屏
        bundle.putBoolean("screen_orientation", _orientation == Orientations.Landscape);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 260);
		Intent intent = new Intent(UnityPlayer.currentActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		// The result of the real-name screen is ignored by an empty callback.
		Matrix.invokeActivity(UnityPlayer.currentActivity, intent,
				new IDispatcherCallback() {
					public void onFinished(String data) {
					}
				});
	}

}
