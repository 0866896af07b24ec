package com.hd.fashion.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import com.android.objectsmodels.ImageData;
import com.hd.fashion.alert.AlertHelper;
import com.hd.free.animals.wallpaper.backgrounds.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings (one SharedPreferences file), the download folder and its pictures, the network and
 * installed apps, and the date helpers of the startup checks.
 */
public class DownloadRepository {

	private static final String SETTINGS = "app_settings";
	private static final String DOWNLOAD_FOLDER = "Animal Wallpapers";
	/** The saved file is "Animals Images_<id>_<name>.jpg" (ImageDetailFragment.SaveImageTask). */
	private static final String FILE_PREFIX = "Animals Images_";

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		settings(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return settings(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		settings(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return settings(context).getInt(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		settings(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return settings(context).getBoolean(key, defValue);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
			return 0;
		}
	}

	/** The activity wrapped in the app's dialog style. */
	public static Context getThemedContext(Activity activity) {
		return new ContextThemeWrapper(activity, R.style.AppDialogTheme);
	}

	/**
	 * Timeout and user agent (app name and version, device, Android version, screen) of every
	 * request; the user agent is kept as USER_AGENT, the feedback mail's body. With withToken the
	 * server's token goes along as a header.
	 */
	public static void configureClient(Context context, AsyncHttpClient client, boolean withToken) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		String userAgent = context.getString(R.string.app_name) + " " + version + " (" + Build.MANUFACTURER + " "
				+ Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")" + getString(context, "screen_information", "");
		client.setTimeout(30 * 1000);
		client.setUserAgent(userAgent);
		putString(context, "USER_AGENT", userAgent);
		if (withToken) {
			client.addHeader("token", getString(context, "token", ""));
		}
	}

	private static File downloadFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DOWNLOAD_FOLDER);
	}

	/**
	 * The app's folder under Pictures, made when missing; "" when it cannot be made, said in an
	 * alert when alert is set.
	 */
	public static String getDownloadFolder(Context context, boolean alert) {
		File folder = downloadFolder();
		if (folder.isDirectory() || folder.mkdirs()) {
			return folder.getPath();
		}
		if (alert && context instanceof Activity) {
			new AlertHelper().showMessage((Activity) context, context.getString(R.string.msg_no_folder));
		}
		return "";
	}

	/** The saved pictures, newest first, with id and name read back from the file name. */
	public static ArrayList<ImageData> getDownloadedImages() {
		ArrayList<ImageData> images = new ArrayList<>();
		File[] files = downloadFolder().listFiles();
		if (files == null) {
			return images;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int byDate = Long.compare(b.lastModified(), a.lastModified());
				return byDate != 0 ? byDate : a.getName().compareTo(b.getName());
			}
		});
		for (File file : files) {
			String fileName = file.getName();
			String lower = fileName.toLowerCase(Locale.US);
			if (!file.isFile() || !(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
				continue;
			}
			ImageData image = new ImageData();
			image.sdcardPath = file.getPath();
			String base = fileName.substring(0, fileName.lastIndexOf('.'));
			int split = base.indexOf('_', FILE_PREFIX.length());
			if (base.startsWith(FILE_PREFIX) && split > 0) {
				image.id = base.substring(FILE_PREFIX.length(), split);
				image.name = base.substring(split + 1);
			} else {
				image.name = base;
			}
			images.add(image);
		}
		return images;
	}

	/** The saved file of the image when it exists, else "". */
	public static String getDownloadedPath(Context context, ImageData image) {
		if (image == null) {
			return "";
		}
		File file = new File(downloadFolder(), FILE_PREFIX + image.id + "_" + image.name + ".jpg");
		return file.isFile() ? file.getPath() : "";
	}

	public static boolean isDownloaded(Context context, ImageData image) {
		return getDownloadedPath(context, image).length() > 0;
	}

	/** Tells the media scanner about a saved picture. */
	public static void registerDownload(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
	}

	/** Deletes a saved picture and tells the media scanner. */
	public static void deleteFile(Context context, File file) {
		if (file.delete()) {
			registerDownload(context, file);
		}
	}

	/** With send_push off, clears the app's notifications. */
	public static void updateNotifications(boolean refresh, Context context) {
		if (!getBoolean(context, "send_push", true)) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancelAll();
			}
		}
	}

	public static String formatDate(long millis, String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
	}

	/** The date written in another format; the date as given when it does not parse. */
	public static String convertDateFormat(String date, String fromFormat, String toFormat) {
		try {
			return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
		} catch (ParseException e) {
			Logger.logException(e);
			return date;
		}
	}

	/** Whole days from one yyyy-MM-dd date to another; 0 when either does not parse. */
	public static int daysBetween(String from, String to) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		try {
			return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / (24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			Logger.logException(e);
			return 0;
		}
	}

	/** Milliseconds from one time (as text) to another; 0 when either is not a number. */
	public static long timeDifference(String from, String to) {
		try {
			return Long.parseLong(to) - Long.parseLong(from);
		} catch (NumberFormatException e) {
			Logger.logException(e);
			return 0;
		}
	}
}
