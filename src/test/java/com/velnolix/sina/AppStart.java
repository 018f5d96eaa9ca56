/*
 * Runs MainActivity once against the notice JSON beside TaskAppServer, with the uid system
 * property (empty if unset), then prints the visible tab, each tab WebView's last loaded address,
 * whether an ad dialog is showing and the latest toast.
 */
package com.velnolix.sina;

import com.velnolix.sina.activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start (README), skipped by Surefire's patterns: mvn -q test -Dtest=AppStart -Duid=42 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = MainActivityTest.launch(System.getProperty("uid", ""), Files.readString(Path.of("stubs/server/taskapp/notice.json")));
		System.out.println("tab shown: " + (activity.findViewById(R.id.wv_my).isShown() ? "2 (my)" : "1 (task)"));
		System.out.println("wv_shoutu loads: " + MainActivityTest.loaded(activity, R.id.wv_shoutu));
		System.out.println("wv_my loads: " + MainActivityTest.loaded(activity, R.id.wv_my));
		System.out.println("ad dialog: " + (MainActivityTest.adDialog() != null ? "shown" : "none"));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Destroys the activity and stops the server so nothing outlives the run.
		MainActivityTest.stop();
	}
}
