/*
 * Runs the launch screen: it sets up ads, analytics and crash handling, then one second later
 * fetches a push token in the background and uses it to request a JSON configuration from the
 * server. The response is saved in DownloadRepository preferences. parseResponseData turns it into
 * ad settings, a list of other apps shown in a horizontal RecyclerView, and an optional update
 * prompt. When the device is offline or the request fails, the last saved response is parsed
 * instead. Buttons open the gallery and downloads screens behind a permission check, and also
 * rating, sharing and an email feedback form. A persisted "rateus_count" counter, raised on each
 * resume, drives a rate-us dialog, and the handler callbacks are cancelled whenever navigation, an
 * update dialog or onDestroy takes over.
 */
package com.hd.fashion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.mdprogressview.ProgressIndicator;
import com.android.objectsmodels.MoreAppData;
import com.android.objectsmodels.ResponseApp;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.moreapps.MoreAppsAdapter;
import com.hd.fashion.analytics.Analytics;
import com.hd.fashion.urls.ImageUrlUtils;
import com.hd.fashion.updater.DataUpdater;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.BackPressGuard;
import com.hd.fashion.utils.CrashHandler;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StartActivity extends BaseActivity {

	private ImageView startButton,myCreationButton, rateUsButton, shareAppButton, feedbackButton,moreAppsButton;

	private String logTag = "SplashActivity";
	private ProgressIndicator progressView;
	private AsyncHttpClient apiClient;
	private AlertDialog rateUsDialog;

	/**
	 * Each tap first cancels a pending rate-us check, so the dialog cannot appear over the screen
	 * the user is moving to. moreAppsButton has no branch here and is never given this listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handler.removeCallbacks(rateUsRunnable);
			if (v == startButton) {
				openGallery();
			} else if (v == myCreationButton) {
				openMyDownloads();
			} else if (v == rateUsButton) {
				rateUs();
			} else if (v == shareAppButton) {
				shareApp();
			} else if (v == feedbackButton) {
				sendFeedback();
			}
		}
	};

	/**
	 * Becomes true once a token fetch has completed, or when onTokenReceived gives up after a
	 * failed fetch. While it is false, startupRunnable initializes ads. Only when it is true does
	 * a successful response save its timestamp.
	 */
	boolean isTokenRefreshed = false;
	private MoreAppsAdapter moreAppsAdapter;
	/**
	 * Filtered copy of the server's app list that is handed to the adapter. It is cleared before
	 * every refill, so repeated parses do not pile up duplicates.
	 */
	private ArrayList<MoreAppData> moreAppDatas = new ArrayList<>();
	ImageLoader imageLoader;


	/**
	 * Asks the PackageManager for one fixed package and treats NameNotFoundException as not
	 * installed. isPlayStoreInstalled below works the same way with a different package name.
	 */
	private boolean isNineAppsInstalled() {
		boolean app_installed = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.mobile.indiapp", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		Logger.log("checkPlayServices", "app_installed:" + app_installed);
		return app_installed;
	}

	private boolean isPlayStoreInstalled() {
		boolean app_installed = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		Logger.log("checkPlayServices", "app_installed:" + app_installed);
		return app_installed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here is only logged, so the screen still opens without this ad SDK.
			com.startapp.android.publish.adsCommon.StartAppSDK.init(getActivity(), "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
			com.startapp.android.publish.adsCommon.StartAppAd.disableSplash();

		} catch (Exception ex) {
			Logger.logError(getActivity(), "StartAppSDK SplashActivity Init", ex);
		}
		setContentView(R.layout.activity_start);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		try {
			// get screen size in pixel dpi == dot per inch , px == pixel
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Stored as, for example, " (1080 X 1920 Dpi-420)" for a 1080 by 1920 screen at 420
			// dpi.
			String information = " (" + metrics.widthPixels + " X " + metrics.heightPixels + " Dpi-" + metrics.densityDpi + ")";
			DownloadRepository.putString(getActivity(), "screen_information", information);
		} catch (Exception e) {
			Logger.logException(e);
		}

		Analytics.init(getActivity());

		// Installs the handler as the default for every thread in the process, not only for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));

		if (hasPermissions()) {
			// Runs only when permissions are already held; otherwise the folder is left until a
			// permission-gated action runs.
			DownloadRepository.getDownloadFolder(getActivity(), false);
		}

		// The persisted flag limits install-source logging to the first launch after install. The
		// two package checks are independent, so both sources may be logged.
		if (!DownloadRepository.getBoolean(getActivity(), "nine_apps", false)) {
			DownloadRepository.putBoolean(getActivity(), "nine_apps", true);

			if (isNineAppsInstalled()) {
				Analytics.logInstallSource(getActivity(), "9 Apps");
			}

			if (isPlayStoreInstalled()) {
				Analytics.logInstallSource(getActivity(), "Play Store");
			}
		}
		checkDailyUpdate();

		// Must run before the adapter is created, which receives imageLoader; it stays null if
		// getInstance throws.
		initImageLoader();

		// inflate
		startButton = (ImageView) findViewById(R.id.img_start);
		myCreationButton = (ImageView) findViewById(R.id.img_mycreation);
		rateUsButton = (ImageView) findViewById(R.id.img_rateus);
		shareAppButton = (ImageView) findViewById(R.id.img_shareapp);
		feedbackButton = (ImageView) findViewById(R.id.img_feedback);

		// click listener
		feedbackButton.setOnClickListener(clickListener);
		shareAppButton.setOnClickListener(clickListener);
		rateUsButton.setOnClickListener(clickListener);
		myCreationButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);

		moreAppsButton = (ImageView) findViewById(R.id.img_more_apps);
		// Stays hidden until parseResponseData finds at least one app to show.
		moreAppsButton.setVisibility(View.GONE);

		RecyclerView moreAppsList = (RecyclerView)findViewById(R.id.list_more_apps);
		RecyclerView.LayoutManager horizontalLayoutManager =
				new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		moreAppsList.setLayoutManager(horizontalLayoutManager);
		moreAppsAdapter = new MoreAppsAdapter(getActivity(),imageLoader);
		moreAppsList.setAdapter(moreAppsAdapter);

		moreAppsAdapter.setOnItemClickListener(new MoreAppsAdapter.OnMoreAppClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// Relies on the adapter tagging each item view with its MoreAppData; an untagged
				// view is ignored.
				final MoreAppData appData = (MoreAppData)view.getTag();
				if(appData != null) {
					if (!DownloadRepository.isNetworkAvailable(getActivity())) {
						dialogHelper.showAlert(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
						return;
					}

					try {
						Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", appData.package_name);
						// An app that is not installed opens its store listing; an installed one
						// is launched directly.
						if (!DownloadRepository.isAppInstalled(getActivity(), appData.package_name)) {
							ShareUtils.openInPlayStore(getActivity(), appData.package_name);
						} else {
							ShareUtils.openApp(getActivity(), appData.package_name);
						}
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			}
		});

		// Removing the callback before posting keeps at most one startup run queued on the
		// handler.
		handler.removeCallbacks(startupRunnable);
		handler.postDelayed(startupRunnable, 1000);
	}


	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	public void openGallery() {
		// Without permissions it asks for them under a code that onRequestPermissionsResult maps
		// back to this method, so the action resumes after a grant. 9824 is the request code that
		// onActivityResult matches on return.
		if (!hasPermissions()) {
			askPermissions(AppConstants.PERMISSION_GALLERY);
			return;
		}

		try {
			Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.label_gallery));
			Intent iGallery = new Intent(this, DashActivity.class);
			navigateTo(getActivity(), iGallery, 9824);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void openMyDownloads() {
		if (!hasPermissions()) {
			askPermissions(AppConstants.PERMISSION_MY_DOWNLOADS);
			return;
		}

		try {
			Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.label_my_downloads));
			Intent iGallery = new Intent(getActivity(), MyDownloadsActivity.class);
			navigateTo(getActivity(), iGallery, AppConstants.REQUEST_MY_DOWNLOADS);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Re-runs the original action only if hasPermissions now reports true; a denial ends with
		// nothing shown.
		if (requestCode == AppConstants.PERMISSION_GALLERY) {
			if (hasPermissions()) {
				openGallery();
			}
		} else if (requestCode == AppConstants.PERMISSION_MY_DOWNLOADS) {
			if (hasPermissions()) {
				openMyDownloads();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// -1 marks the user as having rated and stops all counting. Otherwise each resume adds
			// one and schedules a check 3 s later. For example, a count of 4 becomes 5 on this
			// resume, so rateUsRunnable shows the dialog if the network is up.
			if (DownloadRepository.getInt(getActivity(), "rateus_count", 0) != -1) {
				DownloadRepository.putInt(getActivity(), "rateus_count", (DownloadRepository.getInt(getActivity(), "rateus_count", 0) + 1));
				handler.removeCallbacks(rateUsRunnable);
				handler.postDelayed(rateUsRunnable, 3000);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	public void checkDailyUpdate() {
		// Used when no update has ever been stored, so the first launch is compared against an old
		// date.
		String defValue = "01-01-2016";

		String last_update = DownloadRepository.getString(getApplicationContext(), "last_user_update", defValue);

		// parsing current date
		String current_format = "dd-MM-yyyy";
		String current_update = DownloadRepository.formatDate(new Date().getTime(), current_format);

		// Both dates are converted from dd-MM-yyyy to yyyy-MM-dd before the day count is taken.
		int day_different = DownloadRepository.daysBetween(DownloadRepository.convertDateFormat(last_update, current_format, "yyyy-MM-dd"),
				DownloadRepository.convertDateFormat(current_update, current_format, "yyyy-MM-dd"));

		Logger.log(logTag, "last_update:" + last_update);
		Logger.log(logTag, "current_update:" + current_update);
		Logger.log(logTag, "day_different:" + day_different);

		// Refreshes only when the dates are more than seven days apart: 8 days refreshes, 7 does
		// not. The new date is saved only after both caches are cleared, so a null loader or an
		// exception leaves the old date in place and the refresh repeats on the next launch.
		if (day_different > 7) {
			try {
				DataUpdater dataUpdater = new DataUpdater(getActivity());
				dataUpdater.refresh();

				ImageLoader imageLoader = ImageLoader.getInstance();
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();

					// save current date
					DownloadRepository.putString(getApplicationContext(), "last_user_update", DownloadRepository.formatDate(new Date().getTime(), current_format));
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Whatever the result, the progress indicator and any helper dialog are cleared first.
			setProgressVisible(false);
			dialogHelper.dismiss();
		} catch (Exception ex) {
			Logger.logException(ex);
		}

		// A return from the gallery or downloads screen, or from feedback (108), refreshes the UI.
		// Code 222 queues startupRunnable again after one second.
		if (requestCode == 9824 || requestCode == AppConstants.REQUEST_MY_DOWNLOADS) {
			updateUi();
		} else if (requestCode == 222) {
			handler.removeCallbacks(startupRunnable);
			handler.postDelayed(startupRunnable, 1000);
		} else if (requestCode == 108) {
			// Feedback
			updateUi();
		}
	}

	/**
	 * RateUs Dialog
	 */

	public void showRateUsDialog() {
		// Drops any earlier dialog and resets the counter to 0 before building a new one. Reaching
		// 5 again then takes five more resumes.
		try {
			dismissRateDialog();
			DownloadRepository.putInt(getActivity(), "rateus_count", 0);

			String rateUsTitle = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
			String rateUsDesc = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name), "Google Play Store");

			AlertDialog.Builder builder = new AlertDialog.Builder(DownloadRepository.getThemedContext(getActivity()));
			builder.setTitle(rateUsTitle);
			builder.setMessage(rateUsDesc);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.label_rate_us, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.label_rate_us) + " Dialog");
						// -1 stops onResume and rateUsRunnable from ever prompting again.
						DownloadRepository.putInt(getActivity(), "rateus_count", -1);
						ShareUtils.rateApp(getActivity());
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			});
			builder.setNegativeButton(R.string.label_remind_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.label_remind_later) + " Dialog");
						// Resetting to 0 restarts the five-resume count.
						DownloadRepository.putInt(getActivity(), "rateus_count", 0);
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			});

			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismiss and cancel both reset the counter, except when the positive button
					// has already stored -1, which must survive. The cancel listener below keeps
					// the same rule.
					if (DownloadRepository.getInt(getActivity(), "rateus_count", 0) != -1) {
						DownloadRepository.putInt(getActivity(), "rateus_count", 0);
					}
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (DownloadRepository.getInt(getActivity(), "rateus_count", 0) != -1) {
						DownloadRepository.putInt(getActivity(), "rateus_count", 0);
					}
				}
			});

			rateUsDialog = builder.create();
			rateUsDialog.show();
			// getButton only returns the buttons after show(), so the colours are applied
			// afterwards.
			rateUsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
			rateUsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public void onDestroy() {
		// Both runnables are removed so neither fires after the activity is gone.
		handler.removeCallbacks(rateUsRunnable);
		handler.removeCallbacks(startupRunnable);
		try {
			setProgressVisible(false);
			dialogHelper.dismiss();
			dismissRateDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	/**
	 * Shows the dialog only when the user has not rated, the network is up and at least five
	 * resumes have been counted since the last reset.
	 */
	Runnable rateUsRunnable = new Runnable() {

		@Override
		public void run() {
			if (DownloadRepository.getInt(getActivity(), "rateus_count", 0) != -1) {
				if (DownloadRepository.isNetworkAvailable(getActivity())) {
					if (DownloadRepository.getInt(getActivity(), "rateus_count", 0) >= 5) {
						showRateUsDialog();
					}
				}
			}
		}
	};

	/**
	 * Creates the indicator lazily and reuses that one instance. Hiding before any indicator
	 * exists does nothing.
	 */
	private void setProgressVisible(boolean isVisible) {
		try {
			if (isVisible) {
				if (progressView == null) {
					progressView = new ProgressIndicator(getActivity());
				}
				progressView.setColor(getResources().getColor(R.color.loader));
				progressView.setCancelable(false);
				progressView.run();
			} else {
				if (progressView != null) {
					progressView.dismiss();
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}


	/**
	 * Returns silently when offline, in which case nothing is parsed here. Earlier requests
	 * started with this context are cancelled before the new client posts, so only one response at
	 * a time reaches UpdateAppCallback.
	 */
	public void requestAppData(String token) {
		if (!DownloadRepository.isNetworkAvailable(getActivity())) {
			return;
		}

		try {
			RequestParams rpUpdateAppData = ImageUrlUtils.getAppDataParams(getActivity());

			if (apiClient != null) {
				apiClient.cancelRequests(getActivity(), true);
			}

			apiClient = new AsyncHttpClient();
			DownloadRepository.configureClient(getActivity(), apiClient, false);
			apiClient.post(getActivity(), ImageUrlUtils.getAppDataUrl(getActivity()), rpUpdateAppData, new UpdateAppCallback(token));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private class UpdateAppCallback extends AsyncHttpResponseHandler {

		/**
		 * Token sent with this request; it is checked before the response timestamp is saved.
		 */
		private String token = "";

		public UpdateAppCallback(String token){
			this.token = token;
		}

		@Override
		public void onStart() {
			super.onStart();
			// start callback
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// finish callback
		}

		@Override
		public void onSuccess(int code, Header[] hdrs, byte[] body) {
			try {
				// A non-empty body whose statuscode is 1 is saved and parsed. Any other status
				// leaves the stored data untouched and parses nothing, with no fallback.
				String response = new String(body, "UTF-8");
				if (response.length() > 0) {
					Logger.log(logTag, "UpdateAppData response:" + response);

					Type type = new TypeToken<ResponseApp>() {
					}.getType();
					ResponseApp responseApp = new Gson().fromJson(response, type);
					if (responseApp != null) {
						if (responseApp.statuscode == 1) {
							// The timestamp is saved only when a token was actually refreshed and
							// is non-empty. onTokenReceived measures its one-hour reuse window
							// from this value.
							if (isTokenRefreshed && token != null && token.length() != 0) {
								Log.e(logTag, "UpdateAppData try complete isrefreshedToken:" + isTokenRefreshed);
								DownloadRepository.putString(getApplicationContext(), "last_responce_update_date", "" + System.currentTimeMillis());
							} else {
								Log.e(logTag, "UpdateAppData not isrefreshedToken:" + isTokenRefreshed);
							}

							// save last response
							DownloadRepository.putString(getActivity(), "last_responce_data", response);
							parseResponseData();
						}
					}
				} else {
					// An empty body falls back to the last saved response, if one exists.
					if (DownloadRepository.getString(getActivity(), "last_responce_data", "").length() != 0) {
						parseResponseData();
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		@Override
		public void onFailure(int code, Header[] hdrs, byte[] body, Throwable throwable) {
			Logger.log(logTag, "error:" + throwable.getMessage());
			// A failed request uses the same fallback to the saved response.
			if (DownloadRepository.getString(getActivity(), "last_responce_data", "").length() != 0) {
				parseResponseData();
			}
		}
	}

	Runnable startupRunnable = new Runnable() {

		@Override
		public void run() {
			// Clears any duplicate queued copy of itself, since onActivityResult and
			// onTokenReceived can also post it.
			handler.removeCallbacks(startupRunnable);
			if (DownloadRepository.isNetworkAvailable(getActivity())) {
				// Ad setup happens only before the first token refresh. An add_data value of 1 to
				// 4, defaulting to 1 when unset, initializes MobileAds with the stored app id when
				// that id is non-empty.
				if (!isTokenRefreshed) {
					if (DownloadRepository.getInt(getActivity(), "add_data", 1) == 2
							|| DownloadRepository.getInt(getActivity(), "add_data", 1) == 3
							|| DownloadRepository.getInt(getActivity(), "add_data", 1) == 1
							|| DownloadRepository.getInt(getActivity(), "add_data", 1) == 4) {
						if (DownloadRepository.getString(getActivity(), "google_app_id", "ca-app-pub-0000000000000000~0000000000").length() != 0) {
							MobileAds.initialize(getActivity(), DownloadRepository.getString(getActivity(), "google_app_id", "ca-app-pub-0000000000000000~0000000000"));
						}
					}
					initAds();
					loadAds();
				}
				// Passing a String[] makes the varargs array itself a String[], so the cast in
				// doInBackground succeeds.
				new TokenRefreshTask().execute(new String[0]);
			} else {
				// When offline, only the saved response is used.
				if (DownloadRepository.getString(getActivity(), "last_responce_data", "").length() != 0) {
					parseResponseData();
				}
			}
		}
	};

	/**
	 * Reads the saved response rather than a parameter, so each caller must have stored it first.
	 * A statuscode of 1 is required before settings, the app list or the update prompt are
	 * applied.
	 */
	public void parseResponseData() {
		String last_response = DownloadRepository.getString(getActivity(), "last_responce_data", "");
		Logger.log(logTag, "parseResponceAppData response:" + last_response);
		try {
			if (last_response.length() > 0) {
				Type type = new TypeToken<ResponseApp>() {
				}.getType();
				ResponseApp responseApp = new Gson().fromJson(last_response, type);

				if (responseApp != null) {
					if (responseApp.statuscode == 1) {

						// Server flags are stored as booleans: 1 becomes true, any other value
						// becomes false.
						if (responseApp.rotate_data == 1) {
							DownloadRepository.putBoolean(getActivity(), "rotate_data", true);
						} else {
							DownloadRepository.putBoolean(getActivity(), "rotate_data", false);
						}
						if (responseApp.show_progress == 1) {
							DownloadRepository.putBoolean(getActivity(), "show_progress", true);
						} else {
							DownloadRepository.putBoolean(getActivity(), "show_progress", false);
						}
						if (responseApp.direct_add == 1) {
							DownloadRepository.putBoolean(getActivity(), "direct_add", true);
						} else {
							DownloadRepository.putBoolean(getActivity(), "direct_add", false);
						}

						DownloadRepository.putInt(getActivity(), "add_data", responseApp.add_data);
						DownloadRepository.putInt(getActivity(), "photo_ideas", responseApp.photo_ideas);

						// String ids overwrite the stored values only when present, so a response
						// that omits one keeps the earlier value. The int settings are always
						// overwritten.
						if (responseApp.token != null) {
							DownloadRepository.putString(getActivity(), "token", responseApp.token);
						}
						if (responseApp.google_app_id != null) {
							DownloadRepository.putString(getActivity(), "google_app_id", responseApp.google_app_id);
						}
						if (responseApp.google_banner_id != null) {
							DownloadRepository.putString(getActivity(), "google_banner_id", responseApp.google_banner_id);
						}
						if (responseApp.google_interstitial_id != null) {
							DownloadRepository.putString(getActivity(), "google_interstitial_id", responseApp.google_interstitial_id);
						}
						if (responseApp.google_native_id != null) {
							DownloadRepository.putString(getActivity(), "google_native_id", responseApp.google_native_id);
						}

						if (responseApp.facebook_banner_id != null) {
							DownloadRepository.putString(getActivity(), "facebook_banner_id", responseApp.facebook_banner_id);
						}
						if (responseApp.facebook_interstitial_id != null) {
							DownloadRepository.putString(getActivity(), "facebook_interstitial_id", responseApp.facebook_interstitial_id);
						}
						if (responseApp.facebook_native_id != null) {
							DownloadRepository.putString(getActivity(), "facebook_native_id", responseApp.facebook_native_id);
						}

						DownloadRepository.putInt(getActivity(), "interstitial_position", responseApp.interstitial_position);
						DownloadRepository.putInt(getActivity(), "direct_position", responseApp.direct_position);
						DownloadRepository.putInt(getActivity(), "rotate_position", responseApp.rotate_position);

						if (responseApp.category_id != null) {
							DownloadRepository.putString(getActivity(), "category_id", responseApp.category_id);
						}

						if (responseApp.meta_data != null) {
							DownloadRepository.putString(getActivity(), "meta_data", responseApp.meta_data);
						}
					}
				}

				// Cleared even when the status is not 1. The adapter then receives an empty list
				// and the button is hidden.
				moreAppDatas.clear();

				if (responseApp != null) {
					if (responseApp.statuscode == 1) {
						if (responseApp.moreAppDatas != null) {
							if (!responseApp.moreAppDatas.isEmpty()) {
								String currentPackageName = getActivity().getPackageName();
								for (int i = 0; i < responseApp.moreAppDatas.size(); i++) {
									// Skips this app's own package and any app already installed
									// on the device.
									if (!currentPackageName.equals(responseApp.moreAppDatas.get(i).package_name)) {
										if (!DownloadRepository.isAppInstalled(getActivity(), responseApp.moreAppDatas.get(i).package_name)){
											moreAppDatas.add(responseApp.moreAppDatas.get(i));
										}
									}
								}
							}
						}
					}
				}
				// more apps section
				if (moreAppDatas.size() > 0) {
					Logger.log(logTag, "moreAppDatas:" + moreAppDatas.size());


					Collections.shuffle(moreAppDatas);
					Collections.shuffle(moreAppDatas);

					moreAppsAdapter.setApps(moreAppDatas);
					moreAppsButton.setVisibility(View.VISIBLE);
				} else {
					moreAppsAdapter.setApps(moreAppDatas);
					moreAppsButton.setVisibility(View.GONE);
				}

				if (responseApp != null) {
					if (responseApp.statuscode == 1) {
						// A prompt is shown only for update_app 1 or 2 and a newer server version;
						// for example, 12 against an installed 11 shows it. Both runnables are
						// cancelled so neither a rate-us dialog nor a restart appears over the
						// update dialog.
						if (responseApp.update_app == 1 || responseApp.update_app == 2) {
							int versionCode = DownloadRepository.getVersionCode(getActivity());// current
							if (responseApp.current_version_code > versionCode) {
								handler.removeCallbacks(rateUsRunnable);
								handler.removeCallbacks(startupRunnable);
								dialogHelper.showUpdateDialog(getActivity(), responseApp.update_app, responseApp.update_url);
							}
						}
					}
				}
			}

			// Runs whenever the device is online, even when no saved response existed.
			if (DownloadRepository.isNetworkAvailable(getActivity())) {
				refreshAds();
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	public void rateUs() {
		try {
			if (!DownloadRepository.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.label_rate_us));
			// -1 also turns off the automatic rate-us prompt.
			DownloadRepository.putInt(getActivity(), "rateus_count", -1);
			ShareUtils.rateApp(getActivity());
		} catch (Exception ex) {
			Logger.logException(ex);
		}

	}

	public void shareApp() {
		try {
			if (!DownloadRepository.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.label_share_app));
			ShareUtils.tellFriend(getActivity());
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	public void sendFeedback() {
		try {
			if (!DownloadRepository.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.label_feedback));
			String appName = getString(R.string.app_name);
			// The subject joins ShareUtils.feedbackPrefix, the app name and the store name.
			String subject = "Feedback for " + ShareUtils.feedbackPrefix+ " " + appName + " downloaded from ";
			subject = subject + "Google Play Store";
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_address) });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The body is the stored USER_AGENT string, or empty when none is stored.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, DownloadRepository.getString(getActivity(), "USER_AGENT", ""));
			final PackageManager pm = getPackageManager();
			final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
			ResolveInfo best = null;
			// The last handler whose package ends in ".gm" or whose class name contains "gmail"
			// wins. If none matches, the intent stays implicit and the system chooses. Code 108
			// brings the user back through onActivityResult, which refreshes the UI.
			for (final ResolveInfo info : matches) {
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
					best = info;
				}
			}
			if (best != null) {
				emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			}

			startActivityForResult(emailIntent, 108);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public void onBackPressed() {
		// A press while the guard reports a recent press finishes the activity with RESULT_OK.
		// Otherwise the press is recorded with 3000L and a toast asks the user to press again.
		if (BackPressGuard.isPressedRecently()) {
			setResult(RESULT_OK);
			super.onBackPressed();			
		} else {
			BackPressGuard.markPressed(3000L);
			Toast.makeText(getActivity(), getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();			
		}
	}

	private void dismissRateDialog() {
		try {
			// Dismisses the dialog if it is showing, then cancels it and drops the reference, so a
			// later call does nothing.
			if (rateUsDialog != null) {
				if (rateUsDialog.isShowing()) {
					rateUsDialog.dismiss();
				}
				rateUsDialog.cancel();
				rateUsDialog = null;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * fetchToken runs on a background thread through doInBackground, and onTokenReceived runs on
	 * the main thread through onPostExecute.
	 */
	private class TokenRefreshTask extends AsyncTask {

		protected String fetchToken(String... params) {
			try {
				// On success the token is stored under KEY_TOKEN and the flag is set. An empty
				// token or any exception returns null and leaves the flag as it was.
				String token = FirebaseInstanceId.getInstance().getToken();
				if (token != null && token.length() != 0) {
					Logger.log(logTag, "Refreshed token: " + token);
					DownloadRepository.putString(getActivity(), AppConstants.KEY_TOKEN, token);
					isTokenRefreshed = true;
					return token;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onTokenReceived(String token) {
			super.onPostExecute(token);
			if (token != null) {
				if (token.isEmpty() || token.equals("")) {
					Logger.log(logTag, "RegID not find.");
				} else {
					Logger.log(logTag, "RegID: " + token);
				}
			} else {
				Logger.log(logTag, "RegID not find.");
			}

			// After a failed fetch the flag is set anyway and startupRunnable is posted again 2 s
			// later. That second run skips ad setup and fetches once more. Because the flag is now
			// true, it does not post again. This call still goes on to the request or parse below.
			if (!isTokenRefreshed) {
				Log.e(logTag, "RegID not find.");
				isTokenRefreshed = true;
				handler.removeCallbacks(startupRunnable);
				handler.postDelayed(startupRunnable, 2000);

			} else {
				Log.e(logTag, "RegID try complete find.");
			}

			String last_update = DownloadRepository.getString(getActivity(), "last_responce_update_date", "0");
			String current_update = "" + System.currentTimeMillis();

			// reuse the saved response if the last update is less than an hour old
			long hour_different = DownloadRepository.timeDifference(last_update, current_update);
			Logger.log(logTag, "last_update:" + last_update);
			Logger.log(logTag, "current_update:" + current_update);
			Logger.log(logTag, "hour_different:" + hour_different);

			// Uses the saved response only when the last save lies strictly between 0 and
			// 3,600,000 ms ago. For example, 20 minutes gives 1,200,000 and reuses it. Otherwise,
			// or when nothing is saved, a fresh request is sent.
			if (hour_different < (60 * 60 * 1000) && hour_different > 0) {
				if (DownloadRepository.getString(getActivity(), "last_responce_data", "").length() != 0) {
					parseResponseData();
				} else {
					requestAppData(DownloadRepository.getString(getActivity(), AppConstants.KEY_TOKEN, ""));
				}
			} else {
				requestAppData(DownloadRepository.getString(getActivity(), AppConstants.KEY_TOKEN, ""));
			}
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchToken((String[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onTokenReceived((String)o);
		}
	}
}
