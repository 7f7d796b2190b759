/*
 * Checks two DisplayUtils services: tinting the status bar from a colour id, and choosing a bitmap
 * sample size from decoded bounds and a target size.
 */
package net.taltaria.lottery.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import net.taltaria.ks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    @Test
    public void statusBarTakesTheColourResourceOfBothRClasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both R classes must give main_color the same id, so the common id passed next names the
        // colour compared below.
        assertEquals(R.color.main_color, net.taltaria.common.R.color.main_color);
        DisplayUtils.configSystemBarTint(activity, net.taltaria.common.R.color.main_color);
        assertEquals(activity.getResources().getColor(R.color.main_color), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingTheTarget() {
        DisplayUtils.init(Robolectric.buildActivity(Activity.class).get());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A target a quarter of the image on each side yields 2, and a target equal to the image
        // yields 1.
        assertEquals(2, DisplayUtils.getInstance().calculateInSampleSize(options, 1000, 750));
        assertEquals(1, DisplayUtils.getInstance().calculateInSampleSize(options, 4000, 3000));
    }
}
