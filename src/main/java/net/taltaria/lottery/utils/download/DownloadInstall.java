package net.taltaria.lottery.utils.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/** Shows the download's progress and installs the APK saved at savePath once it is complete. */
public class DownloadInstall {

	private Activity activity;
	private String savePath;
	private ProgressDialog progressDialog;

	public DownloadInstall(Activity activity, String savePath) {
		this.activity = activity;
		this.savePath = savePath;
	}

	void onStart() {
		if (activity.isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	void onProgress(int percent) {
		if (progressDialog != null) {
			progressDialog.setProgress(percent);
		}
	}

	void onFinished(boolean success) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (success) {
			install();
		} else if (!activity.isFinishing()) {
			Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void install() {
		File apk = new File(savePath);
		if (!apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
