/*
 * Base activity that tints the system bar, tracks the logged-in user and offers the same spinner,
 * login and back-button helpers as LCBaseFragment, plus sharing. onCreate and onResume refresh
 * currentUser from LoginRegisterUtils, and onResume also starts a background login when the stored
 * login day is not today. gotoLogin starts the login screen with request code 1001, and
 * onActivityResult refreshes currentUser and tells the saved listener how the login went.
 * MobclickAgent sessions are opened in onResume and closed in onPause.
 */
package net.taltaria.lottery.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.utils.DisplayUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public class LCBaseFragmentActivity extends FragmentActivity implements View.OnClickListener, LoginListener {

	/**
	 * Cached copy of the stored user, read again in onCreate, in onResume and after a login
	 * result; it is null when no user is stored.
	 */
	protected User currentUser;
	private LoginListener loginListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.configSystemBarTint(this, APPSUtil.getMainColor(this));
		currentUser = LoginRegisterUtils.getUser(this);
	}

	public void setBackButton(Activity activity) {
		Button backButton = (Button) activity.findViewById(R.id.bt_back);
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

	}

	public void hideHeaderButton(Activity activity, int buttonId) {
		View btnView = activity.findViewById(buttonId);
		if (btnView != null) {
			btnView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			// The soft keyboard is closed first, then this activity finishes.
			hideKeyboard();
			finish();
		}

	}

	@Override
	public void onLoginSuccess(User user) {

	}

	@Override
	public void onLoginFailed(String msg){

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each resume and pause of the screen
		// reaches the analytics agent.
		MobclickAgent.onResume(this);

		currentUser = LoginRegisterUtils.getUser(this);
		// A blank stored user preference means there is no session to renew, so the daily check
		// below is skipped.
		if (StringUtils.isBlank(PreferencesUtils.getString(this, "preference_user"))) {
			return;
		}
		// When the stored login day is not today, for example a user who last logged in yesterday,
		// backgoundLogin renews the session, but not while this activity is finishing.
		if (!TimeUtils.isToday(PreferencesUtils.getString(this, "preference_login_day"))) {
			if(!isFinishing()) {
				LoginRegisterUtils lr = new LoginRegisterUtils(this);
				lr.backgoundLogin();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void hideKeyboard() {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void startProgress(Activity activity) {
		try {
			if (activity == null) {
				throw new IllegalArgumentException("Activity can't empty");
			}
				// Uses the same single lazy build as LCBaseFragment, but only relative and frame
				// roots are accepted; any other root throws below, the catch prints it and no
				// spinner appears.
				if (progressWheel == null) {
					View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
					LayoutInflater inflater = LayoutInflater.from(activity);
					progressWheel = (LCProgressWheel) inflater.inflate(R.layout.include_progress_wheel, null, false);
					if(v instanceof RelativeLayout){
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						((RelativeLayout) v).addView(progressWheel, lp);
					}else if (v instanceof FrameLayout){
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
						lp.gravity = Gravity.CENTER;
						((FrameLayout)v).addView(progressWheel, lp);
					}else {
						throw new Exception("Sorry that ONLY support RelativeLayout and FrameLayout for the root view of your layout!!!");
					}
				}
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopProgress() {
		if (null != progressWheel) {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
		}
	}


	private LCProgressWheel progressWheel;

	public void gotoLogout() {
		LoginRegisterUtils.Logout(this);
	}

	public void gotoLogin(LoginListener loginListener) {
		this.loginListener = loginListener;
		Intent LoginIntent = new Intent(this, LoginActivity.class);
		LoginIntent.putExtra("apiType", APPSUtil.getCurrentApp(this) == APPSUtil.LCCAIHUANG ? "CH_AND" : "LB_AND");
		startActivityForResult(LoginIntent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets FragmentActivity pass results on to fragments that started
		// their own requests, such as LCBaseFragment.gotoLogin.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				// currentUser is refreshed even when there is no listener; a null user reports the
				// failure message, and otherwise the listener gets success with the new user.
				currentUser = LoginRegisterUtils.getUser(this);
				if(currentUser == null && loginListener != null) {
					loginListener.onLoginFailed("登录失败");
					return;
				}
				if(loginListener != null)
					loginListener.onLoginSuccess(currentUser);
				break;
		}
	}

	public void share(String url, String title, String content) {
		// Builds a link card with the app icon as thumbnail and title and content as heading and
		// description, also sent as the share subject and text. The panel offers the five listed
		// targets, and the null callback means no result comes back here.
		UMImage image = new UMImage(this, R.drawable.icon);//资源文件
		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		web.setThumb(image);  //缩略图
		web.setDescription(content);//描述
		new ShareAction(this).withSubject(title).withText(content).withMedia(web)
			.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
			.setCallback(null).open();
	}
}
