package com.android.objectsmodels;

/**
 * One picture of the image server's list; a downloaded one also carries its file's path.
 */
public class ImageData {
	public String id;
	public String name;
	public String sdcardPath;
}
