/*
 * Acts as a transparent relay for a notification tap: it records whether the intent carried
 * notify_open, logs the title, message, app_url and icon_url extras, then either finishes at once
 * when app_url is missing or empty, or hands the link to openUrl, which launches the target and
 * finishes.
 */
package com.hd.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.hd.fashion.utils.DownloadRepository;
import com.hd.fashion.utils.Logger;
import com.hd.fashion.utils.ShareUtils;
import com.hd.free.animals.wallpaper.backgrounds.R;

public class MyAlertDialogActivity extends BaseActivity {

    /**
     * Stores notification_open as 1 when the notify_open extra is present and 0 otherwise; an
     * intent with no extras at all leaves the stored value untouched.
     */
    private void recordNotificationOpen() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                DownloadRepository.putInt(getCurrentActivity(), "notification_open", 1);
            } else {
                DownloadRepository.putInt(getCurrentActivity(), "notification_open", 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);
        // A transparent window background keeps the screen behind visible while this activity only
        // redirects.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        recordNotificationOpen();
        //extract data from intent
        String appUrl = "";
        if (getIntent() != null && getIntent().hasExtra("title")) {
            Logger.logInfo("MyAlertDialogActivity", "title: " + getIntent().getStringExtra("title"));
        }
        if (getIntent() != null && getIntent().hasExtra("message")) {
            Logger.logInfo("MyAlertDialogActivity", "message: " + getIntent().getStringExtra("message"));
        }
        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.logInfo("MyAlertDialogActivity", "app_url: " + appUrl);
        }
        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            Logger.logInfo("MyAlertDialogActivity", "icon_url: " + getIntent().getStringExtra("icon_url"));
        }
        if (appUrl == null || appUrl.length() == 0) {
            finish();
        } else {
            openUrl(appUrl);
        }
    }

    /**
     * A Play Store link with a non-empty id query parameter, for example id=x.y, opens the
     * installed app x.y or, if it is not installed, its store page. A store link without id, and
     * any other link, goes to ACTION_VIEW. The activity finishes once the launch is attempted,
     * whether or not it succeeded.
     */
    public void openUrl(String link) {
        try {
            if (link.contains("play.google.com")) {
                Uri uri = Uri.parse(link);
                String packageName = uri.getQueryParameter("id");
                try {
                    if (packageName == null || packageName.length() == 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivityForResult(i, 108);
                    } else if (!DownloadRepository.isAppInstalled(getCurrentActivity(), packageName)) {
                        ShareUtils.openInPlayStore(getCurrentActivity(), packageName);
                    } else {
                        ShareUtils.openApp(getCurrentActivity(), packageName);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivityForResult(i, 108);
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
            finish();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

}
