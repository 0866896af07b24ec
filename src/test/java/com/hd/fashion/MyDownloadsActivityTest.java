/*
 * Drives the downloads activity under Robolectric over JPEG files written straight into the app's
 * download folder. It checks the six-slot list, the details opened from it, and the delete,
 * wallpaper, share and permission paths. savePictures writes ids 1 to count with falling
 * modification times so that the list shows them in id order. open grants storage, builds the
 * activity and idles so the list is filled before any check. Details are reached by clicking a
 * slot or by calling showImgViews directly, and their state is read back through fragment tags and
 * the id of the shown picture.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.imagedetails.ImageDetailsFragment;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.free.animals.wallpaper.backgrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDownloadsActivityTest extends AppTestSupport {

	/** Saved pictures with ids 1..count, 40 + id pixels wide, picture 1 the newest. */
	private void savePictures(int count) throws Exception {
		File folder = new File(DownloadRepository.getDownloadFolder(app, false));
		for (int id = 1; id <= count; id++) {
			// Each picture is 40 + id pixels wide and 60 high, so the width carries the id; e.g.
			// id 3 gives 43 by 60.
			BufferedImage image = new BufferedImage(40 + id, 60, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, Color.ORANGE.getRGB());
			// The name for id 5, for example, is "Animals Images_5_animal 5.jpg", the same name
			// that saved() rebuilds.
			File file = new File(folder, "Animals Images_" + id + "_animal " + id + ".jpg");
			ImageIO.write(image, "jpg", file);
			// Times fall by one second per id, from 1_999_999_999_000 for id 1 to
			// 1_999_999_998_000 for id 2, so picture 1 is the newest; the assert fails if the file
			// system refuses the time.
			assertTrue(file.setLastModified(2_000_000_000_000L - id * 1000L));
		}
	}

	private static File saved(int id) {
		return new File(DownloadRepository.getDownloadFolder(RuntimeEnvironment.getApplication(), false),
				"Animals Images_" + id + "_animal " + id + ".jpg");
	}

	private MyDownloadsActivity open() {
		grantStorage();
		MyDownloadsActivity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		// Idling after setup lets posted loading work finish before the test reads the list.
		idle();
		return activity;
	}

	private static View list(MyDownloadsActivity activity) {
		// The list fragment is found by its tag, spelled as the activity uses it.
		return activity.getSupportFragmentManager().findFragmentByTag("MyDownLoadsFragmant").getView();
	}

	private static List<String> slots(MyDownloadsActivity activity) {
		return slots(list(activity));
	}

	private static ImageDetailsFragment details(MyDownloadsActivity activity) {
		// The result is null while no details are open.
		return (ImageDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("ImgViewsFragmant");
	}

	private static int shownId(MyDownloadsActivity activity) {
		return shownId((ImageView) details(activity).getView().findViewById(R.id.imgFullPhoto));
	}

	/** The details are open and show the picture with that id. */
	private static boolean showsDetails(MyDownloadsActivity activity, int id) {
		// Each step is checked for null so that the check can be polled before the fragment and
		// its view exist.
		return details(activity) != null && details(activity).getView() != null && shownId(activity) == id;
	}

	private static void clickDetails(MyDownloadsActivity activity, int id) {
		details(activity).getView().findViewById(id).performClick();
	}

	private MyDownloadsActivity openDetails(int count, int slot) throws Exception {
		savePictures(count);
		MyDownloadsActivity activity = open();
		// Newest first puts ids 1 to 6 on page one, so slot n opens picture n + 1.
		list(activity).findViewById(SLOTS[slot]).performClick();
		waitUntil(() -> showsDetails(activity, slot + 1));
		return activity;
	}

	@Test
	public void listsTheSavedPicturesSixAPage() throws Exception {
		savePictures(13);
		MyDownloadsActivity activity = open();
		// 13 pictures make pages of 6, 6 and 1.
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));
		assertEquals(View.GONE, list(activity).findViewById(R.id.imgNoMedia).getVisibility());
		View right = list(activity).findViewById(R.id.img_right_arrow);
		View left = list(activity).findViewById(R.id.img_left_arrow);
		// Two presses reach page three, which holds only picture 13; the third press leaves it in
		// place.
		right.performClick();
		right.performClick();
		assertEquals(page("13"), slots(activity));
		right.performClick();
		assertEquals(page("13"), slots(activity));
		left.performClick();
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(activity));
		left.performClick();
		left.performClick();
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));

		// a multiple of six stops on its last full page
		assertTrue(saved(13).delete());
		// Opened again over 12 files; two presses still end on page two, because no empty third
		// page is offered.
		MyDownloadsActivity twelve = open();
		list(twelve).findViewById(R.id.img_right_arrow).performClick();
		list(twelve).findViewById(R.id.img_right_arrow).performClick();
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(twelve));
	}

	@Test
	public void noneOrNoPermissionShowsTheNoDownloadText() throws Exception {
		// With nothing saved, the list shows the no-media text and no slots.
		MyDownloadsActivity none = open();
		assertEquals(View.VISIBLE, list(none).findViewById(R.id.imgNoMedia).getVisibility());
		assertEquals(page(), slots(none));

		savePictures(2);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Built without grantStorage, so the denied permission keeps the two saved files out of
		// the list.
		MyDownloadsActivity denied = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, list(denied).findViewById(R.id.imgNoMedia).getVisibility());
		assertEquals(page(), slots(denied));
	}

	@Test
	public void thumbnailsFailingAfterAReloadWithoutThePermissionLeaveTheNoDownloadText() throws Exception {
		savePictures(3);
		// While the loader is paused, the list's thumbnail loads stay queued as the files are
		// removed.
		ImageLoader.getInstance().pause();
		MyDownloadsActivity activity = open();
		list(activity).findViewById(SLOTS[0]).performClick();
		waitUntil(() -> details(activity) != null);
		for (int id = 1; id <= 3; id++) {
			assertTrue(saved(id).delete());
		}
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Back reloads the list without the permission; once the loader resumes, the queued loads
		// fail on the deleted files and must leave the no-media text visible.
		activity.onBackPressed();
		idle();
		ImageLoader.getInstance().resume();
		settle();
		assertEquals(View.VISIBLE, list(activity).findViewById(R.id.imgNoMedia).getVisibility());
	}

	@Test
	public void aSavedPictureOpensAndItsArrowsMoveAndBackReloadsTheList() throws Exception {
		// Seven pictures and slot 4 open picture 5.
		MyDownloadsActivity activity = openDetails(7, 4);
		// the whole picture shows: no text lies over it
		assertFalse(details(activity).getView().findViewById(R.id.imgNoMedia).isShown());
		clickDetails(activity, R.id.img_right_arrow);
		waitUntil(() -> shownId(activity) == 6);
		clickDetails(activity, R.id.img_right_arrow);
		waitUntil(() -> shownId(activity) == 7);
		// Picture 7 is the last, so the press keeps it.
		clickDetails(activity, R.id.img_right_arrow);
		idle();
		assertEquals(7, shownId(activity));
		clickDetails(activity, R.id.img_left_arrow);
		waitUntil(() -> shownId(activity) == 6);

		// The file is deleted outside the app while the details are open; back reloads the list
		// from the folder, so picture 2 is gone and picture 7 moves up onto page one.
		assertTrue(saved(2).delete());
		activity.onBackPressed();
		idle();
		assertNull(details(activity));
		assertEquals(page("1", "3", "4", "5", "6", "7"), slots(activity));
	}

	@Test
	public void detailsOpenedOverDetailsTakeTheirPlace() throws Exception {
		MyDownloadsActivity activity = openDetails(4, 0);
		// Position "2" is zero-based and goes with the tag of slot 2, picture 3, out of a total of
		// 4.
		activity.showImgViews("2", "4", new com.google.gson.Gson().toJson(list(activity).findViewById(SLOTS[2]).getTag()));
		waitUntil(() -> showsDetails(activity, 3));
		activity.onBackPressed();
		idle();
		assertNull(details(activity));
		assertTrue(list(activity).isShown());
	}

	@Test
	public void detailsOpenedWithoutTheirPictureShowTheOneAtTheirPosition() throws Exception {
		savePictures(3);
		MyDownloadsActivity activity = open();
		// With no picture JSON, the details take the picture at zero-based position 1, which is
		// picture 2.
		activity.showImgViews("1", "3", null);
		waitUntil(() -> showsDetails(activity, 2));
	}

	@Test
	public void deleteMovesOnAsResolveNavigationSaysAndClosesWhenNoneIsLeft() throws Exception {
		// the last of three: back to the one before
		MyDownloadsActivity activity = openDetails(3, 2);
		// In the downloads, the download button deletes the shown file.
		clickDetails(activity, R.id.img_download);
		waitUntil(() -> shownId(activity) == 2);
		assertFalse(saved(3).exists());
		// the first of two: the one left is shown
		clickDetails(activity, R.id.img_left_arrow);
		waitUntil(() -> shownId(activity) == 1);
		// Deleting picture 1, the first of the two left, shows picture 2.
		clickDetails(activity, R.id.img_download);
		waitUntil(() -> shownId(activity) == 2);
		assertFalse(saved(1).exists());
		// none left: the details close and the list is empty
		clickDetails(activity, R.id.img_download);
		waitUntil(() -> details(activity) == null);
		assertFalse(saved(2).exists());
		assertEquals(page(), slots(activity));
		assertEquals(View.VISIBLE, list(activity).findViewById(R.id.imgNoMedia).getVisibility());
	}

	@Test
	public void deletingThePictureOnAPagePastTheEndStepsTheListBack() throws Exception {
		savePictures(7);
		MyDownloadsActivity activity = open();
		list(activity).findViewById(R.id.img_right_arrow).performClick();
		// Page two's only picture is 7.
		list(activity).findViewById(R.id.imageView01).performClick();
		waitUntil(() -> showsDetails(activity, 7));
		// Deleting 7 leaves six pictures, a single page, so the details move to 6 and the list
		// returns to page one.
		clickDetails(activity, R.id.img_download);
		waitUntil(() -> shownId(activity) == 6);
		activity.onBackPressed();
		idle();
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));
	}

	@Test
	@Config(shadows = MediaScannerHost.class)
	public void wallpaperAndShareOfferTheSavedFile() throws Exception {
		// Picture 2 is opened with the shadow scanner in place, so wallpaper can offer the file
		// through the chooser once the scan answers.
		MyDownloadsActivity activity = openDetails(2, 1);
		clickDetails(activity, R.id.img_set_as_wallpaper);
		Intent started = waitForStarted(activity);
		assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		clickDetails(activity, R.id.img_share_wallpaper);
		// Share's chooser is read straight away, without waiting.
		Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(app.getString(R.string.default_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("content", ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		setOnline(false);
		// Offline, share starts nothing and shows the connection alert.
		clickDetails(activity, R.id.img_share_wallpaper);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));

		// With the permission denied, each button asks for it and the delete does not run, so
		// picture 2's file remains.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (int button : new int[]{R.id.img_download, R.id.img_set_as_wallpaper, R.id.img_share_wallpaper}) {
			clickDetails(activity, button);
			assertEquals(AppConstants.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
		}
		settle();
		assertTrue(saved(2).exists());
	}

	@Test
	public void menuItemsAsOnTheDashboard() {
		// Runs the same store and share checks as on the dashboard.
		checkStoreAndShareItems(open());
	}
}
