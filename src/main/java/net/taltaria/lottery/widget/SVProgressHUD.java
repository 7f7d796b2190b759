/*
 * Keeps at most one loading dialog per Activity, in a WeakHashMap keyed by the context, and runs
 * delayed work on the main thread. showInView creates the dialog on first use and reuses it
 * afterwards, so the message is fixed at creation. dismiss removes and closes it at once.
 * dismissDelay posts a dismissal half a second later, tagged with the dialog so that a later
 * showInView or dismiss can cancel it.
 */
package net.taltaria.lottery.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * 盖在页面上的加载提示（每个页面一个）：页面中间一个深色小方块，里面转圈。
 * 显示时挡住页面的点击，返回键可以关掉；dismiss 立即关，dismissDelay 稍等片刻再关。
 */
public class SVProgressHUD {

	public enum Style {
		PROGRESS
	}

	private static final long DISMISS_DELAY = 500;

	private static final WeakHashMap<Context, Dialog> huds = new WeakHashMap<Context, Dialog>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showInView(Context context, Style style, String msg) {
		// Only a live Activity can host the dialog window; other contexts and finishing activities
		// are ignored.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = huds.get(context);
		if (dialog == null) {
			dialog = createDialog(context, msg);
			huds.put(context, dialog);
		}
		// 又要显示了，取消还没到时间的 dismissDelay
		handler.removeCallbacksAndMessages(dialog);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void dismiss(Context context) {
		if (context == null) {
			return;
		}
		// Removed from the map, so the next showInView builds a new dialog, possibly with a
		// different message.
		Dialog dialog = huds.remove(context);
		if (dialog != null) {
			// Drops any pending delayed dismissal of this dialog.
			handler.removeCallbacksAndMessages(dialog);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void dismissDelay(final Context context) {
		if (context == null) {
			return;
		}
		final Dialog dialog = huds.get(context);
		if (dialog == null) {
			return;
		}
		// The dialog object is the token that removeCallbacksAndMessages in showInView and dismiss
		// uses to cancel this post.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				// Runs only if the same dialog is still registered; a dialog created after a
				// dismiss in between is left alone.
				if (huds.get(context) == dialog) {
					dismiss(context);
				}
			}
		}, dialog, SystemClock.uptimeMillis() + DISMISS_DELAY);
	}

	private static Dialog createDialog(Context context, String msg) {
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int padding = (int) (20 * density);
		box.setPadding(padding, padding, padding, padding);
		box.setMinimumWidth((int) (90 * density));
		box.setMinimumHeight((int) (90 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		box.setBackground(background);

		box.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
		if (!TextUtils.isEmpty(msg)) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, (int) (10 * density), 0, 0);
			box.addView(tv);
		}

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(box);
		// Touches outside don't close it, while the back key still does, since a Dialog is
		// cancelable by default.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Removes the dimming, so only the dark box shows over the page.
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		return dialog;
	}
}
