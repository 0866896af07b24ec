/*
 * Hosts the downloads screen in the same way the dashboard is hosted: onCreate puts a fresh
 * DownloadsFragment into frame_container under MyDownLoadsFragmant, and showImgViews layers an
 * ImageDetailsFragment over it through switchFragment. onBackPressed unwinds the back stack and
 * reloads the downloads list once the stack is empty. The options menu offers only the
 * network-dependent rate, more-apps and share actions, each tracked under Downloads. Ads load at
 * start and again after a delayed refresh.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.hd.fashion.analytics.Analytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.imagedetails.DownloadsFragment;
import com.hd.fashion.imagedetails.ImageDetailsFragment;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

public class MyDownloadsActivity extends BaseActivity {

	private String logTag = "MyGallaryActivity";
	ImageLoader imageLoader;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Tag of the fragment currently in front; switchFragment hides the fragment under it and
	 * updates the tag when it adds a new one.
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
			// Removes a fragment already left under this tag, such as one restored on recreation,
			// and pops its entry, so only the fresh one below remains.
			try {
				DownloadsFragment viewsFragment = (DownloadsFragment) fragmentManager
						.findFragmentByTag("MyDownLoadsFragmant");
				if (viewsFragment != null) {
					Logger.logInfo(logTag, "onCreate MyDownLoadsFragmant");
					transaction = fragmentManager.beginTransaction();
					transaction.remove(viewsFragment);
					transaction.commit();
					fragmentManager.popBackStack();
				}
			} catch (Exception e) {
				Logger.logError(getCurrentActivity(),
						"MyDownLoadsFragmant popBackStack", e);
			}

			fragment = new DownloadsFragment();
			fragmentTag = "MyDownLoadsFragmant";
			// replace clears frame_container, and the tag set here is what onBackPressed looks up
			// later to reload images.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment, fragmentTag)
					.commit();
		} catch (Exception e) {
			Logger.logError(e);
		}

		// Ads are requested only while a connection is available.
		if (DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
			loadAds();
			refreshAds();
		}
	}

	/**
	 * Caches the shared ImageLoader; on failure the error is logged and the field stays null.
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
		getMenuInflater().inflate(R.menu.menu_my_work, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item handled here returns true, even when only the connection alert is shown;
		// other ids go to the superclass.
		boolean itemHandled = true;
		int id = item.getItemId();

		// Both rate items track the event, set rateus_count to -1 and call ShareUtils.rateApp, but
		// only with a network; without one the connection alert is shown instead.
		if (id == R.id.tvSettingRateus) {
			try {
				if (!DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
					dialogHelper.showAlert(getCurrentActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);
				} else {
					Analytics.trackEvent(getCurrentActivity(),
							"Google Play Store", "Downloads",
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
							"Google Play Store", "Downloads",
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
							"Google Play Store", "Downloads",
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
							"Google Play Store", "Downloads",
							getString(R.string.label_tell_a_friend));
					ShareUtils.tellFriend(getCurrentActivity());
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			itemHandled = super.onOptionsItemSelected(item);
		}
		return itemHandled;
	}

	/**
	 * Pushes fragment over the current one with slide animations under fragmentTag. A top entry
	 * named ImgViewsFragmant is removed and popped first; a top entry already named fragmentTag,
	 * ignoring case, makes the call return with nothing committed. Example: with ImgViewsFragmant
	 * on top, a new ImgViewsFragmant request removes the old details fragment before adding the
	 * new one.
	 */
	public void switchFragment(Fragment fragment, String fragmentTag) {
		transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left,
				R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

		if (fragmentManager.getBackStackEntryCount() >= 1) {
			String lastFragment = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();
			if (lastFragment.equals("ImgViewsFragmant")) {
				try {
					ImageDetailsFragment imageDetailFragment = (ImageDetailsFragment) fragmentManager
							.findFragmentByTag("ImgViewsFragmant");
					if (imageDetailFragment != null) {
						Logger.logInfo(logTag, "switchFragment ImgViewsFragmant");
						FragmentTransaction removal = fragmentManager.beginTransaction();
						removal.remove(imageDetailFragment);
						removal.commit();
						fragmentManager.popBackStack();
					}
				} catch (Exception e) {
					Logger.logError(getCurrentActivity(),
							"switchFragment ImgViewsFragmant", e);
				}
			} else if (lastFragment.equalsIgnoreCase(fragmentTag)) {
				return;
			}
		}

		// Hiding keeps the front fragment and its state for when back returns to it.
		Fragment fragmentCurr = fragmentManager.findFragmentByTag(this.fragmentTag);
		if (fragmentCurr != null) {
			transaction.hide(fragmentCurr);
		}
		if (fragment != null) {
			// An added fragment is only shown; a new one is added and becomes the current tag for
			// the next switch.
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
	 * Start and total pass through string concatenation, so a null becomes the text null.
	 * Afterwards navigateTo is called with request code 108, which onActivityResult answers with
	 * updateUi.
	 */
	public void showImgViews(String start, String total, String cat) {
		try {
			ImageDetailsFragment imgViewsFragment = new ImageDetailsFragment();
			Bundle b = new Bundle();
			b.putString("start", "" + start);
			b.putString("total", "" + total);
			b.putString("Category", cat);
			imgViewsFragment.setArguments(b);
			switchFragment(imgViewsFragment, "ImgViewsFragmant");
			navigateTo(getCurrentActivity(), null, 108);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first dismisses the helper dialog; code 108 refreshes the UI and code 222
		// schedules refreshTask one second later.
		try {
			dialogHelper.dismiss();
		} catch (Exception e) {
			Logger.logError(e);
		}
		if (requestCode == 108) {
			updateUi();
		} else if (requestCode == 222) {
			// Removing before posting keeps only one refreshTask queued, however many results
			// arrive.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 1000);// refresh content after a
													// 1 sec delay
		}
	}

	// Create runnable for posting
	Runnable refreshTask = new Runnable() {
		public void run() {
			// Drops any other pending posting of itself, then reloads ads only when a connection
			// is available.
			handler.removeCallbacks(refreshTask);
			if (DownloadRepository.isNetworkAvailable(getCurrentActivity())) {
				loadAds();
				refreshAds();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Cancels a queued refreshTask so it cannot run after the activity is destroyed.
		handler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An empty back stack means the downloads screen itself is leaving, so RESULT_CANCELED is
		// set first.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		} else {
			super.onBackPressed();
			updateUi();
			// Once the pop leaves no entries, the downloads fragment is in front again and reloads
			// through loadImages(2); otherwise the new top entry's name is only logged.
			if (fragmentManager.getBackStackEntryCount() == 0) {
				try {
					DownloadsFragment viewsFragment = (DownloadsFragment) fragmentManager
							.findFragmentByTag("MyDownLoadsFragmant");
					if (viewsFragment != null) {
						viewsFragment.loadImages(2);
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			} else {
				try {
					String lastFragment = fragmentManager.getBackStackEntryAt(
							fragmentManager.getBackStackEntryCount() - 1).getName();
					Logger.logInfo(logTag, "Fragment visible:"+lastFragment);
					if (lastFragment.equals("ImgViewsFragmant")) {
						ImageDetailsFragment imageDetailFragment = (ImageDetailsFragment) fragmentManager
								.findFragmentByTag("ImgViewsFragmant");
						if (imageDetailFragment != null) {
							Logger.logInfo(logTag, "ImgViewsFragmant");
						}
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		}
	}

}
