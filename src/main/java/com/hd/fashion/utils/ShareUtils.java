package com.hd.fashion.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.hd.free.animals.wallpaper.backgrounds.R;

import java.io.File;

/**
 * The store, share and app intents that the screens start.
 */
public class ShareUtils {

	/** Goes before the app's name in the feedback mail's subject. */
	public static String feedbackPrefix = "Android";

	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The store app's page for the package, or the store's web page without a store app. */
	public static void openInPlayStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
		}
	}

	public static void rateApp(Activity activity) {
		openInPlayStore(activity, activity.getPackageName());
	}

	public static void moreApps(Activity activity) {
		String publisher = activity.getString(R.string.app_name);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?q=pub:" + Uri.encode(publisher))));
		}
	}

	/** Opens an installed app. */
	public static void openApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/** Shares the app's store page as text. */
	public static void tellFriend(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.msg_tell_friend, STORE_PAGE + activity.getPackageName()));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_tell_a_friend)));
	}

	/** Shares a saved picture through the app's FileProvider, readable by the app that takes it. */
	public static void shareImage(Activity activity, String path, String text) {
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_share)));
	}
}
