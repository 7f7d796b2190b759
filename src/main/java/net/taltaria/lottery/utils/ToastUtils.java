package net.taltaria.lottery.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void toast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT, 0);
	}

	public static void toast(Context context, int resId) {
		if (context == null) {
			return;
		}
		toast(context, context.getString(resId), Toast.LENGTH_SHORT, 0);
	}

	/**
	 * duration is a Toast duration (a value other than Toast.LENGTH_LONG shows a short toast);
	 * callers pass 2 as the last argument, which does not change how the toast is shown.
	 */
	public static void toast(Context context, String msg, int duration, int type) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
