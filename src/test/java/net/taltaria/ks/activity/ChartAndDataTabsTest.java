package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.DataFragment;
import net.taltaria.ks.activity.fragment.DatasFragment;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.zst.activity.ChartActivity;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartItem;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The 图表 and 数据 tabs as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class ChartAndDataTabsTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PreferencesUtils.putString(app, "PREFERENCE_LOTID", "jlk3");
        PreferencesUtils.putString(app, "PREFERENCE_LOTNAME", "吉林快三");
    }

    @Test
    public void aFavouriteOpenedFromTheChartsTabKeepsItsGroup() {
        ChartCollection favourites = new ChartCollection("jlk3");
        ChartItem favourite = new ChartItem("dxzs", "大小走势");
        favourite.setGroupname("形态走势");
        favourites.getChartList().add(favourite);
        PreferencesUtils.putString(app, "PreferenceCharCollection_jlk3", GsonUtils.objectToJson(favourites));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        LinearLayout groups = main.findViewById(R.id.ll_container);
        ServerRule.idleUntil(() -> groups.getChildCount() == 6);
        assertEquals("我的收藏", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        ((GridView) groups.getChildAt(1).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("形态走势", intent.getStringExtra("groupname"));

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        ImageView star = chart.findViewById(R.id.iv_updown);
        assertEquals(R.drawable.icon_star_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(0, JSON.parseObject(PreferencesUtils.getString(app, "PreferenceCharCollection_jlk3"),
                ChartCollection.class).getChartList().size());
    }

    @Test
    public void theDataTabShowsTheStatisticsOfATappedNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        ServerRule.settle();
        DataFragment numbers = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DatasFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof DataFragment
                            && ((KSType) page.getArguments().getSerializable("ksType")).getIndex() == 0) {
                        numbers = (DataFragment) page;
                    }
                }
            }
        }
        GridView grid = numbers.getView().findViewById(R.id.gridview2);
        grid.performItemClick(null, 0, 0);
        ServerRule.idleUntil(() -> latest() != null);
        Dialog dialog = latest();
        assertEquals("123", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("36", ((TextView) dialog.findViewById(R.id.tv_3)).getText().toString());
    }

    private static Dialog latest() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.ib_close) != null) {
                return shown.get(i);
            }
        }
        return null;
    }
}
