/*
 * Shows the promotion page: a QR code for the promotion link, a share button in the header, and
 * three counters loaded from the server. onCreate starts the QR code on a background AsyncTask and
 * binds the header's more icon to share(). It then either calls getData() or marks all three
 * counters as not logged in. getData() posts one encoded "code" parameter, and requestReceiver
 * fills the counters and dismisses the progress HUD. getUrl() feeds both the QR code and the share
 * link, so both carry the same uid when a user is logged in.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.Gson;
import com.umeng.analytics.social.UMSocialService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSPromotion;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 有奖推广
 */
@SuppressLint("ValidFragment")
public class PromotionActivity extends LCBaseActivity {
	
	private ImageView iv_qrcode;
	private ImageView iv_share; // Btn
	private TextView tv_share_times;
	private TextView tv_service_times;
	private TextView tv_reminder_times;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		
		super.setBackButton(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("有奖推广");
		
		
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		
		// 添加logo
		createQRCodeWithLogo();
		
		
		// 分享
		iv_share = (ImageView) findViewById(R.id.iv_more);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setImageResource(R.drawable.icon_share_white);
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		
		tv_share_times = (TextView) findViewById(R.id.tv_share_times);
		tv_service_times = (TextView) findViewById(R.id.tv_service_times);
		tv_reminder_times = (TextView) findViewById(R.id.tv_reminder_times);
		
		// When no user is stored, no request is sent, so the HUD is never shown and the counters
		// keep grey 12sp placeholder text instead of numbers.
		if (LoginRegisterUtils.getUser(this) != null) {
			getData();
		} else {
			tv_share_times.setText("未登录");
			tv_service_times.setText("未登录");
			tv_reminder_times.setText("未登录");
			
			tv_share_times.setTextSize(12);
			tv_share_times.setTextColor(getResources().getColor(R.color.light_gray));
			tv_service_times.setTextSize(12);
			tv_service_times.setTextColor(getResources().getColor(R.color.light_gray));
			tv_reminder_times.setTextSize(12);
			tv_reminder_times.setTextColor(getResources().getColor(R.color.light_gray));
		}
		
	}
	
	/**
	 * Builds the plain parameters (uid only when logged in, plus the lot id from preferences) and
	 * hands them to KSServerAPI.getCommonCode, so the POST body holds a single "code" field. The
	 * HUD shown first is dismissed only in requestReceiver.onResult.
	 */
	private void getData() {
		SVProgressHUD.showInView(PromotionActivity.this, SVProgressHUD.Style.PROGRESS, null);
		
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		User user = LoginRegisterUtils.getUser(PromotionActivity.this);
		if (user != null) {
			parameters.add(new BasicNameValuePair("uid", user.getUid()));
		}

		// May be null if the preference was never written; it is sent as is.
		String lotId = PreferencesUtils.getString(PromotionActivity.this, "PREFERENCE_LOTID");
		parameters.add(new BasicNameValuePair("lotid", lotId));

		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(PromotionActivity.this, parameters)));
		
		helper.httpPost(KSServerAPI.KS_PROMOTION, 0, postParameters, requestReceiver);
	}
	
	/**
	 * Field initializers run when the activity is constructed, so this receiver already exists by
	 * the time onCreate calls getData().
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int resultCode, int requestId, String content) {
			// Only a resultCode of 10200 with a non-empty body is parsed as a KSPromotion. Any other
			// result, including a null or empty body, shows the network-problem toast.
			if (resultCode == 10200 && content != null && content.length() > 0) {
				// extension_number goes to the share count, total_freenum to the service count and
				// free_number to the remaining count.
				KSPromotion promotion = new Gson().fromJson(content, KSPromotion.class);
				tv_share_times.setText(promotion.getExtension_number());
				tv_service_times.setText(promotion.getTotal_freenum());
				tv_reminder_times.setText(promotion.getFree_number());
			} else {
				ToastUtils.toast(PromotionActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}
			
			// Runs on both branches, so the spinner started in getData() is dismissed whether
			// parsing ran or the toast was shown.
			SVProgressHUD.dismissDelay(PromotionActivity.this);
		}
	};
	
	
	/**
	 * create qrcode image with logo
	 */
	private void createQRCodeWithLogo() {
		// Encoding runs off the UI thread; onPostExecute runs back on the UI thread and skips a
		// null bitmap, so the ImageView then keeps whatever the layout gave it.
		new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				// The code is a square 40% of the screen width, e.g. a 1080 px wide screen gives
				// 1080 × 0.4 = 432 px.
				int w = (int) (Utils.getScreenWidth(PromotionActivity.this) * 0.4);
				return QRCodeEncoder.syncEncodeQRCode(getUrl(), w, Color.parseColor("#000000"), logo);
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					iv_qrcode.setImageBitmap(bitmap);
				}
			}
			
		}.execute();
	}
	
	/**
	 * get url
	 */
	private String getUrl() {
		// For a logged-in user with uid 42 this yields KS_PROMATION + "?uid=42"; a logged-out user
		// gets the bare constant with no query string.
		String url = KSServerAPI.KS_PROMATION;
		User user = LoginRegisterUtils.getUser(PromotionActivity.this);
		if (user != null) {
			url += "?uid=" + user.getUid();
		}
		return url;
	}
	
	/**
	 * 分享
	 */
	private void share() {
		// The title, description, subject and text all use the same slogan, and the launcher icon
		// serves as the thumbnail.
		String url = getUrl();
		
		UMImage image = new UMImage(PromotionActivity.this, R.mipmap.ic_launcher);
		
		UMWeb web = new UMWeb(url);
		web.setTitle("示例网快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现");
		web.setThumb(image);
		web.setDescription("示例网快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现");
		// The panel offers five targets, and results go to shareListener, whose callbacks are all
		// empty, so start, success, error and cancel give the user no feedback.
		new ShareAction(PromotionActivity.this).withSubject("示例网快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现")
		.withText("示例网快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现")
		.withMedia(web)
		.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
		.setCallback(shareListener)
		.open();
	}
	
	// 回调监听  
	private UMShareListener shareListener = new UMShareListener() {
		
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			
		}
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			
		}
		
	};
	
	private UMSocialService mController;
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 123 is forwarded to UMShareAPI; every other code is handled by the
		// superclass alone.
		if (requestCode == 123) {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
}
