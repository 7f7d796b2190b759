/*
 * Keeps one process-wide instance that caches the screen density for dp-to-pixel conversion, and
 * offers static helpers that tint the status bar and choose a power-of-two sample size for bitmap
 * decoding. init must run before getInstance, which returns null until then; calling init again
 * replaces the instance.
 */
package net.taltaria.lottery.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {

    private static DisplayUtils instance;

    private Context context;

    private float density;

    public static void init(Context context) {
        instance = new DisplayUtils(context);
    }

    public static DisplayUtils getInstance() {
        return instance;
    }

    private DisplayUtils(Context context) {
        super();
        this.context = context;
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        density = metric.density;
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: at density
     * 1.5, 3 dp gives 4.5 + 0.5 = 5.
     */
    public int getPxFromDp(int dp) {
        return (int) (dp * density + 0.5f);
    }

    public static void configSystemBarTint(Activity activity, int color) {
        try {
            // The status bar color call exists only from Lollipop on, so older versions are left
            // unchanged; color is a resource id and is resolved through getColor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * options must already hold the source size in outWidth and outHeight. For a 4000x3000 source
     * and a 1000x750 target, the halves are 2000x1500: at 1 both exceed the target, so the size
     * becomes 2; 1500/2 = 750 is not above 750, so 2 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 取最大的2的幂作为inSampleSize，保证缩放后的宽和高仍大于目标的宽和高
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
