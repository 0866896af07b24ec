/*
 * Stand-in for the StartApp ad SDK's ad class (not served by Maven Central): it shows no ads, so
 * there is no splash ad to turn off; disableSplash only logs.
 */
package com.startapp.android.publish.adsCommon;

import android.util.Log;

public class StartAppAd {

	public static void disableSplash() {
		Log.i("StartAppAd", "stand-in: splash ad disabled");
	}
}
