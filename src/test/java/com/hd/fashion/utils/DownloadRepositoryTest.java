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

		File saved = new File(DownloadRepository.getDownloadFolder(context, false), "Animals Images_42_Lion.jpg");
		assertTrue(saved.createNewFile());
		assertTrue(DownloadRepository.isDownloaded(context, lion));
		assertEquals(saved.getPath(), DownloadRepository.getDownloadedPath(context, lion));
		assertFalse(DownloadRepository.isDownloaded(context, image("4", "Lion")));
		assertFalse(DownloadRepository.isDownloaded(context, image("42", "Tiger")));
	}
}
