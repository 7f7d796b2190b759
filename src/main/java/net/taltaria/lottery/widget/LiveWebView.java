/*
 * Plain WebView subclass with the three standard constructors and no behaviour of its own, so it
 * can be named in layouts and inflated from XML.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 下拉刷新网页（PullToRefreshWebView）里的 WebView。
 */
public class LiveWebView extends WebView {

	public LiveWebView(Context context) {
		super(context);
	}

	public LiveWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
