package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.hd.free.animals.wallpaper.backgrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import imageserver.ImageServer;

/**
 * Runs the image server in stubs/ on the port of R.string.server_url, on a folder of pictures the
 * test makes, and waits on the main looper for the app's network and image callbacks.
 */
public abstract class AppTestSupport {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final File DEVICE_STORAGE = new File(System.getProperty("java.io.tmpdir"),
			"device-storage-" + ProcessHandle.current().pid());

	protected Context app;
	protected File pictures;
	protected ImageServer server;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		pictures = temp.newFolder("pictures");
		// as on a device, the public Pictures folder lies in the external storage, which keeps its
		// place (FileProvider remembers it for the process); each test starts with no downloads
		ShadowEnvironment.setExternalStorageDirectory(DEVICE_STORAGE.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(DEVICE_STORAGE.toPath());
		deleteAll(new File(DEVICE_STORAGE, Environment.DIRECTORY_PICTURES));
		startServer(pictures);
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	protected void startServer(File folder) throws IOException {
		server = new ImageServer(serverPort(), folder);
		server.start();
	}

	protected int serverPort() {
		return Uri.parse(app.getString(R.string.server_url)).getPort();
	}

	@After
	public void stopServer() {
		server.stop();
		ImageLoader.getInstance().destroy();
	}

	/** Pictures named picture_01.png ...: the server gives them ids 1, 2 ... in that order. */
	protected void addPictures(int count) throws IOException {
		for (int i = 1; i <= count; i++) {
			BufferedImage image = new BufferedImage(40 + i, 60, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, new Color(10 * i, 100, 200).getRGB());
				}
			}
			ImageIO.write(image, "png", new File(pictures, String.format("picture_%02d.png", i)));
		}
	}

	protected void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? shadowNetwork() : null);
	}

	private static android.net.NetworkInfo shadowNetwork() {
		return org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next screen the activity starts, as the scan and save callbacks arrive. */
	protected static android.content.Intent waitForStarted(android.app.Activity activity) {
		android.content.Intent[] started = new android.content.Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Lets pending callbacks in for a while, where nothing is expected to change. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** The last support AlertDialog shown (progress dialogs aside). */
	protected static AlertDialog latestAlert() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** The text of a support AlertDialog's message. */
	protected static String messageOf(AlertDialog dialog) {
		return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Both Rate us items, More apps and Tell a friend: their intents online, the alert offline. */
	protected void checkStoreAndShareItems(android.app.Activity activity) {
		String store = "market://details?id=" + app.getPackageName();
		int[] items = {R.id.action_rate_us, R.id.tvSettingRateus, R.id.more_from_us, R.id.tell_a_friend_btn};
		for (int item : items) {
			com.hd.fashion.utils.DownloadRepository.putInt(app, "rateus_count", 3);
			shadowOf(activity).clickMenuItem(item);
			android.content.Intent started = shadowOf(activity).getNextStartedActivity();
			if (item == R.id.tell_a_friend_btn) {
				android.content.Intent sent = started.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
				assertEquals(android.content.Intent.ACTION_SEND, sent.getAction());
				assertTrue(sent.getStringExtra(android.content.Intent.EXTRA_TEXT).contains(app.getPackageName()));
			} else if (item == R.id.more_from_us) {
				assertTrue(started.getDataString().startsWith("market://search"));
			} else {
				assertEquals(store, started.getDataString());
				assertEquals(-1, com.hd.fashion.utils.DownloadRepository.getInt(app, "rateus_count", 0));
			}
		}
		setOnline(false);
		for (int item : items) {
			com.hd.fashion.utils.DownloadRepository.putInt(app, "rateus_count", 3);
			latestAlert();
			shadowOf(activity).clickMenuItem(item);
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));
			assertTrue(latestAlert().isShowing());
			assertEquals(3, com.hd.fashion.utils.DownloadRepository.getInt(app, "rateus_count", 0));
		}
	}

	protected static final int[] SLOTS = {R.id.imageView01, R.id.imageView02, R.id.imageView03,
			R.id.imageView04, R.id.imageView05, R.id.imageView06};

	/** The ids the six slots of a page show, null for an empty slot. */
	protected static java.util.List<String> slots(android.view.View page) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (int slot : SLOTS) {
			com.android.objectsmodels.ImageData image = (com.android.objectsmodels.ImageData) page.findViewById(slot).getTag();
			ids.add(image == null ? null : image.id);
		}
		return ids;
	}

	protected static java.util.List<String> page(String... ids) {
		java.util.List<String> page = new java.util.ArrayList<>(java.util.Arrays.asList(ids));
		while (page.size() < 6) {
			page.add(null);
		}
		return page;
	}

	/** The id of the picture a view shows: the tests' pictures are 40 + id pixels wide; -1 for none. */
	protected static int shownId(android.widget.ImageView view) {
		android.graphics.drawable.Drawable drawable = view.getDrawable();
		return drawable instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null
				? ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap().getWidth() - 40 : -1;
	}
}
