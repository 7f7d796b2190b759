/*
 * Hosts a recharge page in a pull-to-refresh WebView. onCreate reads the "key" and "title" extras
 * and sets up the progress indicators. It installs a WebViewClient that sends special URLs to
 * native actions and a WebChromeClient that drives the progress bar, then calls showcontent().
 * showcontent() POSTs one encoded "code" parameter to the Recharge/zzrecharge endpoint.
 * Pull-to-refresh, the retry panel ll_detail_loading and GetDataTask all call showcontent() and
 * then updateUIAfterLoad(), which picks between the page and the retry panel by connectivity. The
 * back key goes through backPressed(), which lets the page handle back while the WebView has
 * history.
 */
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * 充值
 */
@SuppressLint("NewApi")
public class RechargeActivity extends LCBaseActivity implements View.OnClickListener {
	
	public static final String TAG = "RechargeActivity";
	
	private TextView tv_title;
	private String title;
	/**
	 * onCreate overwrites this default with the "key" extra, which is null when the extra is
	 * absent.
	 */
	private String type = "weixin";
	/** Double-Back */
	private long lastPressedBackTime;
	/** Double-Back-Duration */
	private static final int min_exit_back_key_confirm = 2000;
	
	private LinearLayout ll_detail_loading;
	
	private ProgressWheel progressWheel;
	private RelativeLayout rl_progress;
	
	private PullToRefreshWebView pullToRefreshWebView;
	
	private LiveWebView viewContentWebView;
	
	/**
	 * Stays true until the first load reaches 100%; history is then cleared once, so the first
	 * loaded page becomes the root and later navigation keeps its history.
	 */
	private boolean resetHistory = true;
	
	public int index;
	
	/**
	 * Adds retype to the common parameters and encodes the whole parameter string with Authcode
	 * into one "code" field, which is posted as the body. The WebView is made visible before
	 * loading finishes; onReceivedError can hide it again.
	 */
	private void showcontent(){
		List<NameValuePair> listNameValuePairs = CommonUtil.getCommonParameters(this);
		// "wexin" and "wexin_kf" (微信客服) send retype "wx"; any other type, including null, sends "ali".
		listNameValuePairs.add(new BasicNameValuePair("retype", type!=null && type.startsWith("wexin") ? "wx" : "ali" ));
		List<NameValuePair> listNameValuePairs2 = new ArrayList<NameValuePair>();
		listNameValuePairs2.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(listNameValuePairs), "AUTHCODE_KEY_PLACEHOLDER")));
		String url = KSServerAPI.LEBI_BASE_URL + "/Recharge/zzrecharge";
		viewContentWebView.postUrl(url, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(listNameValuePairs2), "BASE64"));
		
		viewContentWebView.setVisibility(View.VISIBLE);
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_links);
		
		super.setBackButton(this);
		super.hideHeaderButton(this, R.id.iv_updown);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// A missing extra leaves type null, which showcontent maps to retype "ali".
		type = getIntent().getStringExtra("key");
		
		title = getIntent().getStringExtra("title");
		
		tv_title.setText(title != null ? title : "");
		
		progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setTextColor(getResources().getColor(R.color.white));
		progressWheel.setRimColor(getResources().getColor(R.color.white));
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		
		ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
		ll_detail_loading.setOnClickListener(this);
		
		final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);
		
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		// onRefreshComplete is called right after the POST is started, so the pull indicator
		// closes without waiting for the page to finish.
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>() {

			@Override
			public void onRefresh(PullToRefreshBase<LiveWebView> refreshView) {
				showcontent();
				pullToRefreshWebView.onRefreshComplete();
				updateUIAfterLoad();
			}
		});
		
		viewContentWebView = pullToRefreshWebView.getRefreshableView();
		viewContentWebView.setBackgroundColor(getResources().getColor(R.color.white));
		viewContentWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling means a page with a certificate error is not loaded.
				handler.cancel();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);
				
				checkBackButton();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Swaps the page for the retry panel; tapping that panel reaches onClick, which
				// calls showcontent() again.
				viewContentWebView.setVisibility(View.INVISIBLE);
				ll_detail_loading.setVisibility(View.VISIBLE);
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);
				
				checkBackButton();
				
				Utils.Toast(RechargeActivity.this, "网页加载失败，请检查您的网络");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拨打电话
				if (url.startsWith("tel:")) {
					Intent intent = new Intent("android.intent.action.DIAL");
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
				
				// 发送邮件
				if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
				
				// 图片
				if (url.endsWith("click=1")) {
					// 打开大图
					openPhotoView(url);
					return true;
				}
				
				// 联系客服
				if (url.endsWith("action=qq")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://crm2.qq.com/page/portalpage/wpa.php?uin=4000000000&aty=0&a=0&curl=&ty=1"));
					startActivity(intent);
					return true;
				}
				
				// 复制内容
				if (url.startsWith("lc://clipboard")) {
					// Copies the URL's "content" parameter to the clipboard instead of navigating.
					clipboard(url);
					return true;
				}
				
				// 打开大图
				if (url.startsWith("lc://image")) {
					openBigPictures(url);
					return true;
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		
		viewContentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				viewContentProgress.setProgress(newProgress);
				viewContentProgress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
				
				// The spinner is stopped here as well as in onPageFinished, whichever fires first.
				if (newProgress == 100) {
					progressWheel.stopSpinning();
					rl_progress.setVisibility(View.GONE);
				}
				
				// Runs only once because resetHistory is set to false right after, so later page
				// loads do not wipe the history the back key relies on.
				if (newProgress == 100 && resetHistory) {
					
					viewContentWebView.clearHistory();
					
					resetHistory = false;
				}
				
				viewContentWebView.getUrl();
			}
			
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
			
		});
		
		CommonUtil.setWebSettings(this, viewContentWebView);
		
		showcontent();
	}
	
	// 复制
	private void clipboard(String url) {
		// Only a URL with a "content" parameter does anything; that value is URL-decoded here
		// before being placed on the clipboard, and the toast confirms it.
		Map<String, String> parameters = Utils.getUrlParametersMap(url);
		if (parameters.containsKey("content")) {
			String content = parameters.get("content");
			content = java.net.URLDecoder.decode(content);
			
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("示例论坛", content));
			
			ToastUtils.toast(RechargeActivity.this, "已经复制到剪贴板", 2, 2);
		}
		
	}
	
	// 打开图片
	private void openPhotoView(String url) {
		// A one-item list opened at index 0 shows just this image.
		ArrayList<String> resourceUrls = new ArrayList<String>();
		resourceUrls.add(url);
		PhotoViewActivity.start(RechargeActivity.this, resourceUrls, 0);
	}
	
	// 打开大图
	private void openBigPictures(String url) {
		
		// The "src" parameter is URL-decoded and shown as a single image; a URL without "src" is
		// ignored.
		Map<String, String> parameters = Utils.getUrlParametersMap(url);
		if (parameters.containsKey("src")) {
			String imageUrl = parameters.get("src");
			imageUrl = java.net.URLDecoder.decode(imageUrl);
			openPhotoView(imageUrl);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Decides by network connectivity, not by whether the page loaded: offline shows the retry
	 * panel and stops the spinner, online hides the panel and shows the WebView.
	 */
	private void updateUIAfterLoad() {
		if (!CommonUtil.isConnecting(RechargeActivity.this)) {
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
	 * With history present, it calls the page's own back() JavaScript function instead of
	 * WebView.goBack, so the page controls where back leads, and returns false. With no history it
	 * closes the activity and returns true. onBackPressed ignores the returned value.
	 */
	protected boolean backPressed() {
		if (viewContentWebView.canGoBack()) {
			viewContentWebView.loadUrl("javascript:back()");
			return false;
		} else {
			super.onBackPressed();
			
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		backPressed();
	}
	
	private void checkBackButton() {
		if (viewContentWebView.canGoBack()) {
			setBackButtonVisible(true);
		} else {
			setBackButtonVisible(false);
		}
	}
	
	// function: you can implement yourself
	private void setBackButtonVisible(boolean state) {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Only the retry panel is handled here; other clicks are left to super.onClick.
		if (v.getId() == R.id.ll_detail_loading) {
			showcontent();
			
			updateUIAfterLoad();
		}
		
	}
	
	class GetDataTask extends AsyncTask<Void, Void, String[]> {

		protected String[] doInBackground(Void... params) {
			showcontent();
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground; it chooses the visible view and closes the
		 * pull indicator, and the null result is unused.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			updateUIAfterLoad();
			
			// Call onRefreshComplete when the list has been refreshed.
			pullToRefreshWebView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
