/*
 * Shows the signed-in user's reminders in a pull-to-refresh list and lets them be deleted. A fetch
 * with key 0 runs on every resume and on each pull-down. A confirmed delete with key 1 remembers
 * the chosen reminder and posts its id. Both requests go through ConnectionHelper to the one
 * requestReceiver, which passes good replies to parseJson; there the key decides between replacing
 * the whole list and removing the deleted entry. The entities list and the remembered deletion are
 * the state these steps share, and the adapter is given entities again after each change.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.RemindAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSBase;
import net.taltaria.ks.model.KSRemind;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RemindListActivity extends KSBaseActivity implements AdapterView.OnItemClickListener{
	
	private PullToRefreshListView refreshListView;
	private RemindAdapter remindAdapter;
	/**
	 * Rows currently shown, in the order the server sent them. parseJson replaces its contents on
	 * a fetch and removes from it on a delete, then hands it to remindAdapter again.
	 */
	private List<KSRemind> entities = new ArrayList<KSRemind>();
	
	/**
	 * Set when a delete is confirmed and read when the key 1 reply arrives, to find the row to
	 * drop. A second confirm before the first reply overwrites it, so the reply is matched against
	 * the latest choice.
	 */
	private KSRemind deleledRemind;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		super.setBackButton(this);
		updateTitle((TextView)findViewById(R.id.tv_title), "提醒设置");
		String usage = "说明：“提醒设置”是星运快三助手自带的一项贴心服务，它把原本需要您随时惦记、时时查看的项目记下来，只要满足条件就对您发出提醒。这样就把您的精神从紧张中解放出来，让您玩得更加轻松和从容。它最多可以同时帮您盯着五个项目。\n" 
				+"\n请按如下步骤进行设置：\n" 
				+"一、\t设置关注项目\n" 
				+"请从号码、和值、两码组合、胆码、豹子通选、顺子通选等项目中选择一项。\n" 
				+"二、   输入对应的内容。\n" 
				+"例如在“号码”后面输入“356”或在“和值”后面输入“11”。\n" 
				+"三、\t设置提醒条件\n" 
				+"“开出”表示只要该内容出现即提醒。\n" 
				+"“遗漏值”表示只要该内容的遗漏值达到您所输入的数值即提醒。\n" 
				+"四、“确定并加入提醒”\n" 
				+"\t然后助手就会一直替您“盯着”您所关注的内容了。";
		// The multi-line usage text built above becomes this screen's help.
		setHelp(usage);
		
		Button bt_new = (Button)findViewById(R.id.bt_new);
		bt_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// New reminders are made on RemindActivity. Coming back triggers onResume, which
				// reloads the list so the new entry appears.
				Intent intent = new Intent(RemindListActivity.this, RemindActivity.class);
        	    startActivity(intent);
			}
		});
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_results);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		remindAdapter = new RemindAdapter(RemindListActivity.this);
		refreshListView.setAdapter(remindAdapter);
		// Only pull-down is enabled, which is why onPullUpToRefresh has no body.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Emptied before the fetch. A successful key 0 reply also clears it before filling, so
		// rows never double up across resumes.
		entities.clear();
		getList();
	}
	
	/**
	 * Shows the progress overlay and posts the list request with key 0. The parameters are not
	 * sent one by one: KSServerAPI.getCommonCode packs them into a single code value, and the uid
	 * is among them only when a user is logged in. The overlay is dismissed in requestReceiver,
	 * not here.
	 */
	private void getList(){
		SVProgressHUD.showInView(RemindListActivity.this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
		User user = LoginRegisterUtils.getUser(this);
		if(user != null){
			commonParams.add(new BasicNameValuePair("uid", user.getUid()));
		}
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(this, commonParams)));
		
		helper.httpPost(KSServerAPI.KS_REMIND_LIST, 0, params, requestReceiver);
	}
	
	public void delete(final KSRemind ksRemind){
		
		new AlertDialog.Builder(this).setMessage("确定删除吗？")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        })
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Remembered before posting so that parseJson can find the same reminder by id
            	// when the key 1 reply comes back.
            	deleledRemind = ksRemind;
            	SVProgressHUD.showInView(RemindListActivity.this, SVProgressHUD.Style.PROGRESS, null);
        		ConnectionHelper helper = ConnectionHelper.obtainInstance();
        		
        		List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
        		User user = LoginRegisterUtils.getUser(RemindListActivity.this);
        		// The reminder id is packed into the code only when a user is logged in. Without a
        		// user, the request carries a code built from an empty list.
        		if(user != null){
        			commonParams.add(new BasicNameValuePair("id", ksRemind.getId()));

        		}
        		
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(RemindListActivity.this, commonParams)));
        		
        		// Key 1 sends the reply to the delete branch of parseJson.
        		helper.httpPost(KSServerAPI.KS_REMIND_DELETE, 1, params, requestReceiver);
                dialog.cancel();
            }
        }).show();
	}
	
	/**
	 * Handles a reply by its key. Key 0 parses a JSON array of KSRemind and replaces entities; key
	 * 1 parses a KSBase delete result. A blank body returns at once. Any exception, such as bad
	 * JSON or a status that is not a number, is caught and only logged, and entities stays as it
	 * was.
	 */
	private void parseJson(String json, int key){
		if(StringUtils.isBlank(json)){
        	return;
        }
		try {
        	if (key == 0 ){
	        	List<KSRemind> tmp = new Gson().fromJson(json, new TypeToken<List<KSRemind>>(){}.getType());
	    		entities.clear();
				entities.addAll(tmp);
				remindAdapter.setData(entities, true);
        	}else if(1 == key){
    			KSBase ksBase = new Gson().fromJson(json, KSBase.class);
        		// The status arrives as a string. For example, "1" gives 1 and removes the row,
        		// "0" gives 0 and shows the failure dialog, and a value that is not a number
        		// throws into the catch below.
        		int status = Integer.parseInt(ksBase.getStatus());
        		if(status > 0){
        			if (deleledRemind != null){
	        			// Only the first entry whose id equals the remembered one is removed. The
	        			// return ends the loop right after the removal, so the index shift caused
	        			// by remove never matters. If no id matches, nothing changes.
	        			for(int i = 0; i< entities.size(); i++){
	    					KSRemind remind = entities.get(i);
	    					if (remind.getId().equals(deleledRemind.getId())){
	    						entities.remove(i);
	    						remindAdapter.setData(entities, true);
	    						return;
	    					}
	    				}
	        			return;
        			}
        		}else{
        			// On a status of 0 or less, the reply's message is shown. Confirming the dialog
        			// closes this screen.
        			new AlertDialog.Builder(RemindListActivity.this).setTitle("删除失败")
        			.setMessage(ksBase.getMsg())
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.cancel();
                        	RemindListActivity.this.finish();
                        }
                    }).show();
        		}
        	}		
		} catch (Exception e) {
			if(e != null){
				Log.d("failed when parse json: " + json + ",", e.getMessage());
			}
		}
	}
	
	/**
	 * Shared by the fetch and the delete. Only status 10200 with a non-empty body is parsed;
	 * anything else shows a network toast. In both cases the pull-to-refresh spinner and the
	 * progress overlay are closed, so the screen is released even when parsing fails or returns
	 * early.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
    	public void onResult(int status, int key, String content) {
			if (status == 10200 && content != null && content.length() > 0) {
				parseJson(content, key);
			}else{
				ToastUtils.toast(RemindListActivity.this,"网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(RemindListActivity.this);
      }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KSRemind entity = entities.get(position);
	}

}
