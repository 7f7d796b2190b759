/*
 * Gives the pull-to-refresh base a LiveWebView built from the same layout attributes, so a web
 * page can be refreshed by pulling down at its top.
 */
package net.taltaria.lottery.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新的网页（页面在顶部时往下拉）。
 */
public class PullToRefreshWebView extends PullToRefreshBase<LiveWebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LiveWebView createRefreshableView(Context context, AttributeSet attrs) {
		LiveWebView webView = new LiveWebView(context, attrs);
		// The attributes also carry the outer view's id, and clearing it here keeps the two views
		// from sharing one id.
		webView.setId(View.NO_ID);
		return webView;
	}
}
