package com.hd.fashion.utils;

public class AppConstants {

	/** Settings key of the token that FirebaseInstanceId hands out (the server's own token is "token"). */
	public static final String KEY_TOKEN = "firebase_token";

	/** Storage permission request codes: from the image screens, Start and My Creations. */
	public static final int PERMISSION_REQUEST_CODE = 100;
	public static final int PERMISSION_GALLERY = 101;
	public static final int PERMISSION_MY_DOWNLOADS = 102;

	/** Request code of MyDownloadsActivity (DashActivity's is 9824). */
	public static final int REQUEST_MY_DOWNLOADS = 9825;
}
