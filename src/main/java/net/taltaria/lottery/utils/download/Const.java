package net.taltaria.lottery.utils.download;

import android.os.Environment;

public class Const {

	/** Folder the update APK is downloaded into; callers append "/<file name>". */
	public static String apkSavepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getAbsolutePath();
}
