/*
 * Hosts the dashboard screen: onCreate puts a fresh DashFragment into frame_container under the
 * tag "DashFragmant", and showImgDetails later layers an ImageDetailFragment over it through
 * switchFragment. switchFragment hides the fragment named by the fragmentTag field and pushes a
 * back-stack entry. onBackPressed unwinds that stack and, once it is empty, asks the dash fragment
 * to restore its images. The options menu runs rate, more-apps and share actions only while the
 * network is up, and opens legal pages or a notification setting in the single dialog field, so
 * opening one dialog first dismisses the other. Ads are loaded at start and again by a delayed
 * refresh task.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.hd.fashion.analytics.Analytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.imagedetails.DashFragment;
import com.hd.fashion.imagedetails.ImageDetailFragment;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

public class DashActivity extends BaseActivity {

	private String logTag = "DashboardActivity";
	ImageLoader imageLoader;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Tag of the fragment currently in front; switchFragment hides the fragment found under it
	 * before showing the next one, which is why it starts as DashFragmant in onCreate.
	 */
	private String fragmentTag;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash);
		initImageLoader();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_dashboard);
		}
		try {
			fragmentManager = getSupportFragmentManager();
			// A fragment left under this tag, such as one the manager restored after the activity
			// was recreated, is removed and its back-stack entry popped, so only the fresh one
			// added below stays.
			try {
				DashFragment dashFragment = (DashFragment) fragmentManager
						.findFragmentByTag("DashFragmant");
				if (dashFragment != null) {
					Logger.logInfo(logTag, "onCreate DashFragmant");
					transaction = fragmentManager.beginTransaction();
					transaction.remove(dashFragment);
					transaction.commit();
					fragmentManager.popBackStack();
				}
			} catch (Exception e) {
				Logger.logError(getCurrentActivity(),
						"DashFragmant popBackStack", e);
			}

			fragment = new DashFragment();
			fragmentTag = "DashFragmant";
			// replace clears whatever else sits in frame_container, and this tag is what
			// onBackPressed later looks up to restore images.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment, fragmentTag)
					.commit();
		} catch (Exception e) {
			Logger.logError(e);
		}

		// Ads are requested only while a connection is available; without one, none load until
		// refreshTask runs with the network up.
		if (DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
			loadAds();
			refreshAds();
		}
	}

	/**
	 * Keeps the shared ImageLoader instance; if getInstance throws, the error is logged and
	 * imageLoader stays null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dash_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item handled here returns true, including when the network check fails and only an
		// alert is shown; unknown ids fall through to the superclass.
		boolean itemHandled = true;
		int id = item.getItemId();

		// Both rate items run the same steps: without a network only the connection alert appears;
		// otherwise the event is tracked, rateus_count is set to -1, and then ShareUtils.rateApp
		// is called.
		if (id == R.id.tvSettingRateus) {
			try {
				if (!DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
					dialogHelper.showAlert(getCurrentActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);
				} else {
					Analytics.trackEvent(getCurrentActivity(),
							"Google Play Store", "Dashboard",
							getString(R.string.label_rate_us));
					DownloadRepository.putInt(getCurrentActivity(),
							"rateus_count", -1);
					ShareUtils.rateApp(getCurrentActivity());
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.action_rate_us) {
			try {
				if (!DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
					dialogHelper.showAlert(getCurrentActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);
				} else {
					Analytics.trackEvent(getCurrentActivity(),
							"Google Play Store", "Dashboard",
							getString(R.string.label_rate_us));
					DownloadRepository.putInt(getCurrentActivity(),
							"rateus_count", -1);
					ShareUtils.rateApp(getCurrentActivity());
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.more_from_us) {
			try {
				if (!DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
					dialogHelper.showAlert(getCurrentActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);
				} else {
					Analytics.trackEvent(getCurrentActivity(),
							"Google Play Store", "Dashboard",
							getString(R.string.label_more_apps));
					ShareUtils.moreApps(getCurrentActivity());
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.tell_a_friend_btn) {
			try {
				if (!DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
					dialogHelper.showAlert(getCurrentActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);
				} else {
					Analytics.trackEvent(getCurrentActivity(),
							"Google Play Store", "Dashboard",
							getString(R.string.label_tell_a_friend));
					ShareUtils.tellFriend(getCurrentActivity());
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.action_disclaimer) {
			try {
				Analytics.trackEvent(getCurrentActivity(),
						"Google Play Store", "Dashboard",
						getString(R.string.label_disclaimer));
				showHtmlDialog(getCurrentActivity(),
						"file:///android_asset/html_disclaimer.html");
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.action_dmca) {
			try {
				Analytics.trackEvent(getCurrentActivity(),
						"Google Play Store", "Dashboard",
						getString(R.string.label_dmca));
				showHtmlDialog(getCurrentActivity(),
						"file:///android_asset/html_dmca.html");
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else if (id == R.id.tvSettingNotification) {
			try {
				Analytics.trackEvent(getCurrentActivity(),
						"Google Play Store", "Dashboard",
						getString(R.string.label_notification));
				showNotificationDialog();
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			itemHandled = super.onOptionsItemSelected(item);
		}
		return itemHandled;
	}

	/**
	 * The one dialog this activity holds; showNotificationDialog and showHtmlDialog each dismiss
	 * it first, so a new dialog replaces any old one.
	 */
	private AlertDialog dialog;

	private void showNotificationDialog() {
		try {
			dismissDialog();
			// Pre-selects row 1 when send_push is true or not yet stored, and row 0 when it is
			// false, matching the mapping in onClick below.
			int selectedItem = DownloadRepository.getBoolean(
					getCurrentActivity(), "send_push", true) ? 1
					: 0;

			AlertDialog.Builder builder = new AlertDialog.Builder(
					DownloadRepository.getThemedContext(getCurrentActivity()));
			builder.setTitle(R.string.label_freq);
			builder.setCancelable(true);
			builder.setSingleChoiceItems(R.array.freq_notification,
					selectedItem, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Row 0 turns pushes off and any other row turns them on; for example
							// tapping row 1 stores send_push true, then updateNotifications runs
							// with the new value in place and the dialog closes.
							if (which == 0) {
								DownloadRepository.putBoolean(
										getCurrentActivity(),
										"send_push", false);
							} else {
								DownloadRepository.putBoolean(
										getCurrentActivity(),
										"send_push", true);
							}
							DownloadRepository.updateNotifications(true,
									getCurrentActivity());
							dismissDialog();
						}
					});
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Dismisses the dialog if it is showing, cancels it and clears the field so the next show
	 * starts fresh; errors are logged, never thrown.
	 */
	private void dismissDialog() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Shows the page at url in a WebView inside a non-cancelable dialog, so only the OK button
	 * closes it; if the layout fails to inflate, the given activity is finished instead.
	 */
	public void showHtmlDialog(Activity activity, String url) {
		try {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DownloadRepository.getThemedContext(getCurrentActivity()));
			builder.setCancelable(false);
			View dialogContent = getCurrentActivity().getLayoutInflater()
					.inflate(R.layout.dialog_dcma, null);
			builder.setView(dialogContent);
			if (dialogContent != null) {
				WebView webView = (WebView) dialogContent
						.findViewById(R.id.webView);
				webView.loadUrl(url);
				builder.setPositiveButton(R.string.label_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (dialog != null) {
										dialog.dismiss();
									}
								} catch (Exception e) {
									Logger.logError(e);
								}
							}
						});
				dialog = builder.create();
				dialog.show();
				// Button colours are set only after show because AlertDialog creates its buttons
				// when it is shown.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setTextColor(
								getResources()
										.getColor(R.color.colorAccent));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
						.setTextColor(
								getResources().getColor(
										R.color.txt_light_gray));
			} else {
				activity.finish();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Layers fragment over the current one with slide animations and records it on the back stack
	 * under fragmentTag. If the top entry is an image details screen, that fragment is removed and
	 * its entry popped first; if the top entry already has the requested tag, ignoring case,
	 * nothing is committed. Example: with ImgDetailsFragmant on top, a new ImgDetailsFragmant
	 * request removes the old details fragment and then adds the new one.
	 */
	public void switchFragment(Fragment fragment, String fragmentTag) {
		transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left,
				R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

		if (fragmentManager.getBackStackEntryCount() >= 1) {
			String lastFragment = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();
			if (lastFragment.equals("ImgDetailsFragmant")) {
				try {
					ImageDetailFragment imageDetailFragment = (ImageDetailFragment) fragmentManager
							.findFragmentByTag("ImgDetailsFragmant");
					if (imageDetailFragment != null) {
						Logger.logInfo(logTag, "switchFragment ImgDetailsFragmant");
						FragmentTransaction removal = fragmentManager.beginTransaction();
						removal.remove(imageDetailFragment);
						removal.commit();
						fragmentManager.popBackStack();
					}
				} catch (Exception e) {
					Logger.logError(getCurrentActivity(),
							"ImgDetailsFragmant popBackStack", e);
				}
			} else if (lastFragment.equalsIgnoreCase(fragmentTag)) {
				return;
			}
		}

		// Hiding rather than removing the front fragment keeps its state for when the back stack
		// returns to it.
		Fragment fragmentCurr = fragmentManager.findFragmentByTag(this.fragmentTag);
		if (fragmentCurr != null) {
			transaction.hide(fragmentCurr);
		}
		if (fragment != null) {
			// An already added fragment is only shown; a new one is added and its tag becomes the
			// current one, so the next switch hides it.
			if (fragment.isAdded()) {
				transaction.show(fragment);
			} else {
				transaction.add(R.id.frame_container, fragment, fragmentTag);
				this.fragmentTag = fragmentTag;
			}
			transaction.addToBackStack(fragmentTag);
			transaction.commit();
		}
	}

	/**
	 * Start and total pass through string concatenation, so a null becomes the text null. After
	 * the switch, navigateTo is called with request code 108, the code onActivityResult answers
	 * with updateUi.
	 */
	public void showImgDetails(String start, String total, String cat) {
		try {
			ImageDetailFragment imgDetailFragment = new ImageDetailFragment();
			Bundle b = new Bundle();
			b.putString("start", "" + start);
			b.putString("total", "" + total);
			b.putString("Category", cat);
			imgDetailFragment.setArguments(b);
			switchFragment(imgDetailFragment, "ImgDetailsFragmant");
			navigateTo(getCurrentActivity(), null, 108);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper dialog is dismissed on every result before the request code is checked.
		try {
			dialogHelper.dismiss();
		} catch (Exception e) {
			Logger.logError(e);
		}
		if (requestCode == 108) {
			updateUi();
		} else if (requestCode == 222) {
			// Removing a pending refreshTask before posting keeps at most one queued, so repeated
			// results within a second still trigger a single refresh.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 1000);// refresh content after a
													// 1 sec delay
		}
	}

	// Create runnable for posting
	Runnable refreshTask = new Runnable() {
		public void run() {
			// Clears any other posting of itself, then reloads ads only when a connection is
			// available.
			handler.removeCallbacks(refreshTask);
			if (DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
				loadAds();
				refreshAds();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Drops a queued refreshTask so it cannot run after the activity is destroyed.
		handler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack the dashboard itself is leaving, so RESULT_CANCELED is set
		// before the default back handling.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		} else {
			super.onBackPressed();
			updateUi();
			// When the pop left no entries, the dash fragment is in front again and is asked to
			// restore its images; otherwise the name of the new top entry is only logged.
			if (fragmentManager.getBackStackEntryCount() == 0) {
				try {
					DashFragment dashFragment = (DashFragment) fragmentManager
							.findFragmentByTag("DashFragmant");
					if (dashFragment != null) {
						dashFragment.restoreImages(getCurrentActivity());
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			} else {
				try {
					String lastFragment = fragmentManager.getBackStackEntryAt(
							fragmentManager.getBackStackEntryCount() - 1).getName();
					Logger.logInfo(logTag, "Fragment visible:"+lastFragment);
					if (lastFragment.equals("ImgDetailsFragmant")) {
						ImageDetailFragment imageDetailFragment = (ImageDetailFragment) fragmentManager
								.findFragmentByTag("ImgDetailsFragmant");
						if (imageDetailFragment != null) {
							Logger.logInfo(logTag, "ImgDetailsFragmant");
						}
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		}
	}
}
