/*
 * Shows one user's digest threads ("by=best") in a pull-to-refresh list that pages from the
 * server. The viewed user comes from the "user" intent extra, and loaddata sends the page number
 * in the URL. requestReceiver hands a good reply to parseJson, which appends to bbslist, clearing
 * it first on page 1, and passes the list to the adapter. The page field is set by the refresh
 * callbacks and read by parseJson. When a reply leaves a size that is not a whole number of pages,
 * pull-up is turned off until the next pull-down.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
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

public class BBSDigestListActivity extends LCBaseActivity {
	
	private TextView tv_title;
	private TextView tv_nodata;
	private User user;
	/**
	 * The page last chosen by a refresh gesture. loaddata uses its own argument, but parseJson
	 * reads this field to decide whether to start the list over.
	 */
	private int page = 1;
	private ArrayList<BBSThread> bbslist = new ArrayList<BBSThread>();
	private PullToRefreshListView refreshListView;
	private ThreadListAdapter threadAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_digest_list);
		MobclickAgent.onEvent(this, "bbs_digest");
		super.setBackButton(this);
		hideHeaderButton(this,R.id.ib_setting);
		// Read without a null check, while loaddata calls user.getUid(), so the extra must be
		// supplied.
		user = (User) getIntent().getSerializableExtra("user");
		initView();
	}
	
	private void initView(){
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_mobilist);
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		tv_title = (TextView)findViewById(R.id.tv_title);
		// The title becomes "我的精华" when the viewed user is the current one, otherwise the username
		// followed by "的精华".
		tv_title.setText(getMyTitle() + "的精华");
		
		threadAdapter=new ThreadListAdapter(this,"ucthread", null,null);
		refreshListView.setAdapter(threadAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down turns both directions back on, undoing the PULL_FROM_START that
				// parseJson sets once a short page arrives.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				loaddata(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (bbslist == null || bbslist.size()==0) {
					page = 1;
					loaddata(page);
				} else {
					// A size that is not a multiple of BBS_PAGE_NUMBER means the last reply was a
					// short page, so nothing more is requested. For example, with a page size of
					// 20 and 45 threads, 45 % 20 = 5. The refresh indicator is then closed after a
					// 200 ms delay.
					if(bbslist.size() > 0 && bbslist.size() % Constants.BBS_PAGE_NUMBER != 0){
						Toast.makeText(BBSDigestListActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 200);
					}else{
						// The next page follows the rows loaded, so a page whose request failed is
						// asked for again.
						if (bbslist.size()%Constants.BBS_PAGE_NUMBER == 0) {
							page = bbslist.size() / Constants.BBS_PAGE_NUMBER + 1;
							loaddata(page);
						}
					}
				}
				
			}
		});
		
		loaddata(1);
	}
	
	private void loaddata(int page){
		// Progress starts for every request, including gestures, and is stopped in
		// requestReceiver.
		super.startProgress(BBSDigestListActivity.this);
		ConnectionHelper action=ConnectionHelper.obtainInstance();
    	List<NameValuePair> commonList = CommonUtil.getCommonParametersWithUser(this);
    	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonList), "LEBI_URLCODE_API")));
		// The uid and page travel in the URL query, while the user parameters travel only inside
		// the encoded code field. "uid=" is appended straight onto the base URL constant.
		action.httpPost(Constants.BBS_USER_LISTTHREADS_URL + "uid=" + user.getUid()+"&by=best&page="+page, 0, parameters, requestReceiver, APPSUtil.getUserAgent(this));
	}
	
	private final  ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int responseStatus, int myStatus, String jsonString) {
			// Checks are made in order. A status other than 10200 or an empty body shows a toast,
			// a myStatus of 0 is parsed, and any other myStatus also shows a toast. In every case
			// the refresh indicator and the progress are ended.
			if (responseStatus != 10200 || jsonString == null || jsonString.length() <= 0 ) {
				ToastUtils.toast(BBSDigestListActivity.this, R.string.network_problem);
			} else if(myStatus == 0){
				parseJson(jsonString, myStatus);
			} else {
				ToastUtils.toast(BBSDigestListActivity.this, R.string.network_problem);
			}
			refreshListView.onRefreshComplete();
			BBSDigestListActivity.super.stopProgress();
		}
	};
	
	private void parseJson(String jsonString, int  myStatus){
		if(StringUtils.isBlank(jsonString)){
			return;
		}
		if(myStatus == 0){
			try {
				// This reads the field, not the page that was requested, so the first loaddata(1)
				// relies on the field starting at 1.
				if(page == 1){
					bbslist.clear();
				}
				JSONArray jsonArray = JSON.parseArray(jsonString);
				for (int i = 0; i < jsonArray.size(); i++) {
					String json = jsonArray.getString(i);
					bbslist.add(JSON.parseObject(json, BBSThread.class));
				}
				
				// An empty result hides the list and shows tv_nodata instead.
				if(bbslist.size() == 0){
					tv_nodata.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}else{
					tv_nodata.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					threadAdapter.setData(bbslist,true);
				}
				refreshListView.onRefreshComplete();
				// For example, with a page size of 20 and 37 threads, 37 % 20 = 17, so the mode
				// drops to pull-from-start only. An exact multiple keeps pull-up open.
				if(bbslist.size() > 0 && bbslist.size()%Constants.BBS_PAGE_NUMBER != 0){
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
			} catch (Exception e) {
				Log.d("BBSDigestListActivity,failed when parse json: " + jsonString + ",", e.getMessage());
			}
		} 
	}
	
	private String getMyTitle(){
		String title = "";
		// The title is "我" when no user was passed but someone is logged in, or when both users
		// share a uid. Otherwise it is the passed user's name, or "" when no user was passed and
		// nobody is logged in.
		if((this.user == null && this.currentUser != null) || (this.user != null && this.currentUser != null && this.user.getUid().equals(this.currentUser.getUid()))){
			title = "我";
		}else if(this.user != null){
			title = this.user.getUsername();
		}
		return title;
	}
}
