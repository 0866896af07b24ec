package com.android.objectsmodels;

import java.util.ArrayList;

/**
 * The image server's answer to a list request: one page of pictures and the total count.
 */
public class Category {
	public int statuscode;
	public String total_count;
	public ArrayList<ImageData> imageData;
}
