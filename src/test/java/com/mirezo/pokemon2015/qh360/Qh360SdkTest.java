/*
 * Drives the 360 adapter as the game does, under Robolectric, and checks both sides of each
 * exchange. On one side are the intent extras the adapter hands Matrix, read back from the
 * activity's started intents. On the other is the JSON the game receives, read back from the lines
 * UnityPlayer.UnitySendMessage logs under the Unity tag. Matrix answers each request at once by
 * function code, so every call is complete when it returns. A test changes an answer with
 * Matrix.setReply, and the After method clears it.
 */
package com.mirezo.pokemon2015.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mirezo.unity.sdkinterface.Orientations;
import com.mirezo.unity.sdkinterface.SdkInterface;
import com.mirezo.unity.sdkinterface.ThirdPartySdkExtendInfoData;
import com.mirezo.unity.sdkinterface.ThirdPartySdkInitData;
import com.mirezo.unity.sdkinterface.ThirdPartySdkManager;
import com.mirezo.unity.sdkinterface.ThirdPartySdkPayData;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Qh360SdkTest {

	private static final String ORDER = "pay|1001|20261217|3";

	private ActivityController<UnityPlayerNativeActivity> _controller;
	private UnityPlayerNativeActivity _activity;
	private SdkInterface _sdk;

	@Before
	public void startApp() {
		// setup() takes the activity through create, start and resume. After that the tests expect
		// the adapter to be registered in ThirdPartySdkManager, so GetSdkInterface is not null.
		_controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		_activity = _controller.get();
		_sdk = ThirdPartySdkManager.getInstance().GetSdkInterface();
		// Every test starts after a landscape Init. So the first message the game holds is
		// OnInitResult, and requests carry screen_orientation true until another Init.
		_sdk.Init(new ThirdPartySdkInitData(Orientations.Landscape));
	}

	@After
	public void restoreReplies() {
		// Matrix keeps replies in a static map that outlives a test. Putting null makes answer
		// fall back to ownReply for that code, so one test's reply does not carry into the next.
		Matrix.setReply(257, null);
		Matrix.setReply(1025, null);
		Matrix.setReply(2050, null);
	}

	private static List<ShadowLog.LogItem> messages() {
		return ShadowLog.getLogsForTag(UnityPlayer.TAG);
	}

	/** The last message the game received. */
	private static String received() {
		// UnitySendMessage logs "object.method message". So the newest entry is the newest
		// callback, and comparing counts before and after a call shows whether anything was sent.
		List<ShadowLog.LogItem> messages = messages();
		return messages.get(messages.size() - 1).msg;
	}

	/** The extras of the request the adapter last sent the 360 SDK. */
	private Bundle request() {
		// Matrix.answer starts each request's intent before replying. getNextStartedActivity
		// removes the intent it returns, and gives null when none is pending.
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getExtras();
	}

	private void pay(String order) {
		// Only the order string varies between calls. The amount 600 is expected back both as
		// "600" in the request and as the integer amount in the result.
		_sdk.Pay(new ThirdPartySdkPayData(order, 600, 10.9, "gem60", "60 gems",
				"http://localhost/notify", "qh-42", "role-7", "Ash", "ext"));
	}

	@Test
	public void startRegistersAdapterAndSetsUpUnityAndMatrix() {
		assertSame(Qh360Sdk.getInstance(), _sdk);
		assertSame(_activity, UnityPlayer.currentActivity);
		ViewGroup content = _activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// Matrix.init logs "init " plus its context, so matching the activity's text shows Matrix
		// was set up with this activity. The second line shows it is destroyed along with the
		// activity.
		assertEquals("init " + _activity, ShadowLog.getLogsForTag(Matrix.TAG).get(0).msg);
		_controller.pause().stop().destroy();
		assertEquals("destroy " + _activity, ShadowLog.getLogsForTag(Matrix.TAG).get(1).msg);
	}

	@Test
	public void initSucceedsAndSetsTheOrientationOfLaterRequests() {
		// Init reports Success with msg as an empty string.
		assertEquals("ThirdPartySdk.OnInitResult {\"result\":\"Success\",\"msg\":\"\"}", received());
		_sdk.ShowLogin();
		assertTrue(request().getBoolean("screen_orientation"));
		// Re-initialising in portrait turns the flag to false for the next request, here a quit.
		_sdk.Init(new ThirdPartySdkInitData(Orientations.Portrait));
		_sdk.ShowQuit();
		assertFalse(request().getBoolean("screen_orientation"));
	}

	@Test
	public void loginSignsInAndKeepsTheAccessToken() {
		// Shaped like Matrix's own login reply, but with a fixed token so that GetAccessToken can
		// be compared.
		Matrix.setReply(257, "{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
		_sdk.ShowLogin();
		Bundle request = request();
		assertEquals(257, request.getInt("function_code"));
		assertTrue(request.getBoolean("show_dlg_on_failed_autologin"));
		// A successful login sends msg as JSON null, not as an empty string.
		assertEquals("ThirdPartySdk.OnLoginResult {\"result\":\"Success\",\"msg\":null}", received());
		assertEquals("tok-1", _sdk.GetAccessToken());
	}

	@Test
	public void loginCanceledOrFailed() {
		// Each case holds a login reply, the expected result and the expected msg as raw JSON. An
		// empty object counts as canceled, and so does errno -1 even with a token. Errno 4010201
		// with an empty token fails with user_login_res.errmsg as msg. A reply that is not JSON
		// fails with msg null.
		String[][] cases = {
				{"{}", "Canceled", "\"\""},
				{"{\"errno\":-1,\"data\":{\"access_token\":\"t\"}}", "Canceled", "\"\""},
				{"{\"errno\":4010201,\"data\":{\"access_token\":\"\",\"user_login_res\":{\"errmsg\":\"bad token\"}}}",
						"Failed", "\"bad token\""},
				{"not json", "Failed", "null"},
		};
		for (String[] c : cases) {
			Matrix.setReply(257, c[0]);
			_sdk.ShowLogin();
			// The reply is the assert's message, so a failure names its case.
			assertEquals(c[0], "ThirdPartySdk.OnLoginResult {\"result\":\"" + c[1] + "\",\"msg\":" + c[2] + "}",
					received());
		}
	}

	@Test
	public void payRequestsTheOrderAndReportsItUnpaid() {
		// Logging in first gives the adapter an access token, which the pay request must carry.
		_sdk.ShowLogin();
		pay(ORDER);
		Bundle request = request();
		assertEquals(1025, request.getInt("function_code"));
		assertEquals("", request.getString("ui_background_pictrue"));
		assertTrue(request.getBoolean("screen_orientation"));
		assertEquals(_sdk.GetAccessToken(), request.getString("access_token"));
		assertEquals("qh-42", request.getString("qihoo_user_id"));
		assertEquals("600", request.getString("amount"));
		assertEquals("10", request.getString("rate"));
		assertEquals("60 gems", request.getString("product_name"));
		assertEquals("gem60", request.getString("product_id"));
		assertEquals("http://localhost/notify", request.getString("notify_uri"));
		assertEquals("Qh360 Game", request.getString("app_name"));
		assertEquals("Ash", request.getString("app_user_name"));
		assertEquals("role-7", request.getString("app_user_id"));
		// Worked example: from "pay|1001|20261217|3" the fields after "pay" are joined without
		// separators, giving "1001" + "20261217" + "3".
		assertEquals("1001202612173", request.getString("app_order_id"));
		assertEquals("ext", request.getString("app_ext_1"));
		// Matrix's own pay reply has error_code 1, which is reported as Failed.
		assertEquals("ThirdPartySdk.OnPayResult {\"result\":\"Failed\",\"order\":\"" + ORDER
				+ "\",\"amount\":600}", received());
	}

	@Test
	public void payReportsEachErrorCodeAndNothingForAReplyThatIsNotJson() {
		// Each error_code is paired with its expected result. 0 gives Success, -1 Canceled and -2
		// Processing. 4009911 and 4010201 both give AuthenticationFailed, and other codes, such as
		// 7, give Failed.
		String[][] cases = {
				{"0", "Success"}, {"-1", "Canceled"}, {"-2", "Processing"},
				{"4009911", "AuthenticationFailed"}, {"4010201", "AuthenticationFailed"},
				{"7", "Failed"},
		};
		for (String[] c : cases) {
			Matrix.setReply(1025, "{\"error_code\":" + c[0] + "}");
			pay(ORDER);
			assertEquals(c[0], "ThirdPartySdk.OnPayResult {\"result\":\"" + c[1] + "\",\"order\":\""
					+ ORDER + "\",\"amount\":600}", received());
		}
		int sent = messages().size();
		// Unlike login, which reports Failed, a pay reply that is not JSON sends no callback at
		// all.
		Matrix.setReply(1025, "not json");
		pay(ORDER);
		assertEquals(sent, messages().size());
	}

	@Test
	public void payWithTooFewOrderFieldsSendsNoRequest() {
		int sent = messages().size();
		try {
			// With three fields instead of four, Pay throws before any request starts. So no
			// intent is queued and the game gets no message.
			pay("pay|1001|20261217");
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		assertNull(shadowOf(_activity).getNextStartedActivity());
		assertEquals(sent, messages().size());
	}

	@Test
	public void quitConfirmsWithTheLabel() {
		// Matrix's own quit reply is which 2 with label "quit". It is reported as Success, with
		// the label as msg.
		_sdk.ShowQuit();
		assertEquals(2050, request().getInt("function_code"));
		assertEquals("ThirdPartySdk.OnQuitResult {\"result\":\"Success\",\"msg\":\"quit\"}", received());
	}

	@Test
	public void quitCanceledOrNotJson() {
		// which 0 is reported as Canceled, and the label still passes through as msg.
		Matrix.setReply(2050, "{\"which\":0,\"label\":\"stay\"}");
		_sdk.ShowQuit();
		assertEquals("ThirdPartySdk.OnQuitResult {\"result\":\"Canceled\",\"msg\":\"stay\"}", received());
		int sent = messages().size();
		Matrix.setReply(2050, "not json");
		_sdk.ShowQuit();
		assertEquals(sent, messages().size());
	}

	@Test
	public void disposeDestroysMatrixOnTheCurrentActivity() {
		// This is index 1 because index 0 is the init line written during startApp's setup.
		_sdk.Dispose();
		assertEquals("destroy " + _activity, ShadowLog.getLogsForTag(Matrix.TAG).get(1).msg);
	}

	@Test
	public void userIdLogoutAndSubmitsDoNothing() {
		int sent = messages().size();
		// GetUserId gives an empty string. Logout and both submits, even with a null stage,
		// neither message the game nor start a request.
		assertEquals("", _sdk.GetUserId());
		_sdk.Logout();
		_sdk.SubmitExtendInfo(new ThirdPartySdkExtendInfoData());
		_sdk.SubmitGameProcessInfo(null, new ThirdPartySdkExtendInfoData());
		assertEquals(sent, messages().size());
		assertNull(shadowOf(_activity).getNextStartedActivity());
	}
}
