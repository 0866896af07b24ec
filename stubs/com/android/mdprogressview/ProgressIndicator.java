/*
 * Stand-in for the mdprogressview library (not served by Maven Central): a small working progress
 * dialog, a spinner in the given colour.
 */
package com.android.mdprogressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class ProgressIndicator extends Dialog {

	private final ProgressBar spinner;

	public ProgressIndicator(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner = new ProgressBar(context);
		setContentView(spinner);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
	}

	public void setColor(int color) {
		spinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/** Shows the indicator unless it is showing already. */
	public void run() {
		if (!isShowing()) {
			show();
		}
	}
}
