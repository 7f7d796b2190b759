package net.taltaria.lottery.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** One indeterminate progress dialog per owner. */
public class ProgressDialogUtil {

	private Context context;
	private ProgressDialog progressDialog;

	public ProgressDialogUtil(Context context) {
		this.context = context;
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	public void showProgressDialog(String message, boolean cancelable) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window was already gone with its activity
			}
		}
	}
}
