/*
 * Shows one forum user's profile from the User object passed in the launching Intent under "user".
 * onCreate logs an analytics event and sets up the back button, reads the extra, and then
 * initWidgets binds every view and fills it in one pass. Missing text falls back to an empty
 * string, missing counts to "0", and the avatar is loaded with Glide only when an address is
 * present. The age label is worked out from the registration time.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.adapter.BBSMedalGridAdapter;
import net.taltaria.lottery.modules.loginregister.model.User;

/**
 * 用户信息
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class BBSUprofileActivity extends LCBaseActivity {
	private TextView tv_title;
	private TextView tv_username,tv_usergroup,tv_old,tv_threads,tv_replies,
					 tv_digests;
	private GridView gv_medals;
	private BBSMedalGridAdapter medalAdapter;
	private User user;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_uprofile);
		MobclickAgent.onEvent(BBSUprofileActivity.this, "bbs_uprofile");//友盟统计点
		super.setBackButton(this);
		// initWidgets reads fields from this object with no null check, so the caller must put a
		// User under "user".
		user = (User) getIntent().getSerializableExtra("user");
		initWidgets();
	}
	
	private void initWidgets() {
		try {
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("详细信息");
			tv_username = (TextView) findViewById(R.id.tv_username);
			tv_usergroup = (TextView) findViewById(R.id.tv_usergroup);
			tv_old = (TextView) findViewById(R.id.tv_old);
			tv_threads = (TextView) findViewById(R.id.tv_threads);
			tv_replies = (TextView) findViewById(R.id.tv_replies);
			tv_digests = (TextView) findViewById(R.id.tv_digests);
			gv_medals = (GridView) findViewById(R.id.gv_medals);
			medalAdapter = new BBSMedalGridAdapter(this);
			gv_medals.setAdapter(medalAdapter);
			
			tv_username.setText(user.getUsername()!=null ? user.getUsername() : "");
			tv_usergroup.setText(user.getTitle()!=null ? user.getTitle() : "");
			tv_threads.setText(user.getNum_threads()!=null ? user.getNum_threads() : "0" );
			tv_replies.setText(user.getNum_replies()!=null ? user.getNum_replies() : "0");
			tv_digests.setText(user.getNum_jinghua()!=null ? user.getNum_jinghua() : "0");
			
			if(user.getAvatar()!=null){
				 Glide.with(this).load(user.getAvatar()).into((ImageView)findViewById(R.id.iv_user_avatar));
			}
			
			
			medalAdapter.setData(Arrays.asList(user.getMedals()), true);
			//计算年龄
			long cur_time = System.currentTimeMillis()/1000;
			// Without a registration time tv_old is left as the layout set it.
			if(user.getRegdate()!=null){
				// regdate is parsed as Unix seconds and compared with the current time, which is
				// also in seconds.
				long all_time = cur_time - Long.parseLong(user.getRegdate());
				// The divisions are on longs, so they truncate before Math.ceil runs. For example,
				// 400 days is 34,560,000 s, and 34,560,000 / 31,536,000 = 1, giving "1年". 100 days
				// is 8,640,000 s, and 8,640,000 / 2,592,000 = 3, giving "3月". Exactly 365 days is
				// not over the limit, so it shows as "12月".
				String yearormonth = (all_time>365*24*3600 ? ((int) Math.ceil(all_time/(365*24*3600)))+"年" : ((int) Math.ceil(all_time/(30*24*3600)))+"月" );
				tv_old.setText(yearormonth);
			}
		} catch (NumberFormatException e) {
			// Only a non-numeric regdate is caught here. The parse is the last step, so all the
			// other fields are already filled and only the age stays unset.
			e.printStackTrace();
		}
	}
}
