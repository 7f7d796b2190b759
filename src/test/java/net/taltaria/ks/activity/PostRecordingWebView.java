package net.taltaria.ks.activity;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Test shadow of WebView that keeps what postUrl was given (Robolectric's own ignores it). */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public String postedUrl;
    public byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postData = data;
    }
}
