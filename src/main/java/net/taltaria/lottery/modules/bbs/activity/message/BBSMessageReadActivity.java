/*
 * Shows the conversation between the logged-in user and the user passed under "otherUser", and
 * lets the user send new messages into it. Reads use connection id 0 and sends use id 1. Both go
 * through requestReceiver to parseJson, which branches on the id. Older messages are paged in by
 * pulling from the top: each page goes in front of bbslist. The request for the next page sends
 * the dateline of the row at index 0 and the pmids of the first LIMIT rows. A successful send
 * appends a locally built message at the end without reloading. The header refresh button resets
 * the list and page so the conversation starts again from the first request.
 */
package net.taltaria.lottery.modules.bbs.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.MessageAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSMessage;
import net.taltaria.lottery.modules.bbs.model.BBSReturn;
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
 * 阅读对话
 */
public class BBSMessageReadActivity extends LCBaseActivity{
	private TextView tv_title,tv_nodata;
	private EditText et_message;
	private LinearLayout ll_send;//发送消息
	private User user,otherUser;
	private MessageAdapter messageAdapter;
	private PullToRefreshListView refreshListView;
	private ArrayList<BBSMessage> bbslist = new ArrayList<BBSMessage>();
	/**
	 * The page field decides only two things in parseJson: page 1 clears the list and scrolls to
	 * the bottom. The request itself is chosen by whether bbslist is empty.
	 */
	private int page=1;//页数
	public static final int LIMIT =6;//每次读取6条数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_message_read);
		super.setBackButton(this);
		ImageButton refreshButton = (ImageButton) super.findViewById(R.id.ib_setting);
		refreshButton.setImageResource(R.drawable.bbs_icon_refresh);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh empty list makes loadData send the first-page request, and resetting the
				// mode makes pull-to-refresh work again after a short page disabled it.
				page = 1;
				bbslist = new ArrayList<BBSMessage>();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				loadData(page);
			}
		});
		otherUser = (User) getIntent().getSerializableExtra("otherUser");
		user = LoginRegisterUtils.getUser(this);
		initView();
	}
	
	private void initView(){
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_mobilist);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我和 "+(otherUser!=null ? otherUser.getUname():"xxx")+" 的消息");
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		ll_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check ignores surrounding whitespace, but the untrimmed text is what gets
				// sent.
				if (et_message.getText().toString().trim().length()==0) {//没有输入信息
					ToastUtils.toast(BBSMessageReadActivity.this, "请输入你要发送的信息");
					return;
				}
				sendMessage(et_message.getText().toString());
			}
		});
		et_message = (EditText) findViewById(R.id.et_message);
		messageAdapter = new MessageAdapter(this);
		refreshListView.setAdapter(messageAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// page advances only when something is already loaded. After an empty first reply,
				// pulling sends the first-page request again with page still 1.
				if (bbslist.size()>0) {
					page++;
				}
				loadData(page);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		loadData(page);
	}
	
	
	/**
	 * The argument hides the page field and is used only for the progress dialog. Later pages rely
	 * on the pull indicator instead.
	 */
	private void loadData(int page){
		if (page==1) {
			startProgress(this);//启动对话框
		}
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> list = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(list) ,"YOUR_URLCODE_KEY")));		
		// The first request sends only touid and limit. Every later request also sends the
		// dateline of the row at index 0 and the pmid of each of the first LIMIT rows, so the
		// server can tell which messages the client already has.
		if (bbslist.size()==0) {
			helper.httpPost(Constants.BBS_MESSAGE_READ+"touid="+otherUser.getUid()+"&limit="+LIMIT, 0, pairs,requestReceiver,APPSUtil.getUserAgent(this));
		}else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("touid", otherUser.getUid()));
			param.add(new BasicNameValuePair("limit", LIMIT+""));
			// Because each new page is inserted before the existing rows, index 0 always holds the
			// first row of the page received most recently.
			BBSMessage bbsMessage = bbslist.get(0);
			param.add(new BasicNameValuePair("dateline", bbsMessage.getDateline()));
			// With fewer than LIMIT rows loaded, only that many pmids[] entries are added. For
			// example, 4 rows give 4 pmids.
			for(int i=0; i<LIMIT; i++) {
				if(bbslist.size() > i) {
					BBSMessage bbsMessage2 = bbslist.get(i);
					param.add(new BasicNameValuePair("pmids[]", bbsMessage2.getPmid()));
				}
			}
			helper.httpPost(ConnectionHelper.parseValuePair(Constants.BBS_MESSAGE_READ, param), 0, pairs,requestReceiver,APPSUtil.getUserAgent(this));
		}
	}
	
	private void sendMessage(String content){
		startProgress(this);//启动对话框
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> list = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(list) ,"YOUR_URLCODE_KEY")));		
		// The recipient and the text go in the form body next to "code". The empty param list
		// leaves the send URL as just the constant.
		pairs.add(new BasicNameValuePair("touid",otherUser.getUid()));		
		pairs.add(new BasicNameValuePair("message",content));		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		helper.httpPost(ConnectionHelper.parseValuePair(Constants.BBS_MESSAGE_SEND, param), 1, pairs,requestReceiver,APPSUtil.getUserAgent(this));
	}
	
	
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int connectionId, String resultJson) {
            // Both successful branches call parseJson, which branches on the id again. Any other
            // id or a failed reply only shows a toast, and the indicators are stopped in every
            // case.
            if (resultCode == 10200 && resultJson != null
            		&& resultJson.length() > 0 && connectionId==0) {
            	parseJson(resultJson, connectionId);//读取对话
            }else if (resultCode == 10200 && resultJson != null
            		&& resultJson.length() > 0 && connectionId==1) {
            	parseJson(resultJson, connectionId);//发送信息
            }else {
            	ToastUtils.toast(BBSMessageReadActivity.this, R.string.network_problem);
            }
            refreshListView.onRefreshComplete();
            stopProgress();
		}
	};
	
	
	private void parseJson(String jsonString, int connectionId) {
		if (StringUtils.isBlank(jsonString))
			return;
		try {
			if (connectionId == 0) {
				// Page 1 replaces the list and later pages add to it, which keeps the refresh
				// button and the first load from duplicating rows.
				if(page == 1) {
					bbslist.clear();
				}
				JSONArray ja = JSON.parseArray(jsonString);
				List<BBSMessage> list = new ArrayList<BBSMessage>();
				for (int i = 0; i < ja.size(); i++) {
					BBSMessage bbsMessage = JSON.parseObject(ja.getString(i), BBSMessage.class);
					list.add(bbsMessage);
				}
				// The page is inserted as one block at the front, so the order the server used is
				// kept inside the block.
				bbslist.addAll(0, list); 
				if (bbslist.size() == 0) {
					tv_nodata.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				} else {
					tv_nodata.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					messageAdapter.setData(bbslist, true);
				}
				refreshListView.onRefreshComplete();
				if (page == 1) {
					// Only the first page scrolls to the newest row. Older pages keep the current
					// position.
					refreshListView.getRefreshableView().setSelection(bbslist.size() - 1);
				} 
				// A page shorter than LIMIT is the start of the conversation.
				if (bbslist.size() > 0 && list.size() < LIMIT) {//不足一页时不加载更多
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}else if (1==connectionId) {//发送信息
				BBSReturn br = JSON.parseObject(jsonString,BBSReturn.class);
				// A non-empty errno is treated as a rejected send and its error text is shown in a
				// dialog.
				if (!StringUtils.isEmpty(br.getErrno())) {
					// The dialog is skipped while the activity is finishing, because a dialog
					// cannot be shown for a window that is closing.
					if(!isFinishing()){
		            	new AlertDialog.Builder(this).setTitle("发送失败").setMessage(br.getError())
		            	  .setNegativeButton( "确定", new DialogInterface.OnClickListener() {
		      				@Override
		      				public void onClick(DialogInterface dialog, int which) {
		      					dialog.cancel();
		      				}
		      			}).show();
		            }
				}else {//发送成功
					BBSMessage bbsmessage = new BBSMessage();
					User user = LoginRegisterUtils.getUser(this);
					// The shown text is read from the input box when the reply arrives, not from
					// the content that was sent, and the box is cleared only after the message is
					// added.
					bbsmessage.setMessage(et_message.getText().toString());
					bbsmessage.setAuthorid(user.getUid());
					bbsmessage.setAvatar("http://bbs.lottery.example/avatar.php?uid="+user.getUid()+"&size=big");
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					// The dateline is stored as Unix seconds in a string, the same form the server
					// rows use in the dateline request parameter.
					bbsmessage.setDateline(calendar.getTimeInMillis()/1000+"");
					// Appended at the end, so the message appears as the newest row at the bottom;
					// setSelection then scrolls to it.
					bbslist.add(bbsmessage);
					tv_nodata.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					messageAdapter.setData(bbslist, true);
					refreshListView.getRefreshableView().setSelection(bbslist.size() - 1);
					et_message.setText("");
				}
			}
		} catch (Exception e) {
			Log.d("parse json: " + jsonString + ",", e.getMessage());
		}
	}
	
}
