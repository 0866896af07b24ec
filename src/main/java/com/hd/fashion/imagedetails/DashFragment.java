/*
 * Shows images six at a time in a grid, with two arrows to page through them, and asks the server
 * for more only when the images held in memory do not reach the end of the requested page. The
 * images list is the shared state: onCreate fills it from DataUpdater, mirrors it into
 * MyApplication with saveImages and reads it back with restoreImages, and each successful request
 * appends to it, so an image's index in the list is its overall position. loadPage moves pageIndex
 * first. It then either shows the page at once through loadPageImages, or posts a request whose
 * ImagesResponseHandler appends the answer and draws it, or undoes the move when the answer is
 * unusable or the request fails. A tapped slot sends its ImageData as JSON, with its overall
 * position and totalCount, to DashActivity.showImgDetails. bindViews must run before any paging,
 * and it relies on onCreate having prepared imageLoader and images.
 */
package com.hd.fashion.imagedetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mdprogressview.ProgressIndicator;
import com.android.objectsmodels.Category;
import com.android.objectsmodels.ImageData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.DashActivity;
import com.hd.fashion.MyApplication;
import com.hd.fashion.alert.AlertHelper;
import com.hd.fashion.analytics.Analytics;
import com.hd.fashion.urls.ImageUrlUtils;
import com.hd.fashion.updater.DataUpdater;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashFragment extends Fragment {

    /**
     * The six grid slots in reading order; slot k (1 to 6) shows images.get(pageIndex * pageSize +
     * k - 1), and its tag holds that ImageData, or null while the slot is empty.
     */
    private ImageView photoView1, photoView2, photoView3, photoView4, photoView5, photoView6;
    /**
     * One loading spinner per slot, numbered like the photo views; each is visible only while its
     * slot's image is being loaded.
     */
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
    private ImageView leftArrow, rightArrow;
    /**
     * Message view that a statuscode 0 answer shows and that every other parsed answer hides
     * again.
     */
    private TextView emptyText;
    /**
     * Total number of images reported by the server and stored under TOTAL_COUNT; 0 means not yet
     * known, in which case either arrow reloads the first page instead of paging.
     */
    private int totalCount = 0;
    /**
     * Zero-based page shown in the grid; loadPage moves it before it knows whether the page can be
     * shown, and the rollback code in loadPage and ImagesResponseHandler moves it back.
     */
    private int pageIndex = 0;
    /**
     * Images per page, equal to the number of slots; the page arithmetic in loadPage,
     * loadPageImages and both click listeners depends on it.
     */
    private int pageSize = 6;
    /**
     * Client of the latest list request, kept so that the next loadPage can cancel it before
     * posting again.
     */
    private AsyncHttpClient request;
    private String tag = this.getClass().getSimpleName();
    private AlertHelper dialogHelper = new AlertHelper();
    /**
     * Pixel size passed to ImageUrlUtils.getImageUrl; onCreate replaces the 720 default with the
     * screen height.
     */
    private int imageSize = 720;
    ImageLoader imageLoader;
    /**
     * Every image received so far, in server order, so index equals overall position and page p
     * covers indexes 6p to 6p + 5.
     */
    private ArrayList<ImageData> images = new ArrayList<ImageData>();
    /**
     * Created on the first call to showProgress(true) and reused afterwards.
     */
    ProgressIndicator progressDialog;


    /**
     * The system recreates fragments through this no-argument constructor, so all setup happens in
     * the lifecycle methods.
     */
    public DashFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so images and totalCount are ready when bindViews calls loadPage.
     * The images come from DataUpdater and the count from the value saved by the last successful
     * request. Both are pushed into MyApplication and read back, so the fragment then works from
     * what the application object holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(getActivity(), "Dashboard");
        imageSize = ShareUtils.getScreenHeight(getActivity());
        initImageLoader();
        DataUpdater dataUpdater = new DataUpdater(getActivity());
        totalCount = DownloadRepository.getInt(getActivity(), "TOTAL_COUNT", 0);
        images.clear();
        images.addAll(dataUpdater.getImages());
        saveImages(getActivity(), images, totalCount);
        restoreImages(getActivity());
    }

    /**
     * If getInstance throws, the error is only logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dash, container, false);

        // A failure while binding is logged, and the inflated view is still returned.
        try {
            bindViews(view);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return view;
    }

    /**
     * Looks up every view, attaches the shared click listeners and hides the spinners, then draws
     * the current page. loadPage(-2) matches none of the step values, so pageIndex keeps its value
     * (0 on a new fragment) and the page is only redrawn.
     */
    private void bindViews(View root) {
        emptyText = (TextView) root.findViewById(R.id.imgNoMedia);
        emptyText.setBackgroundResource(R.drawable.bg_white);
        emptyText.setText(R.string.msg_no_service_available);
        emptyText.setVisibility(View.GONE);

        // Both arrows share one listener, which tells them apart by comparing the clicked view
        // with rightArrow and leftArrow.
        rightArrow = (ImageView) root.findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(arrowClickListener);

        leftArrow = (ImageView) root.findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(arrowClickListener);

        // All six slots share photoClickListener, which finds the slot by comparing view identity.
        photoView1 = (ImageView) root.findViewById(R.id.imageView01);
        photoView1.setOnClickListener(photoClickListener);

        photoView2 = (ImageView) root.findViewById(R.id.imageView02);
        photoView2.setOnClickListener(photoClickListener);

        photoView3 = (ImageView) root.findViewById(R.id.imageView03);
        photoView3.setOnClickListener(photoClickListener);

        photoView4 = (ImageView) root.findViewById(R.id.imageView04);
        photoView4.setOnClickListener(photoClickListener);

        photoView5 = (ImageView) root.findViewById(R.id.imageView05);
        photoView5.setOnClickListener(photoClickListener);

        photoView6 = (ImageView) root.findViewById(R.id.imageView06);
        photoView6.setOnClickListener(photoClickListener);

        progressBar1 = (ProgressBar) root.findViewById(R.id.progressBarView01);
        progressBar1.setVisibility(View.GONE);

        progressBar2 = (ProgressBar) root.findViewById(R.id.progressBarView02);
        progressBar2.setVisibility(View.GONE);

        progressBar3 = (ProgressBar) root.findViewById(R.id.progressBarView03);
        progressBar3.setVisibility(View.GONE);

        progressBar4 = (ProgressBar) root.findViewById(R.id.progressBarView04);
        progressBar4.setVisibility(View.GONE);

        progressBar5 = (ProgressBar) root.findViewById(R.id.progressBarView05);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = (ProgressBar) root.findViewById(R.id.progressBarView06);
        progressBar6.setVisibility(View.GONE);

        // Must come after the lookups above, because it uses all six progress bars.
        setProgressColors();

        loadPage(-2);
    }

    /**
     * SRC_IN keeps each spinner's shape and paints it in the loader color; any error, such as an
     * unbound bar, is logged and the remaining bars are skipped.
     */
    public void setProgressColors() {
        try {
            int color = getResources().getColor(R.color.loader);
            progressBar1.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar2.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar3.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar4.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar5.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progressBar6.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The tag is set by loadPageImages and cleared by resetPhotoViews, so tapping an empty slot
     * only writes a log line.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData image = (ImageData) v.getTag();
            if (image != null) {
                // Overall position = first index of the page + slot offset; for pageIndex 2 and
                // photoView4 that is 2 * 6 + 3 = 15, the image's index in images.
                int position = (pageIndex * pageSize);
                if (v == photoView1) position = position + 0;
                else if (v == photoView2) position = position + 1;
                else if (v == photoView3) position = position + 2;
                else if (v == photoView4) position = position + 3;
                else if (v == photoView5) position = position + 4;
                else if (v == photoView6) position = position + 5;
                openPhoto(image, position);
            } else {
                Logger.log(tag, "No photo");
            }
        }
    };

    /**
     * Serializes the image with Gson and passes its JSON, its overall position and totalCount, the
     * last two as strings, to the hosting DashActivity; under any other host it does nothing.
     */
    private void openPhoto(ImageData image, int position) {
        try {

            Gson gson = new Gson();
            String json = gson.toJson(image);
            Logger.log(tag, "Category::" + json);
            if (getActivity() instanceof DashActivity) {
                DashActivity mainActivity = (DashActivity) getActivity();
                if (mainActivity != null)
                    mainActivity.showImgDetails("" + position, "" + totalCount, json);
            }

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Paging starts only once totalCount is known. Before that, any arrow tap calls loadPage(0),
     * which requests the first page when fewer than six images are held.
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (totalCount != 0) {
                // Logs the page count from integer division, for example 20 / 6 = 3.
                Logger.log(tag, "page number:" + totalCount / pageSize);
                if (v == rightArrow) {
                    // The last page index comes from integer division. With totalCount 20 it is 19
                    // / 6 = 3, and pages 0 to 3 hold 6, 6, 6 and 2 images; with 18 it is 2.
                    if (pageIndex != (totalCount - 1) / pageSize) {
                        // updateUi runs right after the call, even if loadPage later undoes the
                        // step because the request fails.
                        loadPage(1);
                        if (getActivity() instanceof DashActivity) {
                            DashActivity mainActivity = (DashActivity) getActivity();
                            if (mainActivity != null)
                                mainActivity.updateUi();
                        }
                    }
                } else if (v == leftArrow) {
                    // Page 0 is the first page, so the left arrow does nothing there.
                    if (pageIndex != 0) {
                        loadPage(-1);
                        if (getActivity() instanceof DashActivity) {
                            DashActivity mainActivity = (DashActivity) getActivity();
                            if (mainActivity != null)
                                mainActivity.updateUi();
                        }
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalCount);
                loadPage(0);
            }
        }
    };

    /**
     * Applies the step (1 forward, -1 back, 0 to the first page, any other value keeps the page),
     * clears the slots, then shows the page if its images are held or else requests the missing
     * ones. endPosition is one past the last index of the page, so pageIndex 3 gives 24.
     */
    public void loadPage(int page) {
        try {
            // Clearing first stops a pending load from the old page from painting over the new
            // one, and the slots stay empty while a request runs.
            resetPhotoViews();//reset images
            if (page == 1) pageIndex++;
            else if (page == -1) pageIndex--;
            else if (page == 0) pageIndex = 0;
            int endPosition = pageIndex * pageSize;
            endPosition = endPosition + pageSize;
            // The whole page is already held, for example endPosition 12 with 15 images, so no
            // request is needed.
            if (images.size() >= endPosition) {
                loadPageImages();
                // refreshAds runs each time a page is shown from memory; on the request path it
                // runs in onFinish instead.
                if (getActivity() instanceof DashActivity) {
                    DashActivity mainActivity = (DashActivity) getActivity();
                    if (mainActivity != null)
                        mainActivity.refreshAds();
                }
            } else {
                // Every image is held, so this is a short last page: with totalCount 20 and
                // pageIndex 3, endPosition is 24, but only the first two slots get images 18 and
                // 19.
                if (totalCount != 0 && totalCount == images.size()) {
                    loadPageImages();
                    if (getActivity() instanceof DashActivity) {
                        DashActivity mainActivity = (DashActivity) getActivity();
                        if (mainActivity != null)
                            mainActivity.refreshAds();
                    }
                } else {
                    // Without a network the step is undone and a dialog appears. resetPhotoViews
                    // has already emptied all six slots.
                    if (DownloadRepository.isNetworkAvailable(getActivity())) {
                        // Offset images.size() and a limit up to endPosition ask for every image
                        // from the end of images to the end of this page, for example offset 6 and
                        // limit 12 for pageIndex 2 when only page 0 is held. The handler appends
                        // the answer to images, so each image lands at its own index.
                        RequestParams params = ImageUrlUtils.buildListParams(getActivity(),
                                String.valueOf(images.size()), String.valueOf(endPosition - images.size()));
                        // cancel the previous request before starting a new one
                        if (request != null) {
                            // Passing true allows a request that is already running to be
                            // interrupted.
                            request.cancelRequests(getActivity(), true);
                        }
                        request = new AsyncHttpClient();
                        DownloadRepository.configureClient(getActivity(), request, true);
                        // The handler keeps the step so that it can reverse the same pageIndex
                        // change if the answer is unusable.
                        request.post(getActivity(), ImageUrlUtils.getListUrl(getActivity()), params, new ImagesResponseHandler(page));
                    } else {
                        // Only the forward and back steps are undone here; a step of 0 leaves
                        // pageIndex at 0.
                        if (page == 1) pageIndex--;
                        else if (page == -1) pageIndex++;
                        dialogHelper.showAlert(getActivity(), getString(R.string.label_connection_title),
                                getString(R.string.msg_connection_not_available), false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Handles one list request posted by loadPage. page is the step loadPage already applied, so
     * every unusable outcome can reverse it: 1 is undone by a decrement, -1 by an increment, 0
     * resets to the first page and any other step needs nothing.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler {

        private int page;

        public ImagesResponseHandler(int page) {
            this.page = page;
        }

        // request started
        @Override
        public void onStart() {
            super.onStart();
            // Shows the shared progress dialog; onFinish and onFailure hide it.
            showProgress(true);
        }

        // request succeeded; on any unusable answer the page change made by loadPage is rolled back
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8; an empty body goes to the last branch, which
                // undoes the step and shows a message.
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.log(tag, "getImages response:" + response);
                    // An anonymous TypeToken subclass provides the Type that Gson needs to build a
                    // Category.
                    Type listType = new TypeToken<Category>() {
                    }.getType();
                    Gson gson = new Gson();
                    Category category = gson.fromJson(response, listType);
                    // statuscode 0 means no images: the empty message is shown and the step
                    // undone, with no dialog.
                    if (category != null && category.statuscode == 0) {
                        if (emptyText.getVisibility() == View.GONE) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        if (page == 1) pageIndex--;
                        else if (page == -1) pageIndex++;
                        else if (page == 0) pageIndex = 0;
                    } else if (category != null && category.statuscode == 1
                            && category.imageData != null && !category.imageData.isEmpty()) {
                        if (emptyText.getVisibility() == View.VISIBLE) {
                            emptyText.setVisibility(View.GONE);
                        }
                        // For statuscode 1 with images, total_count arrives as text and is parsed
                        // here; text that Integer.valueOf cannot parse throws into the catch
                        // below. The count is stored so the next onCreate starts with it.
                        totalCount = Integer.valueOf(category.total_count);
                        DownloadRepository.putInt(getActivity(), "TOTAL_COUNT", totalCount);
                        // Appends rather than replaces, so images grows by the fetched images on
                        // each successful request.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            images.add(category.imageData.get(i));
                        }
                        // Pushes the longer list into MyApplication and reads it back before
                        // drawing; pageIndex already points at the requested page.
                        saveImages(getActivity(), images, totalCount);
                        restoreImages(getActivity());
                        loadPageImages();
                    } else {
                        // Any other answer, including statuscode 1 with no images, hides the empty
                        // message, undoes the step and tells the user.
                        if (emptyText.getVisibility() == View.VISIBLE) {
                            emptyText.setVisibility(View.GONE);
                        }
                        if (page == 1) pageIndex--;
                        else if (page == -1) pageIndex++;
                        else if (page == 0) pageIndex = 0;
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    if (page == 1) pageIndex--;
                    else if (page == -1) pageIndex++;
                    else if (page == 0) pageIndex = 0;
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception e) {
                // Any exception in parsing or drawing is only logged; pageIndex keeps the value it
                // had at that point.
                Logger.logError(e);
            }
        }

        // request finished: hide the progress dialog and the activity's loading indicator
        @Override
        public void onFinish() {
            // The refreshAds call here covers pages that needed a request, because loadPage calls
            // it only when the page was already held.
            super.onFinish();
            showProgress(false);
            if (getActivity() instanceof DashActivity) {
                DashActivity mainActivity = (DashActivity) getActivity();
                if (mainActivity != null)
                    mainActivity.refreshAds();
            }
        }

        // request failed: roll back the page change
        @Override
        public void onFailure(int statusCode, Header[] headers,
                      byte[] responseBody, Throwable e) {
            try {
                // Apart from undoing the step, the failure is only logged; no message is shown to
                // the user.
                if (page == 1) pageIndex--;
                else if (page == -1) pageIndex++;
                else if (page == 0) pageIndex = 0;
                Logger.log(tag, "error:" + e.getMessage());
                showProgress(false);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /**
     * Passes the list and count to the MyApplication instance; if the application is of another
     * class the cast throws, and the error is only logged.
     */
    public void saveImages(Context context, ArrayList<ImageData> images, int total_count) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setImages(images);
            application.setTotalCount(total_count);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Replaces the contents of the fragment's list, and its count, with those held by
     * MyApplication; the images field stays the same list object.
     */
    public void restoreImages(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            this.images.clear();
            this.images.addAll(application.getImages());
            totalCount = application.getTotalCount();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shows or dismisses one ProgressIndicator, creating it on the first show and setting its
     * color again on each show; a dismiss before any show is skipped.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null)
                    progressDialog = new ProgressIndicator(getActivity());
                int color = getResources().getColor(R.color.loader);
                progressDialog.setColor(color);
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    // listener callbacks: onLoadingStarted, onLoadingFailed (retried once), onLoadingComplete,
    // onLoadingCancelled
    private void loadPageImages() {

        // With no images at all, the grid stays empty and a message is shown instead.
        if (images.size() > 0) {
            // Index of the page's first image; it is final so the listeners, which may run later,
            // keep the index the page was drawn with even if pageIndex changes in the meantime.
            final int start = pageIndex * pageSize;

            // A slot is filled only when images reaches its index, so a short last page leaves the
            // later slots blank.
            if (images.size() > start) {
                photoView1.setTag(images.get(start));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start), imageSize), photoView1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar1Visible(false);
                        // Retries once without a listener, so the retry neither shows the spinner
                        // nor saves the image.
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start), imageSize), photoView1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar1Visible(false);
                        try {
                            // The tag is read when loading completes, so the saved image is the
                            // one the slot holds at that moment, and nothing is saved if
                            // resetPhotoViews has cleared it.
                            ImageData image = (ImageData) photoView1.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar1Visible(false);
                    }
                });
            }

            // Slots 2 to 6 repeat the logic of slot 1 with offsets 1 to 5, each using its own view
            // and spinner.
            if (images.size() > start + 1) {
                photoView2.setTag(images.get(start + 1));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 1), imageSize), photoView2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar2Visible(false);
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 1), imageSize), photoView2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar2Visible(false);
                        try {
                            ImageData image = (ImageData) photoView2.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar2Visible(false);
                    }
                });
            }

            if (images.size() > start + 2) {
                photoView3.setTag(images.get(start + 2));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 2), imageSize), photoView3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar3Visible(false);
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 2), imageSize), photoView3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar3Visible(false);
                        try {
                            ImageData image = (ImageData) photoView3.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar3Visible(false);
                    }
                });
            }

            if (images.size() > start + 3) {
                photoView4.setTag(images.get(start + 3));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 3), imageSize), photoView4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar4Visible(false);
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 3), imageSize), photoView4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar4Visible(false);
                        try {
                            ImageData image = (ImageData) photoView4.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar4Visible(false);
                    }
                });
            }

            if (images.size() > start + 4) {
                photoView5.setTag(images.get(start + 4));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 4), imageSize), photoView5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar5Visible(false);
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 4), imageSize), photoView5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar5Visible(false);
                        try {
                            ImageData image = (ImageData) photoView5.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar5Visible(false);
                    }
                });
            }

            if (images.size() > start + 5) {
                photoView6.setTag(images.get(start + 5));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 5), imageSize), photoView6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar6Visible(false);
                        imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), images.get(start + 5), imageSize), photoView6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar6Visible(false);
                        try {
                            ImageData image = (ImageData) photoView6.getTag();
                            if (image != null) {
                                DataUpdater dataUpdater = new DataUpdater(getActivity());
                                dataUpdater.saveImage(getActivity(), image);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar6Visible(false);
                    }
                });
            }
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
        }
    }

    /**
     * Blanks all six slots: a transparent image, a null tag so taps only log, and a cancelled
     * loader task; then hides every spinner.
     */
    private void resetPhotoViews() {
        try {
            photoView1.invalidate();
            photoView1.setImageResource(R.drawable.transperent_full);
            photoView1.setTag(null);
            // Cancelling stops a load started for the previous page from filling this slot later.
            imageLoader.cancelDisplayTask(photoView1);

            photoView2.invalidate();
            photoView2.setImageResource(R.drawable.transperent_full);
            photoView2.setTag(null);
            imageLoader.cancelDisplayTask(photoView2);

            photoView3.invalidate();
            photoView3.setImageResource(R.drawable.transperent_full);
            photoView3.setTag(null);
            imageLoader.cancelDisplayTask(photoView3);

            photoView4.invalidate();
            photoView4.setImageResource(R.drawable.transperent_full);
            photoView4.setTag(null);
            imageLoader.cancelDisplayTask(photoView4);

            photoView5.invalidate();
            photoView5.setImageResource(R.drawable.transperent_full);
            photoView5.setTag(null);
            imageLoader.cancelDisplayTask(photoView5);

            photoView6.invalidate();
            photoView6.setImageResource(R.drawable.transperent_full);
            photoView6.setTag(null);
            imageLoader.cancelDisplayTask(photoView6);

            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * GONE also frees the spinner's layout space, which INVISIBLE would keep; the other five
     * setters work the same way.
     */
    public void setProgressBar1Visible(boolean visible) {
        if (visible)
            progressBar1.setVisibility(View.VISIBLE);
        else
            progressBar1.setVisibility(View.GONE);
    }

    public void setProgressBar2Visible(boolean visible) {
        if (visible)
            progressBar2.setVisibility(View.VISIBLE);
        else
            progressBar2.setVisibility(View.GONE);
    }

    public void setProgressBar3Visible(boolean visible) {
        if (visible)
            progressBar3.setVisibility(View.VISIBLE);
        else
            progressBar3.setVisibility(View.GONE);
    }

    public void setProgressBar4Visible(boolean visible) {
        if (visible)
            progressBar4.setVisibility(View.VISIBLE);
        else
            progressBar4.setVisibility(View.GONE);
    }

    public void setProgressBar5Visible(boolean visible) {
        if (visible)
            progressBar5.setVisibility(View.VISIBLE);
        else
            progressBar5.setVisibility(View.GONE);
    }

    public void setProgressBar6Visible(boolean visible) {
        if (visible)
            progressBar6.setVisibility(View.VISIBLE);
        else
            progressBar6.setVisibility(View.GONE);
    }
}
