package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.hd.free.animals.wallpaper.backgrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void startsWithItsButtonsAndNoMoreAppsBeforeAnAnswer() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		for (int id : new int[]{R.id.img_start, R.id.img_mycreation, R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback}) {
			View button = activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(true, button.hasOnClickListeners());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.img_more_apps).getVisibility());
	}
}
