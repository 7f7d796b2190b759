/*
 * Opens a payment page by POSTing the order fields from the "recharge" extra to URL in a WebView.
 * The WebViewClient handles every navigation itself. URLs that contain "platformapi/startapp" are
 * turned into intents and launched outside the app, and all other URLs load in the same WebView.
 * Downloads are handed to another app through ACTION_VIEW.
 */
package net.taltaria.ks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.model.Recharge;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class RechargeWebViewActivity extends AppCompatActivity {


    /**
     * UID fills the "uid" field of the form, and URL is the only address posted to.
     */
    public static final String UID = "YOUR_MERCHANT_UID";
    public static final String URL = "https://pay.qianyingnet.com/pay";

    private Recharge recharge;


    /**
     * A plain substring test. The marker matches anywhere in the URL, including its query string.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharege_webview);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Extras holding a "recharge" Recharge are required, because getPostParams reads every field
        // from it.
        recharge = (Recharge) getIntent().getExtras().get("recharge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (parseScheme(url)) {
                    try {
                        // Treats the URL as an intent: URI. A parse error, or no app able to take
                        // it, is swallowed, and the WebView stays on its current page.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // With component and selector cleared, the intent resolves by action and
                        // data among activities that accept the BROWSABLE category, not to a
                        // component named in the URI.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    view.loadUrl(url);
                }
                // Always true, so the WebView never navigates by itself. Ordinary URLs load only
                // through the explicit loadUrl above.
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        // Cache is turned off only above API 18. Older devices keep the default cache mode.
        if (android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here. The link goes to whatever app handles ACTION_VIEW
                // for that URI.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        // The POST body is the parameter string built by getPostParams.
        webView.postUrl(URL, EncodingUtils.getBytes(getPostParams(), "BASE64"));
    }

    /**
     * Builds ten fields in a fixed order. Eight come from recharge, while attach and uid are
     * constants.
     */
    private String getPostParams() {

        List<NameValuePair> parms = new ArrayList<NameValuePair>();
        parms.add(new BasicNameValuePair("goodsname", recharge.getGoodsname()));
        parms.add(new BasicNameValuePair("istype", recharge.getIstype()));
        parms.add(new BasicNameValuePair("notify_url", recharge.getNotify_url()));
        parms.add(new BasicNameValuePair("orderid", recharge.getOrderid()));
        parms.add(new BasicNameValuePair("orderuid", recharge.getOrderuid()));
        parms.add(new BasicNameValuePair("price", recharge.getPrice()));
        parms.add(new BasicNameValuePair("return_url", recharge.getReturn_url()));
        parms.add(new BasicNameValuePair("attach", "17500"));
        parms.add(new BasicNameValuePair("uid", UID));
        parms.add(new BasicNameValuePair("key", recharge.getKey()));


        return LoginRegisterUtils.getParametersString(parms);
    }
}
