/*
 * Lets the user pick one person to mention from the people they follow. onCreate asks the server
 * for the whole list. requestReceiver parses the reply into userList and builds the views, binding
 * that list into the sticky index list. Typing filters the bound entries in place, while
 * submitting a query asks the server again with a key. Tapping an entry hands it back to the
 * caller and closes the screen.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.BBSAtFollowAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSUserIndexEntity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.indexablelistview.IndexEntity;
import net.taltaria.lottery.widget.indexablelistview.IndexableStickyListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送贴子 或者 回复 @ 选择提及人
 */
public class BBSAtActivity extends LCBaseActivity implements View.OnClickListener {
	
	/**
	 * Replaced by a fresh list on each parsed response rather than appended to, so it holds only
	 * the most recent reply.
	 */
	private List<BBSUserIndexEntity> userList = new ArrayList<BBSUserIndexEntity>();
	private SearchView  mSearchView;
	private IndexableStickyListView mIndexableStickyListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_post_at);
		super.setBackButton(this);
		getData(null);
	}
	
	/**
	 * A null or empty keyword leaves out the key parameter, which asks for the unfiltered list.
	 * The user parameters go only inside the encoded code value, while limit and key are sent as
	 * plain form fields.
	 */
	private void getData(String keyword) {
		ConnectionHelper action = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonList = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonList), "LEBI_URLCODE_API")));
		parameters.add(new BasicNameValuePair("limit", "1000"));
		if(!StringUtils.isEmpty(keyword)){
			parameters.add(new BasicNameValuePair("key", keyword));
		}
		// The request is asynchronous and its reply arrives in requestReceiver. As a field,
		// requestReceiver is assigned at construction, so it already exists when onCreate calls
		// this method.
		action.httpPost(Constants.BBS_USER_LISTFOLLOWER_URL, 0, parameters, requestReceiver, APPSUtil.getUserAgent(this));
	}
	
	private final  ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int responseStatus, int myStatus, String jsonString) {
			// Any status other than 10200, or a null or empty body, is shown as a network problem
			// and leaves the list as it was. Progress is stopped in both branches.
			if(responseStatus != 10200 || jsonString == null || jsonString.length() <= 0){
				ToastUtils.toast(BBSAtActivity.this, R.string.network_problem);
			}else{
				parseJson(jsonString);
				initView();
			}
			BBSAtActivity.super.stopProgress();
		}
	};
	
	private void parseJson(String jsonString){
		if(StringUtils.isBlank(jsonString)){
			return;
		}
		try {
			// The body must be a JSON array of user objects. A parse error is only logged, and the
			// user sees no message for it.
			JSONArray jsonArray = JSON.parseArray(jsonString);
			userList = new ArrayList<BBSUserIndexEntity>();
			for (int i = 0; i < jsonArray.size(); i++) {
				String json = jsonArray.getString(i);
				BBSUserIndexEntity entity = JSON.parseObject(json, BBSUserIndexEntity.class);
				userList.add(entity);
			}
			initView();
		} catch (Exception e) {
			Log.d("BBSHomeActivity,failed when parse json: " + jsonString + ",", e.getMessage());
		}
	}
	
	private void initView(){
		mSearchView = (SearchView)findViewById(R.id.searchview);
		// The SearchView's text field has no public id, so the platform id
		// "android:id/search_src_text" is looked up by name to reach its EditText and set the
		// hint.
		int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText searchPlate = (EditText)mSearchView.findViewById(searchPlateId);
		searchPlate.setHint("查询");
		
		mIndexableStickyListView = (IndexableStickyListView)findViewById(R.id.indexListView);
		
		BBSAtFollowAdapter adapter = new BBSAtFollowAdapter(this);
		mIndexableStickyListView.setAdapter(adapter);
		// An empty list is not bound, so an empty reply does not clear what the list view already
		// shows.
		if(userList.size() > 0){
			mIndexableStickyListView.bindDatas(userList);
		}
		mIndexableStickyListView.setOnItemContentClickListener(new IndexableStickyListView.OnItemContentClickListener() {
			@Override
			public void onItemClick(View v, IndexEntity result) {
				BBSUserIndexEntity person = (BBSUserIndexEntity)result;
				Intent data=new Intent();
				// The chosen entity is returned under the key "indexUser", and finish() closes
				// this screen so the caller receives it with RESULT_OK.
				data.putExtra("indexUser", person);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				getData(query);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing only filters the entries already loaded, without a request. Returning
				// true marks both events as handled.
				mIndexableStickyListView.searchTextChange(newText);
				return true;
			}
		});
	}
}
