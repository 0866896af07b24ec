/*
 * Shows one wallpaper image full screen, lets the user step left and right through a list of
 * images shared through the application object, and offers download/delete, share and
 * set-as-wallpaper actions for the image on screen. onCreate reads the starting index and an
 * optional single image from the arguments and copies the shared list and total into imageList and
 * totalCount. Arrow taps move currentIndex and call showCurrentImage, which either displays the
 * cached entry or posts a list request whose ImageListCallback appends the page, writes the list
 * back to the application, reloads it and shows the image again. Action taps go through
 * fetchAndSave, then SaveImageTask on a background thread, then onImageSaved, which picks
 * wallpaper, share or plain download from the MyQueue flags.
 */
package com.hd.fashion.imagedetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mdprogressview.ProgressIndicator;
import com.android.objectsmodels.Category;
import com.android.objectsmodels.ImageData;
import com.android.objectsmodels.MyQueue;
import com.google.gson.Gson;
import com.hd.fashion.DashActivity;
import com.hd.fashion.MyApplication;
import com.hd.fashion.analytics.Analytics;
import com.hd.fashion.urls.ImageUrlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.hd.fashion.alert.AlertHelper;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.utils.AppConstants;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.fashion.zoom.ImageZoomHelper;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageDetailFragment extends Fragment {
    private ImageZoomHelper imageZoomer;
    private ImageView downloadButton;
    private ImageView fullImageView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView noMediaText;
    private ImageView shareButton;
    /**
     * The image on screen and the target of every action button; it comes from the "Category"
     * argument, or from imageList at currentIndex once the list is used.
     */
    private ImageData imageData;
    private ImageView setWallpaperButton;
    private String logTag = this.getClass().getSimpleName();
    private AlertHelper alertHelper = new AlertHelper();
    private ProgressDialog progressDialog;
    private boolean imageLoaded = false;
    /**
     * Local copy of the list held by MyApplication; an entry's position must equal the index used
     * to reach it, because currentIndex is used directly as a list index.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    /**
     * Zero-based position of the shown image in imageList, starting at the "start" argument.
     */
    private int currentIndex = 0;
    /**
     * Total number of images the server reports, used as the upper bound for navigation; it may be
     * larger than imageList.size(), which is what triggers paging.
     */
    private int totalCount = 0;
    ProgressIndicator progressIndicator;
    /**
     * Client of the latest list request; each new request cancels the old client's requests before
     * replacing it.
     */
    private AsyncHttpClient apiTask;
    /**
     * How many entries past currentIndex a list request asks the server to cover.
     */
    private int pageSize=6;
    /**
     * Height passed to ImageUrlUtils.getImageUrl to size the displayed image; 720 until onCreate
     * replaces it with the screen height.
     */
    private int requiredHeight=720;

    /**
     * "start" and "total" arrive as strings and go through Integer.parseInt, so a present but
     * non-numeric or null value throws NumberFormatException out of onCreate, since nothing here
     * catches it; "Category" holds one ImageData as JSON, and when it is present initViews shows
     * that image instead of looking up currentIndex in the list.
     */
    private void readArguments() {
        Bundle extras = this.getArguments();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
               totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                String strCategory = extras.getString("Category");
                Logger.debug(logTag, "Category Image Deatails::" + strCategory);
                Gson gson = new Gson();
                imageData = gson.fromJson(strCategory, ImageData.class);
            }
        }
    }

    /**
     * Every action first checks storage permissions when hosted by DashActivity; if they are
     * missing, the request is raised and this tap does nothing else, so the user must tap again
     * after granting, while other hosts skip the check.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permissionAsked = false;
            if (getActivity() instanceof DashActivity) {
                DashActivity activity = (DashActivity) getActivity();
                if (activity != null && !activity.hasPermissions()) {
                    permissionAsked = true;
                    activity.askPermissions(AppConstants.PERMISSION_REQUEST_CODE);
                }
            }
            if (!permissionAsked && imageData != null) {
                // The download button acts as a toggle: a missing file is downloaded, and an
                // existing one is deleted and the icon switched back.
                if (v == downloadButton) {
                    boolean isExist = DownloadRepository.isDownloaded(getActivity(),
                            imageData);
                    if (!isExist) {
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Image Details",
                                "Download");
                        downloadImage();
                    } else {
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Image Details",
                                "Delete");
                        String sdcardPath = DownloadRepository.getDownloadedPath(
                                getActivity(), imageData);
                        // A null or empty path means the repository knows no file, so nothing is
                        // deleted but the icon is still refreshed.
                        if (sdcardPath != null && sdcardPath.length() > 0) {
                            File file = new File(sdcardPath);
                            DownloadRepository.deleteFile(getActivity(), file);
                        }
                        updateDownloadIcon();
                    }
                } else if (v == setWallpaperButton) {
                    Analytics.trackEvent(getActivity(), "Google Play Store", "Image Details",
                            "Set As Wallpaper");
                    setAsWallpaper();
                } else if (v == shareButton) {
                    Analytics.trackEvent(getActivity(), "Google Play Store", "Image Details",
                            "Share");
                    shareImage();
                }
            }
        }
    };
    /**
     * Only the two arrows use this listener; the bounds checks live in showNextImage and
     * showPreviousImage.
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rightArrow) {
                showNextImage();
            } else if (v == leftArrow) {
                showPreviousImage();
            }
        }
    };

    /**
     * ImageLoader is a process-wide singleton; if fetching it throws, the error is logged and
     * imageLoader stays null, so later display calls fail and are caught by their callers.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The order matters: readArguments sets currentIndex and totalCount first, then
     * loadSavedImages replaces totalCount with the application's value, so the "total" argument
     * only survives when that load throws before the assignment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        Analytics.trackScreen(getActivity(), "Image Details");
        initImageLoader();
        loadSavedImages(getActivity());
        requiredHeight= ShareUtils.getScreenHeight(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout inflation is outside the try, so its failures propagate; failures while wiring
        // views are logged and the partly set-up view is still returned.
        final View v = inflater.inflate(R.layout.fragment_img_details,
                container, false);
        try {
            initViews(v);
        } catch (Exception e) {
            Logger.error(e);
        }
        return v;
    }

    /**
     * Every clickable view gets its listener before the first image is shown, because showing an
     * image may start a request whose callbacks enable and disable these buttons.
     */
    private void initViews(View viewMain) {
        noMediaText = (TextView) viewMain.findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.msg_no_service_available);
        noMediaText.setVisibility(View.GONE);

        rightArrow = (ImageView) viewMain
                .findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(arrowClickListener);

        leftArrow = (ImageView) viewMain
                .findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(arrowClickListener);

        shareButton = (ImageView) viewMain
                .findViewById(R.id.img_share_wallpaper);
        shareButton.setOnClickListener(actionClickListener);

        downloadButton = (ImageView) viewMain.findViewById(R.id.img_download);
        downloadButton.setOnClickListener(actionClickListener);

        setWallpaperButton = (ImageView) viewMain
                .findViewById(R.id.img_set_as_wallpaper);
        setWallpaperButton.setOnClickListener(actionClickListener);

        fullImageView = (ImageView) viewMain.findViewById(R.id.imgFullPhoto);
        imageZoomer = new ImageZoomHelper(fullImageView);
        imageZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // An image passed in the arguments is displayed as is, without consulting the list;
        // otherwise the entry at currentIndex is used, which can start a network request when the
        // cached list is shorter.
        if(imageData!=null){
            displayCurrentImage();
        }else{
            showCurrentImage();
        }
    }

    /**
     * Stops at the last index the server reported, for example totalCount 10 blocks moves past
     * index 9; the index is incremented before loading, so a request that brings no images has to
     * undo it in ImageListCallback.
     */
    private void showNextImage() {
        if (currentIndex < totalCount-1) {
            currentIndex++;
            showCurrentImage();

            // DashActivity is told to refresh its UI after each successful move, even when the new
            // image is still loading.
            if (getActivity() instanceof DashActivity) {
                DashActivity activity = (DashActivity) getActivity();
                if (activity != null) {
                    activity.updateUi();
                }
            }
        }
    }

    /**
     * Stops at index 0; like showNextImage it changes currentIndex first and relies on
     * showCurrentImage to load the new position.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentImage();

            if (getActivity() instanceof DashActivity) {
                DashActivity activity = (DashActivity) getActivity();
                if (activity != null) {
                    activity.updateUi();
                }
            }
        }
    }

    /**
     * Three cases: an index at or past totalCount does nothing, an index inside the cached list
     * displays that entry and refreshes ads, and an index below totalCount but past the list posts
     * a request; with totalCount 30, 12 cached and index 12, a request is made.
     */
    private void showCurrentImage() {
        try {
            if (currentIndex < totalCount) {
                if (imageList.size() > currentIndex) {
                    imageData = imageList.get(currentIndex);
                    displayCurrentImage();

                    if (getActivity() instanceof DashActivity) {
                        DashActivity activity = (DashActivity) getActivity();
                        if (activity != null) {
                            activity.refreshAds();
                        }
                    }
                } else {
                    // The value 1 is the offset ImageListCallback uses to undo the index change if
                    // no images come back.
                    requestImages(1);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Offline, an alert is shown and no request is made, so currentIndex keeps whatever value the
     * caller already set.
     */
    private void requestImages(int offst) {
        if (DownloadRepository.isNetworkAvailable(getActivity())) {
            try {
                // The list's end is sent as the start and the count up to a page past the current
                // index as the size, both as decimal strings; at index 12 with 12 held the request
                // carries "12" and "6", so each appended image lands at its own index.
                RequestParams params = ImageUrlUtils.buildListParams(getActivity(), imageList.size()+"",
                        (currentIndex + pageSize - imageList.size()) + "");
                // Cancelling the previous client's requests for this activity keeps an older,
                // slower response from appending a page after a newer one.
                if (apiTask != null) {
                    apiTask.cancelRequests(getActivity(), true);
                }
                // A fresh client is built and configured for each request, and the response goes
                // to a new ImageListCallback carrying the offset.
                apiTask = new AsyncHttpClient();
                DownloadRepository.configureClient(getActivity(), apiTask, true);
                apiTask.post(getActivity(), ImageUrlUtils.getListUrl(getActivity()),
                        params, new ImageListCallback(offst));
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            alertHelper
                    .showAlert(getActivity(),
                            getString(R.string.label_connection_title),
                            getString(R.string.msg_connection_not_available), false);
        }
    }


    /**
     * Response handler for one list request; onStart runs first, then onSuccess or onFailure, and
     * onFinish runs after either of them.
     */
    private class ImageListCallback extends AsyncHttpResponseHandler {
        // Direction of the navigation that triggered this request; undone when no images arrive
        int offset;

        public ImageListCallback(int offst) {
            offset=offst;
        }

        /**
         * Buttons are disabled and the image cleared while the page loads, so no action can target
         * the previous imageData while the index already points elsewhere.
         */
        @Override
        public void onStart() {
            super.onStart();
            try {

                disableActions();
                toggleProgress(true);
                fullImageView.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * Runs after both success and failure, so the buttons come back and the spinner hides even
         * when the response could not be parsed.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                toggleProgress(false);
                enableActions();
                if (getActivity() instanceof DashActivity) {
                    DashActivity activity = (DashActivity) getActivity();
                    if (activity != null) {
                        activity.refreshAds();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * The body is decoded as UTF-8 and parsed by Gson as a Category; statuscode 0 means no
         * media, statuscode 1 with a non-empty image list means a page arrived, and any other
         * reply or an empty body is treated as no images found.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.debug(logTag, "response:" + response);
                    Gson gson = new Gson();
                    Category category = gson.fromJson(response, Category.class);
                    if (category != null && category.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // Undoes the navigation that led here: offset 1 steps back, -1 steps
                        // forward, and 0 goes to the first image.
                        if (offset==1) {
                            currentIndex--;
                        }else if(offset==-1){
                            currentIndex++;
                        }else if(offset==0){
                            currentIndex =0;
                        }


                    } else if (category != null && category.statuscode == 1
                            && category.imageData != null && !category.imageData.isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                       // The server's total replaces the old one, so the navigation bound follows
                       // the latest reply; a value that cannot be converted throws and is caught
                       // below before anything is appended.
                       totalCount=Integer.valueOf(category.total_count);
                        // Entries are appended in reply order; this keeps positions right only
                        // because the request asked to start at the old list size.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            imageList.add(category.imageData.get(i));
                        }
                        // The grown list and total are written to the application object and read
                        // back, so imageList and totalCount reflect what the application holds
                        // before the image is shown.
                        saveImagesToApp(getActivity(), imageList, totalCount);
                        loadSavedImages(getActivity());
                        // If the new page still does not reach currentIndex, showCurrentImage
                        // posts another request, repeating until the index is covered or a reply
                        // brings no images.
                        showCurrentImage();

                    } else {
                        // Same undo as for statuscode 0, but the no-media text is hidden and a
                        // toast-style message is shown instead.
                        if (offset==1) {
                            currentIndex--;
                        }else if(offset==-1){
                            currentIndex++;
                        }else if(offset==0){
                            currentIndex =0;
                        }
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        alertHelper.showMessage(getActivity(),
                                getString(R.string.msg_no_images_found));
                    }
                } else {
                    // An empty body is handled like a reply with no images: the index move is
                    // undone and the message is shown.
                    if (offset==1) {
                        currentIndex--;
                    }else if(offset==-1){
                        currentIndex++;
                    }else if(offset==0){
                        currentIndex =0;
                    }
                    alertHelper.showMessage(getActivity(),
                            getString(R.string.msg_no_images_found));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * A network or HTTP failure undoes the index move just as an empty reply does; a null
         * error makes getMessage throw, which is caught and logged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
            try {
                if (offset==1) {
                    currentIndex--;
                }else if(offset==-1){
                    currentIndex++;
                }else if(offset==0){
                    currentIndex =0;
                }
                Logger.debug(logTag, "error:" + error.getMessage());
                toggleProgress(false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Publishes the list and total through the application object, where loadSavedImages and later
     * instances of this fragment read them; a host whose application is not MyApplication fails
     * the cast, which is logged.
     */
    public void saveImagesToApp(Context context, ArrayList<ImageData> result,
                                int totalImages) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setImages(result);
            app.setTotalCount(totalImages);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * imageList is cleared before copying, so if getImages returns null, addAll throws after the
     * clear and leaves the list empty with totalCount unchanged.
     */
    public void loadSavedImages(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(app.getImages());
            totalCount = app.getTotalCount();
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Shared by displayCurrentImage for the on-screen image and by fetchAndSave for full
     * downloads.
     */
    ImageLoader imageLoader;

    /**
     * Clears the view first so the previous image does not linger, then loads a URL built for
     * requiredHeight; the buttons stay disabled from start until a load completes, so after a
     * failure they remain disabled until a later image loads.
     */
    private void displayCurrentImage() {
        fullImageView.setImageBitmap(null);
        Logger.debug(logTag,
                "required_height:" + requiredHeight);
        String url = ImageUrlUtils.getImageUrl(getActivity(), imageData, requiredHeight);
        imageLoader.displayImage(url, fullImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleProgress(true);
                disableActions();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    Logger.debug(logTag,
                            "failReason getCause:" + failReason.getCause());
                    Logger.debug(logTag,
                            "failReason getType:" + failReason.getType());
                    toggleProgress(false);
                    alertHelper.showMessage(getActivity(),
                            getString(R.string.msg_fail_to_load_image));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                               Bitmap loadedImage) {
                try {
                    toggleProgress(false);
                    // The zoom helper is reset and updated after each new bitmap, so the scale and
                    // pan left from the previous image are dropped and the new bounds are
                    // measured.
                    imageZoomer.reset();
                    imageZoomer.update();
                    imageLoaded = true;
                    enableActions();
                    // The icon check runs only after a successful load, because it depends on
                    // imageData for the image now shown.
                    updateDownloadIcon();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    toggleProgress(false);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * The download icon is set first and only replaced by the delete icon when DashActivity
     * reports permissions and the repository finds a saved file, so without permission the button
     * always shows download.
     */
    private void updateDownloadIcon() {
        downloadButton.setImageResource(R.drawable.ic_download_selection);
        if (getActivity() instanceof DashActivity) {
            DashActivity activity = (DashActivity) getActivity();
            if (activity != null && activity.hasPermissions()) {
                boolean isExist = DownloadRepository.isDownloaded(getActivity(),
                        imageData);
                if (!isExist) {
                    downloadButton.setImageResource(R.drawable.ic_download_selection);
                } else {
                    downloadButton
                            .setImageResource(R.drawable.ic_delete_pic_selection);
                }
            }
        }
    }

    /**
     * Only the three action buttons are toggled; the arrows stay usable while an image or page
     * loads.
     */
    private void enableActions() {
        downloadButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActions() {
        downloadButton.setEnabled(false);
        setWallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * One ProgressIndicator is created lazily and reused, with its color set again on each show;
     * hiding before one exists does nothing.
     */
    private void toggleProgress(boolean isOn) {

        try {
            if (isOn) {
                if (progressIndicator == null) {
                    progressIndicator = new ProgressIndicator(getActivity());
                }

                progressIndicator.setColor(getResources().getColor(
                        R.color.loader));
                progressIndicator.run();
            } else {
                if (progressIndicator != null) {
                    progressIndicator.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * The network check comes first, so sharing an image that is already saved still needs a
     * connection; a saved image is shared from its file, otherwise it is downloaded with isShare
     * set and onImageSaved shares it.
     */
    public void shareImage() {
        boolean isNetworkOn = DownloadRepository.isNetworkAvailable(getActivity());
        if (!isNetworkOn) {
            alertHelper
                    .showAlert(getActivity(),
                            getString(R.string.label_connection_title),
                            getString(R.string.msg_connection_not_available), false);
        } else {
            boolean isExist = DownloadRepository.isDownloaded(getActivity(),
                    imageData);
            if (!isExist) {
                MyQueue queue = new MyQueue();
                queue.photo = imageData;
                queue.setAsWallpaper = false;
                queue.isShare = true;
                try {
                    String DestinationFolderPath = DownloadRepository
                            .getDownloadFolder(getActivity(), true);
                    // An empty or null download folder stops the share with no message.
                    if (DestinationFolderPath != null
                            && DestinationFolderPath.length() != 0) {
                        fetchAndSave(queue);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                String sdcardPath = DownloadRepository.getDownloadedPath(
                        getActivity(), imageData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    ShareUtils.shareImage(getActivity(), sdcardPath,
                            getString(R.string.default_share_text));
                }
            }
        }
    }

    /**
     * Same flow as shareImage, but a saved file goes straight to scanAndOpen and a missing one is
     * downloaded with setAsWallpaper set.
     */
    private void setAsWallpaper() {
        boolean isNetworkOn = DownloadRepository.isNetworkAvailable(getActivity());
        if (!isNetworkOn) {
            alertHelper
                    .showAlert(getActivity(),
                            getString(R.string.label_connection_title),
                            getString(R.string.msg_connection_not_available), false);
        } else {
            boolean isExist = DownloadRepository.isDownloaded(getActivity(),
                    imageData);
            if (!isExist) {
                MyQueue queue = new MyQueue();
                queue.photo = imageData;
                queue.setAsWallpaper = true;
                queue.isShare = false;
                try {
                    String DestinationFolderPath = DownloadRepository
                            .getDownloadFolder(getActivity(), true);
                    if (DestinationFolderPath != null
                            && DestinationFolderPath.length() != 0) {
                        fetchAndSave(queue);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                String sdcardPath = DownloadRepository.getDownloadedPath(
                        getActivity(), imageData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    scanAndOpen(sdcardPath);
                }
            }
        }
    }

    /**
     * No existence check here: the download listener decides between download and delete, and this
     * always fetches again when online and a download folder is available.
     */
    private void downloadImage() {
        boolean isNetworkOn = DownloadRepository.isNetworkAvailable(getActivity());
        if (!isNetworkOn) {
            alertHelper
                    .showAlert(getActivity(),
                            getString(R.string.label_connection_title),
                            getString(R.string.msg_connection_not_available), false);
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = imageData;
            queue.setAsWallpaper = false;
            queue.isShare = false;
            try {
                String DestinationFolderPath = DownloadRepository.getDownloadFolder(
                        getActivity(), true);
                if (DestinationFolderPath != null
                        && DestinationFolderPath.length() != 0) {
                    fetchAndSave(queue);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * One non-cancellable spinner dialog is created lazily; later calls only change its message,
     * and show runs only when it is hidden, so repeated calls do not stack dialogs.
     */
    private void toggleProgressDialog(boolean isOn,String message) {

        try {
            if (isOn) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setMessage(message);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * The URL is removed from both caches before loading, so the bitmap is fetched from the
     * download URL instead of reusing a cached copy.
     */
    public void fetchAndSave(final MyQueue queue) {

        String url_path=ImageUrlUtils.getDownloadUrl(getActivity(), queue.photo);
        Logger.debug(logTag,
                "url_path:" + url_path);
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Only sharing gets its own message; wallpaper and plain download both show the
                // download message.
                String message="";
                if(queue.isShare){
                    message=getString(R.string.msg_preparing_to_share);
                }else{
                    message=getString(R.string.msg_download_image);
                }
                toggleProgressDialog(true,message);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                toggleProgressDialog(false,"");
                alertHelper.showMessage(getActivity(),
                        getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                               Bitmap bitmap) {
                // A null bitmap is treated like a failed load; otherwise the dialog stays up until
                // SaveImageTask finishes.
                if (bitmap != null) {
                    new SaveImageTask(queue, bitmap).execute();
                } else {
                    toggleProgressDialog(false,"");
                    alertHelper.showMessage(getActivity(),
                            getString(R.string.msg_fail_to_load_image));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleProgressDialog(false,"");
            }
        });

    }

    /**
     * Writes the downloaded bitmap to a JPEG file on a background thread, then on the UI thread
     * records the file name and calls onImageSaved.
     */
    private class SaveImageTask extends
            AsyncTask<String, Long, Boolean> {
        private Bitmap bitmapToSave;
        private MyQueue queue;
        /**
         * Filled in by saveBitmap and read in onSaveResult to find or delete the file; it stays
         * empty if building the name throws.
         */
        String fileName = "";

        public SaveImageTask(MyQueue queue, Bitmap saveBitmap) {
            this.queue = queue;
            bitmapToSave = saveBitmap;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(
                String... params) {

            return saveBitmap(params);
        }

        protected Boolean saveBitmap(String... params) {
            int downloadResult = -1;
            try {
                // The name joins a fixed prefix, the photo id and its name, for example id 42 and
                // name "Lion" give "Animals Images_42_Lion.jpg"; an existing file with that name
                // is deleted and rewritten.
                fileName = "Animals Images_" + queue.photo.id  + "_" + queue.photo.name  + ".jpg";
                if (bitmapToSave != null) {
                    try {
                        File root = new File(DownloadRepository.getDownloadFolder(
                                getActivity(), false), fileName);
                        Logger.debug(logTag,
                                "Saving Path:" + root.getPath());
                        if (root.exists()) {
                            root.delete();
                        }
                        FileOutputStream out = new FileOutputStream(root);
                        try {
                            // Quality 100 keeps the highest JPEG quality; the stream is closed in
                            // finally so it is released even when compress or flush throws.
                            bitmapToSave.compress(Bitmap.CompressFormat.JPEG,
                                    100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // The result becomes 1 only after the file was written and closed; any
                        // exception or a null bitmap leaves -1, which becomes false.
                        downloadResult = 1;

                    } catch (IOException e1) {
                        downloadResult = -1;
                    }
                }

            } catch (Exception e) {
                Logger.error(e);
                downloadResult = -1;
            }

            if (downloadResult != -1) {
                Logger.debug(logTag,
                        "successfully to download");
                return true;
            } else {
                Logger.debug(logTag,
                        "failed to download");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        /**
         * The dialog is dismissed in both cases; on success only the bare file name is stored as
         * sdcardPath before onImageSaved runs, and on failure a partly written file is deleted
         * with a message, while no message appears when no file exists.
         */
        protected void onSaveResult(Boolean result) {
            super.onPostExecute(result);
            try {
                toggleProgressDialog(false,"");
                if (result) {
                    Logger.debug(logTag,
                            "Wallpaper has been download successfully.");
                    if (fileName != null && fileName.length() != 0) {
                        queue.photo.sdcardPath = fileName;
                        onImageSaved(queue);
                    }
                } else {
                    try {
                        if (fileName != null && fileName.length() != 0) {
                            File file = new File(
                                    DownloadRepository.getDownloadFolder(
                                            getActivity(), false), fileName);
                            if (file != null && file.exists()) {
                                DownloadRepository.deleteFile(getActivity(),
                                        file);
                                alertHelper.showMessage(getActivity(),
                                        getString(R.string.msg_fail_to_load_image));
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Does nothing when the repository gives no path; otherwise it registers the file and
     * refreshes the icon, then checks setAsWallpaper before isShare, so a queue with both flags
     * set would open the wallpaper chooser.
     */
    public void onImageSaved(MyQueue queue) {
        String sdcardPath = DownloadRepository.getDownloadedPath(getActivity(),
                queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.debug("sdcardPath",
                    sdcardPath);
            File file = new File(sdcardPath);
            DownloadRepository.registerDownload(getActivity(), file);
            updateDownloadIcon();
            if (queue.setAsWallpaper) {
                scanAndOpen(sdcardPath);
            } else if (queue.isShare) {
                ShareUtils.shareImage(getActivity(), sdcardPath,
                        getString(R.string.default_share_text));
            } else {
                // A plain download shows a message and asks DashActivity to navigate with request
                // code 108.
                alertHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
                if (getActivity() instanceof DashActivity) {
                    DashActivity activity = (DashActivity) getActivity();
                    if (activity != null) {
                        activity.navigateTo(getActivity(), null,
                                108);
                    }
                }
            }
        }
    }


    /**
     * The file is scanned first so the media store yields a content URI for other apps; nothing
     * happens when the path is not a regular file.
     */
    public void scanAndOpen(String filePath) {
        try {
            final File file = new File(filePath);
            if (file.isFile()) {
                // Trigger the media scanner to update the media database
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {

                                try {
                                    // The scan callback may arrive off the main thread, so
                                    // progress hiding and activity starts are posted to the UI
                                    // thread; a detached fragment makes getActivity null, which is
                                    // caught below.
                                    getActivity().runOnUiThread(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    toggleProgress(false);
                                                    Logger.debug(logTag,
                                                            "picUri : "
                                                                    + String.valueOf(uri));

                                                    try {
                                                        // The chooser uses ACTION_ATTACH_DATA with an image
                                                        // MIME type so apps that can set wallpapers are
                                                        // offered, and request code 108 reports the result
                                                        // back to the activity.
                                                        Intent setAsWallpaperIntent = new Intent(
                                                                Intent.ACTION_ATTACH_DATA);
                                                        setAsWallpaperIntent
                                                                .addCategory(Intent.CATEGORY_DEFAULT);
                                                        setAsWallpaperIntent
                                                                .setDataAndType(
                                                                        uri,
                                                                        "image/*");
                                                        setAsWallpaperIntent
                                                                .putExtra(
                                                                        "mimeType",
                                                                        "image/*");

                                                        if (getActivity() instanceof DashActivity) {
                                                            DashActivity dashActivity = (DashActivity) getActivity();
                                                            if (dashActivity != null) {
                                                                dashActivity.startActivityForResult(
                                                                        Intent.createChooser(
                                                                                setAsWallpaperIntent,
                                                                                "Set as:"),
                                                                        108);
                                                            } else {
                                                                getActivity()
                                                                        .startActivityForResult(
                                                                                Intent.createChooser(
                                                                                        setAsWallpaperIntent,
                                                                                        "Set as:"),
                                                                                108);
                                                            }
                                                        } else {
                                                            getActivity()
                                                                    .startActivityForResult(
                                                                            Intent.createChooser(
                                                                                    setAsWallpaperIntent,
                                                                                    "Set as:"),
                                                                            108);
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.error(e);

                                                        try {
                                                            // If the chooser cannot be started, the image is
                                                            // opened with ACTION_VIEW as a fallback using the
                                                            // same request code.
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(
                                                                    uri,
                                                                    "image/*");
                                                            getActivity()
                                                                    .startActivityForResult(
                                                                            intent,
                                                                            108);
                                                        } catch (Exception e1) {
                                                            Logger.error(e1);
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    Logger.error(e);
                                    toggleProgress(false);
                                    alertHelper.showMessage(
                                            getActivity(),
                                            getString(R.string.msg_fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.error(e);
            toggleProgress(false);
            alertHelper.showMessage(getActivity(),
                    getString(R.string.msg_fail_to_load_image));
        }
    }

}
