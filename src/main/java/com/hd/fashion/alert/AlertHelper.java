/*
 * Builds every alert on the app's dialog theme and passes it through show, which closes the dialog
 * it holds before showing the new one, so at most one alert from a helper is on screen; dismiss
 * closes it and clears the reference.
 */
package com.hd.fashion.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.free.animals.wallpaper.backgrounds.R;

/**
 * The app's alerts: one dialog at a time, which dismiss() closes.
 */
public class AlertHelper {

	private AlertDialog dialog;

	public void showAlert(Activity activity, String title, String message, boolean cancelable) {
		show(new AlertDialog.Builder(DownloadRepository.getThemedContext(activity))
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.label_ok, null));
	}

	public void showMessage(Activity activity, String message) {
		show(new AlertDialog.Builder(DownloadRepository.getThemedContext(activity))
				.setMessage(message)
				.setPositiveButton(R.string.label_ok, null));
	}

	/**
	 * updateApp 1 offers Update and Later; 2 offers Update alone and cannot be cancelled. Update
	 * opens url, and with 2 it also finishes the activity.
	 */
	public void showUpdateDialog(final Activity activity, final int updateApp, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadRepository.getThemedContext(activity))
				.setTitle(R.string.label_update_title)
				.setMessage(R.string.msg_update)
				.setCancelable(updateApp == 1)
				.setPositiveButton(R.string.label_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							Logger.logException(e);
						}
						// finish still runs when no app can open url, since the failure above is
						// only logged.
						if (updateApp == 2) {
							activity.finish();
						}
					}
				});
		if (updateApp == 1) {
			builder.setNegativeButton(R.string.label_later, null);
		}
		show(builder);
	}

	private void show(AlertDialog.Builder builder) {
		// Closing the held dialog first keeps one alert at a time; otherwise the old one would
		// stay up with no reference left to close it.
		dismiss();
		dialog = builder.create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later dismiss does nothing.
		dialog = null;
	}
}
