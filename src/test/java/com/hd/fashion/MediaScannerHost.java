package com.hd.fashion;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media scanner, which Robolectric leaves out: it answers a scan with a content URI
 * for the file, from its own thread, as the system does.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerHost {

	@Implementation
	protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		if (callback != null) {
			new Thread(() -> callback.onScanCompleted(paths[0],
					Uri.parse("content://media/external/images/media/" + Math.abs(paths[0].hashCode())))).start();
		}
	}
}
