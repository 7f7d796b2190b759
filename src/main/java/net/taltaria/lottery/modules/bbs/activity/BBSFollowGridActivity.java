/*
 * Lists either the users a given user follows or that user's fans, chosen by the "type" extra
 * ("guanzhu" or "fensi"), in a pull-to-refresh list. getUrl picks the endpoint from type and adds
 * the viewed user's uid. getList sends the request with the page inside the encoded code
 * parameter. requestReceiver passes each reply to parseJson, which starts or extends userList and
 * hands it to the adapter. The page field set by the refresh callbacks decides in parseJson
 * whether a reply starts a new list. Tapping a row opens that user's centre screen and closes this
 * one.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.BBSFollowGridAdapter;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 显示用户关注、粉丝界面
 *
 */
public class BBSFollowGridActivity extends LCBaseActivity implements AdapterView.OnItemClickListener {
	
	private BBSFollowGridAdapter bbsFollowAdapter;	
	private PullToRefreshListView refreshListView;
	
	/**
	 * Written by the refresh callbacks and read by parseJson, while getList uses its own argument.
	 */
	private int page = 1;
	/**
	 * onItemClick indexes into this list, which is also the list last given to the adapter.
	 */
	private List<User> userList = new ArrayList<User>();
	
	private TextView tv_title;
	private String type;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_follow_grid);
		MobclickAgent.onEvent(this, "bbs_follow");
		super.setBackButton(this);
		Intent intent =getIntent();
		type = intent.getStringExtra("type");
		user = (User)intent.getSerializableExtra("user");
		initView();
	}
	
	private void initView(){
		refreshListView = (PullToRefreshListView)findViewById(R.id.gv_results);
		refreshListView.setOnItemClickListener(this);
		// The adapter receives both the logged-in user and the user being viewed.
		bbsFollowAdapter = new  BBSFollowGridAdapter(this,currentUser,user);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		tv_title.setText(getlistTitle());
		
		refreshListView.setAdapter(bbsFollowAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				getList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (userList == null || userList.size()==0) {
					page = 1;
					getList(page);
				} else {
					// A size that is not a multiple of BBS_PAGE_NUMBER means the last page was
					// short, so only a toast is shown. For example, with a page size of 20 and 33
					// users, 33 % 20 = 13. The indicator closes after 200 ms.
					if(userList.size() > 0 && userList.size() % Constants.BBS_PAGE_NUMBER != 0){
						Toast.makeText(BBSFollowGridActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 200);
					}else{
						if (userList.size()%Constants.BBS_PAGE_NUMBER == 0) {
							// The next page follows the users loaded, so a failed page is asked for again.
							page = userList.size() / Constants.BBS_PAGE_NUMBER + 1;
							getList(page);
						}
					}
				}
				
			}
		});
		// Progress is shown only for this first load, because getList does not start it and the
		// refresh gestures rely on the pull indicator.
		super.startProgress(BBSFollowGridActivity.this);
		getList(1);
	}
	
	private void getList(int page){
		ConnectionHelper action=ConnectionHelper.obtainInstance();
		List<NameValuePair> commonList = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The page is added to commonList before encoding, so it travels inside the code value
		// rather than as a field of its own.
		commonList.add(new BasicNameValuePair("page", ""+page));
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonList), "LEBI_URLCODE_API")));
		action.httpPost(getUrl(), 0, parameters, requestReceiver, APPSUtil.getUserAgent(this));
	}
	
	private String getUrl(){
		String url = "";
		// Any other type leaves the base empty. When user is null, no uid is appended.
		if("guanzhu".equals(type)){
			url = Constants.BBS_USER_LISTFOLLOWER_URL;
		}else if("fensi".equals(type)){
			url = Constants.BBS_USER_LISTFOLLOWED_URL;
		}
		if(user != null){
			url = url + "uid=" + user.getUid();
		}
		return url;
	}
	
	private final  ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int responseStatus, int myStatus, String jsonString) {
			// Only transport failure is tested here. A reply whose myStatus is not 0 reaches
			// parseJson, which ignores it without any message.
			if (responseStatus != 10200 || jsonString == null || jsonString.length() <= 0 ) {
				ToastUtils.toast(BBSFollowGridActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			} else{
				parseJson(jsonString, myStatus);
			}
			BBSFollowGridActivity.this.refreshListView.onRefreshComplete();
			BBSFollowGridActivity.super.stopProgress();
		}
	};
	
	private String getlistTitle(){
		String name = "";
		String relation = "";
		// A null viewed user gives an empty name even when someone is logged in, so a "fensi" list
		// would be titled "的粉丝".
		if(this.user != null && this.currentUser != null && this.currentUser.getUid().equals(this.user.getUid())){
			name = "我";
		}else if(this.user != null){
			name = this.user.getUsername();
		}
		if("guanzhu".equals(type)){
			relation = "关注";
		}else if("fensi".equals(type)){
			relation = "粉丝";
		}
		return name + "的" + relation;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void parseJson(String jsonString, int myStatus){
		if(StringUtils.isBlank(jsonString)){
			return;
		}
		if(myStatus == 0){
			try {
				JSONArray jsonArray = JSON.parseArray(jsonString);
				// Page 1 builds a new list and later pages append to the current one. setData then
				// receives that same list object.
				if(page == 1){
					userList = new ArrayList<User>();
				}
				for (int i = 0; i < jsonArray.size(); i++) {
					String json = jsonArray.getString(i);
					User user = JSON.parseObject(json, User.class);
					userList.add(user);
				}
				bbsFollowAdapter.setData(userList, true);
				// A short page turns pull-up off. A later pull-down turns both directions back on.
				if(userList.size() > 0 && userList.size() % Constants.BBS_PAGE_NUMBER != 0){
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} catch (Exception e) {
				Log.d("BBSFollowGridActivity,failed when parse json: " + jsonString + ",", e.getMessage());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions reported by the list are one ahead of userList indexes, so position 1 maps to
		// the first user.
		User user = userList.get(position-1);
		if(user!=null){
			openUC(user);
		}
	}
	
	private void openUC(User user){
		Intent intent = new Intent(BBSFollowGridActivity.this, BBSUcenterActivity.class);
		intent.putExtra("uid", user.getUid());
		startActivity(intent);
		// This list closes after opening the user centre, so going back from there does not return
		// to it.
		finish();
	}
}
