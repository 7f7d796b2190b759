/*
 * Logs in before each test, then drives the recharge screens. It covers the recharge list's rows
 * and the intents they start, the transfer pages that RechargeActivity posts for, and the WeChat
 * and PP pay screens, which end without payment. RecordingWebView replaces the WebView shadow so
 * the posted URL and form body can be replayed against the rule's server and the page text
 * checked. Each payment path asserts that the stored coins stay at 0.
 */
package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.widget.LCProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The recharge list's routes, the transfer pages, WeChat pay and PP pay, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RechargeActivitiesTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private User user;

    @Before
    public void login() {
        rule.login("lucky88", "abc12345");
        // The stored user is read back so the screens receive it as the "user" extra, the way the
        // list passes it on.
        user = LoginRegisterUtils.getUser(RuntimeEnvironment.getApplication());
    }

    private RechargeListActivity list() {
        return Robolectric.buildActivity(RechargeListActivity.class,
                new Intent().putExtra("user", user)).setup().get();
    }

    /**
     * Clicks the row and returns the intent it started, taken in start order from the shadow.
     */
    private static Intent clickAndNext(RechargeListActivity list, int row) {
        list.findViewById(row).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listRowsOpenTheirScreens() {
        RechargeListActivity list = list();
        Intent zny = clickAndNext(list, R.id.rl_zny);
        assertEquals(RechargeZNYActivity.class.getName(), zny.getComponent().getClassName());
        // The ZNY row passes the logged-in user on as its extra.
        assertEquals("lucky88", ((User) zny.getSerializableExtra("user")).getUsername());
        assertEquals(RechargeWeixinActivity.class.getName(), clickAndNext(list, R.id.rl_weixinpay).getComponent().getClassName());
        Intent wx = clickAndNext(list, R.id.rl_zz_wxpay);
        assertEquals(RechargeActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals("微信转账支付", wx.getStringExtra("title"));
        assertEquals("支付宝转账支付", clickAndNext(list, R.id.rl_zz_alipay).getStringExtra("title"));
        assertEquals("wexin_kf", clickAndNext(list, R.id.rl_wx).getStringExtra("key"));
        // Both rows lead to the same external links screen with the same title.
        for (int row : new int[]{R.id.rl_pay_type, R.id.rl_unionpay}) {
            Intent other = clickAndNext(list, row);
            assertEquals(ExternalLinksActivity.class.getName(), other.getComponent().getClassName());
            assertEquals("其他支付方式", other.getStringExtra("title"));
        }
        assertEquals("tel:4005550100", clickAndNext(list, R.id.rl_tel).getDataString());
    }

    /** What the WebView would show for RechargeActivity's form post, fetched from the server replacement. */
    private static String transferPage(RechargeActivity screen) throws Exception {
        WebView web = ((PullToRefreshWebView) screen.findViewById(R.id.webview)).getRefreshableView();
        RecordingWebView shadow = Shadow.extract(web);
        URL meant = new URL(shadow.postedUrl);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lottery.server") + "/"
                + meant.getHost() + meant.getPath() + "?" + meant.getQuery()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(shadow.postData);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void transferPagesAndCopyLink() throws Exception {
        RechargeListActivity list = list();
        RechargeActivity kf = Robolectric.buildActivity(RechargeActivity.class, clickAndNext(list, R.id.rl_wx)).setup().get();
        assertEquals("微信客服", ((android.widget.TextView) kf.findViewById(R.id.tv_title)).getText().toString());
        String page = transferPage(kf);
        assertTrue(page, page.contains("微信账号"));
        RechargeActivity ali = Robolectric.buildActivity(RechargeActivity.class, clickAndNext(list, R.id.rl_zz_alipay)).setup().get();
        assertTrue(transferPage(ali).contains("支付宝账号"));

        Matcher copy = Pattern.compile("href=\"(lc://clipboard[^\"]+)\"").matcher(page);
        assertTrue(copy.find());
        WebView web = ((PullToRefreshWebView) kf.findViewById(R.id.webview)).getRefreshableView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, copy.group(1)));
        ClipboardManager clipboard = (ClipboardManager) kf.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lottery-pay", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Copying account details credits no coins.
        assertEquals(0, rule.server.getStore().find("lucky88").coins);
    }

    @Test
    public void weixinPayEndsUnpaidAndTheDialogStays() {
        ActivityController<RechargeWeixinActivity> controller = Robolectric.buildActivity(
                RechargeWeixinActivity.class, clickAndNext(list(), R.id.rl_weixinpay)).setup();
        RechargeWeixinActivity wx = controller.get();
        wx.findViewById(R.id.bt_recharege).performClick();
        // An empty amount is refused with a toast before any order is made.
        assertEquals("请输入要充值的金额", ShadowToast.getTextOfLatestToast());

        ((EditText) wx.findViewById(R.id.et_number)).setText("50");
        wx.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值乐币失败", shadowOf(dialog).getTitle().toString());
        // Pausing and resuming must neither finish the screen nor dismiss the failure dialog.
        controller.pause().resume();
        assertFalse(wx.isFinishing());
        assertTrue(dialog.isShowing());
        assertEquals(0, rule.server.getStore().find("lucky88").coins);
    }

    @Test
    public void ppPayEndsUnpaid() {
        RechargePPActivity pp = Robolectric.buildActivity(RechargePPActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        ((EditText) pp.findViewById(R.id.et_number)).setText("20");
        pp.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("充值乐币失败，支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(pp.isFinishing());
        assertEquals(0, rule.server.getStore().find("lucky88").coins);
    }

    /** The progress wheel startProgress adds to the screen's root. */
    static View wheel(Activity screen) {
        // The content frame's first child is the layout root, and the wheel is expected as that
        // root's last child.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        assertTrue(last instanceof LCProgressWheel);
        return last;
    }

    @Test
    public void ppTakesTheStoredLoginAndStopsTheProgressWhenTheOrderFails() {
        // A null user extra makes the screen fall back to the stored login, whose name ends the
        // account line.
        RechargePPActivity pp = Robolectric.buildActivity(RechargePPActivity.class,
                new Intent().putExtra("user", (Serializable) null)).setup().get();
        assertTrue(((TextView) pp.findViewById(R.id.tv_account)).getText().toString().endsWith("lucky88"));
        // Offline, the order fails, and the wheel must be hidden again afterwards.
        rule.offline();
        ((EditText) pp.findViewById(R.id.et_number)).setText("20");
        pp.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, wheel(pp).getVisibility());

        // After logout, a screen started without a user finishes at once and sends the user to
        // LoginActivity.
        LoginRegisterUtils.Logout(pp);
        RechargePPActivity loggedOut = Robolectric.buildActivity(RechargePPActivity.class).setup().get();
        assertTrue(loggedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
