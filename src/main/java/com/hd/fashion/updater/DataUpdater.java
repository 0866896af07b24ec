package com.hd.fashion.updater;

import android.content.Context;

import com.android.objectsmodels.ImageData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyApplication;
import com.hd.fashion.utils.DownloadRepository;

import java.util.ArrayList;

/**
 * Keeps the server's images fetched so far across launches, in the server's order.
 */
public class DataUpdater {

	private static final String KEY = "seen_images";
	private final Context context;

	public DataUpdater(Context context) {
		this.context = context;
	}

	public ArrayList<ImageData> getImages() {
		ArrayList<ImageData> images = new Gson().fromJson(DownloadRepository.getString(context, KEY, "[]"),
				new TypeToken<ArrayList<ImageData>>() {
				}.getType());
		return images != null ? images : new ArrayList<ImageData>();
	}

	/**
	 * Keeps the application's list of images when it holds this one (whole pages, as the server
	 * gave them); otherwise keeps the image when it is not kept yet (by id).
	 */
	public void saveImage(Context context, ImageData image) {
		ArrayList<ImageData> current = ((MyApplication) context.getApplicationContext()).getImages();
		if (holds(current, image)) {
			DownloadRepository.putString(context, KEY, new Gson().toJson(current));
			return;
		}
		ArrayList<ImageData> images = getImages();
		if (!holds(images, image)) {
			images.add(image);
			DownloadRepository.putString(context, KEY, new Gson().toJson(images));
		}
	}

	private static boolean holds(ArrayList<ImageData> images, ImageData image) {
		for (ImageData held : images) {
			if (held.id != null && held.id.equals(image.id)) {
				return true;
			}
		}
		return false;
	}

	/** Forgets every image kept. */
	public void refresh() {
		DownloadRepository.putString(context, KEY, "[]");
	}
}
