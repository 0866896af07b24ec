/*
 * Drives the dashboard activity under Robolectric against the picture server that AppTestSupport
 * runs. It checks six-slot paging, the details screen opened from a slot, and the details'
 * download, wallpaper, share and menu actions. Each test opens the activity with storage granted
 * and waits for the first page, ids 1 to 6. It then clicks arrows or slots on the fragment found
 * by its tag, and polls with waitUntil until the slots or the shown picture match. Races are
 * forced by pausing the image loader or by holding the server with an unfinished request. Empty
 * answers are forced by moving picture files out of the served folder and back.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.android.objectsmodels.ImageData;
import com.hd.free.animals.wallpaper.backgrounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.hd.fashion.imagedetails.ImageDetailFragment;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.urls.ImageUrlUtils;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashActivityTest extends AppTestSupport {

	/**
	 * Grants storage before the activity is built, so its first load already runs with the
	 * permission; setup drives it through create, start and resume.
	 */
	private DashActivity open() {
		grantStorage();
		return Robolectric.buildActivity(DashActivity.class).setup().get();
	}

	/** The dashboard over that many of the server's pictures, once its first page shows. */
	private DashActivity openOnTheFirstPage(int pictures) throws Exception {
		addPictures(pictures);
		DashActivity activity = open();
		// The first page holds pictures 1 to 6 in order, one per slot, so this list is what a
		// finished first load looks like.
		waitUntil(() -> page("1", "2", "3", "4", "5", "6").equals(slots(activity)));
		return activity;
	}

	private static View dashView(DashActivity activity) {
		// The tag is used exactly as the activity spells it; the lookup gives null once the
		// dashboard fragment is gone, so callers use it only while the dashboard exists.
		return activity.getSupportFragmentManager().findFragmentByTag("DashFragmant").getView();
	}

	private static List<String> slots(DashActivity activity) {
		return slots(dashView(activity));
	}

	/** Every filled slot shows its picture: the test's pictures are 40 + id pixels wide. */
	private static boolean loaded(DashActivity activity) {
		for (int slot : SLOTS) {
			ImageView view = dashView(activity).findViewById(slot);
			ImageData image = (ImageData) view.getTag();
			// A slot with a null tag is empty and skipped; a filled one fails when shownId differs
			// from the id in its tag, so a stale thumbnail from an earlier page fails, e.g. a slot
			// tagged "8" showing picture 2.
			if (image != null && shownId(view) != Integer.parseInt(image.id)) {
				return false;
			}
		}
		return true;
	}

	/** Takes the pictures from the seventh on out of the server's folder; the result puts them back. */
	private Runnable hidePicturesFromTheSeventh() {
		// By String order, any name that starts with "picture_07" and is longer sorts after it, so
		// the seventh file is taken along with every name that sorts later.
		File[] later = pictures.listFiles((dir, name) -> name.compareTo("picture_07") > 0);
		for (File picture : later) {
			// The files are moved into the temp folder rather than deleted so that they can be
			// restored; the assert fails the test if a rename is refused.
			assertTrue(picture.renameTo(new File(temp.getRoot(), picture.getName())));
		}
		// The returned step renames each file back to where it was and must run before any request
		// that needs those pictures.
		return () -> {
			for (File picture : later) {
				assertTrue(new File(temp.getRoot(), picture.getName()).renameTo(picture));
			}
		};
	}

	private static void click(DashActivity activity, int id) {
		// performClick runs the view's click listener directly, without touch events.
		dashView(activity).findViewById(id).performClick();
	}

	@Test
	public void pagesThroughTheServersPicturesAndKeepsThemInOrder() throws Exception {
		addPictures(16);
		// the first page's thumbnails wait: the user pages on before they are drawn
		ImageLoader.getInstance().pause();
		DashActivity activity = open();
		waitUntil(() -> page("1", "2", "3", "4", "5", "6").equals(slots(activity)));
		// The arrow is pressed while page one's thumbnails are still queued, so after the loader
		// resumes, loaded proves none of them landed in page two's slots.
		click(activity, R.id.img_right_arrow);
		ImageLoader.getInstance().resume();
		waitUntil(() -> page("7", "8", "9", "10", "11", "12").equals(slots(activity)) && loaded(activity));
		click(activity, R.id.img_right_arrow);
		waitUntil(() -> page("13", "14", "15", "16").equals(slots(activity)) && loaded(activity));
		// 16 pictures make pages of 6, 6 and 4, so a press from the partly filled third page
		// leaves it in place.
		click(activity, R.id.img_right_arrow);
		settle();
		assertEquals(page("13", "14", "15", "16"), slots(activity));

		// With the server stopped, a request would fail, so the pages shown from here on must come
		// from what the activity already holds.
		server.stop();
		click(activity, R.id.img_left_arrow);
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(activity));
		click(activity, R.id.img_left_arrow);
		// Of the two presses from page two, the second starts from page one and leaves it in
		// place.
		click(activity, R.id.img_left_arrow);
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));

		// opened again with the server gone: each kept page shows as before, without a request
		DashActivity again = Robolectric.buildActivity(DashActivity.class).setup().get();
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(again));
		click(again, R.id.img_right_arrow);
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(again));
		click(again, R.id.img_right_arrow);
		assertEquals(page("13", "14", "15", "16"), slots(again));
		// Starts the server again over the same folder, since it was stopped above.
		startServer(pictures);
	}

	@Test
	public void theRightArrowStopsAtTheLastPageThatHoldsPictures() throws Exception {
		// 12 pictures fill exactly two pages.
		DashActivity activity = openOnTheFirstPage(12);
		click(activity, R.id.img_right_arrow);
		waitUntil(() -> page("7", "8", "9", "10", "11", "12").equals(slots(activity)));
		// From page two there is no third page, so this press must leave the slots as they are.
		click(activity, R.id.img_right_arrow);
		settle();
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(activity));
	}

	/** A slow caller holds the server while the steps run, so the answers they ask for are still out. */
	private void whileTheServerIsHeld(Runnable steps) throws Exception {
		// Connects to the test server over the loopback address; the socket closes when the block
		// ends.
		try (java.net.Socket slow = new java.net.Socket("127.0.0.1", serverPort())) {
			// Only the request line is sent, so the request stays open until its headers follow.
			slow.getOutputStream().write("POST /images HTTP/1.1\r\n".getBytes());
			// The pause gives the server time to take this connection before the steps send their
			// own requests.
			Thread.sleep(300);
			steps.run();
			// The second pause lets the steps' requests reach the server while the held request is
			// still open.
			Thread.sleep(300);
			// Completes the headers with an empty body, finishing the held request.
			slow.getOutputStream().write("Content-Length: 0\r\n\r\n".getBytes());
			// Blocks until the first byte of the answer arrives, so the method returns only after
			// the held request has been served.
			slow.getInputStream().read();
		}
	}

	@Test
	public void aSecondStepBeforeThePageArrivesShowsTheRightPictures() throws Exception {
		// With 18 pictures, both presses come before page two's answer arrives, so the result must
		// be page three, ids 13 to 18, not page two from the first answer.
		DashActivity activity = openOnTheFirstPage(18);
		whileTheServerIsHeld(() -> {
			click(activity, R.id.img_right_arrow);
			click(activity, R.id.img_right_arrow);
		});
		waitUntil(() -> page("13", "14", "15", "16", "17", "18").equals(slots(activity)) && loaded(activity));
		click(activity, R.id.img_left_arrow);
		// Asserted right after the click without waiting, so page two must already be held from
		// its earlier answer.
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(activity));
	}

	@Test
	public void anUnusableAnswerRollsThePageBackAndOfflineShowsTheConnectionAlert() throws Exception {
		// 14 pictures make pages of 6, 6 and 2.
		DashActivity activity = openOnTheFirstPage(14);

		// an empty page: the step is undone
		Runnable putBack = hidePicturesFromTheSeventh();
		click(activity, R.id.img_right_arrow);
		// Polls for the alert that the empty answer raises.
		waitUntil(() -> latestAlert() != null);
		assertEquals(app.getString(R.string.msg_no_images_found), messageOf(latestAlert()));
		// page() with no ids is the slots' state with nothing shown.
		assertEquals(page(), slots(activity));
		// Restored only after the empty answer has been handled, so the next request finds the
		// pictures again.
		putBack.run();
		// rolled back to page 0: the next step fetches page 1, not page 2
		click(activity, R.id.img_right_arrow);
		waitUntil(() -> page("7", "8", "9", "10", "11", "12").equals(slots(activity)));

		// Offline, the press must be refused with the connection alert instead of a request.
		setOnline(false);
		click(activity, R.id.img_right_arrow);
		settle();
		assertEquals(page(), slots(activity));
		assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));
		// offline the step is undone too: back online, both arrows go on from page 1
		setOnline(true);
		click(activity, R.id.img_right_arrow);
		// Page two holds only pictures 13 and 14, which fill the first two slots.
		waitUntil(() -> page("13", "14").equals(slots(activity)));
		click(activity, R.id.img_left_arrow);
		assertEquals(page("7", "8", "9", "10", "11", "12"), slots(activity));
	}

	@Test
	public void statusCodeZeroShowsTheNoServiceText() {
		// No pictures are added here, so the server has nothing to give for the first page.
		DashActivity activity = open();
		View noMedia = dashView(activity).findViewById(R.id.imgNoMedia);
		// Polls because the answer arrives on another thread.
		waitUntil(() -> noMedia.getVisibility() == View.VISIBLE);
		assertEquals(page(), slots(activity));
	}

	private static ImageDetailFragment details(DashActivity activity) {
		// The details fragment is found by the tag the activity gives it; the result is null while
		// no details are open.
		return (ImageDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("ImgDetailsFragmant");
	}

	private static int shownId(DashActivity activity) {
		return shownId((ImageView) details(activity).getView().findViewById(R.id.imgFullPhoto));
	}

	/** The details are open and show the picture with that id. */
	private static boolean showsDetails(DashActivity activity, int id) {
		// Each step is checked for null so that the check can be polled before the fragment and
		// its view exist.
		return details(activity) != null && details(activity).getView() != null && shownId(activity) == id;
	}

	private static void clickDetails(DashActivity activity, int id) {
		details(activity).getView().findViewById(id).performClick();
	}

	/** The dashboard on its first page, then the details of the picture in the given slot. */
	private DashActivity openDetails(int slot) throws Exception {
		DashActivity activity = openOnTheFirstPage(14);
		// The slot index is zero-based and page one holds ids 1 to 6 in order, so slot n opens
		// picture n + 1; e.g. slot 4 opens picture 5.
		click(activity, SLOTS[slot]);
		waitUntil(() -> showsDetails(activity, slot + 1));
		return activity;
	}

	@Test
	public void aFilledSlotOpensItsPictureAndAnEmptyOneNothing() throws Exception {
		// 8 pictures leave page two with ids 7 and 8 in its first two slots.
		DashActivity activity = openOnTheFirstPage(8);
		click(activity, R.id.img_right_arrow);
		waitUntil(() -> page("7", "8").equals(slots(activity)));
		// The third slot on page two is empty, so its click must open no details.
		click(activity, R.id.imageView03);
		settle();
		assertNull(details(activity));

		click(activity, R.id.imageView02);
		waitUntil(() -> showsDetails(activity, 8));
		// "start" is the zero-based position of the picture, 7 for the eighth one, and "total" is
		// the count of pictures, 8.
		assertEquals("7", details(activity).getArguments().getString("start"));
		assertEquals("8", details(activity).getArguments().getString("total"));
		// loaded at the screen's height
		ImageData eighth = new ImageData();
		eighth.id = "8";
		// Builds the URL that the details should have requested, using an ImageData that carries
		// only the id; a bitmap cached under that URL shows the picture was loaded at the screen's
		// height.
		String url = ImageUrlUtils.getImageUrl(app, eighth, ShareUtils.getScreenHeight(app));
		assertTrue(!MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void detailsOpenedOverDetailsTakeTheirPlace() throws Exception {
		DashActivity activity = openDetails(0);
		ImageData fourth = (ImageData) dashView(activity).findViewById(SLOTS[3]).getTag();
		// Opens picture 4 at zero-based position 3 while picture 1's details are open, passing the
		// picture as JSON as a slot would.
		activity.showImgDetails("3", "14", new com.google.gson.Gson().toJson(fourth));
		waitUntil(() -> showsDetails(activity, 4));
		// A single back press returns to the dashboard, so the second details replaced the first
		// instead of stacking on it.
		activity.onBackPressed();
		waitUntil(() -> details(activity) == null);
		assertTrue(dashView(activity).isShown());
	}

	@Test
	public void detailsReachEveryPictureFetchingMoreAndBackKeepsThePage() throws Exception {
		DashActivity activity = openDetails(4);
		// From picture 5 the presses walk through 6 to 14; the step from 12 to 13 needs page
		// three, which the details must fetch themselves.
		for (int id = 6; id <= 14; id++) {
			clickDetails(activity, R.id.img_right_arrow);
			final int expected = id;
			// fail prints the mismatch and returns false, so the wait goes on while the log shows
			// where each step landed.
			waitUntil(() -> shownId(activity) == expected || fail("at " + shownId(activity) + " for " + expected));
		}
		// Picture 14 is the last, so another press must keep it.
		clickDetails(activity, R.id.img_right_arrow);
		settle();
		assertEquals(14, shownId(activity));
		clickDetails(activity, R.id.img_left_arrow);
		waitUntil(() -> shownId(activity) == 13);

		// Paging inside the details does not move the dashboard: after back it still shows page
		// one.
		activity.onBackPressed();
		waitUntil(() -> details(activity) == null);
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));
		assertTrue(dashView(activity).isShown());
	}

	@Test
	public void aSecondStepBeforeTheNextPictureArrivesShowsTheRightOne() throws Exception {
		// Picture 6 ends page one, so both presses need page two while the server is held; the
		// shown picture must then be 8, two steps on.
		DashActivity activity = openDetails(5);
		whileTheServerIsHeld(() -> {
			clickDetails(activity, R.id.img_right_arrow);
			clickDetails(activity, R.id.img_right_arrow);
		});
		waitUntil(() -> shownId(activity) == 8);
		clickDetails(activity, R.id.img_left_arrow);
		waitUntil(() -> shownId(activity) == 7);
	}

	@Test
	public void aSecondOpeningCoversTheDashboardAndTakesItsTaps() throws Exception {
		DashActivity activity = openDetails(0);
		activity.onBackPressed();
		// Also waits for the thumbnails, so the dashboard is fully drawn before the second opening
		// covers it.
		waitUntil(() -> details(activity) == null && loaded(activity));
		click(activity, R.id.imageView02);
		waitUntil(() -> showsDetails(activity, 2));

		View window = activity.getWindow().getDecorView();
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		// Draws the whole window into an ARGB bitmap so that every visible colour can be read
		// back.
		window.draw(new android.graphics.Canvas(drawn));
		int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int pixel : pixels) {
			colours.add(pixel);
		}
		// The check takes thumbnail n to be drawn in rgb(10 * n, 100, 200), e.g. (30, 100, 200)
		// for picture 3, so finding one of these colours means the dashboard shows through;
		// picture 2 is left out because its details are open.
		for (int id : new int[]{1, 3, 4, 5, 6}) {
			assertTrue("thumbnail " + id + " shows through", !colours.contains(android.graphics.Color.rgb(10 * id, 100, 200)));
		}
		// a tap on the dashboard's thumbnails or arrows, where no view of the details lies, reaches none
		int[] dashboard = java.util.stream.IntStream.concat(java.util.Arrays.stream(SLOTS),
				java.util.stream.IntStream.of(R.id.img_left_arrow, R.id.img_right_arrow)).toArray();
		java.util.List<android.graphics.Rect> detailsViews = new java.util.ArrayList<>();
		// These are the window bounds of the views that belong to the details; a tap inside any of
		// them would hit the details, so those points are skipped.
		for (int id : new int[]{R.id.imgFullPhoto, R.id.img_left_arrow, R.id.img_download,
				R.id.img_set_as_wallpaper, R.id.img_share_wallpaper, R.id.img_right_arrow}) {
			detailsViews.add(boundsOf(details(activity).getView().findViewById(id)));
		}
		int taps = 0;
		for (int id : dashboard) {
			android.graphics.Rect under = boundsOf(dashView(activity).findViewById(id));
			// Samples every fourth pixel in each direction inside each dashboard view.
			for (int x = under.left; x < under.right; x += 4) {
				for (int y = under.top; y < under.bottom; y += 4) {
					boolean onDetails = false;
					for (android.graphics.Rect detailsView : detailsViews) {
						onDetails |= detailsView.contains(x, y);
					}
					if (!onDetails) {
						taps++;
						for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
							// A down and an up at the same point make one tap, sent through the
							// decor view as a real touch would be; both events carry time 0 and no
							// meta state.
							window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
						}
					}
				}
			}
		}
		settle();
		// taps > 0 proves that some sampled point lay outside the details, so the checks below
		// tested something.
		assertTrue(taps > 0);
		assertEquals(2, shownId(activity));
		assertEquals(page("1", "2", "3", "4", "5", "6"), slots(activity));
	}

	private static android.graphics.Rect boundsOf(View view) {
		int[] at = new int[2];
		// getLocationInWindow gives the top-left corner in window coordinates, the same space as
		// the touch points dispatched on the decor view.
		view.getLocationInWindow(at);
		return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/**
	 * This returns false rather than throwing, so it can sit inside a waitUntil condition and only
	 * log.
	 */
	private static boolean fail(String message) {
		System.out.println(message);
		return false;
	}

	private static File saved(String id) {
		// The name for id 3, for example, is "Animals Images_3_picture_03.jpg", inside the app's
		// download folder.
		return new File(DownloadRepository.getDownloadFolder(RuntimeEnvironment.getApplication(), false),
				"Animals Images_" + id + "_picture_0" + id + ".jpg");
	}

	private static int iconOf(ImageView view) {
		// Reads, through the Robolectric shadow, the resource id that the drawable was made from,
		// which tells the download icon from the delete icon.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void downloadSavesTheRealPictureAndDeleteRemovesIt() throws Exception {
		DashActivity activity = openDetails(2);
		ImageView download = details(activity).getView().findViewById(R.id.img_download);
		// The download button is polled until it is enabled before it is clicked.
		waitUntil(download::isEnabled);
		clickDetails(activity, R.id.img_download);
		waitUntil(() -> saved("3").isFile() && latestAlert() != null);
		assertEquals(app.getString(R.string.msg_downloaded_successfully), messageOf(latestAlert()));
		java.awt.image.BufferedImage jpeg = ImageIO.read(saved("3"));
		// A width of 43 is 40 + 3, so the saved file holds picture 3 itself.
		assertEquals(43, jpeg.getWidth());
		assertEquals(60, jpeg.getHeight());
		// The saved path must have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("3").getPath()));
		assertEquals(R.drawable.ic_delete_pic_selection, iconOf(download));

		// On a saved picture the same button deletes the file, and the check follows the click
		// without waiting.
		clickDetails(activity, R.id.img_download);
		assertTrue(!saved("3").exists());
		assertEquals(R.drawable.ic_download_selection, iconOf(download));

		// Offline, the download is refused with the connection alert and nothing is written.
		setOnline(false);
		clickDetails(activity, R.id.img_download);
		settle();
		assertTrue(!saved("3").exists());
		assertEquals(app.getString(R.string.msg_connection_not_available), messageOf(latestAlert()));
	}

	@Test
	@Config(shadows = MediaScannerHost.class)
	public void setAsWallpaperOffersTheSavedPicture() throws Exception {
		// MediaScannerHost answers the scan with a content URI from its own thread, so the chooser
		// is awaited with waitForStarted.
		DashActivity activity = openDetails(0);
		waitUntil(() -> details(activity).getView().findViewById(R.id.img_set_as_wallpaper).isEnabled());
		clickDetails(activity, R.id.img_set_as_wallpaper);
		Intent started = waitForStarted(activity);
		assertTrue(saved("1").isFile());
		// The chooser carries the real intent in EXTRA_INTENT.
		Intent offered = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertEquals(Intent.ACTION_ATTACH_DATA, offered.getAction());
		assertEquals("image/*", offered.getType());
		assertEquals("content", offered.getData().getScheme());
	}

	@Test
	public void shareSendsTheSavedPictureReadably() throws Exception {
		DashActivity activity = openDetails(1);
		waitUntil(() -> details(activity).getView().findViewById(R.id.img_share_wallpaper).isEnabled());
		clickDetails(activity, R.id.img_share_wallpaper);
		Intent started = waitForStarted(activity);
		Intent sent = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(app.getString(R.string.default_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
		// The read grant lets the receiver open the URI; reading the URI back through the content
		// resolver must give as many bytes as the saved picture 2.
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		android.net.Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
			assertEquals(saved("2").length(), readAll(in).length);
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void withoutTheStoragePermissionTheButtonsOnlyAskForIt() throws Exception {
		DashActivity activity = openDetails(0);
		// The permission is denied after the details have opened, so each button meets the missing
		// permission only when clicked.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (int button : new int[]{R.id.img_download, R.id.img_set_as_wallpaper, R.id.img_share_wallpaper}) {
			clickDetails(activity, button);
			// Each click must ask for the permission with the app's request code.
			assertEquals(AppConstants.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
		}
		settle();
		assertTrue(!saved("1").exists());
		// Every activity started must be the system permission request, never a chooser.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
		}
	}

	@Test
	public void menuStoreAndShareItemsStartTheirIntentsOnline() {
		// Shares the store and share checks with the downloads screen through the base class.
		checkStoreAndShareItems(open());
	}

	@Test
	public void menuPagesAndNotificationChoice() throws Exception {
		DashActivity activity = open();
		for (int item : new int[]{R.id.action_disclaimer, R.id.action_dmca}) {
			shadowOf(activity).clickMenuItem(item);
			android.support.v7.app.AlertDialog dialog = latestAlert();
			// Each menu item maps to its own HTML page in the app's assets.
			String page = item == R.id.action_disclaimer ? "html_disclaimer.html" : "html_dmca.html";
			assertEquals("file:///android_asset/" + page, shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
			// Opening the asset proves the file exists, since AssetManager.open throws when it
			// does not.
			app.getAssets().open(page).close();
			// The positive button must close the dialog.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(!dialog.isShowing());
		}

		// on when nothing is saved; a pick saves it and closes the dialog
		shadowOf(activity).clickMenuItem(R.id.tvSettingNotification);
		android.support.v7.app.AlertDialog choice = latestAlert();
		// Position 1 is checked when nothing is stored yet.
		assertEquals(1, choice.getListView().getCheckedItemPosition());
		shadowOf(choice.getListView()).performItemClick(0);
		idle();
		assertTrue(!choice.isShowing());
		// The default passed is the opposite of the expected value, so the result proves that
		// false was stored.
		assertEquals(false, DownloadRepository.getBoolean(app, "send_push", true));
		shadowOf(activity).clickMenuItem(R.id.tvSettingNotification);
		assertEquals(0, latestAlert().getListView().getCheckedItemPosition());
		shadowOf(latestAlert().getListView()).performItemClick(1);
		// Again the default is the opposite value, so true must have been written by the pick.
		assertEquals(true, DownloadRepository.getBoolean(app, "send_push", false));
	}

	@Test
	public void detailsStepBackWhenTheNextPageComesEmpty() throws Exception {
		// Picture 6 ends page one, and page two comes back empty while its files are hidden.
		DashActivity activity = openDetails(5);
		Runnable putBack = hidePicturesFromTheSeventh();
		clickDetails(activity, R.id.img_right_arrow);
		waitUntil(() -> latestAlert() != null);
		assertEquals(app.getString(R.string.msg_no_images_found), messageOf(latestAlert()));
		putBack.run();
		// back on the sixth picture: the next step asks for the seventh again
		clickDetails(activity, R.id.img_right_arrow);
		// The failed step left the details on 6, so this press asks for 7 again and shows it.
		waitUntil(() -> shownId(activity) == 7);
		clickDetails(activity, R.id.img_left_arrow);
		waitUntil(() -> shownId(activity) == 6);
	}
}
