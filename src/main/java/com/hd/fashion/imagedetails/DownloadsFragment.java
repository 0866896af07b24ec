/*
 * Shows the downloaded images as pages of six photo slots, each paired with a progress bar, plus
 * left and right arrows and an empty-state message. bindViews finds and wires the views, then
 * loadImages posts a task that refills imageDataList from DownloadRepository when the host
 * MyDownloadsActivity reports permissions, and passes an action code to changePage. changePage
 * clears every slot, moves pageIndex according to the action and calls displayCurrentPage, which
 * sets totalCount and starts one image load per filled slot. pageIndex, pageSize and totalCount
 * are shared with both click listeners. Arrow clicks page through the list and notify the host
 * activity; photo clicks turn a slot into a list position and send it, with the item as JSON, to
 * the activity.
 */
package com.hd.fashion.imagedetails;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objectsmodels.ImageData;
import com.google.gson.Gson;
import com.hd.fashion.MyDownloadsActivity;
import com.hd.fashion.alert.AlertHelper;
import com.hd.fashion.analytics.Analytics;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fashion.urls.ImageUrlUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.util.ArrayList;

/**
 * This Class is used to manage UI and all user Interaction with UI of My Downloads Screen.
 */
public class DownloadsFragment extends Fragment {

    /**
     * Library singleton fetched in onCreate, before onCreateView runs, so it is set by the time
     * the posted load task reads it; it stays null if getInstance throws.
     */
    ImageLoader imageLoader;
    /**
     * Six photo slots shown in order on a page; slot N holds list item pageIndex * pageSize + (N -
     * 1) and carries that ImageData as its view tag.
     */
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;
    private ImageView photoView5;
    private ImageView photoView6;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Progress bars paired by number with the photo views; each is shown while its slot's image
     * loads.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    /**
     * Message view for an empty download list; it starts hidden and is toggled only by
     * updateEmptyView.
     */
    private TextView emptyView;
    /* Variable for Log-Debug*/
    private String logTag = getClass().getSimpleName();
    /* Object of Alert Utility Class */
    private AlertHelper alertHelper = new AlertHelper();
    /* Handler used to post the image reload */
    private Handler handler = new Handler();
    /* List of downloaded ImageData objects */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();

    /**
     * Click Listener of Photo ImageView
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        // Reads the item from the tapped view's tag rather than from the list, so a slot that was
        // reset or lies past the end of the list does nothing but log.
        @Override
        public void onClick(View view) {

            ImageData photoImageData = (ImageData) view.getTag();


            if (photoImageData != null) {
                // Index of the page's first item. With pageSize 6 on page 2 it is 12, and the
                // chain below adds the slot offset, so the fifth view gives 12 + 4 = 16.
                int position = (pageIndex * pageSize);

                if (view == photoView1) {
                    // first photo keeps the page's start position
                } else if (view == photoView2) {
                    position = position + 1;
                } else if (view == photoView3) {
                    position = position + 2;
                } else if (view == photoView4) {
                    position = position + 3;
                } else if (view == photoView5) {
                    position = position + 4;
                } else if (view == photoView6) {
                    position = position + 5;
                }

                // The slot's item and its absolute position in the full list are sent on to the
                // host activity.
                openImage(photoImageData, position);
            } else {
                Logger.log(logTag, "No photo");
            }
        }
    };

    /**
     * Click Listener of the Left and Right Arrows (ImageViews)
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {

        // Handles both arrows. Bounds are checked here rather than in changePage, which moves
        // pageIndex without limits.
        @Override
        public void onClick(View view) {

            // totalCount is 0 until a non-empty list has been displayed and again once an empty
            // one is, so both arrows do nothing while no page is shown.
            if (totalCount != 0) {


                if (view == rightArrow) {

                    // totalCount / pageSize is integer division and gives the index of the last
                    // page that can hold an item.
                    Logger.log(logTag, "page number:" + (totalCount / pageSize));

                    // Stops on the last page. With 13 images, 13 / 6 = 2, so pages 0 to 2 can be
                    // reached.
                    if (pageIndex != (totalCount / pageSize)) {

                        int start = (pageIndex + 1) * pageSize;

                        // Covers a count that is an exact multiple of pageSize. With 12 images, 12
                        // / 6 = 2 still passes the check above on page 1, but start is 12, which
                        // equals the size, so the empty page 2 is skipped.
                        if (imageDataList.size() != start) {
                            // After the page moves, the host activity's updateUi and refreshAds
                            // are called; instanceof is false for a null or different host, so
                            // those calls are skipped then.
                            changePage(1);

                            if (getActivity() instanceof MyDownloadsActivity) {
                                MyDownloadsActivity downloadsActivity = (MyDownloadsActivity) getActivity();
                                if (downloadsActivity != null) {
                                    downloadsActivity.updateUi();
                                    downloadsActivity.refreshAds();
                                }
                            }
                        }
                    }
                } else if (view == leftArrow) {

                    // Moves back only from a page above the first one. The same path runs when
                    // changePage(2) calls performClick on this arrow.
                    if (pageIndex != 0) {
                        changePage(-1);

                        if (getActivity() instanceof MyDownloadsActivity) {
                            MyDownloadsActivity downloadsActivity = (MyDownloadsActivity) getActivity();
                            if (downloadsActivity != null) {
                                downloadsActivity.updateUi();
                                downloadsActivity.refreshAds();
                            }
                        }

                    }
                }

            } else {
                Logger.log(logTag, "total page is " + totalCount);
            }
        }
    };
    /* Page size of Total Images on Screen */
    private int pageSize = 6;
    /* Page Index*/
    private int pageIndex = 0;
    /* Total Count */
    private int totalCount = 0;

    /**
     * Runs before onCreateView, so the screen is tracked and imageLoader is fetched before
     * bindViews schedules the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Analytics for Calculating Usage*/
        Analytics.trackScreen(getActivity(), "Downloads");

        // A failure here is only logged, and imageLoader is left null.
        initImageLoader();
    }


    /**
     * Initialize Image Loader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Inflates the shared layout and wires it. Any exception from bindViews is logged, and the
     * partly bound view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_dash, container, false);

        try {
            bindViews(view);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return view;
    }

    /**
     * Finds every view before the image load is scheduled, because the posted task and
     * displayCurrentPage read all of these fields.
     */
    private void bindViews(View view) {


        /* No Downloads available */
        emptyView = (TextView) view.findViewById(R.id.imgNoMedia);
        // The empty message starts hidden; once loadImages has run, updateEmptyView decides
        // whether it shows.
        emptyView.setBackgroundResource(R.drawable.bg_white);

        emptyView.setText(R.string.msg_no_download);
        emptyView.setVisibility(View.GONE);
        /* Right Arrow -Fast Forward Button */
        rightArrow = (ImageView) view.findViewById(R.id.img_right_arrow);
        // Both arrows share one listener, which tells them apart by comparing the view with these
        // fields.
        rightArrow.setOnClickListener(arrowClickListener);
        /* Left Arrow */
        leftArrow = (ImageView) view.findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(arrowClickListener);

        /*PhotoView -Image View For Each Photo */
        photoView1 = (ImageView) view.findViewById(R.id.imageView01);
        // All six slots share one click listener, which works out the slot offset by identity
        // comparison.
        photoView1.setOnClickListener(photoClickListener);
        photoView2 = (ImageView) view.findViewById(R.id.imageView02);
        photoView2.setOnClickListener(photoClickListener);
        photoView3 = (ImageView) view.findViewById(R.id.imageView03);
        photoView3.setOnClickListener(photoClickListener);
        photoView4 = (ImageView) view.findViewById(R.id.imageView04);
        photoView4.setOnClickListener(photoClickListener);
        photoView5 = (ImageView) view.findViewById(R.id.imageView05);
        photoView5.setOnClickListener(photoClickListener);
        photoView6 = (ImageView) view.findViewById(R.id.imageView06);
        photoView6.setOnClickListener(photoClickListener);


        /* Progress Bar */
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBarView01);
        // Every bar starts hidden and is shown only by its slot's onLoadingStarted callback.
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBarView02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) view.findViewById(R.id.progressBarView03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) view.findViewById(R.id.progressBarView04);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (ProgressBar) view.findViewById(R.id.progressBarView05);
        progressBar5.setVisibility(View.GONE);
        progressBar6 = (ProgressBar) view.findViewById(R.id.progressBarView06);
        progressBar6.setVisibility(View.GONE);


        // Tinting needs all six bars found first. The loadImages(-2) call that follows passes an
        // action that matches none of changePage's cases, so the current pageIndex is kept.
        tintProgressBars();
        /*Loads Images*/
        loadImages(-2);
    }

    /**
     * Tint the Progressbars with the loader color
     */
    public void tintProgressBars() {
        // A failure to read the colour or a drawable is logged, and bars from that point on keep
        // their default tint.
        try {
            int loaderColor = getResources().getColor(R.color.loader);

            // SRC_IN keeps the drawable's own shape and alpha and replaces its colours with the
            // loader colour.
            progressBar1.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
            progressBar2.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
            progressBar3.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
            progressBar4.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
            progressBar5.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
            progressBar6.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Reloads all downloaded images through the handler and applies the given page action.
     */
    public void loadImages(final int action) {

        // Posting defers the reload to a later message on the handler's thread. When called from
        // bindViews, the work therefore runs after onCreateView has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The list is rebuilt from scratch on each load, so repeated reloads do not pile
                // up duplicate entries.
                imageDataList.clear();

                if (getActivity() instanceof MyDownloadsActivity) {
                    MyDownloadsActivity downloadsActivity = (MyDownloadsActivity) getActivity();
                    // Without permissions the list stays empty and changePage is skipped, so the
                    // slots keep whatever they last showed and only the empty message changes.
                    if (downloadsActivity != null && downloadsActivity.hasPermissions()) {
                        imageDataList.addAll(DownloadRepository.getDownloadedImages());
                        // The requested action is applied only after the fresh list is in place,
                        // so paging checks and displayCurrentPage see the new size.
                        changePage(action);
                    }
                }

                // Runs whether or not the list was filled, so a missing permission also shows the
                // empty message.
                updateEmptyView();
            }
        });
    }

    /**
     * Shows the empty message only when the list has no items and hides it otherwise; visibility
     * is changed only when it differs from the target.
     */
    private void updateEmptyView() {

        if (imageDataList != null && imageDataList.isEmpty()) {

            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }


        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open the image from given imagedata and position
     */
    private void openImage(ImageData data, int position) {

        // Serialization or activity errors are logged, and nothing opens.
        try {

            Gson gson = new Gson();

            // The item is passed as a JSON string because showImgViews takes string arguments.
            String str = gson.toJson(data);
            Logger.log(logTag, "Category::" + str);

            if (getActivity() instanceof MyDownloadsActivity) {

                MyDownloadsActivity downloadsActivity = (MyDownloadsActivity) getActivity();
                if (downloadsActivity != null) {
                    // Position and total are sent as decimal strings; for example, the fifth slot
                    // of page 2 out of 20 images sends "16" and "20".
                    downloadsActivity.showImgViews(position + "", totalCount + "", str);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Moves to the page given by the action and displays its photos
     */
    public void changePage(int action) {


        // Exceptions from resetting, paging or displaying are logged, and the page may be left
        // partly drawn.
        try {

            // Clearing every slot first removes old images, tags and pending loads, so slots past
            // the end of a short page stay blank and cannot be clicked through to an old item.
            resetViews();

            // Action codes: 1 is the next page, -1 the previous page, 0 the first page, and 2
            // re-checks the current page after a reload. Any other value, such as -2, leaves
            // pageIndex unchanged.
            if (action == 1) {
                pageIndex++;
            } else if (action == -1) {
                pageIndex--;
            } else if (action == 0) {
                pageIndex = 0;
            } else if (action == 2) {

                // Go back a page when the current page starts past the end of the list.
                if (imageDataList.size() > 0) {
                    // Uses the freshly loaded list size, which can be smaller than totalCount left
                    // over from the previous display.
                    int start = pageIndex * pageSize;

                    Logger.log(logTag, "imageData.size():" + imageDataList.size());
                    Logger.log(logTag, "start:" + start);


                    if (imageDataList.size() > start) {
                        Logger.log(logTag, "No Need previous click");
                    } else {
                        Logger.log(logTag, "Need previous click");
                        // Routes through the left arrow's listener, which moves back only if the
                        // old totalCount is non-zero and pageIndex is above 0. For example, if the
                        // list shrinks from 7 to 6 on page 1, start is 6, so the page drops to 0
                        // and shows items 0 to 5.
                        leftArrow.performClick();
                    }
                }

            }

            // Runs for every action. After a performClick above, the page the nested changePage
            // already drew is drawn again here.
            displayCurrentPage();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Draws the page at pageIndex from imageDataList. Each slot's load gets a listener that drives
     * that slot's progress bar.
     */
    private void displayCurrentPage() {


        // A non-empty list updates totalCount, which the arrow listener and openImage read. An
        // empty list resets totalCount to 0 and shows an alert.
        int size = imageDataList.size();

        if (size > 0) {

            // totalCount takes the size of a non-empty list. An empty list sets it back to 0, so
            // both arrows stay still, and shows an alert instead.
            totalCount = size;

            Logger.log(logTag, "total images :" + totalCount);


            // set images to views
            int start = pageIndex * pageSize;

            // Each slot is filled only if the list reaches its index; with 8 images on page 1,
            // start is 6, so only slots 1 and 2 get items.
            if (imageDataList.size() > start) {
                photoView1.setTag(imageDataList.get(start));
                // The URL comes from ImageUrlUtils for this item. The listener shows bar 1 when
                // loading starts and hides it when loading completes, fails or is cancelled.
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start)), photoView1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar1Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar1Visible(false);
                    }

                    // On failure the URL that failed is handed to displayImage again for this slot,
                    // after the progress bar is hidden. The list is not read again, so a later page
                    // change or a reload that empties it does not alter which item is retried.
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar1Visible(false);

                        imageLoader.displayImage(s, photoView1);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar1Visible(false);
                    }


                });
            }

            // Same pattern for slot 2 at offset 1, driving progress bar 2 and retrying the failed
            // URL on failure.
            if (imageDataList.size() > start + 1) {
                photoView2.setTag(imageDataList.get(start + 1));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start + 1)), photoView2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar2Visible(false);


                        imageLoader.displayImage(s, photoView2);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar2Visible(false);
                    }


                });
            }

            // Slot 3 at offset 2, paired with progress bar 3.
            if (imageDataList.size() > start + 2) {
                photoView3.setTag(imageDataList.get(start + 2));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start + 2)), photoView3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar3Visible(false);


                        imageLoader.displayImage(s, photoView3);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar3Visible(false);
                    }


                });
            }

            // Slot 4 at offset 3, paired with progress bar 4.
            if (imageDataList.size() > start + 3) {
                photoView4.setTag(imageDataList.get(start + 3));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start + 3)), photoView4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar4Visible(false);


                        imageLoader.displayImage(s, photoView4);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar4Visible(false);
                    }


                });
            }

            // Slot 5 at offset 4, paired with progress bar 5.
            if (imageDataList.size() > start + 4) {
                photoView5.setTag(imageDataList.get(start + 4));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start + 4)), photoView5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar5Visible(false);


                        imageLoader.displayImage(s, photoView5);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar5Visible(false);
                    }


                });
            }

            // Slot 6 at offset 5, the last one on a page, paired with progress bar 6.
            if (imageDataList.size() > start + 5) {
                photoView6.setTag(imageDataList.get(start + 5));
                imageLoader.displayImage(ImageUrlUtils.getImageUrl(getActivity(), imageDataList.get(start + 5)), photoView6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgressBar6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgressBar6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgressBar6Visible(false);

                        // The retry is started without a listener, so bar 6 stays hidden during
                        // the second attempt, as with the other slots.
                        imageLoader.displayImage(s, photoView6);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgressBar6Visible(false);
                    }


                });
            }


        } else {
            // A zero count makes the arrow listener ignore clicks until a non-empty list is
            // displayed again.
            totalCount = 0;
            alertHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
        }


    }

    /**
     * Reset All Imageviews of the Downloads Screen
     */
    private void resetViews() {

        // Exceptions are logged, so a failure part way through leaves the remaining slots unreset.
        try {

            // Each slot gets the transparent drawable and a null tag, and its pending load is
            // cancelled, so an image from the previous page cannot land in the slot after the page
            // has changed.
            photoView1.invalidate();
            photoView1.setImageResource(R.drawable.transperent_full);
            photoView1.setTag(null);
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


            // Bars are hidden here because cancelled loads may not have reached a callback that
            // hides them.
            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);


        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Hide and Display 1 st Progressbar
     */
    public void setProgressBar1Visible(boolean isVisible) {
        // GONE, rather than INVISIBLE, removes the bar from layout when it is hidden.
        if (isVisible) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    /**
     * Hide and Display 2 nd Progressbar
     */
    public void setProgressBar2Visible(boolean isVisible) {
        // Same toggle for bar 2, driven by slot 2's load callbacks.
        if (isVisible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    /**
     * Hide and Display 3 rd Progressbar
     */
    public void setProgressBar3Visible(boolean isVisible) {
        // Same toggle for bar 3, driven by slot 3's load callbacks.
        if (isVisible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    /**
     * Hide and Display 4 th Progressbar
     */
    public void setProgressBar4Visible(boolean isVisible) {
        // Same toggle for bar 4, driven by slot 4's load callbacks.
        if (isVisible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Hide and Display 5 th Progressbar
     */
    public void setProgressBar5Visible(boolean isVisible) {
        // Same toggle for bar 5, driven by slot 5's load callbacks.
        if (isVisible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Hide and Display 6th Progressbar
     */
    public void setProgressBar6Visible(boolean isVisible) {
        // Same toggle for bar 6, driven by slot 6's load callbacks and by resetViews.
        if (isVisible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

}
