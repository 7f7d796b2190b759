/*
 * Collects a lottery investment plan's inputs (first-period stake, first-period prize, either a
 * minimum profit percentage or a fixed profit, and a number of periods), validates them and posts
 * them to the plan server endpoint. The compute button sends the request with the save flag off
 * and shows the returned result in its own label. The save button first requires a logged-in user,
 * then sends the same request with the save flag on and offers a dialog to view the saved plan or
 * start another. Request code 1 marks a save and 0 a plain computation, and the shared receiver
 * passes it to parseJson to decide whether any dialog appears.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSPlan;
import net.taltaria.ks.model.KSReturn;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * 投资计划  
 */
@SuppressLint("ValidFragment")
public class PlanActivity extends KSBaseActivity {

	/** 第一期购买金额*/
	private EditText et_field1;
	/** 第一期中奖金额*/
	private EditText et_field2;
	/** 最低盈利比例*/
	private EditText et_field3;
	/** 固定盈利金额*/
	private EditText et_field4;
	/** 计划期数*/
	private EditText et_field5;
	/** 计算*/
	private Button bt_compute;
	/** 保存*/
	private Button bt_save;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		updateTitle(tv_title, "投资计划");
		super.setHelp("请按如下步骤使用该工具：\n"
				+ "一、填写基础条件：\n"
				+ "1、“第一期购买金额”指的是您所选的号码在第一期总共需要投入的钱数。例如您选了5注号码、每注打两倍，（公式2元*5注*2倍=20元）则您第一期需要花费20元。则此处需填写20。\n"
				+ "2、“第一期中奖奖金”指的是按照您的玩法，一旦中奖可以获得的奖金数。例如您第一期所选的号码中有一注中奖，您所在地区的奖金是60元，则可以获得奖金120元。则此处需填写120。\n"
				+ "\n"
				+ "二、设置回报要求：\n"
				+ "您希望最低盈利多少----设置“固定金额”，则您无论在计划中的哪一期中奖，都可以获得这些利润。\n"
				+ "                  ----设置“盈利百分比”，则根据您中奖前投入的资金总数，获得与付出相对应的回报。\n"
				+ "\n"
				+ "三、填写计划期数：\n"
				+ "您预期所选号码会在多少期之内中奖。这个期数越长则中奖的可能性越高，同时所需投入的资金也越多。请根据个人的判断和资金情况做出合理的安排。\n"
				+ "\n"
				+ "四、计算金额：\n"
				+ "在前三项全都填写完毕之后，点击“计算金额”，则会显示出整个计划所需要的资金总数。您可以通过修改前三项的内容进行调整，使自己在投入和回报之间找到满意的平衡点。\n"
				+ "\n"
				+ "五、计算&生成方案并保存到“记录查询”\n"
				+ "点击此处，助手就会生成一套指导方案。您可以到“记录查询”的目录下找到这个方案。\n");
		
		// Fields 1, 2 and 5 are always required, while field 3 (profit percentage) and field 4
		// (fixed profit) are alternatives, and exactly one of them must be filled.
		et_field1 = (EditText) findViewById(R.id.et_field1);
		et_field2 = (EditText) findViewById(R.id.et_field2);
		et_field3 = (EditText) findViewById(R.id.et_field3);
		et_field4 = (EditText) findViewById(R.id.et_field4);
		et_field5 = (EditText) findViewById(R.id.et_field5);
		
		// Typing into the percentage field clears the fixed-amount field, and the watcher below
		// does the reverse, so normally only one profit mode holds text.
		et_field3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					// Clearing the other field fires its watcher too, but with empty text, so the
					// two watchers do not bounce back and forth.
					et_field4.setText("");
				}
			}
		});
		
		et_field4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					et_field3.setText("");
				}
			}
		});
		
		bt_compute = (Button) findViewById(R.id.bt_compute);
		// Computation goes out only after validation passes and never saves, because upload is
		// false.
		bt_compute.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				if(!checkfields()){
					return;
				}
				getNumber(false);
			}});
		
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Saving needs a logged-in user; otherwise the login screen opens with request
				// code 1001 and nothing is submitted on this click.
				if(LoginRegisterUtils.getUser(PlanActivity.this) == null){
					Intent loginIntent = new Intent(PlanActivity.this,LoginActivity.class);
					loginIntent.putExtra("apiType", "K3ZS_AND");
					startActivityForResult(loginIntent, 1001);
				}else{
					if(!checkfields()){
						return;
					}
					getNumber(true);
				}
			}});
	}

	/**
	 * 清空所有输入数据
	 */
	private void clear(){
		// Resets every input and puts the compute label back to its placeholder; the
		// continue-adding dialog button uses this to start a fresh plan.
		et_field1.setText("");
		et_field2.setText("");
		et_field3.setText("");
		et_field4.setText("");
		et_field5.setText("");
		bt_compute.setText("计算金额(结果：***)");
	}
	
	/**
	 * 检查输入框数据合法性
	 * @return 数据是否合法
	 */
	private boolean checkfields(){
		// Emptiness of the required fields is checked first, so each later parseInt sees non-empty
		// text; the first failing field gets the error tip and the check stops there.
		if(et_field1.getText().toString().length()==0){
			LoginRegisterUtils.setErrorTips(et_field1, "不能为空");
			return false;
		}else if(et_field2.getText().toString().length()==0){
			LoginRegisterUtils.setErrorTips(et_field2, "不能为空");
			return false;
		}else if(et_field5.getText().toString().length()==0){
			LoginRegisterUtils.setErrorTips(et_field5, "不能为空");
			return false;
		}
		// Example: a stake of 20, prize 120, rate 30 and 10 periods passes every range, while a
		// stake of 1 fails at this step.
		int money = Integer.parseInt(et_field1.getText().toString());
		if(money<2||money>10000){
			LoginRegisterUtils.setErrorTips(et_field1, "正确取值范围2-10000");
			return false;
		}
		int prize = Integer.parseInt(et_field2.getText().toString());
		if(prize<1||prize>60000){
			LoginRegisterUtils.setErrorTips(et_field2, "正确取值范围1-60000");
			return false;
		}
		// When neither profit mode is filled, the error is shown on the percentage field.
		if(et_field3.getText().toString().length()==0 && et_field4.getText().toString().length() == 0){
			LoginRegisterUtils.setErrorTips(et_field3, "不能为空");
			return false;
		}
		// If both profit fields somehow hold text, only the percentage is range-checked, which
		// matches the order getNumber uses.
		if(et_field3.getText().toString().length() >0){
			int rate = Integer.parseInt(et_field3.getText().toString());
			if(rate < 1 || rate >150){
				LoginRegisterUtils.setErrorTips(et_field3, "正确取值范围1-150%");
				return false;
			}
		}else if(et_field4.getText().toString().length() >0){
			int profit = Integer.parseInt(et_field4.getText().toString());
			if(profit < 1 || profit >100000){
				LoginRegisterUtils.setErrorTips(et_field4, "正确取值范围1-100000");
				return false;
			}
		}
		int part = Integer.parseInt(et_field5.getText().toString());
		if(part<1||part>50){
			LoginRegisterUtils.setErrorTips(et_field5, "正确取值范围1-50");
			return false;
		}
		return true;
	}

	/**
	 * 获取投资计划数据
	 * @param upload 是否保存该计划
	 */
	private void getNumber(boolean upload){
		// The progress overlay shown here is dismissed in requestReceiver once the response
		// arrives.
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper aHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The lottery id comes from stored preferences rather than from this screen's inputs.
		String lotid = PreferencesUtils.getString(this, "PREFERENCE_LOTID");
		params.add(new BasicNameValuePair("lotid",lotid));
		params.add(new BasicNameValuePair("money",et_field1.getText().toString().trim()));
		params.add(new BasicNameValuePair("prize",et_field2.getText().toString().trim()));
		params.add(new BasicNameValuePair("qs",et_field5.getText().toString().trim()));
		// Both profit modes are sent under the same "profit" key, and "type" tells them apart: 0
		// for the percentage and 1 for the fixed amount.
		if(et_field3.getText().length()>0){
			params.add(new BasicNameValuePair("profit",et_field3.getText().toString().trim()));
			params.add(new BasicNameValuePair("type","0"));
		}else{
			params.add(new BasicNameValuePair("profit",et_field4.getText().toString().trim()));
			params.add(new BasicNameValuePair("type","1"));
		}
		// "bc" carries the save flag, 1 when the plan should be stored and 0 for compute only.
		params.add(new BasicNameValuePair("bc",upload?"1":"0"));
		List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		// The whole parameter list is packed by KSServerAPI.getCommonCode into a single "code"
		// POST field.
		postparams.add(new BasicNameValuePair("code",	KSServerAPI.getCommonCode(this,params)));
		// The request code (1 for save, 0 for compute) comes back as reqCode in onResult.
		aHelper.httpPost(KSServerAPI.KS_TZJH, upload?1:0, postparams, requestReceiver);
	}
	
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int code,int reqCode, String json) {
			// Only status 10200 with a non-empty body is parsed; anything else shows the network
			// toast.
			if (code== 10200 && json != null && json.length() > 0) {
				parseJson(json,reqCode);
			} else {
				//请检查网络状态
				ToastUtils.toast(PlanActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}
			// The overlay is dismissed in both branches, so a failed request does not leave the
			// screen blocked.
			SVProgressHUD.dismissDelay(PlanActivity.this);
		}
	};
	
	private void parseJson(String json,final int reqCode) {
		if (StringUtils.isBlank(json)) {
			return;
		}
		try {
			Gson gson = new Gson();
			final KSReturn model = gson.fromJson(json, KSReturn.class);
			if(model.getMsg()!=null){
				// A positive status is shown as the result, for example status "350" gives the
				// label with 350; zero or a negative value shows the change-conditions message
				// instead.
				bt_compute.setText("计算金额（结果："+(Integer.parseInt(model.getStatus())>0?model.getStatus():"计算失败，请更换条件")+"）");
			}
			// Dialogs appear only for save requests; a plain computation just updates the label.
			if(reqCode==1 && Integer.parseInt(model.getStatus())>0){
				new AlertDialog.Builder(PlanActivity.this)
				.setMessage("添加成功")
				.setNegativeButton(StringUtils.isEmpty(model.getId())?"返回投资计划列表":"查看投资计划内容", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent intent = new Intent();
						// RESULT_OK is set before finishing so the caller can tell that a plan was
						// added.
						setResult(RESULT_OK, intent);
						if(!StringUtils.isEmpty(model.getId())){
							Intent detailIntent = new Intent(PlanActivity.this,
									RecordPlanDetailActivity.class);
					
							// The detail screen receives a plan object carrying only the id.
							KSPlan plan = new KSPlan();
							plan.setId(model.getId());
							
							detailIntent.putExtra("KSPlan", plan);
							startActivity(detailIntent);
						}
						PlanActivity.this.finish();
					}
				}).setPositiveButton("继续添加投资计划", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						clear();
						dialog.cancel();
					}
				}).show();
			}else if(reqCode==1){
				// On a failed save the server's message is appended to the failure text, and the
				// form is kept so it can be edited.
				new AlertDialog.Builder(PlanActivity.this)
				.setMessage("失败，"+model.getMsg())
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
			}
		} catch (Exception e) {
			// Any parse or number-format exception is logged and swallowed, so the label and
			// dialogs are left unchanged.
			Log.d("parse json: " + json + ",", e.getMessage());
		}
	}
}
