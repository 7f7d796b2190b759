/*
 * Builder for the image picker, defaulting to a camera cell and a limit of nine. start() passes
 * the settings as Intent extras to MultiImageSelectorActivity via startActivityForResult, so the
 * picked paths arrive in the caller's onActivityResult under requestCode.
 */
package net.taltaria.lottery.widget.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens MultiImageSelectorActivity to pick up to count images of the device; the paths come back
 * in the result extra "select_result".
 */
public class MultiImageSelector {

	private boolean showCamera = true;
	private int count = 9;
	private ArrayList<String> origin;

	public static MultiImageSelector create() {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	public MultiImageSelector origin(ArrayList<String> images) {
		origin = images;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		// Without origin, no preselection extra is sent and the picker starts with nothing chosen.
		if (origin != null) {
			intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
