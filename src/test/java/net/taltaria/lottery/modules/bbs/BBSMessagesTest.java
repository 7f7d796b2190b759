/*
 * Drives the private-message screens end to end against the in-process test server held by
 * ServerRule. It seeds thirteen messages from one user to the logged-in viewer and opens the
 * conversation list. It then follows a row into the conversation screen, sends a reply and pages
 * back through older messages. It also checks how failed pull-downs and tab switches leave both
 * lists. Each wait goes through ServerRule.idleUntil or settle, because the screens change only
 * after the server has answered.
 */
package net.taltaria.lottery.modules.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.activity.message.BBSMessageListActivity;
import net.taltaria.lottery.modules.bbs.activity.message.BBSMessageReadActivity;
import net.taltaria.lottery.modules.bbs.model.BBSMessage;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ForumRoutes;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBSMessagesTest {

    /**
     * JUnit builds a new test instance for each method, so the server, its store and the login
     * start fresh for each test.
     */
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void listOpensTheConversationWhichPagesBackAndSends() {
        Store.User other = rule.server.getStore().addUser("author1", "abc12345");
        Store.User me = rule.login("viewer1", "abc12345");
        // Seed times start 1000 seconds back, so every seeded message is older than the reply sent
        // later under the real clock. Message i lands at base+i, except message 7, which lands at
        // base+8, the same second as message 8.
        long base = System.currentTimeMillis() / 1000 - 1000;
        for (int i = 1; i <= 13; i++) {
            // 消息7 and 消息8 within one second: paging back from 消息8 must not lose 消息7
            rule.server.setClock(Clock.fixed(Instant.ofEpochSecond(base + (i == 7 ? 8 : i)), ZoneId.systemDefault()));
            ForumRoutes.of(rule.server).pm(other.uid, me.uid, "消息" + i);
        }
        // Back on the real clock, the reply sent from the conversation screen sorts after all
        // thirteen seeded messages.
        rule.server.setClock(Clock.systemDefaultZone());

        Activity messages = Robolectric.buildActivity(BBSMessageListActivity.class).setup().get();
        PullToRefreshListView rows = messages.findViewById(R.id.lv_mobilist);
        // Adapter counts in these checks include two extra non-message positions. A count above 2
        // means at least one conversation row has loaded, and position 1 is the first row.
        ServerRule.idleUntil(() -> rows.getRefreshableView().getAdapter().getCount() > 2);
        View row = rows.getRefreshableView().getAdapter().getView(1, null, rows.getRefreshableView());
        // The conversation has unread messages, so its row shows the new-message marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_new).getVisibility());
        ((RadioGroup) messages.findViewById(R.id.rg_type)).check(R.id.rb_public);
        // No system messages were seeded, so the public tab ends on the empty-data view.
        ServerRule.idleUntil(() -> messages.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        ((RadioGroup) messages.findViewById(R.id.rg_type)).check(R.id.rb_private);
        assertEquals(View.VISIBLE, rows.getVisibility());
        row.performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        // The row click starts the conversation screen with the sender, not the viewer, as
        // otherUser.
        assertEquals(other.uid, ((User) open.getSerializableExtra("otherUser")).getUid());

        Activity read = Robolectric.buildActivity(BBSMessageReadActivity.class, open).setup().get();
        PullToRefreshListView chat = read.findViewById(R.id.lv_mobilist);
        ListView chatList = chat.getRefreshableView();
        // The first page holds the six newest messages, 消息8 to 消息13, plus the two extra positions,
        // with the oldest at position 1.
        ServerRule.idleUntil(() -> chatList.getAdapter().getCount() == 6 + 2);
        assertEquals("消息8", ((BBSMessage) chatList.getAdapter().getItem(1)).getMessage());

        ((EditText) read.findViewById(R.id.et_message)).setText("你好");
        read.findViewById(R.id.ll_send).performClick();
        ServerRule.idleUntil(() -> chatList.getAdapter().getCount() == 7 + 2);
        // The thirteen seeded messages sit at indexes 0 to 12 of the server's list, so the reply
        // is entry 13.
        assertEquals("你好", ForumRoutes.of(rule.server).pms.get(13).message);

        chat.onRefreshing(false);
        ServerRule.idleUntil(() -> chatList.getAdapter().getCount() == 13 + 2);
        // This page adds 消息2 to 消息7, taking the count from 7 to 13 messages, and 消息7 is kept
        // although it shares its second with 消息8. 消息1 is still older, so pulling down stays
        // enabled.
        assertEquals("消息2", ((BBSMessage) chatList.getAdapter().getItem(1)).getMessage());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, chat.getMode());
        rule.offline();
        Screens.pull(chat, false);
        ServerRule.settle();
        assertFalse("a failed pull-down closes", chat.isRefreshing());
        rule.online();
        chat.onRefreshing(false);
        // The last page brings only 消息1, giving all fourteen messages. With nothing older left,
        // pulling down is turned off.
        ServerRule.idleUntil(() -> chatList.getAdapter().getCount() == 14 + 2);
        assertEquals(PullToRefreshBase.Mode.DISABLED, chat.getMode());

        // 私人消息 answered after a switch to 系统消息 are not shown there
        Screens.pull(rows, false);
        // The refresh is started and the tab is switched before settling, so the private list's
        // answer arrives while the public tab is showing.
        messages.findViewById(R.id.rb_public).performClick();
        ServerRule.settle();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_nodata).getVisibility());
        messages.findViewById(R.id.rb_private).performClick();
        // Back on private, the single conversation shows as one row plus the two extra positions.
        ServerRule.idleUntil(() -> rows.getRefreshableView().getAdapter().getCount() == 1 + 2 && rows.getVisibility() == View.VISIBLE);
        rule.offline();
        // Offline again, this checks that the conversation list's own pull-down also closes on
        // failure.
        Screens.pull(rows, false);
        ServerRule.settle();
        assertFalse("a failed pull-down closes", rows.isRefreshing());
    }
}
