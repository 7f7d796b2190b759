/*
 * Shows a non-refreshing list fed by DataXTAdapter together with a two-colour ratio bar. The
 * "type" extra chooses the split: 3 is big/small, 4 is odd/even and 5 is red/black. The
 * KSDataXTList from the intent supplies both the list rows and the left-hand percentage. onCreate
 * first sets the labels, colours, icons and percentage texts for that type. It then reads the left
 * percentage back from its text view and sizes the two halves of the bar by weight.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.DataXTAdapter;
import net.taltaria.ks.model.KSDataXTList;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class CompareActivity extends LCBaseActivity {

	private PullToRefreshListView refreshListView;

	int type;
	KSDataXTList ksData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_compare);
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("和值大小");

		// Defaults to 1, which matches none of the branches below, so the labels keep their
		// inflated text and the parse after the branches reads whatever tv_left already shows.
		type = getIntent().getIntExtra("type", 1);
		ksData = (KSDataXTList) getIntent().getExtras().get("data");

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_results);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		DataXTAdapter adapter = new DataXTAdapter(this, type);
		refreshListView.setAdapter(adapter);
		adapter.setData(ksData.getKsDataXTList(), true);
		// DISABLED turns off pull gestures, so the list only shows the data passed in above.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// 列表项
		RelativeLayout rl_list_left = (RelativeLayout) findViewById(R.id.rl_list_left);
		RelativeLayout rl_list_center = (RelativeLayout) findViewById(R.id.rl_list_center);
		RelativeLayout rl_list_right = (RelativeLayout) findViewById(R.id.rl_list_right);
		TextView tv_list_left = (TextView) findViewById(R.id.tv_list_left);
		TextView tv_list_right = (TextView) findViewById(R.id.tv_list_right);
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);

		// 进度条
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		TextView tv_left = (TextView) findViewById(R.id.tv_left);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);

		// title
		TextView tv_ratiotitle = (TextView) findViewById(R.id.tv_ratiotitle);

		if (type == 3) {
			tv_title.setText("和值大小");
			rl_list_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_da));
			rl_list_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_xiao));
			tv_list_left.setText("大");
			tv_list_right.setText("小");
			tv_ratiotitle.setText("百期内大小比例");

			iv_left.setImageResource(R.mipmap.ks_icon_da);
			iv_right.setImageResource(R.mipmap.ks_icon_xiao);

			rl_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_da));
			rl_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_xiao));
			// Only the left count is stored; the right side is its complement to 100, e.g. 58
			// shows 58% and 42%.
			tv_left.setText(ksData.getCountOfDa() + "%");
			tv_right.setText((100 - ksData.getCountOfDa()) + "%");

		} else if (type == 4) {
			tv_title.setText("和值单双");
			rl_list_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_dan));
			rl_list_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_shuang));
			tv_list_left.setText("单");
			tv_list_right.setText("双");
			tv_ratiotitle.setText("百期内单双比例");

			iv_left.setImageResource(R.mipmap.ks_icon_dan);
			iv_right.setImageResource(R.mipmap.ks_icon_shuang);

			rl_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_dan));
			rl_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_shuang));
			tv_left.setText(ksData.getCountOfDan() + "%");
			tv_right.setText((100 - ksData.getCountOfDan()) + "%");

		} else if (type == 5) {
			tv_title.setText("红号黑号");
			// Only the red/black split makes the center list column visible; types 3 and 4 leave
			// it as inflated.
			rl_list_center.setVisibility(View.VISIBLE);
			rl_list_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_hong));
			rl_list_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_hei));
			tv_list_left.setText("红");
			tv_list_right.setText("黑");
			tv_ratiotitle.setText("百期内红黑比例（豹子算红）");

			iv_left.setImageResource(R.mipmap.ks_icon_hong);
			iv_right.setImageResource(R.mipmap.ks_icon_hei);

			rl_left.setBackgroundColor(getResources().getColor(R.color.ks_xt_hong));
			rl_right.setBackgroundColor(getResources().getColor(R.color.ks_xt_hei));
			tv_left.setText(ksData.getCountOfHong() + "%");
			tv_right.setText((100 - ksData.getCountOfHong()) + "%");

		}
		// Recovers the left percentage by dropping the last character (the "%" appended above),
		// e.g. "58%" gives 58; text not made of a number plus one trailing character throws
		// NumberFormatException.
		int left = Integer.parseInt(tv_left.getText().toString().substring(0, tv_left.getText().length() - 1));
		// Weights left and 100 - left split the bar's width in that ratio at a fixed 20 dp height,
		// e.g. 58 : 42.
		LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(0, DPUtils.dp2Px(this, 20), left);
		LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(0, DPUtils.dp2Px(this, 20), 100 - left);
		params_left.gravity = Gravity.CENTER;
		params_right.gravity = Gravity.CENTER;
		rl_left.setLayoutParams(params_left);
		rl_right.setLayoutParams(params_right);
	}
}
