/*
 * Carries the app-data answer as plain public fields with no behaviour: a status code, ad and
 * display settings, update details and the more-apps list.
 */
package com.android.objectsmodels;

import java.util.ArrayList;

/**
 * The image server's answer to the app-data request: settings, update and more apps.
 */
public class ResponseApp {
	public int statuscode;
	/**
	 * Some names here, such as token, category_id and google_interstitial_id, match settings keys
	 * that configureClient, buildListParams and initAds read.
	 */
	public String token;

	public int rotate_data;
	public int show_progress;
	public int direct_add;
	public int add_data;
	public int photo_ideas;

	public String google_app_id;
	public String google_banner_id;
	public String google_interstitial_id;
	public String google_native_id;
	public String facebook_banner_id;
	public String facebook_interstitial_id;
	public String facebook_native_id;

	public int interstitial_position;
	public int direct_position;
	public int rotate_position;

	public String category_id;
	public String meta_data;

	public int update_app;
	public int current_version_code;
	public String update_url;

	public ArrayList<MoreAppData> moreAppDatas;
}
