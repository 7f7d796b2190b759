/*
 * Shows a discovery screen with six thumbnail images and a row of entries. Tapping a thumbnail
 * pops that picture up enlarged in a MyImageDialog. Tapping a row logs an analytics event, then
 * either opens the forum activity or passes a web address to whichever app handles ACTION_VIEW.
 * The enlarged picture is the thumbnail's own drawing-cache bitmap, which openImage hands to the
 * dialog's constructor. All listeners are wired once in onCreate, after setContentView, because
 * each findViewById needs the inflated layout.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSHomeActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;

@SuppressLint("ValidFragment")
public class AppsActivity extends LCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_apps);
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("探索发现");

		// Each listener captures its own final ImageView, so openImage enlarges the picture that
		// was tapped; the six blocks below differ only in the view id.
		final ImageView iv_lebi = (ImageView) findViewById(R.id.iv_lebi);
		iv_lebi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_lebi);
			}
		});

		final ImageView iv_mng = (ImageView) findViewById(R.id.iv_mng);
		iv_mng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_mng);
			}
		});

		final ImageView iv_caihuang = (ImageView) findViewById(R.id.iv_caihuang);
		iv_caihuang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_caihuang);
			}
		});

		final ImageView iv_cqssc = (ImageView) findViewById(R.id.iv_cqssc);
		iv_cqssc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_cqssc);
			}
		});

		final ImageView iv_taihu = (ImageView) findViewById(R.id.iv_taihu);
		iv_taihu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_taihu);
			}
		});

		final ImageView iv_tuganjue = (ImageView) findViewById(R.id.iv_tuganjue);
		iv_tuganjue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(iv_tuganjue);
			}
		});

		((LinearLayout) findViewById(R.id.ll_bbs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The event is logged before startActivity, so the tap is counted even if the
				// forum screen then fails to open.
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_bbs");
				Intent intent = new Intent(AppsActivity.this, BBSHomeActivity.class);
				// The forum screen receives this screen's origin under the "from" extra, computed
				// by LoginRegisterUtils for this context.
				intent.putExtra("from", LoginRegisterUtils.getFrom(AppsActivity.this));
				startActivity(intent);
			}
		});
		((LinearLayout) findViewById(R.id.ll_applebi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each remaining row follows the same pattern: log an event keyed to that row,
				// then open its page through openUrl.
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_lcapp");
				openUrl("https://www.lotto-portal.example/app/lcapp.html");
			}
		});
		((LinearLayout) findViewById(R.id.ll_appmng)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_mng");
				openUrl("https://www.lotto-portal.example/app/lcmng.html");
			}
		});
		((LinearLayout) findViewById(R.id.ll_appcaihuang)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_917500");
				openUrl("https://lotto-news.example/app");
			}
		});
		((LinearLayout) findViewById(R.id.ll_cqssc)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_cqssc");
				openUrl("https://draws.lotto-portal.example");
			}
		});
		((LinearLayout) findViewById(R.id.ll_taihu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_taihu");
				openUrl("https://lake.lotto-portal.example");
			}
		});
		((LinearLayout) findViewById(R.id.ll_tuganjue)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(AppsActivity.this, "ks_tsfx_tuganjue");
				openUrl("https://tb.chart-tools.example");
			}
		});
	}

	/**
	 * Sends an implicit ACTION_VIEW intent, so the system picks the handling app; if no installed
	 * app can handle the URI, startActivity throws ActivityNotFoundException out of the click
	 * listener.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Dialog that shows one bitmap in a transparent, offset window; only the five-argument
	 * constructor sets the bitmap and position, so the other two leave bms null.
	 */
	public class MyImageDialog extends Dialog {
		private Window window = null;
		private ImageView iv;
		private Bitmap bms;

		public MyImageDialog(Context context) {
			super(context);
		}

		/**
		 * getWindow() is usable once the Dialog constructor returns, so the window can be
		 * positioned before show(); bms only has to be set before onCreate, which runs on the
		 * first show().
		 */
		public MyImageDialog(Context context, int theme, int x, int y, Bitmap bms) {
			super(context, theme);
			this.windowDeploy(x, y);
			this.bms = bms;
		}

		public MyImageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.imagedialogview, null);
			iv = (ImageView) view.findViewById(R.id.imageview_head_big);
			iv.setImageBitmap(bms);
			this.setContentView(view);
			super.onCreate(savedInstanceState);
		}

		/**
		 * 自定义位置
		 * 
		 * @param x
		 *            正数，右移，负数，左移
		 * @param y
		 *            正数，下移
		 */
		public void windowDeploy(int x, int y) {
			// Offsets are measured from the window's gravity position, which is the center for a
			// plain dialog; openImage passes y = -300, lifting the picture 300 pixels above
			// center.
			window = getWindow();
			window.setBackgroundDrawableResource(R.color.transparent); // 设置窗口背景
			WindowManager.LayoutParams wl = window.getAttributes();
			// 根据x，y坐标设置窗口需要显示的位置
			wl.x = x; // x小于0左移，大于0右移
			wl.y = y; // y小于0上移，大于0下移
			window.setAttributes(wl);
		}

		@Override
		public void show() {
			// Set on every show, so a tap anywhere outside the enlarged picture closes it.
			setCanceledOnTouchOutside(true);
			super.show();
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}
	}

	/**
	 * Enabling the drawing cache lets getDrawingCache() return a bitmap of what the thumbnail
	 * currently draws; the dialog shows it with theme 0 and offsets x 0, y -300.
	 */
	private void openImage(ImageView iv) {
		iv.setDrawingCacheEnabled(true);
		MyImageDialog zoomer = new MyImageDialog(this, 0, 0, -300, iv.getDrawingCache());
		zoomer.show();
	}
}
