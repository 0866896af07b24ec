/*
 * Checks DownloadRepository's file naming for downloaded images, its date and millisecond helpers
 * behind the startup windows, and its listing of saved pictures. The first and last tests create
 * empty files in getDownloadFolder(context, false) and read them back through the repository, so
 * any file with the right name counts as a download, even an empty one.
 */
package com.hd.fashion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.objectsmodels.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadRepositoryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static ImageData image(String id, String name) {
		ImageData image = new ImageData();
		image.id = id;
		image.name = name;
		return image;
	}

	@Test
	public void aDownloadIsTheSavedFileOfItsIdAndName() throws Exception {
		ImageData lion = image("42", "Lion");
		assertFalse(DownloadRepository.isDownloaded(context, lion));
		assertEquals("", DownloadRepository.getDownloadedPath(context, lion));

		// The expected name is the "Animals Images_" prefix, then the id, "_", the name and
		// ".jpg".
		File saved = new File(DownloadRepository.getDownloadFolder(context, false), "Animals Images_42_Lion.jpg");
		assertTrue(saved.createNewFile());
		assertTrue(DownloadRepository.isDownloaded(context, lion));
		assertEquals(saved.getPath(), DownloadRepository.getDownloadedPath(context, lion));
		// Id 4 against 42, and Tiger against Lion: both parts must match exactly.
		assertFalse(DownloadRepository.isDownloaded(context, image("4", "Lion")));
		assertFalse(DownloadRepository.isDownloaded(context, image("42", "Tiger")));
	}

	@Test
	public void theStartupWindowsCountWholeDaysAndMilliseconds() {
		assertEquals("2016-01-31", DownloadRepository.convertDateFormat("31-01-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
		// Text that does not parse is returned unchanged.
		assertEquals("not a date", DownloadRepository.convertDateFormat("not a date", "dd-MM-yyyy", "yyyy-MM-dd"));
		assertEquals(8, DownloadRepository.daysBetween("2016-01-01", "2016-01-09"));
		// 2016 is a leap year, so the span is 366 days.
		assertEquals(366, DownloadRepository.daysBetween("2016-01-01", "2017-01-01"));
		// Where clocks go forward in March, this span is an hour short of 31×24 hours, and the
		// count must still come out as 31.
		assertEquals(31, DownloadRepository.daysBetween("2026-03-01", "2026-04-01"));
		// A second date in the other format gives 0.
		assertEquals(0, DownloadRepository.daysBetween("2016-01-01", "01-01-2016"));
		// Calendar months start at 0, so 11 is December.
		java.util.Calendar noon = new java.util.GregorianCalendar(2026, 11, 16, 12, 0);
		assertEquals("16-12-2026", DownloadRepository.formatDate(noon.getTimeInMillis(), "dd-MM-yyyy"));

		// 3600999 − 1000 = 3599999 ms, one ms short of an hour.
		assertEquals(3599999L, DownloadRepository.timeDifference("1000", "3600999"));
		assertEquals(-5L, DownloadRepository.timeDifference("10", "5"));
		// An empty time gives 0.
		assertEquals(0L, DownloadRepository.timeDifference("", "5"));
	}

	@Test
	public void theSavedPicturesComeNewestFirstWithIdAndNameFromTheFileName() throws Exception {
		File folder = new File(DownloadRepository.getDownloadFolder(context, false));
		String[] names = {"Animals Images_7_Snow_Leopard.jpg", "holiday.png", "notes.txt", "Animals Images_12_Owl.jpg"};
		for (int i = 0; i < names.length; i++) {
			File file = new File(folder, names[i]);
			assertTrue(file.createNewFile());
			// Modification times rise by 1 s in array order, so Owl is the newest and Snow_Leopard
			// the oldest.
			assertTrue(file.setLastModified(1_000_000_000_000L + i * 1000L));
		}
		java.util.ArrayList<ImageData> images = DownloadRepository.getDownloadedImages();
		// notes.txt is left out, while holiday.png is kept.
		assertEquals(3, images.size());
		assertEquals("12", images.get(0).id);
		assertEquals("Owl", images.get(0).name);
		assertEquals(new File(folder, names[3]).getPath(), images.get(0).sdcardPath);
		// A name without the prefix pattern gives no id, and its name is the file name without its
		// extension.
		assertEquals(null, images.get(1).id);
		assertEquals("holiday", images.get(1).name);
		assertEquals("7", images.get(2).id);
		assertEquals("Snow_Leopard", images.get(2).name);
		// A listed image carries enough for isDownloaded to find its file again.
		assertTrue(DownloadRepository.isDownloaded(context, images.get(2)));
	}
}
