/*
 * Stand-in for the StartApp ad SDK (not served by Maven Central): no ads are shown; init only
 * logs which app initialised it.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String devId, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "stand-in initialised for app " + appId + " (" + context.getPackageName() + ")");
	}
}
