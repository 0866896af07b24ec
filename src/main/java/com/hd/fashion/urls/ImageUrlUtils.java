package com.hd.fashion.urls;

import android.content.Context;
import android.net.Uri;

import com.android.objectsmodels.ImageData;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.free.animals.wallpaper.backgrounds.R;
import com.loopj.android.http.RequestParams;

/**
 * The image server's addresses (all under the server_url string) and request parameters.
 */
public class ImageUrlUtils {

	private static String server(Context context) {
		return context.getString(R.string.server_url);
	}

	public static String getAppDataUrl(Context context) {
		return server(context) + "app_data";
	}

	public static String getListUrl(Context context) {
		return server(context) + "images";
	}

	/** An image scaled for the given height. */
	public static String getImageUrl(Context context, ImageData image, int height) {
		return getDownloadUrl(context, image) + "&height=" + height;
	}

	/** An image as it is, for saving. */
	public static String getDownloadUrl(Context context, ImageData image) {
		return server(context) + "image?id=" + Uri.encode(image.id);
	}

	/** A downloaded image's local file. */
	public static String getImageUrl(Context context, ImageData image) {
		return "file://" + image.sdcardPath;
	}

	/** A page of the list: start, limit and the stored category. */
	public static RequestParams buildListParams(Context context, String start, String limit) {
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("limit", limit);
		params.put("category_id", DownloadRepository.getString(context, "category_id", ""));
		return params;
	}

	/** The app-data request: package name, version code and the token that startup received. */
	public static RequestParams getAppDataParams(Context context) {
		RequestParams params = new RequestParams();
		params.put("package_name", context.getPackageName());
		params.put("version_code", "" + DownloadRepository.getVersionCode(context));
		params.put("token", DownloadRepository.getString(context, AppConstants.KEY_TOKEN, ""));
		return params;
	}
}
