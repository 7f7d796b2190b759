package net.taltaria.ks.activity;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Test shadow of WebView that keeps what postUrl was given (Robolectric's own ignores it) and every loadUrl. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public String postedUrl;
    public byte[] postData;
    public final List<String> loaded = new ArrayList<String>();

    @Implementation
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postData = data;
    }
}
