package com.hd.fashion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hd.fashion.alert.AlertHelper;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;

/**
 * What every screen shares: its handler and alerts, the storage permission, starting a screen for
 * a result, and the interstitial ad (google_interstitial_id).
 */
public class BaseActivity extends AppCompatActivity {

	protected Handler handler = new Handler();
	protected AlertHelper dialogHelper = new AlertHelper();
	private InterstitialAd interstitialAd;

	public Activity getActivity() {
		return this;
	}

	public Activity getCurrentActivity() {
		return this;
	}

	public boolean hasPermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	public void askPermissions(int requestCode) {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	/** Starts intent for a result; with no intent, hands code straight to onActivityResult. */
	public void navigateTo(Activity activity, Intent intent, int requestCode) {
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			onActivityResult(requestCode, RESULT_OK, null);
		}
	}

	public void initAds() {
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(DownloadRepository.getString(this, "google_interstitial_id",
					"ca-app-pub-0000000000000000/0000000000"));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void loadAds() {
		try {
			if (interstitialAd == null) {
				initAds();
			}
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/** Loads the ad again when none is loaded or loading. */
	public void refreshAds() {
		try {
			if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/** Shows the ad when one is loaded. */
	public void updateUi() {
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
