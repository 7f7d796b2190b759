/*
 * Runs the settings screen: version check, phone and QQ contact, about page, sharing, pay-method
 * page, and account actions (login or logout, bind phone, change password, change username).
 * onResume reads the stored user to choose the logout button label and whether the three account
 * rows are shown, and logging out from the dialog hides those same rows. The version check shows a
 * progress indicator, posts an encoded request with id 2, and the shared receiver stops the
 * progress and dismisses the HUD when the reply arrives. The share SDK is released in onDestroy
 * and receives activity results forwarded from onActivityResult.
 */
package net.taltaria.ks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.SoftwareVersion;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.BindPhoneActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.activity.ModifyPasswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.ModifyUsernameActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreActivity extends LCBaseActivity implements
		View.OnClickListener,LoginListener {
	public static final String TAG = "MoreActivity";
	
	private TextView tv_title;
	private Button bt_logout, bt_version;
	private RelativeLayout rl_check_version, rl_tel, rl_qq, rl_about_us, rl_share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		setBackButton(this);
		hideHeaderButton(this, R.id.iv_updown);
		
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		
		bt_logout = (Button) findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(this);
		bt_version = (Button) findViewById(R.id.bt_version);
		bt_version.setText("版本检测 (当前版本"+ Utils.getAppVersionName(MoreActivity.this)+")");
		rl_check_version = (RelativeLayout) findViewById(R.id.rl_check_version);
		rl_check_version.setOnClickListener(this);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(this);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		findViewById(R.id.rl_bindmobile).setOnClickListener(this);
		findViewById(R.id.rl_modifypwd).setOnClickListener(this);
		findViewById(R.id.rl_edituname).setOnClickListener(this);
		findViewById(R.id.rl_pay_type).setOnClickListener(this);
	}

	/**
	 * Routes replies by request id. Id 0 with code 10200 and a body goes to parseJson. Id 2 runs
	 * the update check and then always stops the progress started by getSoftwareVersion.
	 * Everything else, including id 0 with a failure code, shows the network-error toast. The HUD
	 * is dismissed on every path.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		public void onResult(int resultCode, int requestId, String strResult) {
			if (requestId == 0
					&& resultCode == 10200
					&& strResult != null && strResult.length() > 0) {
				parseJson(strResult, requestId);
			} else if(requestId == 2) {
				if (strResult != null && strResult.length() > 0 && resultCode == 10200) {
					try {
						SoftwareVersion sv;
						sv = JSON.parseObject(strResult, SoftwareVersion.class);
						// Only a reply flagged successful is compared against the installed
						// version code. Otherwise the user is asked to retry later.
						if (sv.isSuccess()) {
							// Unlike the main screen, this check always builds a forced download
							// manager, whatever the server's force flag says.
							DownloadManager download = new DownloadManager(MoreActivity.this, true);
							int versionCode = Utils.getAppVersionCode(MoreActivity.this);
							SoftwareUpdate softwareUpdate = new SoftwareUpdate();

							softwareUpdate.setAndroid_version(sv.getVersion());
							softwareUpdate.setAndroid_force(sv.getForce());
							softwareUpdate.setAndroid_softname("("+versionCode+"-->"+sv.getVersion()+")");
							softwareUpdate.setAndroid_updata_description(sv.getDescription());
							softwareUpdate.setAndroid_download_url(sv.getDownloadurl());
							
							// The server version must parse as an integer. A bad value throws, is
							// caught and logged, and no toast appears.
							if(Integer.parseInt(sv.getVersion()) > versionCode){
								download.checkDownload(softwareUpdate, MoreActivity.this);
							}else{
								ToastUtils.toast(MoreActivity.this, "恭喜您，您当前的版本已经是最新！", 2, 2);
							}
						} else {						
							ToastUtils.toast(MoreActivity.this, "请稍后再试！", 2, 2);
						}
					} catch (Exception e) {
						Log.d(TAG, e.getMessage());
					}
				}
				
				MoreActivity.super.stopProgress();
			} else {
				ToastUtils.toast(MoreActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}
			
			SVProgressHUD.dismiss(MoreActivity.this);
		}
	};
	
	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, then the ids below pick the action.
		super.onClick(v);
		if(v.getId() == R.id.rl_pay_type){
			openOtherPayDetails();
		} else if(v.getId() == R.id.rl_check_version){
			getSoftwareVersion();
		} else if(v.getId() == R.id.rl_tel){
			Intent call = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "4000000000"));
			startActivity(call);
		} else if(v.getId() == R.id.rl_qq){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://crm2.qq.com/page/portalpage/wpa.php?uin=4000000000&aty=0&a=0&curl=&ty=1");
			intent.setData(content_url);
			startActivity(intent);
		} else if(v.getId() == R.id.rl_about_us){
			openLocal("extra_aboutus");
		} else if(v.getId() == R.id.rl_share){
			share();
		} else if(v.getId() == R.id.bt_logout) {
			// With no stored user the button acts as login. Otherwise it asks for confirmation
			// before logging out.
			if (LoginRegisterUtils.getUser(this) == null) {
				super.gotoLogin(this);
			} else {
				new AlertDialog.Builder(this)
				        .setTitle("")
				        .setMessage("确定退出登录吗？")
				        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                // After logout the button text, the analytics "logout" event and
				                // the hidden account rows match what onResume shows for a
				                // logged-out user.
				                MoreActivity.super.gotoLogout();
				                bt_logout.setText("登 录");
								MobclickAgent.onEvent(MoreActivity.this, "logout");
								MoreActivity.this.findViewById(R.id.rl_bindmobile).setVisibility(View.GONE);
								MoreActivity.this.findViewById(R.id.rl_modifypwd).setVisibility(View.GONE);
								MoreActivity.this.findViewById(R.id.rl_edituname).setVisibility(View.GONE);				                
				            }
				        })
				        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.cancel();
				            }
				        })
				        .show();
			}
		}else if(v.getId() == R.id.rl_modifypwd){
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.rl_bindmobile){
			Intent intent = new Intent(this, BindPhoneActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.rl_edituname){
			Intent intent = new Intent(this, ModifyUsernameActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the inherited currentUser on every resume, so returning from login or account
		// screens updates the labels and the visibility of the account rows.
		currentUser = LoginRegisterUtils.getUser(this);
		if (currentUser != null) {
			bt_logout.setText("退出登录");		
			// The bind-phone label only changes when the user already has a non-blank phone
			// number.
			if (!StringUtils.isBlank(currentUser.getPhone())) {
				Button bt = (Button) findViewById(R.id.bt_bindmobile);
				bt.setText("修改绑定手机");
			}
		}
		
		// The account rows are shown only for a logged-in user, and this reverses any hiding done
		// by an earlier logout.
		if (LoginRegisterUtils.getUser(this) == null) {
			findViewById(R.id.rl_bindmobile).setVisibility(View.GONE);
			findViewById(R.id.rl_modifypwd).setVisibility(View.GONE);
			findViewById(R.id.rl_edituname).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_bindmobile).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_modifypwd).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_edituname).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLoginSuccess(User loginUser) {
	}
	
	@Override
	public void onLoginFailed(String failedMsg) {
	}
	
	/**
	 * Opens the local HTML page selected by the given key, for example "extra_aboutus" for the
	 * about page.
	 */
	private void openLocal(String key) {
		Intent intent = new Intent(this, LocalHtmlActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}
	
	private void openOtherPayDetails() {
		Intent intent = new Intent(this, ExternalLinksActivity.class);
		intent.putExtra("url","http://pay.lottery.example/api/recharge/paylist.html");
		intent.putExtra("title", "其他支付方式");
		startActivity(intent);
	}
	
	/**
	 * Shows progress before posting. The reply handler stops it for request id 2, so the id passed
	 * to httpPost must stay 2. The parameters are the common set plus app, platform, manifest
	 * channel and a millisecond timestamp, serialized and encoded with Authcode into one "code"
	 * field.
	 */
	private void getSoftwareVersion() {
		super.startProgress(this);
		
		String url = KSServerAPI.postSoftwareVersionUrl();
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> parameters = CommonUtil.getCommonParameters(this);//传入公共参数
    	parameters.add(new BasicNameValuePair("app_name", "lck3zs"));
    	parameters.add(new BasicNameValuePair("type", "android"));
    	parameters.add(new BasicNameValuePair("channel", Utils.getMetaValue(this, "UMENG_CHANNEL")));
    	parameters.add(new BasicNameValuePair("codetime", new Date().getTime()+""));
    	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(parameters), "YOUR_AUTHCODE_KEY")));
		
		connectionHelper.httpPost(url, 2, params, requestReceiver);
	}

	private void parseJson(String json, int requestId) {
		if (StringUtils.isBlank(json)) {
			return;
		}
	}
	
	/**
	 * Every share callback is empty, so share results, errors and cancels are not shown to the
	 * user.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override  
		 public void onStart(SHARE_MEDIA platform) {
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
	
	/**
	 * Shares a web link with the launcher icon as thumbnail, and the same slogan as title,
	 * description, subject and text. The share panel offers WeChat chat, moments and favorites, QQ
	 * and QZone.
	 */
	private void share() {
		UMImage image = new UMImage(this, R.mipmap.ic_launcher);
		UMWeb web = new UMWeb("https://www.lottery.example/app/lck3zs.html");
		web.setTitle("示例快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现");//标题
		web.setThumb(image);  //缩略图
		web.setDescription("示例快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现");//描述
		
		new ShareAction(MoreActivity.this)
		.withSubject("示例快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现")
		.withText("示例快三助手：图表清晰明快，统计直观精准，工具得心应手，数据一键呈现")
		.withMedia(web)
		.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
		.setCallback(shareListener)
		.open();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK's hold on this activity when it is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the sharing apps come back through this activity, so they are forwarded to
		// the share SDK to finish the share flow.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
