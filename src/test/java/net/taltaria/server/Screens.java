package net.taltaria.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartItem;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests do on the app's screens: read a text, a list and its rows, find a fragment, pull a
 * list, type into a field; and the choices the app keeps in its preferences (the lottery, the chart
 * favourites). The view ids are the same in net.taltaria.common.R and net.taltaria.ks.R.
 */
public final class Screens {

    private Screens() {
    }

    // ---------------------------------------------------------------- texts

    /** The text of a TextView (or button) of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView (or button) inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a TextView (or button) of the dialog. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of a view of the row the list shows at this position (header rows included). */
    public static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The error an EditText of the activity shows, null when none. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Types the text into a field of the activity and gives it the focus, as a tap and typing do. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        shadowOf(activity).setCurrentFocus(field);
    }

    // ---------------------------------------------------------------- lists

    /** The list inside the activity's pull-to-refresh list lv_results. */
    public static ListView list(Activity activity) {
        return list(activity, R.id.lv_results);
    }

    /** The list inside the pull-to-refresh list lv_results of the view. */
    public static ListView list(View view) {
        return ((PullToRefreshListView) view.findViewById(R.id.lv_results)).getRefreshableView();
    }

    /** The list inside the activity's pull-to-refresh list of this id. */
    public static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** How many rows the list shows, without its header and footer rows. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list's row i, counted after the header rows. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Calls the list's pull-up listener, as releasing a pull at the list's end does. */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshListView pull) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the list's refresh from the top (pull-down) or from the bottom (load more), as a released drag does. */
    public static void pull(PullToRefreshListView view, boolean up) {
        try {
            Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            mode.setAccessible(true);
            mode.set(view, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.setRefreshing(true);
    }

    // ---------------------------------------------------------------- fragments

    /** The first fragment of this type the manager holds. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no fragment " + type.getSimpleName());
    }

    // ---------------------------------------------------------------- preferences

    /** Chooses the lottery as the lottery picker does (PREFERENCE_LOTID only). */
    public static void chooseLottery(String lotid) {
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTID", lotid);
    }

    /** Chooses the lottery as the lottery picker does (PREFERENCE_LOTID and PREFERENCE_LOTNAME). */
    public static void chooseLottery(String lotid, String lotname) {
        chooseLottery(lotid);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTNAME", lotname);
    }

    /** Keeps 吉林快三's 大小走势 (group 形态走势) as the one chart favourite. */
    public static void saveDxzsFavourite() {
        ChartCollection favourites = new ChartCollection("jlk3");
        ChartItem favourite = new ChartItem("dxzs", "大小走势");
        favourite.setGroupname("形态走势");
        favourites.getChartList().add(favourite);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PreferenceCharCollection_jlk3",
                GsonUtils.objectToJson(favourites));
    }

    /** 吉林快三's chart favourites as saved. */
    public static ChartCollection savedFavourites() {
        return JSON.parseObject(PreferencesUtils.getString(RuntimeEnvironment.getApplication(),
                "PreferenceCharCollection_jlk3"), ChartCollection.class);
    }
}
