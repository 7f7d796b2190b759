package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

@SuppressLint("NewApi")
public class ExternalLinksActivity extends LCBaseActivity implements View.OnClickListener {

    public static final String TAG = ExternalLinksActivity.class.getSimpleName();

    private String url; // 链接
    private String title; // 标题

    public int index;

    private TextView tv_title; // 标题

    private PullToRefreshWebView pullToRefreshWebView;
    private LiveWebView viewContentWebView; // webview

    private LinearLayout ll_detail_loading;
    private RelativeLayout rl_progress;
    private ProgressWheel progressWheel;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_links);

        super.setBackButton(this);
        super.hideHeaderButton(this, R.id.iv_updown); //隐藏刷新按钮

        tv_title = (TextView) findViewById(R.id.tv_title);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        // A missing "title" extra leaves the header empty instead of passing null to setText.
        tv_title.setText((title == null) ? "" : title);

        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        progressWheel.setTextColor(getResources().getColor(R.color.white));
        progressWheel.setRimColor(getResources().getColor(R.color.white));
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);

        ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
        ll_detail_loading.setOnClickListener(this);

        final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);

        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);

        // Pull-to-refresh reloads whatever URL the WebView is showing, then ends the gesture at
        // once without waiting for the page; the WebView callbacks below hide the indicators when
        // the load ends.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<LiveWebView> refreshView) {
                ExternalLinksActivity.this.reload(viewContentWebView.getUrl());
                pullToRefreshWebView.onRefreshComplete();
                updateUIAfterLoad();
            }
        });

        //设置webview
        viewContentWebView = pullToRefreshWebView.getRefreshableView(); // webview
        viewContentWebView.setBackgroundColor(getResources().getColor(R.color.white));
        viewContentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hides the spinner overlay and checks again whether the WebView now has history
                // to go back to.
                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);

                checkBackButton();
            }

            // The checks run in order and the first match wins; returning true means the app
            // handled the URL. An ordinary https link falls through to the superclass, which
            // returns false, so the WebView loads it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.endsWith("click=1")) {
                    openPhotoView(url);
                    return true;
                } else if (url.endsWith("action=qq")) {
                    // Opens a fixed page in an external viewer; the tapped URL itself is not
                    // passed on.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                        .parse("http://crm2.qq.com/page/portalpage/wpa.php?uin=1000000000&aty=0&a=0&curl=&ty=1"));
                    ExternalLinksActivity.this.startActivity(intent);
                    return true;
                } else if (url.startsWith("lc://clipboard")) {
                    clipboard(url);
                    return true;
                } else if (url.startsWith("lc://image")) {
                    openBigPictures(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any load error hides the WebView and shows the retry panel, and tapping that
                // panel reloads through onClick.
                viewContentWebView.setVisibility(View.INVISIBLE);
                ll_detail_loading.setVisibility(View.VISIBLE);

                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);

                checkBackButton();

                Utils.Toast(ExternalLinksActivity.this, "网页加载失败，请检查您的网络");
            }

        });

        // The three JavaScript dialog overrides only defer to the default behaviour; the progress
        // callback is what drives the UI.
        viewContentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The top bar follows progress from 0 to 100 and is hidden only at exactly 100.
                viewContentProgress.setProgress(newProgress);
                viewContentProgress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);

                if (newProgress == 100) {
                    progressWheel.stopSpinning();
                    rl_progress.setVisibility(View.GONE);
                }

                // The first time a load reaches 100 while resetHistory is set, the history is
                // cleared and the flag is dropped, so the back key cannot return to entries from
                // before that first completed load. History from later loads is kept.
                if (newProgress == 100 && resetHistory) {
                    viewContentWebView.clearHistory();
                    resetHistory = false;
                }

            }
        });

        viewContentWebView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays pages out at their declared viewport width and
        // zooms out to fit the screen.
        viewContentWebView.getSettings().setUseWideViewPort(true);
        viewContentWebView.getSettings().setLoadWithOverviewMode(true);

        // WebSettings
        viewContentWebView.getSettings().setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        viewContentWebView.getSettings().setBuiltInZoomControls(true);
        viewContentWebView.getSettings().setDisplayZoomControls(false);

        //开始加载url
        reload(url);
    }

    /**
     * 复制内容到剪贴板.
     *
     * @param url
     */
    private void clipboard(String url) {
        Map<String, String> p = Utils.getUrlParametersMap(url);
        if (p.containsKey("content")) {
            final String text = URLDecoder.decode(p.get("content"));

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The first argument is only the clip's label; the copied text is the second argument.
            ClipData clip = ClipData.newPlainText("示例站点", text);
            clipboard.setPrimaryClip(clip);

            ToastUtils.toast(this, "已经复制到剪贴板", 2, 2);
        }
    }

    /**
     * Wraps a single URL in a one-element list and opens the viewer at position 0.
     */
    private void openPhotoView(String url) {
        ArrayList<String> urlList = new ArrayList<String>();

        urlList.add(url);

        PhotoViewActivity.start(this, urlList, 0);
    }

    private void openBigPictures(String url) {
        Map<String, String> p = Utils.getUrlParametersMap(url);

        if (p.containsKey("src")) {
            openPhotoView(URLDecoder.decode(p.get("src")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Set until the first load reaches 100% progress; onProgressChanged clears it together with
     * the WebView history.
     */
    private boolean resetHistory = true;

    /**
     * Null or empty URLs are ignored, so a missing "url" extra leaves the page blank. loadUrl
     * returns before the page loads, so updateUIAfterLoad reflects only connectivity at call time,
     * not the outcome of the load.
     */
    public void reload(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        viewContentWebView.loadUrl(url);

        updateUIAfterLoad();
    }

    private void updateUIAfterLoad() {
        // Offline, shows the retry panel and stops the spinner. Online, shows the WebView and
        // leaves the spinner for the page callbacks to stop.
        if (!CommonUtil.isConnecting(this)) {
            viewContentWebView.setVisibility(View.INVISIBLE);
            ll_detail_loading.setVisibility(View.VISIBLE);

            progressWheel.stopSpinning();
            rl_progress.setVisibility(View.GONE);
        } else {
            ll_detail_loading.setVisibility(View.GONE);
            viewContentWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onBackPressed below calls this and ignores the returned value.
     */
    protected boolean backPressed() {
        if (viewContentWebView.canGoBack()) {
            // Goes back in the WebView's history. Returns false when the WebView takes it and true
            // when the activity closes.
            viewContentWebView.goBack();

            return false;
        } else {
            // Calls the superclass directly because this class's own onBackPressed routes back
            // here, and calling it again would recurse.
            super.onBackPressed();

            return true;
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void checkBackButton() {
        // Passes on whether the WebView has history to go back to; page-finished and error
        // callbacks call this after each navigation.
        if (viewContentWebView.canGoBack()) {
            setBackButtonVisible(true);
        } else {
            setBackButtonVisible(false);
        }
    }

    private void setBackButtonVisible(boolean visible) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_detail_loading:
                // Retry reloads the URL the WebView last held; reload already runs
                // updateUIAfterLoad, so the next line repeats the same connectivity check.
                reload(viewContentWebView.getUrl());
                updateUIAfterLoad();
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground reloads the current URL. onPostExecute then updates visibility and ends the
     * pull-to-refresh gesture.
     */
    class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            updateUIAfterLoad();
            pullToRefreshWebView.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            reload(viewContentWebView.getUrl());

            return null;
        }
    }

    private static final int min_exit_back_key_confirm = 2000;
    private long lastPressedBackTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results on to the share SDK so the screens it launched can deliver their
        // results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
