/*
 * Checks the figures on the data pages against numbers computed here from Draws, at the fixed
 * clock also given to the server. setUp loads 500 draws as dice triples, and helpers turn
 * predicates over a triple into the current omission, the longest run, the count in the first 100
 * and the omission-to-theory ratio. Each test hosts one page fragment in a bare FragmentActivity,
 * taps a cell or button, waits for the statistics dialog or the started intent, and compares the
 * shown text with the computed value.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.rows;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.DataFragment;
import net.taltaria.ks.activity.fragment.DataXTFragment;
import net.taltaria.ks.model.KSDataXTList;
import net.taltaria.ks.model.KSType;
import net.taltaria.server.Draws;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 数据 tab's pages against the server replacement: each figure is checked against the draws of
 * 吉林快三 at a fixed clock (the newest 500 for the highest omissions and runs, the newest 100 for 百期
 * counts).
 */
@RunWith(RobolectricTestRunner.class)
public class DataTabTest {

    /** 2026-12-16 10:25 Beijing time. */
    private static final Clock CLOCK = Clock.fixed(
            ZonedDateTime.of(2026, 12, 16, 10, 25, 0, 0, ZoneId.of("Asia/Shanghai")).toInstant(), ZoneId.of("UTC"));

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Dice of each loaded draw, in the order Draws.latest returned them; every figure helper reads
     * this list from its front.
     */
    private List<int[]> draws;

    @Before
    public void setUp() {
        // The server's data and the expected figures are taken at the same instant.
        rule.server.setClock(CLOCK);
        chooseLottery("jlk3");
        draws = new ArrayList<int[]>();
        for (Draws.Draw draw : Draws.LOTTERIES.get("jlk3").latest(CLOCK.millis(), 0, 500)) {
            // Only the first three numbers of a draw are kept, in their given positions, which the
            // predicates below index directly.
            int[] dice = new int[3];
            for (int i = 0; i < 3; i++) {
                dice[i] = Integer.parseInt(draw.numbers.get(i));
            }
            draws.add(dice);
        }
    }

    @Test
    public void numberGridCellsShowTheirOmissions() {
        // KSType index 0 is the number page with three grids.
        FragmentActivity host = host(DataFragment.getInstance(new KSType(0, "jlk3")));
        for (int grid : new int[] {R.id.gridview1, R.id.gridview2, R.id.gridview3}) {
            GridView cells = host.findViewById(grid);
            TextView cell = cells.getAdapter().getView(0, null, cells).findViewById(R.id.tv_title);
            // Each grid's first cell must have a light fill and dark text, checked by luminance
            // above 0.8 and below 0.5.
            int fill = ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
            assertTrue(Color.luminance(fill) > 0.8f && Color.luminance(cell.getCurrentTextColor()) < 0.5f);
        }

        Dialog dialog = tap(host, R.id.gridview1, 0);
        assertEquals("111", text(dialog, R.id.tv_title));
        Predicate<int[]> hit = d -> d[0] == 1 && d[2] == 1;
        // Expected current omission, highest omission as the longest run of misses over all 500
        // draws, and the theory value given here.
        assertFigures(dialog, omission(hit), longest(hit.negate(), 500), 216);
        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());

        // Positions index the grid adapters; the title shows the cell's label while the predicate
        // tests dice positions.
        dialog = tap(host, R.id.gridview2, 19);
        assertEquals("456", text(dialog, R.id.tv_title));
        hit = d -> d[0] == 4 && d[1] == 5 && d[2] == 6;
        assertFigures(dialog, omission(hit), longest(hit.negate(), 500), 36);

        dialog = tap(host, R.id.gridview3, 5);
        assertEquals("221", text(dialog, R.id.tv_title));
        hit = d -> d[0] == 1 && d[1] == 2 && d[2] == 2;
        assertFigures(dialog, omission(hit), longest(hit.negate(), 500), 72);
    }

    @Test
    public void sumCellsHaveTheirOwnTheoreticalOmission() {
        // KSType index 1 is the sum page; position 7 shows sum 10.
        FragmentActivity host = host(DataFragment.getInstance(new KSType(1, "jlk3")));
        Dialog dialog = tap(host, R.id.gridview1, 7);
        assertEquals("10", text(dialog, R.id.tv_title));
        Predicate<int[]> hit = d -> d[0] + d[1] + d[2] == 10;
        assertFigures(dialog, omission(hit), longest(hit.negate(), 500), 8);

        dialog = tap(host, R.id.gridview1, 0);
        // The first sum cell shows its own theory value, distinct from that of sum 10.
        assertEquals("216", text(dialog, R.id.tv_3));
    }

    @Test
    public void twoCodesAndSingleNumbersWithTheHotColdChart() {
        // KSType index 2 holds the two-number and single-number grids and the hot and cold chart
        // buttons.
        FragmentActivity host = host(DataFragment.getInstance(new KSType(2, "jlk3")));

        Dialog dialog = tap(host, R.id.gridview1, 0);
        assertEquals("12", text(dialog, R.id.tv_title));
        // A pair hits when both numbers appear anywhere among the dice.
        Predicate<int[]> hit = d -> count(d, 1) > 0 && count(d, 2) > 0;
        assertFigures(dialog, omission(hit), longest(hit.negate(), 500), 7);
        // The pair dialog adds a section: count in the first 100 draws, current run without the
        // pair, and longest run with it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_tab2_section1).getVisibility());
        assertEquals(String.valueOf(hundred(hit)), text(dialog, R.id.tv_t2s1_1));
        assertEquals(String.valueOf(omission(hit.negate())), text(dialog, R.id.tv_t2s1_2));
        assertEquals(String.valueOf(longest(hit, 500)), text(dialog, R.id.tv_t2s1_3));

        dialog = tap(host, R.id.gridview3, 3);
        assertEquals("4", text(dialog, R.id.tv_title));
        // Position 3 of the third grid is the single number 4, whose dialog fills the ll_other
        // section instead.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_other).getVisibility());
        Predicate<int[]> four = d -> count(d, 4) > 0;
        assertEquals(String.valueOf(omission(four)), text(dialog, R.id.tv_1));
        assertEquals(String.valueOf(longest(four.negate(), 500)), text(dialog, R.id.tv_2));
        assertEquals(String.valueOf(hundred(four)), text(dialog, R.id.tv_3));
        // Counts in the first 100 draws where 4 appears three, two and one times.
        assertEquals(String.valueOf(hundred(d -> count(d, 4) == 3)), text(dialog, R.id.tv_4));
        assertEquals(String.valueOf(hundred(d -> count(d, 4) == 2)), text(dialog, R.id.tv_5));
        assertEquals(String.valueOf(hundred(d -> count(d, 4) == 1)), text(dialog, R.id.tv_6));
        assertEquals(String.valueOf(omission(four.negate())), text(dialog, R.id.tv_7));
        assertEquals(String.valueOf(longest(four, 500)), text(dialog, R.id.tv_8));

        host.findViewById(R.id.bt_3).performClick();
        // bt_3 must start the single-number chart with type 6.
        Intent intent = started(host);
        assertEquals(ColumnChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("type", 0));
        ColumnChartActivity chart = Robolectric.buildActivity(ColumnChartActivity.class, intent).setup().get();
        assertEquals("独胆冷热柱状图", text(chart, R.id.tv_title));
        LinearLayout blue = chart.findViewById(R.id.ll_blue_columns);
        LinearLayout red = chart.findViewById(R.id.ll_red_columns);
        // One blue and one red column per number 1 to 6: blue shows its count in the first 100
        // draws, red its current omission.
        assertEquals(6, blue.getChildCount());
        for (int n = 1; n <= 6; n++) {
            int number = n;
            assertEquals(String.valueOf(hundred(d -> count(d, number) > 0)), text(blue.getChildAt(n - 1), R.id.tv_number));
            assertEquals(String.valueOf(omission(d -> count(d, number) > 0)), text(red.getChildAt(n - 1), R.id.tv_number));
        }
    }

    @Test
    public void hotColdChartWithoutATypeDrawsAsTheTwoDifferentChart() {
        FragmentActivity host = host(DataFragment.getInstance(new KSType(2, "jlk3")));
        host.findViewById(R.id.bt_1).performClick();
        // Builds the chart from the bt_1 intent once with type 4 and once with the type removed;
        // the untyped one must draw fifteen red columns matching the typed ones.
        Intent intent = started(host);
        assertEquals(4, intent.getIntExtra("type", 0));
        ColumnChartActivity typed = Robolectric.buildActivity(ColumnChartActivity.class, intent).setup().get();
        intent.removeExtra("type");
        ColumnChartActivity untyped = Robolectric.buildActivity(ColumnChartActivity.class, intent).setup().get();
        assertEquals("二不同冷热柱状图", text(untyped, R.id.tv_title));
        LinearLayout red = typed.findViewById(R.id.ll_red_columns);
        LinearLayout untypedRed = untyped.findViewById(R.id.ll_red_columns);
        assertEquals(15, untypedRed.getChildCount());
        for (int i = 0; i < red.getChildCount(); i++) {
            assertEquals(text(red.getChildAt(i), R.id.tv_number), text(untypedRed.getChildAt(i), R.id.tv_number));
        }
    }

    @Test
    public void formsShowLeopardAndStraightAndTheHundredIssueShares() {
        // KSType index 3 is the forms page.
        DataXTFragment page = DataXTFragment.getInstance(new KSType(3, "jlk3"));
        FragmentActivity host = host(page);
        // Marks the page as visible before waiting for its figures; the theory texts 36 and 9
        // appearing show it has filled them in.
        page.setUserVisibleHint(true);
        Predicate<int[]> leopard = d -> d[0] == d[2];
        Predicate<int[]> straight = d -> d[0] + 1 == d[1] && d[1] + 1 == d[2];
        ServerRule.idleUntil(() -> text(host, R.id.tv_3).equals("36") && text(host, R.id.tv_7).equals("9"));
        assertEquals(String.valueOf(omission(leopard)), text(host, R.id.tv_1));
        assertEquals(String.valueOf(longest(leopard.negate(), 500)), text(host, R.id.tv_2));
        // tv_4 and tv_8 show each current omission divided by its theory, to two decimals.
        assertEquals(cycle(omission(leopard), 36), text(host, R.id.tv_4));
        assertEquals(String.valueOf(omission(straight)), text(host, R.id.tv_5));
        assertEquals(String.valueOf(longest(straight.negate(), 500)), text(host, R.id.tv_6));
        assertEquals(cycle(omission(straight), 9), text(host, R.id.tv_8));

        host.findViewById(R.id.ll_dx).performClick();
        // ll_dx must start an activity with type 3 carrying 100 form records whose large count
        // matches draws summing to 11 or more.
        Intent intent = started(host);
        assertEquals(3, intent.getIntExtra("type", 0));
        KSDataXTList big = (KSDataXTList) intent.getSerializableExtra("data");
        assertEquals(100, big.getKsDataXTList().size());
        assertEquals(hundred(d -> d[0] + d[1] + d[2] >= 11), big.getCountOfDa());

        host.findViewById(R.id.ll_hh).performClick();
        intent = started(host);
        assertEquals(CompareActivity.class.getName(), intent.getComponent().getClassName());
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
        // A draw counts as red when two neighbouring dice match; with exactly 100 draws the count
        // is already the percentage, so both sides add to 100.
        int red = hundred(d -> d[0] == d[1] || d[1] == d[2]);
        assertEquals("红号黑号", text(compare, R.id.tv_title));
        assertEquals(red + "%", text(compare, R.id.tv_left));
        assertEquals((100 - red) + "%", text(compare, R.id.tv_right));
        ListView list = list(compare);
        assertEquals(100, rows(list));
        // The first row after the header views must be the newest issue from Draws.
        assertEquals(Draws.LOTTERIES.get("jlk3").latest(CLOCK.millis(), 0, 1).get(0).issue,
                ((net.taltaria.ks.model.KSDataXT) list.getAdapter().getItem(list.getHeaderViewsCount())).getIssue());
    }

    // ---------------------------------------------------------------- the figures, from the draws

    private int omission(Predicate<int[]> hit) {
        // Counts draws from the front until the first hit, so hits at positions 3 and 7 give 3;
        // with no hit the result is the list size, 500.
        int i = 0;
        while (i < draws.size() && !hit.test(draws.get(i))) {
            i++;
        }
        return i;
    }

    /**
     * Longest stretch of consecutive draws matching in among the first window draws: T,T,F,T,T,T
     * gives 3. Callers pass 500, the whole list; a larger window makes subList throw.
     */
    private int longest(Predicate<int[]> in, int window) {
        int longest = 0;
        int run = 0;
        for (int[] d : draws.subList(0, window)) {
            run = in.test(d) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return longest;
    }

    private int hundred(Predicate<int[]> hit) {
        // Counts hits among the first 100 draws; over exactly 100 draws this is also a percentage.
        int n = 0;
        for (int[] d : draws.subList(0, 100)) {
            if (hit.test(d)) {
                n++;
            }
        }
        return n;
    }

    private static int count(int[] dice, int number) {
        // How many dice equal number: {2,2,5} with 2 gives 2.
        int n = 0;
        for (int d : dice) {
            n += d == number ? 1 : 0;
        }
        return n;
    }

    private static String cycle(int omission, int theory) {
        // Ratio to two decimals with a dot, whatever the default locale: 54 and 36 give 1.50.
        return String.format(Locale.US, "%.2f", (double) omission / theory);
    }

    private static void assertFigures(Dialog dialog, int omission, int highest, int theory) {
        // Every statistics dialog shows omission, highest omission, theory and their ratio in tv_1
        // to tv_4.
        assertEquals(String.valueOf(omission), text(dialog, R.id.tv_1));
        assertEquals(String.valueOf(highest), text(dialog, R.id.tv_2));
        assertEquals(String.valueOf(theory), text(dialog, R.id.tv_3));
        assertEquals(cycle(omission, theory), text(dialog, R.id.tv_4));
    }

    // ---------------------------------------------------------------- screens

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity offers only android.R.id.content as container; commitNow makes
        // the fragment's view exist before this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Taps a grid cell and waits for its statistics dialog. */
    private static Dialog tap(FragmentActivity host, int grid, int position) {
        GridView gridView = host.findViewById(grid);
        // The count of dialogs already shown lets statistics skip those from earlier taps.
        int before = ShadowDialog.getShownDialogs().size();
        gridView.performItemClick(null, position, position);
        ServerRule.idleUntil(() -> statistics(before) != null);
        return statistics(before);
    }

    /** The newest statistics dialog (the one with a close button) showing among those shown from the after-th on. */
    static Dialog statistics(int after) {
        // Searches from the newest back to the after-th entry for one still showing with a close
        // button; null when none qualifies, so idleUntil keeps waiting.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= after; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.ib_close) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Intent started(FragmentActivity host) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so each is read only once.
        Intent[] started = new Intent[1];
        ServerRule.idleUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }
}
