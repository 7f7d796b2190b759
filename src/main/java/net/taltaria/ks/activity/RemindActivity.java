/*
 * Lets the user build a reminder from two spinners and two text fields and submit it. Each
 * spinner's adapter hides the last entry of its string array, which acts as the "not chosen"
 * placeholder. The spinners start on that entry by being given the reduced count as their
 * position. The first spinner sets the first field's hint and visibility, and the second shows the
 * second field only at position 1. On OK, checkfields validates the inputs by spinner position,
 * then submitRemind posts them. The receiver passes the reply to parseJson, which shows a success
 * or failure dialog.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSBase;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
//帮我提醒详情页面
public class RemindActivity extends LCBaseActivity {

	private EditText et_field1;
	private EditText et_field2;
	/**
	 * Hint strings indexed by the first spinner's position; they are reused as error messages in
	 * checkfields.
	 */
	private String[] hints;
	private Spinner sp_1;
	private Spinner sp_2;
	private Button bt_OK;

	/**
	 * Any status other than 10200, or an empty body, is treated as a network failure; the HUD is
	 * dismissed either way.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status, int requestType, String result) {
			if (status != 10200 || result == null
					|| result.length() <= 0) {
				ToastUtils.toast(RemindActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			} else {
				parseJson(result);
			}
			SVProgressHUD.dismissDelay(RemindActivity.this);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remind);
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加提醒");

		et_field1 = (EditText) findViewById(R.id.et_field1);
		et_field2 = (EditText) findViewById(R.id.et_field2);

		// 最后一项作为未选择时的提示，不计入下拉列表
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_showed_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public int getCount() {
				// Reports one item fewer than the array holds, so the last string, the
				// placeholder, never shows in the drop-down.
				return super.getCount() - 1;
			}
		};
		spinnerAdapter
				.setDropDownViewResource(R.layout.spinner_option_items);

		spinnerAdapter.addAll(getResources().getStringArray(
				R.array.remind_conditions));
		sp_1 = (Spinner) findViewById(R.id.sp_1);
		sp_1.setAdapter(spinnerAdapter);
		// getCount() is already reduced by one, so this selects the hidden last entry. For
		// example, seven strings give a count of 6, and index 6 is the placeholder.
		sp_1.setSelection(spinnerAdapter.getCount());
		ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this,
				R.layout.spinner_showed_item)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			@Override
			public int getCount() {
				return super.getCount() - 1;
			}

		};

		hints = getResources().getStringArray(R.array.remind_conditions_hint);
		sp_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long l) {

				// Clearing the text on every change keeps a value typed for one condition from
				// being checked or sent under another.
				et_field1.setText("");
				et_field1.setHint(hints[position]);
				// Positions above 3 need no typed value, so the field is hidden.
				if (position > 3) {
					et_field1.setVisibility(View.GONE);
				} else {
					et_field1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		spinnerAdapter2
				.setDropDownViewResource(R.layout.spinner_option_items);

		spinnerAdapter2.addAll(getResources().getStringArray(
				R.array.remind_options));
		sp_2 = (Spinner) findViewById(R.id.sp_2);
		sp_2.setAdapter(spinnerAdapter2);
		sp_2.setSelection(spinnerAdapter2.getCount());
		sp_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long l) {

				// Only option 1 takes a number; any other option hides the field and clears it so
				// that no v is sent.
				if (position == 1) {
					et_field2.setVisibility(View.VISIBLE);
					et_field2.setHint("可输入：1-9999");
				} else {
					et_field2.setVisibility(View.GONE);
					et_field2.setText("");
					et_field2.setHint("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		bt_OK = (Button) findViewById(R.id.bt_OK);
		bt_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkfields())
					return;

				submitRemind();
			}
		});
		// Records an analytics event each time this screen is created.
		MobclickAgent.onEvent(this, "ks_txtj");
	}

	/**
	 * Checks in order: an unchosen first spinner, an unchosen second spinner, then the first field
	 * for positions 0 to 3, then the second field for option 1. The first failure shows a toast or
	 * a field error and returns false.
	 */
	private boolean checkfields() {

		String field1Text = et_field1.getText().toString();
		String field2Text = et_field2.getText().toString();
		int field1Position = sp_1.getSelectedItemPosition();
		int field2Position = sp_2.getSelectedItemPosition();
		// Positions above 5 are the placeholder range, meaning nothing was chosen.
		if (field1Position > 5) {
			ToastUtils.toast(this, "请选择你关注的项目");
			return false;
		} else 
		if (field2Position > 1) {
			ToastUtils.toast(this, "请选择提醒条件");
			return false;
		} else if (field1Position < 4) {
			if (field1Text.trim().length() == 0) {
				LoginRegisterUtils.setErrorTips(et_field1, "不能为空");
				return false;
			}else{
				// The whole text is parsed up front. Positions 1 and 3 compare it as a number,
				// while positions 0 and 2 check it digit by digit.
				int text1 = Integer.parseInt(field1Text);
				
				if (field1Position == 0) {
					// 三位数字，每位 1-6
					for (int i = 0; i < field1Text.length(); i++) {
						int tmpInt = Integer.parseInt(String
								.valueOf(field1Text.charAt(i)));
						// Needs exactly three digits, each 1 to 6. For example, "356" passes,
						// "357" fails at its third digit, and "12" fails on its first digit
						// because the length is wrong.
						if ((field1Text.length() != 3) || tmpInt > 6 || tmpInt < 1) {
							LoginRegisterUtils.setErrorTips(et_field1,
									hints[field1Position]);
							return false;
						}
					}
				} else if (field1Position == 1) {
					// The accepted range is 3 to 18 inclusive.
					if (text1 > 18 || text1 < 3) {
						LoginRegisterUtils.setErrorTips(et_field1,
								hints[field1Position]);
						return false;
					}
				
				} else if (field1Position == 2) {
					// 每位 1-6
					for (int i = 0; i < field1Text.length(); i++) {
						int tmpInt = Integer.parseInt(String
								.valueOf(field1Text.charAt(i)));
						// Any length is accepted here, as long as every digit is 1 to 6.
						if (tmpInt > 6 || tmpInt < 1) {
							LoginRegisterUtils.setErrorTips(et_field1,
									hints[field1Position]);
							return false;
						}
					}
				} else if (field1Position == 3) {
					// The value must be a single number from 1 to 6.
					if (text1 > 6 || text1 < 1) {
						LoginRegisterUtils.setErrorTips(et_field1,
								hints[field1Position]);
						return false;
					}
				}
			}
		}

		if (field2Position == 1) { // 可输入：1-9999
			if (field2Text.trim().length() == 0) {
				LoginRegisterUtils.setErrorTips(et_field2, "不能为空");
				return false;
			}
			int text2 = Integer.parseInt(field2Text);
			// The bounds are inclusive, so 1 and 9999 both pass.
			if (text2 > 9999 || text2 < 1) {
				LoginRegisterUtils.setErrorTips(et_field2, "可输入：1-9999");
				return false;
			}
		}
		return true;
	}

	// 提交提醒设置
	private void submitRemind() {

		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();

		List<NameValuePair> attachments = new ArrayList<NameValuePair>();

		// 用户id
		User user = LoginRegisterUtils.getUser(this);
		// The uid is left out entirely when no user is logged in.
		if (user != null)
			attachments.add(new BasicNameValuePair("uid", user.getUid()));

		// 查询方式
		String[] keyType = getResources().getStringArray(
				R.array.remind_conditions_key);
		// The key array is indexed by the same position as remind_conditions, so the two arrays
		// must stay in the same order.
		String type = keyType[sp_1.getSelectedItemPosition()];
		attachments.add(new BasicNameValuePair("type", type));

		// 提醒条件
		if (et_field1.getText().toString().trim().length() > 0) {

			// k is sent only when the field holds text. Hidden fields are cleared on every
			// selection, so positions above 3 send no k.
			attachments.add(new BasicNameValuePair("k", et_field1.getText()
					.toString().trim()));
		}

		// 选择第一项为“0”，其余为“1”
		String isType = (sp_2.getSelectedItemPosition() == 0) ? "0" : "1";
		attachments.add(new BasicNameValuePair("isv", isType));

		// v is present only when option 1 was chosen, because other options clear this field.
		if (et_field2.getText().toString().trim().length() > 0) {
			attachments.add(new BasicNameValuePair("v", et_field2.getText()
					.toString().trim()));
		}

		// 彩种id
		String lotteryId = PreferencesUtils.getString(this,
				"PREFERENCE_LOTID");
		// The lottery id comes from the stored "PREFERENCE_LOTID" preference and is sent even if
		// that lookup yields nothing.
		attachments.add(new BasicNameValuePair("lotid", lotteryId));

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(
				this, attachments)));
		// The request type 0 is passed along, but requestReceiver does not look at it.
		helper.httpPost(KSServerAPI.KS_REMIND_SUBMIT, 0, values,
				requestReceiver);

	}

	// 解析提交结果，status 大于0 表示成功
	private void parseJson(String inText) {
		if (StringUtils.isBlank(inText))
			return;
		try {
			Gson gson = new Gson();
			KSBase ksBase = gson.fromJson(inText, KSBase.class);
			// The status arrives as a string and is parsed; any value above zero counts as
			// success.
			if (Integer.parseInt(ksBase.getStatus()) > 0) {
				new AlertDialog.Builder(this)
						.setMessage("提醒设置成功")
						.setNegativeButton("返回列表",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {
										dialogInterface.cancel();
										// Choosing "back to list" closes this screen.
										finish();
									}
								})
						.setPositiveButton("添加下一个提醒",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {
										// Resets both fields and both spinners to their hidden
										// placeholder entries, so the next reminder starts blank.
										et_field1.setText("");
										et_field2.setText("");
										et_field1.setVisibility(View.GONE);
										et_field2.setVisibility(View.GONE);
										sp_1.setSelection(sp_1.getAdapter()
												.getCount());

										sp_2.setSelection(sp_2.getAdapter()
												.getCount());
										dialogInterface.cancel();
									}
								}).show();
			} else {
				// On failure, the server's message is added to the dialog text.
				new AlertDialog.Builder(this)
						.setMessage("提醒设置失败，" + ksBase.getMsg())
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {
										dialogInterface.cancel();
									}
								}).show();
			}

		} catch (Exception e) {
			// A malformed reply is only logged, so the user sees no dialog.
			Log.d("failed when parse json: " + inText + ",", e.getMessage());
		}

	}
}
