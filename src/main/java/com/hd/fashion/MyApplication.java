package com.hd.fashion;

import android.app.Application;

import com.android.objectsmodels.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Sets up the image loader (memory and disk cache) and holds the server's images fetched so far
 * with their total, shared by the dashboard and the details screen.
 */
public class MyApplication extends Application {

	private ArrayList<ImageData> images = new ArrayList<>();
	private int totalCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public ArrayList<ImageData> getImages() {
		return images;
	}

	/** Keeps a copy, so that the caller may clear its own list. */
	public void setImages(ArrayList<ImageData> images) {
		this.images = new ArrayList<>(images);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
