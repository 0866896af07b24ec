/*
 * Starts the notification dialog activity with different extras, checks which activity it launches
 * before it finishes at once, and checks what it stores under "notification_open". A store link
 * becomes a market link while its package is missing, and becomes a launch of that package's main
 * activity once the package manager knows the package. Other links open with ACTION_VIEW, and an
 * empty or missing link starts nothing.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.hd.fashion.utils.DownloadRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogActivityTest {

	/**
	 * This is Robolectric's application, used to read stored values and to reach the package
	 * manager.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static ShadowActivity open(Intent intent) {
		MyAlertDialogActivity activity = Robolectric.buildActivity(MyAlertDialogActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), MyAlertDialogActivity.class)).setup().get();
		// Every opening must finish the activity right after setup, whatever it started.
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void opensTheNotificationsLinkAndRecordsTheOpen() {
		String store = "https://play.google.com/store/apps/details?id=com.example.birds";
		ShadowActivity shown = open(new Intent().putExtra("app_url", store).putExtra("notify_open", true));
		// No such package is installed yet, so the store link is rewritten to the market scheme.
		assertEquals("market://details?id=com.example.birds", shown.getNextStartedActivity().getDataString());
		// The true notify_open extra stores 1; the default of -1 shows that a value was written.
		assertEquals(1, DownloadRepository.getInt(app, "notification_open", -1));

		PackageInfo birds = new PackageInfo();
		birds.packageName = "com.example.birds";
		shadowOf(app.getPackageManager()).installPackage(birds);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.example.birds";
		main.activityInfo.name = "com.example.birds.Main";
		// Registers a launcher activity for the package so that the launch intent resolves to it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.birds"), main);
		shown = open(new Intent().putExtra("app_url", store));
		assertEquals("com.example.birds.Main", shown.getNextStartedActivity().getComponent().getClassName());
		// Without notify_open, 0 is stored over the earlier 1.
		assertEquals(0, DownloadRepository.getInt(app, "notification_open", -1));

		shown = open(new Intent().putExtra("app_url", "https://example.com/news").putExtra("notify_open", 1));
		Intent view = shown.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		// An empty link starts nothing and leaves the stored value at 0.
		assertNull(open(new Intent().putExtra("app_url", "")).getNextStartedActivity());
		assertEquals(0, DownloadRepository.getInt(app, "notification_open", -1));
		assertNull(open(new Intent()).getNextStartedActivity());
		assertEquals(0, DownloadRepository.getInt(app, "notification_open", -1));
	}
}
