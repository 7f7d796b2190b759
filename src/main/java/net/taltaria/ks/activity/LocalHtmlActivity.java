/*
 * Shows a title and an HTML string from resources in a WebView. Only the about-us key fills them,
 * so any other key keeps the layout's title and loads an empty page.
 */
package net.taltaria.ks.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.taltaria.ks.KSConstant;
import net.taltaria.ks.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.Utils;

/**
 * Shows a page kept in the app, named by the extra "key" (KSConstant.EXTRA_ABOUTUS: about us).
 */
public class LocalHtmlActivity extends LCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_html);
		setBackButton(this);
		String html = "";
		if (KSConstant.EXTRA_ABOUTUS.equals(getIntent().getStringExtra("key"))) {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.recharge_about_title);
			// The app's version name fills the placeholder in the string resource.
			html = getString(R.string.recharge_about_html, Utils.getAppVersionName(this));
		}
		((WebView) findViewById(R.id.wv_local)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
