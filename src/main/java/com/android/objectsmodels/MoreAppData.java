package com.android.objectsmodels;

/**
 * One entry of the more-apps row.
 */
public class MoreAppData {
	public String package_name;
	public String app_icon_url;
}
