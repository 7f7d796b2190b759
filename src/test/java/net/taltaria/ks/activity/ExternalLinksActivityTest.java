/*
 * Checks that ExternalLinksActivity shows the title passed in its intent and loads the given url
 * into the web view inside its pull-to-refresh wrapper. It also checks that a refresh reloads the
 * same url, and that back goes back in the web history before it finishes the activity.
 * RecordingWebView is installed as a shadow so that every load can be counted.
 */
package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import net.taltaria.ks.R;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ExternalLinksActivityTest {

    @Test
    public void showsThePageRefreshesAndGoesBack() {
        String url = "http://lebi.lottery.example/api/recharge/paylist.html";
        // The page address and the heading travel as the "url" and "title" extras.
        ExternalLinksActivity links = Robolectric.buildActivity(ExternalLinksActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "其他支付方式")).setup().get();
        assertEquals("其他支付方式", ((TextView) links.findViewById(R.id.tv_title)).getText().toString());
        PullToRefreshWebView pull = links.findViewById(R.id.webview);
        WebView web = pull.getRefreshableView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Shadow.extract returns the RecordingWebView shadow registered through @Config, whose
        // loaded list records each url load in order.
        RecordingWebView shadow = Shadow.extract(web);
        // A refresh reloads the page, so the same url is loaded twice, and the refreshing state is
        // cleared afterwards.
        pull.setRefreshing(false);
        assertEquals(Arrays.asList(url, url), shadow.loaded);
        assertFalse(pull.isRefreshing());

        // While the web view can go back, back goes back one page and the activity stays open;
        // once it cannot, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        links.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(links.isFinishing());
        shadowOf(web).setCanGoBack(false);
        links.onBackPressed();
        assertTrue(links.isFinishing());
    }
}
