package net.taltaria.lottery.modules.lotterynumber;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/** What the draw-number tests do on the screens: pull a list, read a shown row. */
final class Screens {

    private Screens() {
    }

    /** Starts the list's refresh from the top (pull-down) or from the bottom (load more), as a released drag does. */
    static void pull(PullToRefreshListView view, boolean up) {
        try {
            Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            mode.setAccessible(true);
            mode.set(view, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.setRefreshing(true);
    }

    /** The text of a view of the row the list shows at this position (header rows included). */
    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
