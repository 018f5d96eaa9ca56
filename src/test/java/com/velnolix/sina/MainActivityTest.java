/*
 * Robolectric tests that run MainActivity against a local TaskAppServer, reached through the JVM
 * HTTP proxy settings, with a uid stored in default preferences. Static helpers launch and stop
 * the activity and server, run the main looper, call each tab WebView's mychange JavaScript
 * interface by reflection and inspect dialogs, toasts and started intents; AppStart uses them too.
 * Because controller and server are static, launch stops the previous pair first and @After stops
 * the last one.
 */
package com.velnolix.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.velnolix.sina.activity.MainActivity;
import com.velnolix.sina.tool.XUtil;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taskapp.TaskAppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static HttpServer server;
	static ActivityController<MainActivity> controller;

	/** Starts the stand-in server with this notice (null: none), stores uid, launches MainActivity, waits for the home notice. */
	public static MainActivity launch(String uid, String notice) throws Exception {
		stop();
		// With a null notice no server starts and the proxy port stays 1, so requests reach no
		// server of this test.
		int port = 1;
		if (notice != null) {
			Path file = Files.createTempFile("notice", ".json");
			server = TaskAppServer.start(0, Files.writeString(file, notice));
			port = server.getAddress().getPort();
		}
		// These JVM proxy properties send the app's plain-HTTP requests for its fixed host to this
		// local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		// commit writes synchronously, so the uid is in place before the activity is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("uid", uid).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Polls at most 500 times with 20 ms pauses, about 10 s, running main-thread work until no
		// ProgressDialog shows; if one never closes, the loop simply ends.
		for (int i = 0; i < 500 && waiting(); i++) {
			idle();
			Thread.sleep(20);
		}
		return controller.get();
	}

	static boolean waiting() {
		// Only a showing ProgressDialog counts, so other dialog types do not hold up launch.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ad image of the dialog shown, or null. */
	public static View adDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked; if it is closed or has no dialog_imgurl view, the
		// result is null.
		return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.dialog_imgurl) : null;
	}

	@After
	public void after() {
		stop();
	}

	public static void stop() {
		if (controller != null) {
			controller.destroy();
		}
		if (server != null) {
			server.stop(0);
		}
		controller = null;
		server = null;
	}

	static void js(Activity activity, int webViewId, String name, String... args) throws Exception {
		// Looks up the object registered under mychange and invokes each public method of that
		// name; the cast hands args over as the argument array, and a count that does not match
		// makes invoke throw.
		Object mychange = shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("mychange");
		for (Method method : mychange.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(mychange, (Object[]) args);
			}
		}
		idle();
	}

	static String loaded(Activity activity, int webViewId) {
		// ShadowWebView records the last loadUrl call, so this is the address requested, not a
		// page fetched.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	static String notice(String type) {
		// A notice Data object with status 1 where only type varies; tabIndex is always 2 and
		// imgurl the relative ad.png.
		return "{\"status\":\"1\",\"type\":\"" + type + "\",\"url\":\"http://app.taskapp.example/ad\",\"title\":\"T\",\"tabIndex\":\"2\",\"imgurl\":\"ad.png\"}";
	}

	static boolean myTabShown(Activity activity) {
		// isShown also checks ancestors, so this holds only while wv_my's tab is visible and
		// wv_shoutu's is hidden.
		return activity.findViewById(R.id.wv_my).isShown() && !activity.findViewById(R.id.wv_shoutu).isShown();
	}

	/** Starts the activity the intent names and gives its title and the URL its WebView loads. */
	static String shown(Intent intent) throws Exception {
		Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The content frame's first child is the WebView BrowserActivity sets; string
		// concatenation turns a missing title into "null".
		return page.getTitle() + " " + shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startShowsTaskTabAndBothPagesWithStoredUid() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		assertEquals(XUtil.tabTask_url + "/uid/42", loaded(activity, R.id.wv_shoutu));
		assertEquals(XUtil.tabMy_url + "/uid/42", loaded(activity, R.id.wv_my));
		assertFalse(myTabShown(activity));
	}

	@Test
	public void pageAlertShowsWarningAndConfirms() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		WebView webView = activity.findViewById(R.id.wv_shoutu);
		boolean[] confirmed = new boolean[1];
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "hi", new JsResult(r -> confirmed[0] |= r.getResult()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(alert).getTitle().toString());
		assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);
	}

	@Test
	public void homeNoticeShowsAdOnlyForSignedUser() throws Exception {
		launch("42", notice("1"));
		assertTrue(adDialog() != null);
		// An empty uid makes the server answer code 400, whose info the app shows as a toast; with
		// no server the waiting dialog must still close.
		launch("", notice("1"));
		assertNull(adDialog());
		assertEquals("请先登录 (no user_id)", ShadowToast.getTextOfLatestToast());
		launch("42", null);
		assertFalse(waiting());
	}

	@Test
	public void adDialogClosesAndActsOnItsType() throws Exception {
		launch("42", notice("1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_close).performClick();
		assertFalse(dialog.isShowing());

		MainActivity activity = launch("42", notice("1"));
		adDialog().performClick();
		assertEquals("T http://app.taskapp.example/ad", shown(shadowOf(activity).getNextStartedActivity()));

		// Type 3 switches to the notice's tabIndex 2 and loads its url there with the uid
		// appended.
		activity = launch("42", notice("3"));
		adDialog().performClick();
		idle();
		assertTrue(myTabShown(activity));
		assertEquals("http://app.taskapp.example/ad/uid/42", loaded(activity, R.id.wv_my));
	}

	@Test
	public void changeTabShowsTabAndLoadsGivenUrlOnce() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		js(activity, R.id.wv_shoutu, "changeTab", "2", "http://app.taskapp.example/x");
		assertTrue(myTabShown(activity));
		assertEquals("http://app.taskapp.example/x/uid/42", loaded(activity, R.id.wv_my));

		// Back to tab 1 with an empty address, then the tab button must show tab 2 at its default
		// address, so a given address is used only once.
		js(activity, R.id.wv_my, "changeTab", "1", "");
		assertFalse(myTabShown(activity));
		activity.findViewById(R.id.tab_my).performClick();
		idle();
		assertTrue(myTabShown(activity));
		assertEquals(XUtil.tabMy_url + "/uid/42", loaded(activity, R.id.wv_my));
	}

	@Test
	public void backGoesBackWhereTabPageCan() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		WebView webView = activity.findViewById(R.id.wv_shoutu);
		// Two history entries give the task page somewhere to go back to; back must call goBack
		// once there and never on the hidden my page.
		shadowOf(webView).pushEntryToHistory("http://app.taskapp.example/a");
		shadowOf(webView).pushEntryToHistory("http://app.taskapp.example/b");
		activity.findViewById(R.id.back_iv).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(0, shadowOf((WebView) activity.findViewById(R.id.wv_my)).getGoBackInvocations());
	}

	@Test
	public void openWebH5AndArtDetailShowServerPages() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		js(activity, R.id.wv_my, "openWebH5", "a/b", "t");
		assertEquals("t http://app.taskapp.example/a/b", shown(shadowOf(activity).getNextStartedActivity()));
		js(activity, R.id.wv_shoutu, "artDetail", "7");
		assertTrue(shown(shadowOf(activity).getNextStartedActivity()).endsWith(XUtil.artDetail_url + "7"));
		for (int id : new int[]{R.id.wv_shoutu, R.id.wv_my}) {
			WebView webView = activity.findViewById(id);
			// Both tab WebViews keep host pages in place and hand an off-host address to a
			// BrowserActivity with no title.
			assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, XUtil.artDetail_url + "7"));
			assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/"));
			assertEquals("null http://other.example/", shown(shadowOf(activity).getNextStartedActivity()));
		}
	}

	@Test
	public void shareOpensChooserAndSetsCallBackType() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		// The chooser text joins desc and the only non-empty link with a newline.
		js(activity, R.id.wv_shoutu, "share", "1", "title", "desc", "", "http://s", "");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("desc\nhttp://s", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, XUtil.taskCallBackType);
		js(activity, R.id.wv_my, "shareMoney", "intro", "http://p");
		assertEquals(3, XUtil.taskCallBackType);
	}

	@Test
	public void qqGroupOpensQQOrSaysItIsMissing() throws Exception {
		MainActivity activity = launch("42", notice("1"));
		// checkActivities(true) makes startActivity throw when nothing matches, so the first click
		// takes the toast branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.qq_group).performClick();
		assertEquals(activity.getString(R.string.qq_not_installed), ShadowToast.getTextOfLatestToast());

		ComponentName qq = new ComponentName("com.tencent.mobileqq", "JumpActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mqqopensdkapi");
		// An activity with a VIEW filter for the mqqopensdkapi scheme lets the second click start
		// the intent.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
		activity.findViewById(R.id.qq_group).performClick();
		assertEquals("mqqopensdkapi", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}
}
