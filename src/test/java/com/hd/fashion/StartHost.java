/*
 * Starts an ImageServer on the given port and folder, runs the nested Device test through
 * JUnitCore, prints each failure's trace, stops the server and exits with 0 on success or 1
 * otherwise. Device.launch grants storage, finds the first launcher activity in the app's
 * manifest, builds it with the intent a launcher would send, and pumps the main looper while real
 * time passes. It then prints the window's view tree through print and resourceName, and tries to
 * save a PNG of the window.
 */
package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import imageserver.ImageServer;

/**
 * The start (README): serves a pictures folder with the image server and launches the manifest's
 * launcher activity under Robolectric, the app's host here, as a device would. Not a test: it
 * clicks nothing and checks nothing, and `mvn test` does not run it.
 * Usage: StartHost PORT PICTURES_DIR (the port must be the one in R.string.server_url).
 */
public class StartHost {

	/**
	 * args[0] must parse as an int and args[1] must be present, or parseInt or the array access
	 * throws before anything starts.
	 */
	public static void main(String[] args) throws Exception {
		ImageServer server = new ImageServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("image server on port " + args[0] + " serving " + new File(args[1]).getAbsolutePath());
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		// System.exit ends the JVM with the test outcome as its exit code, whatever threads are
		// still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {

		@Test
		public void launch() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// the user taps Allow on the storage permission
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
			// Takes the first match; if there is no launcher activity, get(0) throws and the run
			// fails.
			String launcher = launchers.get(0).activityInfo.name;
			System.out.println("launching " + launcher);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
			Activity activity = Robolectric.buildActivity(type, main.setClassName(app, launcher)).setup().get();

			// a few seconds of the main looper, letting the network answers in
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}

			View root = activity.getWindow().getDecorView();
			System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
			print(root, "  ");

			// The "shot" system property overrides the output path.
			File shot = new File(System.getProperty("shot", "target/start-screen.png"));
			try {
				// Bitmap.createBitmap rejects a zero width or height, so a window that was never
				// measured still gets a 1×1 bitmap.
				Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(shot)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("window drawn to " + shot.getAbsolutePath());
			} catch (Throwable e) {
				System.out.println("the window could not be drawn here: " + e);
			}
		}

		private static void print(View view, String indent) {
			// Views with NO_ID or any id not above zero print as "-".
			String id = view.getId() != View.NO_ID && view.getId() > 0 ? resourceName(view) : "-";
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			String desc = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
			// INVISIBLE is the only remaining visibility value.
			String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
			System.out.println(indent + id + " " + view.getClass().getSimpleName() + text + desc + " " + visibility);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}

		private static String resourceName(View view) {
			try {
				// getResourceEntryName throws for an id with no resource entry, such as one
				// generated at runtime; the hex id is printed instead.
				return view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				return "#" + Integer.toHexString(view.getId());
			}
		}
	}
}
