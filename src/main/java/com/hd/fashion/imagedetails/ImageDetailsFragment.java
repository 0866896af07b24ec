/*
 * Shows one downloaded image full screen with zoom, lets the user step through the list of
 * downloaded images with arrows, and offers delete, share and set-as-wallpaper buttons. Arguments
 * give a starting position, a count and optionally a JSON-encoded image. onCreate then posts a
 * reload of the list from DownloadRepository, and setupViews shows either the argument image or
 * the one at position. position, total, images and currentImage are shared state: navigation moves
 * position, and selectCurrentImage copies the entry at position into currentImage before loadImage
 * fetches it. A delete reloads the list with action 1 so resolveNavigation can choose what to show
 * next.
 */
package com.hd.fashion.imagedetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mdprogressview.ProgressIndicator;
import com.android.objectsmodels.ImageData;
import com.google.gson.Gson;
import com.hd.fashion.MyDownloadsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.alert.AlertHelper;
import com.hd.fashion.analytics.Analytics;
import com.hd.fashion.urls.ImageUrlUtils;
import com.hd.fashion.zoom.ImageZoomHelper;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsFragment extends Fragment {

	/**
	 * Log tag for Logger.debug; it is the runtime simple class name, so a subclass logs under its
	 * own name.
	 */
	private String tag = getClass().getSimpleName();

	private ImageData currentImage;

	private ImageView photoView;

	/**
	 * Bound to the view with id img_download; setupViews swaps its icon for a delete icon, and a
	 * click deletes the file.
	 */
	private ImageView deleteButton;
	private ImageView setWallpaperButton;
	private ImageView shareButton;

	private ImageView rightArrow;
	private ImageView leftArrow;

	ProgressIndicator progressView;

	private AlertHelper alertHelper = new AlertHelper();

	ImageLoader imageLoader;

	private ImageZoomHelper zoomHelper;

	private boolean imageLoaded = false;

	/**
	 * Downloaded images in repository order; filled only inside refreshImageList's posted
	 * Runnable, and only when the host is MyDownloadsActivity with permissions granted, so
	 * otherwise it stays empty.
	 */
	private ArrayList<ImageData> images = new ArrayList<>();

	/**
	 * Index into images of the shown image; showNext and showPrevious keep it within 0 to total -
	 * 1.
	 */
	private int position = 0;

	/**
	 * Starts as the "total" argument but is overwritten with images.size() every time the list is
	 * reloaded.
	 */
	private int total = 0;

	/**
	 * Every value arrives as a string; "start" and "total" go through Integer.parseInt, so a
	 * present but non-numeric or null value throws NumberFormatException out of onCreate.
	 */
	private void loadArguments() {
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("start")) {
				String data_position = b.getString("start");
				position = Integer.parseInt(data_position);

			}
			if (b.containsKey("total")) {
				String data_total = b.getString("total");
				total = Integer.parseInt(data_total);
			}

			if (b.containsKey("Category")) {
				String value = b.getString("Category");
				Logger.debug(tag, "Category Image Deatails::" + value);
				Gson gson = new Gson();
				// Gson returns null for a null value, so currentImage can still be null; the image
				// is then taken from the list once refreshImageList has filled it.
				currentImage = gson.fromJson(value, ImageData.class);
			}
		}
	}

	/**
	 * If getInstance throws, the error is only logged and imageLoader stays null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be read first, because the posted reload checks currentImage to decide
		// whether to pick an image from the list.
		loadArguments();
		Analytics.trackScreen(getActivity(), "Image Views");
		initImageLoader();
		// The reload is posted, so it runs later on the handler's thread; if currentImage is still
		// null then, it selects the image at position.
		refreshImageList(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_img_details, container,
				false);
		// Errors are only logged and the inflated view is still returned, possibly with some
		// listeners unset.
		try {
			setupViews(v);
		} catch (Exception e) {
			Logger.error(e);
		}
		return v;
	}

	private void setupViews(final View v) {

		rightArrow = (ImageView) v.findViewById(R.id.img_right_arrow);
		rightArrow.setOnClickListener(arrowClickListener);
		leftArrow = (ImageView) v.findViewById(R.id.img_left_arrow);
		leftArrow.setOnClickListener(arrowClickListener);

		shareButton = (ImageView) v.findViewById(R.id.img_share_wallpaper);

		shareButton.setOnClickListener(buttonClickListener);
		deleteButton = (ImageView) v.findViewById(R.id.img_download);
		deleteButton.setImageResource(R.drawable.ic_delete_pic_selection);
		deleteButton.setOnClickListener(buttonClickListener);

		setWallpaperButton = (ImageView) v
				.findViewById(R.id.img_set_as_wallpaper);
		setWallpaperButton.setOnClickListener(buttonClickListener);

		photoView = (ImageView) v.findViewById(R.id.imgFullPhoto);

		zoomHelper = new ImageZoomHelper(photoView);
		zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// An image from the arguments is shown directly; otherwise the one at position, which does
		// nothing while the list is still empty.
		if (currentImage != null) {
			loadImage();
		} else {
			selectCurrentImage();
		}
	}

	private void resolveNavigation() {
		// Runs after a delete has shrunk the list. Example: total 3, position 2 before the delete;
		// afterwards total is 2, equal to position, so showPrevious moves to 1. With nothing left,
		// the screen closes. At position 0 the image that moved up into it is shown.
		if (position == total) {
			if (total == 0) {
				getActivity().onBackPressed();
			} else {
				showPrevious();
			}
		} else if (total >= 1 && position == 0) {
			selectCurrentImage();
			if (getActivity() instanceof MyDownloadsActivity) {
				MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
				if (activity != null) {
					activity.updateUi();
					activity.refreshAds();
				}
			}
		} else {
			// Position lies between 1 and total - 1, so it moves back one: with new total 4 and
			// position 2, image 1 is shown.
			showPrevious();
		}
	}

	/**
	 * Advances only while a later image exists: with total 5 and position 4 a click does nothing.
	 * After moving, the host activity refreshes its UI and ads.
	 */
	private void showNext() {
		if (position < total - 1) {
			position += 1;
			selectCurrentImage();
			if (getActivity() instanceof MyDownloadsActivity) {
				MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
				if (activity != null) {
					activity.updateUi();
					activity.refreshAds();
				}
			}
		}
	}

	/**
	 * Stops at index 0; otherwise it behaves like showNext, moving back one.
	 */
	private void showPrevious() {
		if (position > 0) {
			position -= 1;
			selectCurrentImage();
			if (getActivity() instanceof MyDownloadsActivity) {
				MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
				if (activity != null) {
					activity.updateUi();
					activity.refreshAds();
				}
			}
		}
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment, and every list reload runs there.
	 */
	Handler handler = new Handler();

	// action 1 re-navigates after the current image has been deleted
	public void refreshImageList(final int action) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Clearing first means a host that is not MyDownloadsActivity, or that lacks
				// permissions, leaves an empty list and total 0.
				images.clear();
				if (getActivity() instanceof MyDownloadsActivity) {
					MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
					if (activity != null) {
						if (activity.hasPermissions()) {
							images.addAll(DownloadRepository.getDownloadedImages());
						}
					}
				}
				total = images.size();

				if (action == 1) {
					resolveNavigation();
				} else if (currentImage == null) {
					selectCurrentImage();
				}
			}
		});
	}

	private void selectCurrentImage() {
		try {
			// An out-of-range position leaves currentImage and the view unchanged; any exception
			// while loading is logged.
			if (images.size() > position) {
				currentImage = images.get(position);
				loadImage();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void loadImage() {
		// Clears the view first so the previous picture does not stay visible while the new one
		// loads.
		photoView.setImageResource(android.R.color.transparent);
		photoView.setImageBitmap(null);

		// The URL comes from ImageUrlUtils for currentImage, and the listener callbacks drive the
		// progress indicator and the button state.
		imageLoader.displayImage(
				ImageUrlUtils.getImageUrl(getActivity(), currentImage), photoView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						try {
							showProgress(false);
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						try {
							showProgress(false);
							zoomHelper.update();
							zoomHelper.reset();
							imageLoaded = true;
							enableButtons();
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						try {
							// Only onLoadingComplete re-enables the buttons, so after a failure
							// they stay disabled until another image loads.
							showProgress(false);
							alertHelper.showMessage(getActivity(),
									getString(R.string.msg_fail_to_load_image));
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						showProgress(true);
						disableButtons();
					}
				});
	}

	private void enableButtons() {
		deleteButton.setEnabled(true);
		setWallpaperButton.setEnabled(true);
		shareButton.setEnabled(true);
	}

	private void disableButtons() {
		deleteButton.setEnabled(false);
		setWallpaperButton.setEnabled(false);
		shareButton.setEnabled(false);
	}

	View.OnClickListener arrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Views are matched by identity against the arrows stored in setupViews.
			if (v == rightArrow) {
				showNext();
			} else if (v == leftArrow) {
				showPrevious();
			}
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean processed = false;
			// Without the permission, the click only asks for it
			if (getActivity() instanceof MyDownloadsActivity) {
				MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
				if (activity != null) {
					if (!activity.hasPermissions()) {
						processed = true;
						activity.askPermissions(AppConstants.PERMISSION_REQUEST_CODE);
					}
				}
			}

			// A permission request consumes the click, and with no current image every button
			// click is ignored.
			if (!processed && currentImage != null) {
				if (v == deleteButton) {
					// Only a file the repository reports as downloaded is deleted; the list is
					// then reloaded with action 1 to pick the next image.
					if (DownloadRepository.isDownloaded(getActivity(),
							currentImage)) {
						Analytics.trackEvent(getActivity(), "Google Play Store",
								"Image Views", "Delete");
						// The file path is taken straight from the image's sdcardPath.
						File delete_file = new File(currentImage.sdcardPath);
						DownloadRepository.deleteFile(getActivity(),
								delete_file);
						refreshImageList(1);
					}
				} else if (v == setWallpaperButton) {
					Analytics.trackEvent(getActivity(), "Google Play Store",
							"Image Views", "Set As Wallpaper");
					setAsWallpaper();
				} else if (v == shareButton) {
					Analytics.trackEvent(getActivity(), "Google Play Store",
							"Image Views", "Share");
					shareImage();
				}

			}

		}
	};

	/**
	 * The indicator is created lazily once and reused; its colour is reapplied on every show, and
	 * errors are logged so load callbacks continue.
	 */
	private void showProgress(boolean opt) {
		try {
			if (opt) {
				if (progressView == null) {
					progressView = new ProgressIndicator(getActivity());
				}
				int col = getResources().getColor(R.color.loader);
				progressView.setColor(col);
				progressView.run();

			} else {
				if (progressView != null) {
					progressView.dismiss();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * A network connection is required even though the shared file is local; a null or empty
	 * downloaded path ends the share silently.
	 */
	public void shareImage() {
		if (!DownloadRepository.isNetworkAvailable(getActivity())) {
			alertHelper
					.showAlert(getActivity(),
							getString(R.string.label_connection_title),
							getString(R.string.msg_connection_not_available),
							false);

		} else {
			if (!DownloadRepository.isDownloaded(getActivity(),
					currentImage)) {
				alertHelper.showMessage(getActivity(),
						getString(R.string.msg_fail_to_load_image));
			} else {
				String path = DownloadRepository.getDownloadedPath(getActivity(),
						currentImage);
				if (path != null && path.length() > 0) {
					ShareUtils.shareImage(getActivity(), path,
							getString(R.string.default_share_text));
				}
			}
		}
	}

	/**
	 * Unlike sharing, there is no network check; a missing download shows the load-failure
	 * message, and an empty path does nothing.
	 */
	private void setAsWallpaper() {

		if (!DownloadRepository.isDownloaded(getActivity(),
				currentImage)) {
			alertHelper.showMessage(getActivity(),
					getString(R.string.msg_fail_to_load_image));
		} else {
			String path = DownloadRepository.getDownloadedPath(getActivity(),
					currentImage);
			if (path != null && path.length() > 0) {
				scanAndSetImage(path);
			}
		}
	}

	/**
	 * Scans the file with MediaScannerConnection to obtain a Uri, then offers an
	 * ACTION_ATTACH_DATA chooser for it with request code 108. If the path is not a regular file,
	 * nothing happens.
	 */
	public void scanAndSetImage(String path) {

		try {
			File image = new File(path);
			if (image.isFile())
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { image.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path,
									final Uri uri) {
								try {
									// Work is moved onto the UI thread with runOnUiThread before
									// any view or activity call is made.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showProgress(false);
											Logger.debug(tag, "picUri : "
													+ String.valueOf(uri));
											try {
												Intent intent = new Intent(
														Intent.ACTION_ATTACH_DATA);
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												intent.setDataAndType(uri,
														"image/*");
												intent.putExtra("mimeType",
														"image/*");

												// Every branch starts the same "Set as:" chooser
												// with request code 108 from the hosting activity.
												if (getActivity() instanceof MyDownloadsActivity) {
													MyDownloadsActivity activity = (MyDownloadsActivity) getActivity();
													if (activity != null) {
														activity.startActivityForResult(
																Intent.createChooser(
																		intent,
																		"Set as:"),
																108);
													} else {
														getActivity()
																.startActivityForResult(
																		Intent.createChooser(
																				intent,
																				"Set as:"),
																		108);
													}
												} else {
													getActivity()
															.startActivityForResult(
																	Intent.createChooser(
																			intent,
																			"Set as:"),
																	108);
												}
											} catch (Exception e) {
												Logger.error(e);
												// Fall back to a plain viewer
												try {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													intent.setDataAndType(uri,
															"image/*");
													getActivity().startActivityForResult(
															intent,
															108);
												} catch (Exception ex) {
													Logger.error(ex);
												}
											}
										}
									});

								} catch (Exception e) {
									// If scheduling onto the UI thread fails, the error is logged,
									// the progress is hidden and the load-failure message is
									// shown.
									Logger.error(e);
									showProgress(false);
									alertHelper
											.showMessage(getActivity(),
													getString(R.string.msg_fail_to_load_image));
								}
							}
						});
		} catch (Exception e) {
			Logger.error(e);
			showProgress(false);
			alertHelper.showMessage(getActivity(),
					getString(R.string.msg_fail_to_load_image));
		}
	}
}
