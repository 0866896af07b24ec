package com.hd.fashion.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch and double-tap zoom on an image view, which reset() brings back to the unzoomed scale.
 */
public class ImageZoomHelper extends PhotoViewAttacher {

	public ImageZoomHelper(ImageView imageView) {
		super(imageView);
	}

	public void reset() {
		setScale(getMinimumScale(), false);
	}
}
