/*
 * Hosts the app's five-tab main screen, where each tab title is paired with a fragment and with
 * its selected and unselected icons, and a ViewPager and a CommonTabLayout are kept in step. On
 * creation it builds the fragments and tabs, starts a version check and a pay-type load, starts a
 * background thread that stores the device's IP, and opens the reminder list when launched with
 * the matching extra. One receiver handles both server replies and tells them apart by request id.
 * Back presses must come twice within two seconds to leave.
 */
package net.taltaria.ks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.DatasFragment;
import net.taltaria.ks.activity.fragment.HomeFragment;
import net.taltaria.ks.activity.fragment.KSBaseFragment;
import net.taltaria.ks.activity.fragment.LotteryNumberListFragment;
import net.taltaria.ks.activity.fragment.ProfileFragment;
import net.taltaria.ks.activity.fragment.ZSTFragment;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.SoftwareVersion;
import net.taltaria.ks.model.TabEntity;
import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.DisplayUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AppCompatActivity {
	public static final int ARTICLE_FREE = 10000;
	private CommonTabLayout mTabLayout;
	private ViewPager mViewPager;

	private long lastPressedBackTime;
	/**
	 * Window in milliseconds within which a second back press exits instead of showing the toast
	 * again.
	 */
	private static final int min_exit_back_key_confirm = 2000;

	/**
	 * Page order comes from this array, and the two icon arrays below are indexed in step with it,
	 * so all three must keep the same length and order.
	 */
	private String[] mTitles = {"工具","开奖","图表","数据","我的"};
	private int[] mIconUnselectIds = {
			R.mipmap.tab_1_normal,R.mipmap.tab_0_normal, R.mipmap.tab_2_normal,R.mipmap.tab_3_normal,R.mipmap.tab_5_normal};
	private int[] mIconSelectIds = {
			R.mipmap.tab_1_selected,R.mipmap.tab_0_selected, R.mipmap.tab_2_selected, R.mipmap.tab_3_selected,R.mipmap.tab_5_selected};

	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
	private ArrayList<Fragment> mFragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        DisplayUtils.configSystemBarTint(MainActivity.this, APPSUtil.getMainColor(MainActivity.this));

		// Each known title gets its matching fragment. A title with no branch adds no fragment,
		// which would shift pages against their tabs.
		for (int i = 0; i < mTitles.length; i++) {
			String str = mTitles[i];
			if(str.equals("我的")){
				mFragments.add(ProfileFragment.getInstance(str));
			}else if(str.equals("工具")) {
				mFragments.add(HomeFragment.getInstance(str));
			}else if(str.equals("开奖")) {
				mFragments.add(LotteryNumberListFragment.getInstance(str));
			}else if(str.equals("图表")) {
				mFragments.add(ZSTFragment.getInstance(str));
			}else if(str.equals("数据")) {
				mFragments.add(DatasFragment.getInstance(str));
			}
		}

		for (int i = 0; i < mTitles.length; i++) {
			mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
		}

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit equal to the page count keeps every fragment alive, so switching tabs does not
		// rebuild pages.
		mViewPager.setOffscreenPageLimit(mFragments.size());
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		mTabLayout = (CommonTabLayout) findViewById(R.id.commonTabLayout);
		mTabLayout.setTabData(mTabEntities);
		// Tab taps move the pager, and the page listener below moves the tab strip back, so a
		// swipe or a tap leaves both on the same index.
		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				mTabLayout.setCurrentTab(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		mViewPager.setCurrentItem(0);

		getSoftwareVersion();

		// The IP lookup runs off the main thread because it may hit the network.
		new Thread(new LoadThread()).start();

        // A launch carrying extra "next" = "remind" (for example from a notification) opens the
        // reminder list on top of this screen.
        if(null != getIntent() && null != getIntent().getExtras()){
        	if(getIntent().getExtras().get("next") != null){
	        	String next = (String) getIntent().getExtras().get("next");
	        	if(next != null && next.equals("remind")){
	        		Intent myintent = new Intent(this, RemindListActivity.class);
	        		startActivity(myintent);
	        	}
        	}
        }

		// The pay-type reply arrives in the same receiver as the version reply and is told apart
		// by KSServerAPI.PAYTYPES_REQUESTID.
		KSServerAPI.loadAllPaytype(MainActivity.this, requestReceiverVersion);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	public void setTabSelected(int selected){
		if(mViewPager!=null && mViewPager.getChildCount() > selected){
			mViewPager.setCurrentItem(selected);
		}
	}
	
	/**
	 * The pager only moves when the guard passes, but the chosen fragment is always told which
	 * inner item to select, so it must be a KSBaseFragment.
	 */
	public void setTabSelected(int selected, int itemselected){
		if(mViewPager!=null && mViewPager.getChildCount() > selected){
			mViewPager.setCurrentItem(selected);
		}
		
		((KSBaseFragment)mFragments.get(selected)).setTabSelected(itemselected);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent events) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first event of a held back key is handled. Repeats and other keys
				// return false.
				if (events.getRepeatCount() == 0) {
					return backPressed();
				}
		}
		return false;
	}

	/**
	 * The first press records the time and shows a toast. For example, a press at 10000 ms with
	 * the last press at 0 gives a 10000 ms gap, so it only toasts. A second press at 11500 ms
	 * gives a 1500 ms gap, which is within 2000, so the normal back handling finishes the
	 * activity. Returning true marks the key as consumed.
	 */
	protected boolean backPressed() {
		long now = System.currentTimeMillis();
		if ((now - lastPressedBackTime) > min_exit_back_key_confirm) {
			lastPressedBackTime = now;
			Utils.Toast(this, R.string.back_again_and_exit_app);
		} else {
			super.onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		backPressed();
	}

	private final ConnectionHelper.RequestReceiver requestReceiverVersion = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String strResult) {
			// Request id 2 is the version check sent by getSoftwareVersion, and 10200 is the
			// success code.
			if (requestId == 2
					&& resultCode == 10200
					&& strResult != null
					&& strResult.length() > 0) {
				try {
					SoftwareVersion sv;
					sv = JSON.parseObject(strResult, SoftwareVersion.class);

					// The server's force flag "1" makes the download dialog mandatory.
					DownloadManager download = new DownloadManager(MainActivity.this, "1".equals(sv.getForce()));
					int versionCode = Utils.getAppVersionCode(MainActivity.this);
					SoftwareUpdate softwareUpdate = new SoftwareUpdate();

					softwareUpdate.setAndroid_version(sv.getVersion());
					softwareUpdate.setAndroid_force(sv.getForce());
					softwareUpdate.setAndroid_softname("("+versionCode+"-->"+sv.getVersion()+")");
					softwareUpdate.setAndroid_updata_description(sv.getDescription());
					softwareUpdate.setAndroid_download_url(sv.getDownloadurl());

					// The server version is compared as an integer against the installed version
					// code. A non-numeric value throws, is caught below and only logged.
					if (Integer.parseInt(sv.getVersion()) > versionCode) {
						download.checkDownload(softwareUpdate, MainActivity.this);
					}
				} catch (Exception e) {
					Log.d(MainActivity.class.getSimpleName(), e.getMessage());
				}
			} else if (requestId == KSServerAPI.PAYTYPES_REQUESTID
					&& resultCode == 10200) {
				if (!StringUtils.isEmpty(strResult)) {
					// The raw pay-type JSON is cached only when it is non-empty, so an empty reply
					// keeps the previous value.
					PreferencesUtils.putString(MainActivity.this, "PREFERENCE_PAYTYPES", strResult);
				}
			}
		}
	};
	
	/**
	 * Builds the common parameters plus app, platform, channel (read from the manifest meta-data
	 * key UMENG_CHANNEL) and a millisecond timestamp. It serializes them, encodes the result with
	 * Authcode into a single "code" field, and posts with request id 2 so the receiver routes the
	 * reply to the update check.
	 */
	private void getSoftwareVersion() {
		String url = KSServerAPI.postSoftwareVersionUrl();

		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> parameters = CommonUtil.getCommonParameters(this);//传入公共参数
		
    	parameters.add(new BasicNameValuePair("app_name", "lck3zs"));
    	parameters.add(new BasicNameValuePair("type", "android"));
    	parameters.add(new BasicNameValuePair("channel", Utils.getMetaValue(this, "UMENG_CHANNEL")));
    	parameters.add(new BasicNameValuePair("codetime", new Date().getTime()+""));
    	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(parameters), "YOUR_AUTHCODE_KEY")));
		
		connectionHelper.httpPost(url, 2, params, requestReceiverVersion);
	}
	
	/**
	 * Stores the public IP under "ip_17500" with newlines stripped. When the lookup returns
	 * nothing, it falls back to LoginRegisterUtils.getNetIP.
	 */
	private class LoadThread implements Runnable{
		public void run() {
			try {
				String ip = CommonUtil.getNetIp();
				
				if(StringUtils.isEmpty(ip)){
					LoginRegisterUtils.getNetIP(MainActivity.this);
				}else{
					ip = ip.replace("\n", "");
					PreferencesUtils.putString(MainActivity.this, "ip_17500", ip);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
