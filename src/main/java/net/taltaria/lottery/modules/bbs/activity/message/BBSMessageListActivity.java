/*
 * Shows the logged-in user's forum messages in two tabs, private and system, fed from two separate
 * server lists. The type field records the selected tab and decides the endpoint, the list that
 * gets filled and the list the adapter shows. A tab switch calls refresh, which shows that tab's
 * cached list or starts a load if the list is empty. A pull from the top clears the current tab's
 * list and loads it again. loaddata posts the request, requestReceiver takes the reply, and
 * parseJson appends the parsed rows and toggles between the list and the no-data view.
 */
package net.taltaria.lottery.modules.bbs.activity.message;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.MessageListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSListMessage;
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

public class BBSMessageListActivity extends LCBaseActivity{
	private TextView tv_title;
	private RadioGroup rg_type;
	private MessageListAdapter messageAdapter;
	/**
	 * The two lists act as caches for the tabs: an empty list means "not loaded yet", and refresh
	 * loads it again on the next switch to that tab.
	 */
	private ArrayList<BBSListMessage> privateMessagelist = new ArrayList<BBSListMessage>();//私人消息列表
	private ArrayList<BBSListMessage> publicMessagelist = new ArrayList<BBSListMessage>();//系统消息列表
	private PullToRefreshListView refreshListView;
	private TextView tv_nodata;
	/**
	 * This field is also compared with the connection id of each reply, so it has to keep holding
	 * the tab the request was sent for until the reply arrives.
	 */
	private int type=0;//0=私人消息，1=系统消息
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_message_list);
		MobclickAgent.onEvent(BBSMessageListActivity.this, "bbs_messagelist");//友盟统计点
		super.setBackButton(this);
		hideHeaderButton(this, R.id.ib_setting);
		user = LoginRegisterUtils.getUser(this);
		initView();
	}
	
	private void initView(){
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_mobilist);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的消息");
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_private) {//私人消息
					type=0;
				}else if (checkedId == R.id.rb_public) {//系统消息
					type=1;
				}
				// Both radio ids lead here. Any other id leaves type unchanged and just refreshes
				// the current tab.
				refresh();
			}
		});
		messageAdapter = new MessageListAdapter(this);
		refreshListView.setAdapter(messageAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first turns the pull into a full reload: parseJson appends, so without
				// the clear the rows would be duplicated.
				if (type==0) {
					privateMessagelist.clear();
				}else {
					publicMessagelist.clear();
				}
				loaddata();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		//加载数据
		loaddata();
	}
	
	private void loaddata(){
       super.startProgress(this);	
	   ConnectionHelper helper = ConnectionHelper.obtainInstance();
	   // The shared user parameters are joined into one string by getParametersString and passed
	   // through Authcode.Encode with the key. The result is sent as the only form field, "code",
	   // while the uid goes in the URL.
	   List<NameValuePair> list = CommonUtil.getCommonParametersWithUser(this);
	   List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	   pairs.add(new BasicNameValuePair("code", Authcode.Encode( LoginRegisterUtils.getParametersString(list) ,"YOUR_URLCODE_KEY")));		
	   // The connection id is the type asked for, so the reply can be told from one for the other tab.
	   if (type==0) {
		   helper.httpPost(Constants.BBS_MESSAGE_LIST+"uid="+user.getUid(), type, pairs,requestReceiver,APPSUtil.getUserAgent(this));
	   }else {
		   helper.httpPost(Constants.BBS_MESSAGE_SYSTEM_LIST+"&uid="+user.getUid(), type, pairs,requestReceiver,APPSUtil.getUserAgent(this));
	   }
	}
	
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int connectionId, String resultJson) {
            // Only code 10200 with a non-empty body is parsed. Anything else shows a toast. The
            // progress dialog and the pull indicator are stopped in both cases.
            if (resultCode == 10200 && resultJson != null
            		&& resultJson.length() > 0) {
                parseJson(resultJson, connectionId);
            }else{
            	ToastUtils.toast(BBSMessageListActivity.this, R.string.network_problem);
            }
            refreshListView.onRefreshComplete();
            stopProgress();
		}
	};

	
	/**
	 * Visibility is reset before anything loads, so the no-data view from the other tab does not
	 * stay on screen. parseJson sets it again once the reply is parsed.
	 */
	private void refresh(){
		tv_nodata.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		// For example, after private messages have loaded, switching to system and back shows the
		// cached private rows without a request. The system tab requests only while its list is
		// still empty.
		if (type==0) {
			if (privateMessagelist.size()==0) {
				loaddata();
			}else {
				messageAdapter.setData(privateMessagelist, true);
			}
		}else if (type==1) {
			if (publicMessagelist.size()==0) {
				loaddata();
			}else {
				messageAdapter.setData(publicMessagelist, true);
			}
		}
	}
	
	private void parseJson(String jsonString, int connectionId) {
		if (StringUtils.isBlank(jsonString))
			return;
		// Only the rows of the tab still selected are kept. The other tab's list stays empty, so
		// that tab loads again when it is selected.
		if (connectionId == type) {
			
			try {
				// The reply is parsed as a JSON array of message objects. Each element is
				// re-serialised with getString and bound to BBSListMessage.
				JSONArray ja = JSON.parseArray(jsonString);
				if (type==0) {//私人消息
					for (int i = 0; i < ja.size(); i++) {
						BBSListMessage bbsMessage = JSON.parseObject(ja.getString(i), BBSListMessage.class);
						privateMessagelist.add(bbsMessage);
					}
					// An empty list after parsing shows tv_nodata instead of the list view.
					if (privateMessagelist.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {
						tv_nodata.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						messageAdapter.setData(privateMessagelist, true);
					}
					refreshListView.onRefreshComplete();
					if (privateMessagelist.size() > 0 && privateMessagelist.size()%Constants.BBS_PAGE_NUMBER != 0) {//不足一页时不加载更多
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}else {//系统消息
					for (int i = 0; i < ja.size(); i++) {
						BBSListMessage bbsMessage = JSON.parseObject(ja.getString(i), BBSListMessage.class);
						publicMessagelist.add(bbsMessage);
					}
					if (publicMessagelist.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {
						tv_nodata.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						messageAdapter.setData(publicMessagelist, true);
					}
					refreshListView.onRefreshComplete();
					if (publicMessagelist.size() > 0 && publicMessagelist.size()%Constants.BBS_PAGE_NUMBER != 0) {//不足一页时不加载更多
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} catch (Exception e) {
				// On a parse failure the only action is a log entry. Rows added before the failing
				// element stay in the list but are not handed to the adapter.
				Log.d("BBSDigestListActivity,failed when parse json: "
						+ jsonString + ",", e.getMessage());
			}
		}
	}
}
