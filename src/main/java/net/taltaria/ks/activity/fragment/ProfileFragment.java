/*
 * Shows the signed-in user's header (name, lebi balance, UID, avatar) above a tab strip and a
 * ViewPager of four record pages. Each time the fragment becomes visible, or returns from an
 * activity started with request code 1001 or 1002, init reads the stored user and reload rebuilds
 * the pages. With a user present, init also fetches fresh values (request id 10), which the
 * receiver copies into that same User before initViews redraws the header. After such a return,
 * the push registration id is posted, and a reply with positive status records it in preferences.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.MoreActivity;
import net.taltaria.ks.activity.RechargeListActivity;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSBase;
import net.taltaria.ks.model.KSType;
import net.taltaria.ks.model.KSUser;
import net.taltaria.ks.model.TabEntity;
import net.taltaria.ks.widget.LCTabLayout;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.BindActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.RoundedImageView;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的
 * 
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends KSBaseFragment {
	private TextView iv_user_lebi;
	private RoundedImageView iv_user_avatar;
	private TextView iv_user_name;
	private TextView iv_user_id;
	private TextView tv_login;
	private LCTabLayout mTabLayout;

	/**
	 * Null while nobody is signed in; onClick uses this to choose between login and recharge.
	 */
	private User user;
	private MyPagerAdapter myPagerAdapter;

	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();// TabLayout所需数据源
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();// ViewPager要显示的fragments
	/**
	 * Tab titles; their order fixes the pages reload builds: 0 expert, 1 plan, 2 consume, 3
	 * recharge.
	 */
	private String[] ALLDATATYPES = { "高手带打", "投资计划", "消费记录", "充值记录" };// fragment对应的名称
	private int selectedTab = 0;// 当前选中哪个fragment
	private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

	/**
	 * fragmentType is not used; each call returns a new fragment with no arguments.
	 */
	public static ProfileFragment getInstance(String fragmentType) {
		ProfileFragment fragment = new ProfileFragment();
		return fragment;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, null);
		// The back button is hidden here.
		view.findViewById(R.id.bt_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText("我的");
		iv_user_name = (TextView) view.findViewById(R.id.iv_user_name);
		iv_user_lebi = (TextView) view.findViewById(R.id.iv_user_lebi);
		iv_user_id = (TextView) view.findViewById(R.id.iv_user_id);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		// Clicks on login, avatar, recharge and settings all go to this fragment's onClick, which
		// tells them apart by view id.
		tv_login.setOnClickListener(this);
		iv_user_avatar = (RoundedImageView) view
				.findViewById(R.id.iv_user_avatar);
		iv_user_avatar.setOnClickListener(this);
	    view.findViewById(R.id.iv_user_recharge).setOnClickListener(this);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_more);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.icon_setting_white);

		imageView.setOnClickListener(this);

		for (int i = 0; i < ALLDATATYPES.length; i++) {
			mTabEntities.add(new TabEntity(ALLDATATYPES[i], 0, 0));
		}
		mTabLayout = (LCTabLayout) view.findViewById(R.id.tl_tab);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The limit equals the tab count, so all four record pages stay alive while switching
		// tabs.
		mViewPager.setOffscreenPageLimit(ALLDATATYPES.length);

		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		// Pages are built here only on the first view creation; later rebuilds come from
		// setUserVisibleHint and onActivityResult.
		if(mFragments.size() == 0){
			reload(-1);
		}
		return view;
	}

	/**
	 * 重建各个记录页并选中指定的tab
	 */

	private void reload(int tab) {
		SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		// The old fragments are dropped and a new adapter is created on the child fragment manager
		// before the list is refilled.
		mFragments.clear();
		myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		myPagerAdapter.notifyDataSetChanged();
		// Index 0 falls into the else branch and gets the expert page; each page receives its
		// index through KSType.
		for (int i = 0; i < ALLDATATYPES.length; i++) {
			if (i==1) {
				RecordPlanFragment mainTabFragment = RecordPlanFragment
						.getInstance(new KSType(i, ""));
				mFragments.add(mainTabFragment);
			}
			else if(i == 2){
				RecordConsumeFragment mainTabFragment = RecordConsumeFragment
						.getInstance(new KSType(i, ""));
				mFragments.add(mainTabFragment);
				
			}
			else if(i == 3){
				RecordRechargeFragment mainTabFragment = RecordRechargeFragment
						.getInstance(new KSType(i, ""));
				mFragments.add(mainTabFragment);
				
			}
			else {
				RecordExpertFragment mainTabFragment = RecordExpertFragment
						.getInstance(new KSType(i, ""));
				mFragments.add(mainTabFragment);

			}
		}
		mViewPager.setAdapter(myPagerAdapter);

		// The tab layout takes the titles directly, so its count matches ALLDATATYPES.
		mTabLayout.setViewPager(mViewPager, ALLDATATYPES);
		mTabLayout.notifyDataSetChanged();

		// A negative tab means "first tab": reload(-1) selects 0, and reload(2) would select the
		// consume records.
		if (tab > -1) {
			selectedTab = tab;
		} else {
			selectedTab = 0;
		}
		mViewPager.setCurrentItem(selectedTab);
		SVProgressHUD.dismissDelay(getActivity());
	}





	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reads mFragments live, so count and items follow whatever reload last put in the list.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ALLDATATYPES[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager that no existing page keeps its place, so on a
			// data change every page is removed and instantiated again.
			return POSITION_NONE;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser ) {
			init();
			reload(-1);
			MobclickAgent.onEvent(getActivity(),"ks_me");
		}
	}

	/**
	 * With a stored user, the header is filled from local data first and then refreshed by
	 * getUserInfo. If needRealName returns a model, BindActivity is started under 1005, a code
	 * onActivityResult does not handle.
	 */
	private void init() {
		user = LoginRegisterUtils.getUser(getActivity());
		if (user != null) {
			initViews(user);
			getUserInfo();
			new LoginRegisterUtils(getActivity()).backgoundLogin();
			LoginBaseModel mLoginBaseModel = LoginRegisterUtils.needRealName(getActivity());
			if (mLoginBaseModel != null) {
				Intent yzm = new Intent(getActivity(), BindActivity.class);
				yzm.putExtra("LoginBaseModel", mLoginBaseModel);
				startActivityForResult(yzm, 1005);
			}
		} else {
			initViews(null);
		}
	}

	/**
	 * A null user hides the name, balance and UID rows and shows the login prompt with the default
	 * avatar.
	 */
	private void initViews(User user) {
		if (user == null) {
			iv_user_lebi.setVisibility(View.GONE);
			iv_user_name.setVisibility(View.GONE);
			iv_user_id.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			iv_user_avatar.setImageResource(R.drawable.bg_avatar_user);
		} else {
			iv_user_name.setTextSize(15);
			iv_user_name.setTextColor(getResources().getColor(R.color.white));
			iv_user_name.setVisibility(View.VISIBLE);
			iv_user_lebi.setVisibility(View.VISIBLE);
			iv_user_id.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			iv_user_name
					.setText(user.getUname() != null ? user.getUname() : this.user.getUsername());
			// The balance is wrapped in a yellow font tag and rendered through Html: a lebi of 25
			// shows "乐币：" followed by 25 in yellow, and a null lebi shows 0.
			StringBuffer sb = new StringBuffer();
			sb.append("乐币：");
			sb.append("<font color='#ffff00'>")
					.append(user.getLebi() != null?user.getLebi()
							: "0").append("</font>");
			iv_user_lebi.setText(Html.fromHtml(sb.toString()));
			iv_user_id
					.setText("用户编号(UID)：" + (user.getUid() != null ?user.getUid() : ""));
			// Without a picture URL the avatar keeps whatever image it already shows.
			if (user.getPic() != null) {// 有头像
				Glide.with(getActivity()).load(user.getPic()).into(iv_user_avatar);
			}
		}
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int statusCode, int requestId, String responseBody) {
			// Reply to getUserInfo: the server's amount becomes the user's lebi, and the header is
			// redrawn.
			if (requestId == 10 && statusCode == 10200) {
				if (responseBody != null && responseBody.length() > 0) {
					Gson gson = new Gson();
					KSUser ksUser = gson.fromJson(responseBody, KSUser.class);
					user.setUname(ksUser.getUname());
					user.setLebi(ksUser.getAmount());
					user.setUid(ksUser.getUid());
					initViews(user);
				}
			}  else if (requestId == KSServerAPI.POSTDEVICE_REQUESTID && statusCode == 10200 ) { 
				if (responseBody != null && responseBody.length() > 0) {
					try {
						BaseModel baseModel = JSON.parseObject(
								responseBody, BaseModel.class);
						Gson gson = new Gson();
						KSBase ksBase = gson.fromJson(responseBody, KSBase.class);
						// Only a positive status marks the id as uploaded and stores
						// "registrationId_uid", with an empty uid part when nobody is signed in.
						int status = Integer.parseInt(ksBase.getStatus());
						if(status > 0){
							PreferencesUtils.putBoolean(getActivity(),"uploaded_jpush_id",true);
							User user = LoginRegisterUtils.getUser(getActivity());
							PreferencesUtils.putString(getActivity(), "jpush_id", JPushInterface
									.getRegistrationID(getActivity())
									+ "_"
									+ (user != null ? user.getUid() : ""));
						}
					} catch (Exception e) {
						Log.d("error： ", e.getMessage());
					}
				}

			}
			// The progress overlay is dismissed after every reply, including unmatched ids or
			// failed statuses.
			SVProgressHUD.dismiss(getActivity());

		}
	};

	public void getUserInfo() {
		SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(
				getContext(), params)));
		// The empty parameter list still goes through getCommonCode; request id 10 routes the
		// reply to the user-info branch.
		helper.httpPost(KSServerAPI.KS_GETUSER, 10, lParams, requestReceiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_user_recharge) {
			if (user == null) {
				gotoLogin(this);
			} else {
				MobclickAgent.onEvent(getActivity(), "ks_recharge");
				Intent intent=new Intent(getActivity(), RechargeListActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.iv_user_avatar && user == null || v.getId() == R.id.tv_login) {

			Intent login = new Intent(getActivity(), LoginActivity.class);
			login.putExtra("apiType", "K3ZS_AND");
			startActivityForResult(login, 1001);

		} else if (v.getId() == R.id.iv_more) {// 更多

			MobclickAgent.onEvent(getActivity(), "ks_setting");
			Intent setting = new Intent(getActivity(), MoreActivity.class);
			// Settings also uses 1001, so returning from it runs the same reload as a login.
			startActivityForResult(setting, 1001);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// resultCode is not checked: any return under 1001 or 1002 re-reads the user, rebuilds the
		// pages and posts the registration id when it is not null.
		if (requestCode == 1002 || requestCode == 1001) {
			init();
			reload(-1);
			final String rid = JPushInterface.getRegistrationID(getActivity());
			if (rid != null) {
				KSServerAPI.postDevice(getActivity(), rid, requestReceiver);
			}
		}
	}




}
