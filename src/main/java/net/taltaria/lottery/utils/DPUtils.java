package net.taltaria.lottery.utils;

import android.content.Context;

public class DPUtils {

	public static int dp2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
