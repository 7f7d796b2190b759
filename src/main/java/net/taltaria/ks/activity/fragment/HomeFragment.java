/*
 * Home screen fragment that keeps track of the chosen lottery and sends six tiles to their feature
 * screens. On view creation it reads the saved lottery id from preferences. If none is saved it
 * opens the lottery picker; otherwise it shows the saved name on the switch button. Tile clicks go
 * through onClick, which sends a logged-out user to LoginActivity for every tile except form2,
 * form5 and form6. Results come back through onActivityResult: login codes 1001 and 1002 upload
 * the push registration id via KSServerAPI.postDevice, whose reply is handled in requestReceiver;
 * 1003 and 1004 switch MainActivity tabs; SELECTD_LOT refreshes the header.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.AppsActivity;
import net.taltaria.ks.activity.ExpertActivity;
import net.taltaria.ks.activity.LotListActivity;
import net.taltaria.ks.activity.MainActivity;
import net.taltaria.ks.activity.PlanActivity;
import net.taltaria.ks.activity.PromotionActivity;
import net.taltaria.ks.activity.RemindListActivity;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSBase;
import net.taltaria.lottery.modules.bbs.activity.BBSHomeActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;

@SuppressLint("ValidFragment")
public class HomeFragment extends KSBaseFragment implements LoginListener,View.OnClickListener {
	/**
	 * Request code for the lottery picker; onActivityResult refreshes the header only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int SELECTD_LOT = 10;
	private TextView tv_title;
	private Button bt_switch;
	/**
	 * Saved lottery id, read from PREFERENCE_LOTID in onCreateView and rewritten by the spinner
	 * dialog; an empty value means no lottery has been chosen.
	 */
	private String lotid;
	private String lotName;
	/**
	 * User loaded when the view is created and reloaded after a login result; onClick treats a
	 * null user as logged out.
	 */
	private User user;

	/**
	 * Returns  Instance {@link HomeFragment}.
	 */
	public static HomeFragment getInstance(String param) {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, null);
		user = LoginRegisterUtils.getUser(getActivity());
		// Help text handed to setHelp, which shows it in a scrolling popup under the header help
		// icon.
		final String helpMsg = "“示例快三助手”是由示例网开发、专门针对国内各省“快三”玩法、从技术支持到辅助功能，完全以满足彩民实用需求为目标的工具软件。\n\n\n切换彩种----点击首页右上角的当前彩种名称可以切换成其他您需要关注的彩种\n\n投资计划----订制工具，通过设置资金数、周期、盈利目标等参数。\n\n高手带打----示例网精选专家制定方案，每期提供号码与注额。您只需跟单即可。\n\n有奖推广----把“示例快三助手”推荐给友人，彼此皆可获赠“高手带打”免费体检。\n\n探索发现----这里有您感兴趣的网站与工具。\n\n提醒设置----设置关注项目，助手替您盯着，到时自动提醒，您不必再心焦等待了。\n\n快三论坛----全国人气最旺的彩票论坛：投资技巧、实战比拼、投资计划，走势图表...\n\n图表----简约明晰的走势图表。\n\n数据----号码与组合、和值与形态，所有的冷热参数、遗漏统计。点击任意号码即可呈现。\n\n我的----提供近期缴费、消费、计划表、高手带打方案等项记录的查询。";
		setHelp(rootView, helpMsg);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		bt_switch = (Button) rootView.findViewById(R.id.bt_switch);
		bt_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSelectedLotActivity();
			}
		});
		// All six tiles share this fragment's onClick, which dispatches on the view id.
		rootView.findViewById(R.id.form1).setOnClickListener(this);
		rootView.findViewById(R.id.form2).setOnClickListener(this);
		rootView.findViewById(R.id.form3).setOnClickListener(this);
		rootView.findViewById(R.id.form4).setOnClickListener(this);
		rootView.findViewById(R.id.form5).setOnClickListener(this);
		rootView.findViewById(R.id.form6).setOnClickListener(this);
		// An empty or missing id opens the picker right away; otherwise the header shows the saved
		// name.
		lotid = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
		if (StringUtils.isEmpty(lotid)) {
			goSelectedLotActivity();
		} else {
			updateTitle();
		}
		return rootView;
	}

	private void goSelectedLotActivity() {
		// The result returns to onActivityResult under SELECTD_LOT, with 0 passed as the type
		// extra.
		Intent intent = new Intent(getActivity(), LotListActivity.class);
		intent.putExtra("type", 0);
		startActivityForResult(intent,SELECTD_LOT);
	}

	private void updateTitle() {
		// Falls back to the default name only when the key is missing; a stored empty name leaves
		// the generic switch label and an unchanged title.
		String lotName = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME","吉林快三");
		bt_switch.setText("切换彩种");
		if (!StringUtils.isEmpty(lotName) && lotName != null) {
			tv_title.setText("示例快三助手");
			bt_switch.setText(lotName);
		}
	}
	@Override
	public void onClick(View v) {
		
		// Logged-out users tapping form1, form3 or form4 are sent to login under request 1001, and
		// the tapped screen is not opened afterwards; form2, form5 and form6 open without a login.
		if(LoginRegisterUtils.getUser(getActivity()) == null && v.getId() != R.id.form2 &&  v.getId() != R.id.form5 && v.getId() != R.id.form6 ){
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("apiType", "K3ZS_AND");
			startActivityForResult(intent,1001);
			return;
		}
		
		if(v.getId() == R.id.form1){
			Intent intent = new Intent(getContext(),PlanActivity.class);
			// Started for result 1003 so a RESULT_OK from PlanActivity can switch MainActivity to
			// another tab.
			startActivityForResult(intent,1003);
			MobclickAgent.onEvent(getActivity(), "ks_tzjh");
		}else if(v.getId() == R.id.form2){
			Intent intent = new Intent(getContext(),PromotionActivity.class);
			// Started through the context with no result expected, unlike form1 and form4.
			getContext().startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "ks_yjtg");
		}else if(v.getId() == R.id.form3){
			Intent intent = new Intent(getContext(),RemindListActivity.class);
			getContext().startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "ks_tisz");
		}else if(v.getId() == R.id.form4){
			Intent intent = new Intent(getContext(),ExpertActivity.class);
			// On RESULT_OK, request 1004 makes onActivityResult call setTabSelected(4,0).
			startActivityForResult(intent,1004);
			MobclickAgent.onEvent(getActivity(), "ks_gsdd");
		}else if(v.getId() == R.id.form5){
			Intent intent = new Intent(getContext(),AppsActivity.class);
			getContext().startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "ks_tsfx");
		}else if(v.getId() == R.id.form6){
			MobclickAgent.onEvent(getContext(), "ks_tsfx_bbs");
			Intent intent = new Intent(getContext(),BBSHomeActivity.class);
			intent.putExtra("from", LoginRegisterUtils.getFrom(getContext()));
			getContext().startActivity(intent);
		}
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs the home analytics event each time the page becomes visible; the base class has
		// already updated isVisible and started the time request.
		if (isVisibleToUser) {
			MobclickAgent.onEvent(getActivity(), "ks_home");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both login codes reload the user and run onLoginSuccess whatever the resultCode, so a
		// cancelled login still attempts the push-id upload. The 1003 and 1004 branches cast the
		// host to MainActivity, so those results need this fragment to be hosted there.
		if (requestCode == 1002 || requestCode == 1001) {
			user = LoginRegisterUtils.getUser(getActivity());
			onLoginSuccess(user);
		} else if (requestCode == 1003 && resultCode == Activity.RESULT_OK){
			((MainActivity)getActivity()).setTabSelected(4,1);
		} else if (requestCode == 1004 && resultCode == Activity.RESULT_OK){
			((MainActivity)getActivity()).setTabSelected(4,0);
		} else if (requestCode == SELECTD_LOT && resultCode == Activity.RESULT_OK){
			// Re-reads the name from preferences, so the new choice appears only once it has been
			// stored there.
			updateTitle();
		}
	}

	@Override
	public void onLoginSuccess(User user) {
		// 上传 registrationID
		String registrationID = JPushInterface.getRegistrationID(getActivity());
		// The registration id is sent only when non-null; the server reply arrives in
		// requestReceiver.
		if(registrationID !=null){
			KSServerAPI.postDevice(getActivity(), registrationID, requestReceiver);
		}
	}

	@Override
	public void onLoginFailed(String error) {
		
	}

	/**
	 * Handles the postDevice reply: only that request id, with result code 10200 and a non-empty
	 * body, is parsed.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int result, int id, String response) {
			if (id == KSServerAPI.POSTDEVICE_REQUESTID
					&& result == 10200) {
				// 10200 : 成功
				if (response != null && response.length() > 0) {
					try {
						BaseModel resp = JSON.parseObject(response,BaseModel.class);
						KSBase ksB = new Gson().fromJson(response, KSBase.class);
						// A positive status marks the id as uploaded and stores it as
						// registrationId_uid, with an empty uid part when logged out, e.g. "abc_"
						// for id "abc".
						if(Integer.parseInt(ksB.getStatus())> 0){
							PreferencesUtils.putBoolean(getActivity(), "uploaded_jpush_id", true);
							User user = LoginRegisterUtils.getUser(getActivity());
							PreferencesUtils.putString(getActivity(), "jpush_id", JPushInterface.getRegistrationID(getActivity()) + "_" + ((user == null ? "" : user.getUid())));
						}
					} catch (Exception e) {
						// Parse failures, including a non-numeric status, are logged and leave the
						// preferences unchanged.
						Log.d("error： ", e.getMessage());
					}

				}

			}

		}
	};
	
	
	/**
	 * Builds a spinner from the lotnames array, preselects the entry for the current lotid and
	 * saves each selection straight to preferences.
	 */
	private void showSelectedLotidsDialog() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.view_lotids, null);
		final Spinner spinnerLotids = (Spinner) view.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapters = ArrayAdapter.createFromResource(
				getActivity(), 
				R.array.lotnames, 
				android.R.layout.simple_spinner_item);
		adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLotids.setAdapter(adapters);
		
		if(!StringUtils.isEmpty(lotid)){
			String[] strs = getActivity().getResources().getStringArray(R.array.lotnames);
			String name = LotteryNumberUtils.getLotnameByLotid(lotid);
			for(int i=0;i<strs.length;i++){
				// The name comes from mapping the id through LotteryNumberUtils; if no array entry
				// matches, the spinner stays on its first item.
				if(name.equals(strs[i])){
					spinnerLotids.setSelection(i);
					break;
				}
			}
		}
		
		spinnerLotids.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the visible title back to an id and stores it before refreshing the header.
				// Spinner listeners also fire for the initial selection, so opening the dialog
				// stores the current entry.
				lotid = LotteryNumberUtils.getLotidByTitle(spinnerLotids.getSelectedItem().toString());
				PreferencesUtils.putString(getContext(), "PREFERENCE_LOTID", lotid);
				updateTitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be cancelled, so it closes only through the OK button, whose handler
		// adds nothing to the default dismiss.
		builder.setTitle("请选择彩种").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
		builder.setView(view);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
