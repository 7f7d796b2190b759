/*
 * Drives the chart screen through Robolectric with intents built like the app's own. It checks the
 * title, the web page the screen loads and then reloads for a chosen period, the favourite star
 * that writes to and reads from the saved favourites, the error-report intent and the result on
 * back. The open helper fills every extra the screen reads. The second test leaves out one extra
 * at a time: a missing chart name closes the screen, and a missing lottery id loads no page.
 */
package net.taltaria.lottery.modules.zst;

import static net.taltaria.server.Screens.savedFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.zst.activity.ChartActivity;
import net.taltaria.lottery.modules.zst.activity.bug.BugSubmitActivity;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.utils.APPSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    /**
     * Chart page up to its limit value; each expected URL appends a period count and the
     * from=android marker.
     */
    private static final String PAGE = "https://tools.lottery-app.example/tb/jlk3/hzzs/t/out/?limit=";

    @Test
    public void chartPageForThePeriodWithFavouriteAndErrorReport() {
        ChartActivity chart = open("hzzs", "基本走势", new ChartCollection("jlk3"));
        WebView web = chart.findViewById(R.id.wv_chart);
        assertEquals("吉林快三和值走势走势图", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
        // The page is loaded during setup, with a limit of 30 before any period has been chosen.
        assertEquals(PAGE + "30&from=android", shadowOf(web).getLastLoadedUrl());

        TextView period = chart.findViewById(R.id.tv_header_bangd);
        period.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((GridView) menu.getContentView()).performItemClick(null, 2, 2);
        assertEquals("100期", period.getText().toString());
        assertEquals(PAGE + "100&from=android", shadowOf(web).getLastLoadedUrl());
        TextView title = chart.findViewById(R.id.tv_title);
        // A 400-character title is far wider than the bar; once the looper has laid it out, it
        // must stay between the back button and the period header's container.
        title.setText(new String(new char[400]).replace('\0', '走'));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(title.getLeft() >= chart.findViewById(R.id.bt_back).getRight());
        assertTrue(title.getRight() <= ((View) period.getParent()).getLeft());

        ImageView star = chart.findViewById(R.id.iv_updown);
        assertEquals(R.drawable.icon_star_no, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.icon_star_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Tapping the star saves the chart at once, so the stored collection already holds this
        // single chart with its English name and group.
        ChartCollection saved = savedFavourites();
        assertEquals(1, saved.getChartList().size());
        assertEquals("hzzs", saved.getChartList().get(0).getEn());
        assertEquals("基本走势", saved.getChartList().get(0).getGroupname());

        chart.findViewById(R.id.itv_bug).performClick();
        Intent report = shadowOf(chart).getNextStartedActivity();
        assertEquals(BugSubmitActivity.class.getName(), report.getComponent().getClassName());
        // The report title joins the app name, a fixed prefix, the lottery name, the group and the
        // chart name. Its url is the page as last loaded, so the 100 period chosen above is
        // carried along.
        assertEquals(APPSUtil.getAppRealName(chart) + "安卓_走势图_吉林快三基本走势和值走势", report.getStringExtra("title"));
        assertEquals(PAGE + "100&from=android", report.getStringExtra("url"));

        chart.findViewById(R.id.bt_back).performClick();
        // Back finishes with RESULT_OK for whichever screen started the chart.
        assertEquals(Activity.RESULT_OK, shadowOf(chart).getResultCode());

        // Opened again as a favourite: the star shows it, and a tap removes it.
        ChartActivity again = open("hzzs", "基本走势", saved);
        ImageView star2 = again.findViewById(R.id.iv_updown);
        assertEquals(R.drawable.icon_star_yes, shadowOf(star2.getDrawable()).getCreatedFromResId());
        star2.performClick();
        assertEquals(0, savedFavourites().getChartList().size());
    }

    @Test
    public void withoutAChartNameTheScreenClosesAndWithoutALotteryItLoadsNoPage() {
        // With only lotid and no enname, the activity is already finishing after setup, so nothing
        // else is checked on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        intent.putExtra("lotid", "jlk3");
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        assertTrue(chart.isFinishing());

        intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        intent.putExtra("enname", "hzzs");
        intent.putExtra("cnname", "和值走势");
        intent.putExtra("groupname", "基本走势");
        intent.putExtra("lotname", "吉林快三");
        // With all names but no lotid, the screen stays open and sets its title, yet the web view
        // never gets a URL.
        chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        assertFalse(chart.isFinishing());
        assertEquals("吉林快三和值走势走势图", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
        assertNull(shadowOf((WebView) chart.findViewById(R.id.wv_chart)).getLastLoadedUrl());
    }

    /**
     * Builds the intent with every extra the chart screen reads and runs it through create, start
     * and resume; only en, group and the favourites collection vary per call.
     */
    private static ChartActivity open(String en, String group, ChartCollection collection) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        intent.putExtra("enname", en);
        intent.putExtra("cnname", "和值走势");
        intent.putExtra("groupname", group);
        intent.putExtra("chartCollection", collection);
        intent.putExtra("lotname", "吉林快三");
        intent.putExtra("lotid", "jlk3");
        return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
    }

}
