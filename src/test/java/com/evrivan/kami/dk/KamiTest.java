/*
 * Runs the kami activity under Robolectric against the stubs. It checks startup, lifecycle
 * forwarding, the quit dialog, sign-in and logout, purchases, the minute tick and the version
 * check. ShadowNet replaces the native methods in net and records each call in a static list,
 * which start() clears before every test. Each test builds a fresh activity. Dialogs are answered
 * by clicking buttons on the latest AlertDialog and then idling the main looper, so that work
 * posted by the click runs before the asserts.
 */
package com.evrivan.kami.dk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.duoku.platform.DkPlatform;
import com.evrivan.kami.dk.util.PayUtil;
import com.evrivan.kami.util.net;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.PayUtilBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KamiTest.ShadowNet.class)
public class KamiTest {
	/** Watches what Java hands to the game's native code. */
	@Implements(net.class)
	public static class ShadowNet {
		/**
		 * Static because the shadowed methods are static; it outlives each test, so start() must
		 * clear it.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void verifyPurchase(String orderid) {
			calls.add("verifyPurchase " + orderid);
		}

		@Implementation
		protected static void Relogin() {
			calls.add("Relogin");
		}
	}

	private ActivityController<kami> controller;
	private kami activity;
	private PayUtilBase pay;

	@Before
	public void start() {
		ShadowNet.calls.clear();
		// setup() takes the activity through create, start and resume, so payUtil is already
		// filled when it is read below.
		controller = Robolectric.buildActivity(kami.class).setup();
		activity = controller.get();
		pay = activity.payUtil;
	}

	private static void idle() {
		// Runs the main-looper tasks that are already due, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Returns null when no dialog has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the open sign-in dialog with a name and a button. */
	private static void signIn(String name, int button) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		dialog().getButton(button).performClick();
		idle();
	}

	private void login(String name) {
		pay.onLoginButtonClicked();
		idle();
		signIn(name, BUTTON_POSITIVE);
	}

	private String buyGold(String count, String price) {
		// orderSerial A100, serverID 3 and itemId 7 are fixed; only count and price vary between
		// calls.
		pay.onBuyGoldButtonClicked("{\"orderSerial\":\"A100\",\"serverID\":\"3\",\"itemId\":\"7\",\"count\":\"" + count
				+ "\",\"price\":\"" + price + "\"}");
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DkPlatform");
		// The last DkPlatform line is the charge line that the platform logs for this purchase.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsTheSplashThenChecksTheVersion() throws Exception {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(activity, Cocos2dxHelper.sActivity);
		assertTrue(pay instanceof PayUtil);
		assertEquals("DK-A", activity.channel);
		ImageView splash = (ImageView) activity.getFramelayout().getChildAt(0);
		assertEquals(R.drawable.bg, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Advancing the clock by 2 s lets the delayed hiding of the splash run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, splash.getVisibility());
		// No update server listens: the check fails quietly and the game goes on.
		assertTrue(Start.awaitVersionCheck().startsWith("http://127.0.0.1:18080/version/DK-A: "));
		assertNull(dialog());
	}

	@Test
	public void lifecycleReachesAnalyticsAndPayUtil() {
		List<String> calls = new ArrayList<>();
		// The subclass records only the centre calls and keeps the real sign-in. It missed the
		// activity's own setup, so onCreate is called by hand.
		activity.payUtil = new PayUtil() {
			@Override
			public void showCenter(int pos) {
				calls.add("showCenter " + pos);
			}

			@Override
			public void hideCenter() {
				calls.add("hideCenter");
			}
		};
		activity.payUtil.onCreate(activity);
		login("alice");
		ShadowLog.clear();
		// Pausing hides the centre and resuming shows it at 0. The analytics lines come in the
		// same order, and the clear above makes them indexes 0 and 1.
		controller.pause().resume();
		assertEquals(List.of("hideCenter", "showCenter 0"), calls);
		List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("TalkingDataGA");
		assertEquals("onPause " + activity, analytics.get(0).msg);
		assertEquals("onResume " + activity, analytics.get(1).msg);

		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// Request code 7 and RESULT_OK (-1) are logged under the channel tag DK-A.
		assertTrue(ShadowLog.getLogsForTag("DK-A").get(0).msg.startsWith("onActivityResult(7,-1,"));

		controller.pause().stop().destroy();
		// Destroying the activity releases the platform, which drops the signed-in uid.
		assertNull(DkPlatform.getInstance().dkGetLoginUid());
	}

	@Test
	public void backAndMenuAskBeforeQuitting() {
		// Both keys open the same question, and 取消 only closes it without finishing the activity.
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
			assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertEquals("提示", shadowOf(dialog()).getTitle());
			assertEquals("是否要退出游戏？", shadowOf(dialog()).getMessage());
			dialog().getButton(BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(dialog().isShowing());
			assertFalse(activity.isFinishing());
		}
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginKeepsOnlyASuccessfulSignIn() {
		login("alice");
		assertTrue(pay.isLogined());
		assertEquals("alice", pay.getNickName());
		pay.logout(0);
		idle();
		login("bob");
		assertEquals("bob", pay.getNickName());
		// Account and session ID mirror the platform's values. The uid is derived from the name,
		// so the same name always gives the same uid.
		assertEquals(DkPlatform.getInstance().dkGetLoginUid(), pay.getAccount());
		assertEquals(DkPlatform.getInstance().dkGetSessionId(), pay.getSessionID());

		String bob = pay.getAccount();
		pay.logout(0);
		idle();

		// Cancelling and an empty name report other codes than 1021: nothing is stored.
		pay.onLoginButtonClicked();
		idle();
		// Cancelling and a blank name both end with code 1022; a name of " " is trimmed to empty
		// first.
		signIn("carol", BUTTON_NEGATIVE);
		pay.onLoginButtonClicked();
		idle();
		signIn(" ", BUTTON_POSITIVE);
		assertFalse(pay.isLogined());
		// Because nothing was stored, bob's account and nickname survive the logout and the two
		// failed sign-ins.
		assertEquals(bob, pay.getAccount());
		assertEquals("bob", pay.getNickName());
	}

	@Test
	public void buyGoldChargesPriceTimesCountThenVerifiesTheOrder() {
		login("alice");
		// The charge works out as 5 × 6 = 30 at rate 1. The order id is A100-7-3 (orderSerial,
		// itemId, serverID), and extra is the account, a dash and serverID 3.
		assertEquals("charge order A100-7-3: 30 元宝 at rate 1, extra " + pay.getAccount() + "-3; left unpaid",
				buyGold("5", "6"));
		// The platform passes needcheck false, yet the order is still handed to the game once.
		assertEquals(List.of("verifyPurchase A100-7-3"), ShadowNet.calls);
		// 3 × 2.5 = 7.5 is expected to charge 7, so the fraction is dropped.
		assertTrue(buyGold("3", "2.5").startsWith("charge order A100-7-3: 7 "));

		ShadowLog.clear();
		pay.onBuyGoldButtonClicked("not json");
		idle();
		assertTrue(ShadowLog.getLogsForTag("DkPlatform").isEmpty());
		// Malformed input neither charges nor verifies, and the count stays at the two earlier
		// purchases.
		assertEquals(2, ShadowNet.calls.size());
	}

	@Test
	public void switchAccountSignsOutAndOpensTheSignIn() {
		login("alice");
		AlertDialog first = dialog();
		pay.switchAccount();
		idle();
		assertFalse(pay.isLogined());
		// A new dialog means the sign-in was opened again.
		assertNotSame(first, dialog());
		signIn("bob", BUTTON_POSITIVE);
		assertTrue(pay.isLogined());
		assertEquals("bob", pay.getNickName());
		// A switch itself does not ask the game to log in again.
		assertTrue(ShadowNet.calls.isEmpty());
		// gameState is back at -1: a platform logout asks the game to log in again.
		DkPlatform.getInstance().dkLogout(activity);
		assertEquals(List.of("Relogin"), ShadowNet.calls);
	}

	@Test
	public void logoutSignsOutAndNothingElse() {
		login("alice");
		AlertDialog first = dialog();
		pay.logout(7);
		idle();
		assertFalse(pay.isLogined());
		// Unlike switchAccount, logout with any flag opens no new dialog.
		assertSame(first, dialog());
		assertTrue(ShadowNet.calls.isEmpty());
		DkPlatform.getInstance().dkLogout(activity);
		assertEquals(List.of("Relogin"), ShadowNet.calls);
	}

	@Test
	public void platformLogoutAsksTheGameToLogInAgain() {
		login("alice");
		DkPlatform.getInstance().dkLogout(activity);
		assertFalse(pay.isLogined());
		assertEquals(List.of("Relogin"), ShadowNet.calls);
		// Each platform logout triggers one Relogin, even when nobody is signed in.
		DkPlatform.getInstance().dkLogout(activity);
		assertEquals(List.of("Relogin", "Relogin"), ShadowNet.calls);
	}

	@Test
	public void minuteTickReachesTheReceiver() {
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// Exactly one line means the receiver was registered once.
		assertEquals(1, ShadowLog.getLogsForTag("MyBroadcastReceiver").size());
	}

	private void checkVersion(int version) throws Exception {
		Path root = Files.createTempDirectory("update");
		Files.createDirectory(root.resolve("version"));
		// Served at /version/DK-A, the address the DK-A channel asks for.
		Files.writeString(root.resolve("version/DK-A"), "{\"version\":" + version + ",\"url\":\"http://127.0.0.1:18080/kami.apk\"}");
		HttpServer server = Start.serve(root);
		try {
			// The clock is moved past the splash delay before the check's log line is awaited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Start.awaitVersionCheck();
		} finally {
			// Stopping the server frees port 18080 for the next test.
			server.stop(0);
		}
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() throws Exception {
		checkVersion(2);
		assertEquals("发现新版本，是否更新？", shadowOf(dialog()).getMessage());
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		// 返回 starts nothing, so the queue of started activities stays empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/kami.apk", view.getDataString());
	}

	@Test
	public void versionCheckIgnoresTheSameVersion() throws Exception {
		checkVersion(1);
		// A served version equal to the installed one shows no dialog at all.
		assertNull(dialog());
	}
}
