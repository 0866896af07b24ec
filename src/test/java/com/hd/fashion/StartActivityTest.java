/*
 * Exercises StartActivity's start screen under Robolectric. It covers the five buttons and the
 * startup answer, whose fields each test writes to app.json in the pictures folder, along with the
 * other-apps list and update dialog that answer leads to. It also covers the weekly clearing of
 * saved images and caches, storage-gated navigation, rate, share and feedback online and offline,
 * the rate prompt and the back-press exit. Tests choose a branch by seeding DownloadRepository
 * settings before a start (time of the last answer, date of the last clear, rate count) and read
 * the same settings afterwards. Delayed startup work runs only once a test advances the main
 * looper's clock, as start() does.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objectsmodels.ImageData;
import com.hd.fashion.updater.DataUpdater;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.BackPressGuard;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.free.animals.wallpaper.backgrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestSupport {

	/**
	 * Files.write creates or truncates app.json, so each call replaces the whole answer rather
	 * than adding fields to it.
	 */
	private void writeAppJson(String json) throws Exception {
		Files.write(new File(pictures, "app.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Three candidate apps: the second is this app's own package (the one R belongs to) and the
	 * third is installed by the first test, so of these only com.example.birds is expected to be
	 * listed.
	 */
	private static final String APPS = "\"moreAppDatas\":[{\"package_name\":\"com.example.birds\",\"app_icon_url\":\"\"},"
			+ "{\"package_name\":\"com.hd.free.animals.wallpaper.backgrounds\",\"app_icon_url\":\"\"},"
			+ "{\"package_name\":\"com.example.installed\",\"app_icon_url\":\"\"}]";

	/**
	 * Registers a PackageInfo with only its name set in Robolectric's package manager, enough for
	 * the package to count as installed; it declares no activity that could be launched.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts the screen and lets its delayed startup run. */
	private StartActivity start() {
		// setup() drives the activity through create, start and resume; idleFor then runs the
		// main-looper tasks due within the next 1.1 s of simulated time.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return activity;
	}

	private static View moreApps(StartActivity activity) {
		return activity.findViewById(R.id.img_more_apps);
	}

	private static RecyclerView moreAppsList(StartActivity activity) {
		return activity.findViewById(R.id.list_more_apps);
	}

	@Test
	public void startsWithItsButtonsAndNoMoreAppsBeforeAnAnswer() {
		// Built without idling the looper, so the delayed startup has not run and the more-apps
		// icon must still be hidden.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		for (int id : new int[]{R.id.img_start, R.id.img_mycreation, R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback}) {
			View button = activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// hasOnClickListeners checks that each button is wired without clicking it.
			assertEquals(true, button.hasOnClickListeners());
		}
		assertEquals(View.GONE, moreApps(activity).getVisibility());
	}

	@Test
	public void startupSavesTheAnswerListsOtherAppsAndOffersTheUpdate() throws Exception {
		install("com.example.installed");
		writeAppJson("{\"category_id\":\"7\",\"rotate_data\":1,\"add_data\":3,\"google_interstitial_id\":\"ca-app-pub-1/2\","
				+ "\"update_app\":1,\"current_version_code\":5,\"update_url\":\"https://example.com/update\"," + APPS + "}");
		StartActivity activity = start();
		waitUntil(() -> moreApps(activity).getVisibility() == View.VISIBLE);

		// Of the three apps in APPS, the own package and the installed one are left out, which
		// leaves the single birds row.
		assertEquals(1, moreAppsList(activity).getAdapter().getItemCount());
		assertEquals("7", DownloadRepository.getString(app, "category_id", ""));
		assertTrue(DownloadRepository.getBoolean(app, "rotate_data", false));
		assertEquals(3, DownloadRepository.getInt(app, "add_data", 0));
		assertEquals("ca-app-pub-1/2", DownloadRepository.getString(app, "google_interstitial_id", ""));
		// 36 characters is the length of a UUID in text form: 32 hex digits and 4 hyphens.
		assertEquals(36, DownloadRepository.getString(app, "token", "").length());
		assertTrue(DownloadRepository.getString(app, AppConstants.KEY_TOKEN, "").length() > 0);
		AlertDialog update = latestAlert();
		assertTrue(update.isShowing());
		// With update_app 1 the dialog keeps its negative button, so this update can be put off.
		assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://example.com/update", shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening the update link from a dialog that can be put off leaves the start screen
		// running, unlike the update_app 2 case below.
		assertTrue(!activity.isFinishing());

		// within the hour the saved answer is used again, without a request
		writeAppJson("{\"category_id\":\"8\",\"update_app\":2,\"current_version_code\":5,\"update_url\":\"https://example.com/update\"}");
		StartActivity again = start();
		waitUntil(() -> moreApps(again).getVisibility() == View.VISIBLE);
		settle();
		assertEquals("7", DownloadRepository.getString(app, "category_id", ""));

		// past the hour it asks again; update 2 cannot be put off
		DownloadRepository.putString(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 2 * 3600 * 1000));
		StartActivity later = start();
		// Seeing category 8 saved proves a fresh answer was fetched.
		waitUntil(() -> "8".equals(DownloadRepository.getString(app, "category_id", "")));
		// The new answer has no moreAppDatas, so the icon stays hidden.
		assertEquals(View.GONE, moreApps(later).getVisibility());
		assertEquals(View.GONE, latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Back must not close the dialog for a forced update.
		latestAlert().onBackPressed();
		assertTrue(latestAlert().isShowing());
		// Update opens the store and the start screen does not go on without it: the next start asks again
		AlertDialog forced = latestAlert();
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://example.com/update", shadowOf(later).getNextStartedActivity().getDataString());
		assertTrue(later.isFinishing());
		start();
		// Compared by reference, so it waits for a dialog from the new start, not the one just
		// clicked.
		waitUntil(() -> latestAlert() != forced);
		assertEquals(View.GONE, latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// offline the last saved answer is applied
		setOnline(false);
		// app.json says 9 and the saved answer says 10, so the assertion shows which source was
		// used offline.
		writeAppJson("{\"category_id\":\"9\"," + APPS + "}");
		DownloadRepository.putString(app, "last_responce_data", "{\"statuscode\":1,\"category_id\":\"10\"," + APPS + "}");
		StartActivity offline = start();
		// Checked right after start() with no wait, so the saved answer must be applied during
		// startup itself.
		assertEquals(View.VISIBLE, moreApps(offline).getVisibility());
		assertEquals("10", DownloadRepository.getString(app, "category_id", ""));
	}

	@Test
	public void theWeeklyCheckForgetsTheImagesAndCachesAfterSevenDays() {
		ImageData seen = new ImageData();
		seen.id = "1";
		// One saved image and one memory-cache bitmap, which must survive a 3-day-old stamp and be
		// gone after an 8-day-old one.
		new DataUpdater(app).saveImage(app, seen);
		ImageLoader.getInstance().getMemoryCache().put("seen", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		String today = DownloadRepository.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
		DownloadRepository.putString(app, "last_user_update",
				DownloadRepository.formatDate(System.currentTimeMillis() - 3L * 24 * 3600 * 1000, "dd-MM-yyyy"));
		// No looper idling here: the weekly check is expected to run within setup.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(1, new DataUpdater(app).getImages().size());
		assertEquals(1, ImageLoader.getInstance().getMemoryCache().keys().size());

		DownloadRepository.putString(app, "last_user_update",
				DownloadRepository.formatDate(System.currentTimeMillis() - 8L * 24 * 3600 * 1000, "dd-MM-yyyy"));
		Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(new DataUpdater(app).getImages().isEmpty());
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		// A clearing run restamps last_user_update with today's date in dd-MM-yyyy form.
		assertEquals(today, DownloadRepository.getString(app, "last_user_update", ""));
	}

	@Test
	public void startAndMyCreationsOpenTheirScreensOnceStorageIsAllowed() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		int[][] buttons = {{R.id.img_start, AppConstants.PERMISSION_GALLERY}, {R.id.img_mycreation, AppConstants.PERMISSION_MY_DOWNLOADS}};
		Class<?>[] screens = {DashActivity.class, MyDownloadsActivity.class};
		for (int i = 0; i < 2; i++) {
			// Storage is denied again each round because grantStorage below left it granted; the
			// click must then request it, with the request code that identifies its button.
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			activity.findViewById(buttons[i][0]).performClick();
			assertEquals(buttons[i][1], shadowOf(activity).getLastRequestedPermission().requestCode);
			grantStorage();
			// The permission result is delivered directly, as the system would after the user
			// allows.
			activity.onRequestPermissionsResult(buttons[i][1], new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					new int[]{PackageManager.PERMISSION_GRANTED});
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Activity.requestPermissions starts an intent with this action, which Robolectric
			// records like any started activity; such intents are skipped to reach the screen the
			// button opens.
			while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void rateShareAndFeedbackOnlineAndOffline() {
		StartActivity activity = start();
		// The feedback mail's text must equal the stored USER_AGENT, so the test waits until
		// startup has stored one.
		waitUntil(() -> DownloadRepository.getString(app, "USER_AGENT", "").length() > 0);
		activity.findViewById(R.id.img_rateus).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		// Rating from the button sets the count to -1, the same mark that stops the rate prompt in
		// the rate-prompt test below.
		assertEquals(-1, DownloadRepository.getInt(app, "rateus_count", 0));
		activity.findViewById(R.id.img_shareapp).performClick();
		// Sharing goes through a chooser, whose EXTRA_INTENT carries the ACTION_SEND intent.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		activity.findViewById(R.id.img_feedback).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(app.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.app_name)));
		assertEquals(DownloadRepository.getString(app, "USER_AGENT", ""), mail.getStringExtra(Intent.EXTRA_TEXT));

		setOnline(false);
		for (int button : new int[]{R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback}) {
			activity.findViewById(button).performClick();
			// Offline, each button starts nothing and shows the no-connection alert instead.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));
		}
	}

	@Test
	public void aMoreAppsRowOpensItsStorePageOrTheInstalledApp() throws Exception {
		writeAppJson("{\"moreAppDatas\":[{\"package_name\":\"com.example.birds\",\"app_icon_url\":\"\"}]}");
		StartActivity activity = start();
		// Waits until the single birds row is laid out, so that it can be clicked.
		waitUntil(() -> moreAppsList(activity).getChildCount() == 1);
		View row = moreAppsList(activity).getChildAt(0);
		row.performClick();
		assertEquals("market://details?id=com.example.birds", shadowOf(activity).getNextStartedActivity().getDataString());

		install("com.example.birds");
		// Registers a launcher activity for the package, so that once the package is installed the
		// row opens com.example.birds.Main instead of the store page.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.birds");
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.birds";
		info.activityInfo.name = "com.example.birds.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
		row.performClick();
		assertEquals("com.example.birds.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		setOnline(false);
		row.performClick();
		// Offline, the row starts nothing even though the app is now installed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));
	}

	@Test
	public void theRatePromptComesFromTheFifthVisitUntilRated() {
		// With the count at 3, this visit raises it to 4 and shows no prompt; the next visit, the
		// fifth, shows the prompt and resets the count to 0.
		DownloadRepository.putInt(app, "rateus_count", 3);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Four seconds of looper time give any delayed prompt the chance to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(4, DownloadRepository.getInt(app, "rateus_count", 0));
		assertNull(latestAlert());

		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AlertDialog prompt = latestAlert();
		assertTrue(prompt.isShowing());
		// The default of -5 proves that 0 was actually stored, not merely absent.
		assertEquals(0, DownloadRepository.getInt(app, "rateus_count", -5));
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Declining leaves the count at 0, so counting toward the fifth visit starts over.
		assertEquals(0, DownloadRepository.getInt(app, "rateus_count", -5));

		// From 4, the next visit is again the fifth and prompts.
		DownloadRepository.putInt(app, "rateus_count", 4);
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		prompt = latestAlert();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(-1, DownloadRepository.getInt(app, "rateus_count", 0));
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// This is still the same dialog object: after rating set the count to -1, a later start
		// shows no new prompt.
		assertEquals(prompt, latestAlert());
		assertEquals(-1, DownloadRepository.getInt(app, "rateus_count", 0));
	}

	@Test
	public void backLeavesOnASecondPressWithinThreeSeconds() {
		// forget a press that an earlier test left
		BackPressGuard.markPressed(-SystemClock.uptimeMillis());
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals(app.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 3.1 s is past the 3 s window, so this press counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// 2 s after the second press is inside the window, so the third press finishes the
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
