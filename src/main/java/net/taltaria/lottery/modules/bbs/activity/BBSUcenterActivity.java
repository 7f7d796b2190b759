/*
 * Shows a forum user's center: the header with the profile and counts, a follow control for
 * visitors, and up to four tabbed, paged thread lists (threads, replies, mentions, favorites).
 * Every network call goes through ConnectionHelper with the single requestReceiver, which tells
 * replies apart by an integer type and passes profile, list and follow replies to parseJson.
 * Per-tab state lives in three maps keyed by curIndex (1..4): the page number, the rows loaded so
 * far, and whether pull-up paging is still allowed. The tabs change either from the radio group or
 * from horizontal flings, which doResult turns into a radio check. On their own center, the user
 * can pick, crop and upload a new avatar through two chained activity results.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseFragmentActivity;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.activity.message.BBSMessageListActivity;
import net.taltaria.lottery.modules.bbs.activity.message.BBSMessageReadActivity;
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSAtList;
import net.taltaria.lottery.modules.bbs.model.BBSReturn;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ImageUtility;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.RoundedImageView;
import net.taltaria.lottery.widget.multi_image_selector.MultiImageSelector;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the item-click and touch listeners so the list view can hand its touches to the
 * gesture detector; the View.OnClickListener used by the header rows comes from the base class and
 * is overridden in onClick.
 */
@SuppressLint("UseSparseArrays")
public class BBSUcenterActivity extends LCBaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Direction codes that onFling passes to doResult; LEFT moves to the next tab and RIGHT to the
	 * previous one.
	 */
	final int			RIGHT					= 0;

	final int			LEFT					= 1;

	/**
	 * Tab ids in curIndex order, so ownTabIds[curIndex - 1] is the button for a tab. otherTabIds
	 * covers only the two tabs shown for other users.
	 */
	private int[]		ownTabIds				= { R.id.rb_thread, R.id.rb_reply, R.id.rb_message, R.id.rb_shoucang };

	private int[]		otherTabIds				= { R.id.rb_thread, R.id.rb_reply };

	/**
	 * Whether the logged-in viewer follows uid. A RECEIVER_CHECK_FOLLOW reply sets it, and a
	 * successful RECEIVER_SET_FOLLOW reply flips it; the follow button always asks for its
	 * opposite.
	 */
	private boolean		isguanzhu				= false;

	/**
	 * Id of the profile shown, read from the "uid" intent extra and appended to the profile and
	 * list URLs.
	 */
	private String		uid;

	/**
	 * Profile parsed from the type 0 reply; it stays null until that reply arrives, so the header
	 * clicks and the share button do nothing before then.
	 */
	private User		user;

	/**
	 * True when the logged-in user's uid equals the profile's uid. It decides between four tabs
	 * and two, and between the owner's controls and the visitor's.
	 */
	private boolean		isCurUser				= false;

	private TextView	tv_title;

	private TextView	tv_guanzhu;

	private TextView	tv_fensi;

	private TextView	tv_jinghua;

	private TextView	tv_mobi;

	private TextView	btn_guanzhu;

	private ImageButton	ib_message;

	private ImageButton	ib_share;

	private LinearLayout ll_guanzhu, ll_fensi, ll_jinghua, ll_mobi, ll_otherset, ll_message, ll_bg_js, ll_bg_tj;

	private RadioButton	rb_message, rb_thread, rb_reply, rb_shoucang;

	private RadioGroup	rg_type;

	private GestureDetector	gestureDetector;

	private TextView		tv_nodata;

	/**
	 * pagemap, listmap and freshmap below are all keyed by this 1..4 tab number.
	 */
	private int				curIndex				= 1;

	/**
	 * Last page number requested for each tab; every tab starts at 1.
	 */
	private HashMap<Integer, Integer>	pagemap	= new HashMap<Integer, Integer>();

	/**
	 * Rows loaded so far for each tab. A page 1 request replaces the list, and later pages append
	 * to it.
	 */
	private HashMap<Integer, List<BBSThread>>	listmap	= new HashMap<Integer, List<BBSThread>>();

	/**
	 * Whether pull-up paging is still allowed for each tab. It becomes false after an empty
	 * result, a short page or the "all loaded" case.
	 */
	private HashMap<Integer, Boolean>	freshmap	= new HashMap<Integer, Boolean>();

	/**
	 * List type handed to ThreadListAdapter; the tab listener keeps it in step with curIndex.
	 */
	private String			uctype					= "ucthread";

	private ThreadListAdapter	threadAdapter;

	private PullToRefreshListView	refreshListView;

	/**
	 * Position of the thread whose coin request is in flight, and the tab's list it is in. The reply
	 * arrives asynchronously, maybe after a tab switch, so both are kept here for the callback.
	 */
	private int changedIndex;

	private List<BBSThread> changedList;

	/**
	 * Request codes that onActivityResult uses to tell the image picker's result from the crop's
	 * result.
	 */
	private static final int REQUEST_EDIT_AVATAR = 1;

	private static final int REQUEST_CROP_AVATAR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_ucenter);
		MobclickAgent.onEvent(this, "bbs_ucenter");
		super.setBackButton(this);

		uid = getIntent().getStringExtra("uid");

		// Each tab starts at page 1 with pull-up allowed, because the tab listener and the pull
		// handlers read these maps without null checks.
		pagemap.put(1, 1);
		pagemap.put(2, 1);
		pagemap.put(3, 1);
		pagemap.put(4, 1);

		freshmap.put(1, true);
		freshmap.put(2, true);
		freshmap.put(3, true);
		freshmap.put(4, true);

		// The progress shown here stays up until a reply with code 10200 or an error reply stops
		// it.
		startProgress(this);

		initWidgetViews();

		// The profile (type 0) and the first page of tab 1 (type -1) are requested together, and
		// their replies may arrive in either order.
		loadBaseData();
		loadListData(1);
		// Built last; dispatchTouchEvent and onTouch pass events to it.
		gestureDetector = new GestureDetector(this, onGestureListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local variable is the logged-in user, not the profile in the field of the same
		// name.
		User user = LoginRegisterUtils.getUser(this);
		if (user != null) {
			// The reply comes back as RECEIVER_CHECK_UNREADMESSAGE and shows or hides the unread
			// dot.
			BBSUtil.checkUnreadMessage(this, user.getUid(), requestReceiver);
		}
	}

	/**
	 * Requests the profile of uid as type 0; parseJson then fills the header.
	 */
	private void loadBaseData() {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParams = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		// The common parameters are joined into one string and encoded with Authcode into a single
		// "code" form field. Every request on this screen sends its parameters this way.
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonParams), "AUTHCODE_KEY_PLACEHOLDER")));
		connectionHelper.httpPost(Constants.BBS_USER_URL + "uid=" + uid, 0, nvs,
				requestReceiver, APPSUtil.getUserAgent(this));
	}

	/**
	 * Requests page p of the current tab, choosing the URL by curIndex through getUrl.
	 */
	private void loadListData(int p) {
		if (p == 1) {
			// Starting page 1 with an empty list makes a pull-down refresh replace the rows
			// instead of appending a second copy.
			listmap.put(curIndex, new ArrayList<BBSThread>());
		}
		startProgress(this);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParams = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonParams), "AUTHCODE_KEY_PLACEHOLDER")));
		// List page request, answered as minus the tab number (-1 to -4). parseJson files the result
		// only if that tab is still the current one.
		connectionHelper.httpPost(getUrl() + "uid=" + uid + "&page=" + p, -curIndex,
				nvs, requestReceiver, APPSUtil.getUserAgent(this));
	}

	/**
	 * Uploads the cropped file avatar_temp.jpg as the multipart field "avatar", with reply type 3.
	 * onActivityResult calls it only after the user confirms the preview.
	 */
	private void sendAvatar() {
		startProgress(this);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParams = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonParams), "AUTHCODE_KEY_PLACEHOLDER")));
		Map<String, File> files = new HashMap<>();
		File imagesDir = new File(BBSUtil.getFilePath(this));
		files.put("avatar", new File(imagesDir.getPath(), "avatar_temp.jpg"));
		connectionHelper.httpPost(Constants.BBS_USER_CHANGE_AVATAR, 3, nvs, files, requestReceiver, APPSUtil.getUserAgent(this));
	}

	/**
	 * Sends coins to post pid of thread tid, and remembers which row and which tab's list to
	 * update when the type 10 reply arrives.
	 */
	public void sendCoin(String tid, String pid, int idx){
		changedIndex = idx;
		changedList = listmap.get(curIndex);
		startProgress(this);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParams = CommonUtil.getCommonParametersWithUser(this);
		// pid and tid go inside the encoded "code" value, not as separate form fields.
		commonParams.add(new BasicNameValuePair("pid",pid));
		commonParams.add(new BasicNameValuePair("tid",tid));
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commonParams), "AUTHCODE_KEY_PLACEHOLDER")));
		connectionHelper.httpPost(Constants.BBS_THREAD_SEND_COIN_URL, 10, nvs, requestReceiver, APPSUtil.getUserAgent(this));
	}

	/**
	 * Single callback for every request on this screen, told apart by the type number. Types 0,
	 * RECEIVER_SET_FOLLOW, RECEIVER_CHECK_FOLLOW and the list types (below 0) go to parseJson. Types
	 * 3, 10 and RECEIVER_CHECK_UNREADMESSAGE are handled inline.
	 * A response without code 10200 only stops the progress and the pull indicator.
	 */
	private ConnectionHelper.RequestReceiver	requestReceiver	= new ConnectionHelper.RequestReceiver() {
																@Override
																public void onResult(int code, int type, String result) {
																	// Code 10200 marks success. An empty or blank result
																	// returns early without stopping the progress.
																	if (code == 10200) {
																		if (result != null && result.length() > 0) {
																			// Catches results made only of whitespace, which
																			// pass the length check above.
																			if(StringUtils.isBlank(result)) {
																				return;
																			}
																			// True for replies handled inline here: unread
																			// check, coin (10) and avatar (3). Profile, follow
																			// and list replies go to the else branch.
																			if(!(type == 0 ||
																					type < 0 ||
																					type == BBSUtil.RECEIVER_CHECK_FOLLOW ||
																					type == BBSUtil.RECEIVER_SET_FOLLOW)) {
																				if(type == BBSUtil.RECEIVER_CHECK_UNREADMESSAGE) {
																					// The status string is compared with "true". A
																					// missing model or status hides the dot.
																					BaseModel model = new Gson().fromJson(result, BaseModel.class);
																					if(model != null && model.getStatus() != null) {
																						// Stored so that setWidgetViews can show the dot
																						// when the owner's profile arrives later.
																						PreferencesUtils.putBoolean(BBSUcenterActivity.this,
																								"PREFERENCE_BBS_UNREADMESSAGE",
																								model.getStatus().equals("true"));
																						User me = LoginRegisterUtils.getUser(BBSUcenterActivity.this);
																						// The dot is shown only on the viewer's own center.
																						if(model.getStatus().equals("true") && me != null && me.getUid().equals(uid)) {
																							findViewById(R.id.v_dot).setVisibility(View.VISIBLE);
																						} else {
																							findViewById(R.id.v_dot).setVisibility(View.GONE);
																						}
																					} else {
																						findViewById(R.id.v_dot).setVisibility(View.GONE);
																					}
																				} else if(type == 10) {
																					// An empty msg means the gift failed and error holds
																					// the reason. Otherwise msg holds the coins added.
																					BBSReturn bbsr = new Gson().fromJson(result, BBSReturn.class);
																					if (bbsr.getMsg() == null || bbsr.getMsg().length() <= 0) {
																						new AlertDialog.Builder(BBSUcenterActivity.this).setTitle("赠送魔币失败")
																								.setMessage(bbsr.getError()).setNegativeButton("确定",
																								new DialogInterface.OnClickListener(){
																									@Override
																									public void onClick(DialogInterface dialog, int which) {
																										dialog.cancel();
																									}
																								}).show();
																					}else{
																						BBSThread thread = changedList.get(changedIndex);
																						thread.setSent_mobi(true);
																						// The total is kept as a string. For example, a
																						// sum_score of "12" plus a msg of "5" becomes "17".
																						thread.setSum_score(""+(Integer.parseInt(thread.getSum_score()) + Integer.parseInt(bbsr.getMsg())));
																						// The row is shown only while its tab's list is.
																						if (changedList == listmap.get(curIndex)) {
																							updateCoinView(refreshListView.getRefreshableView(), changedIndex, thread);
																						}
																						ToastUtils.toast(BBSUcenterActivity.this, "赠送魔币成功！");
																					}
																				} else if(type == 3) {
																					BBSReturn bbsr = new Gson().fromJson(result, BBSReturn.class);
																					// A non-empty errorno marks a failed upload.
																					if (!StringUtils.isEmpty(bbsr.getErrorno())) {
																						AlertDialog.Builder builder = new AlertDialog.Builder(BBSUcenterActivity.this);
																						builder.setTitle("修改个人头像失败").setMessage(bbsr.getMsg() != null?bbsr.getMsg():"")
																								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																									public void onClick(DialogInterface dialog, int id) {
																										dialog.cancel();
																									}
																								});
																						builder.show();
																					} else {
																						AlertDialog.Builder builder = new AlertDialog.Builder(BBSUcenterActivity.this);
																						// On success the screen keeps the local bitmap set
																						// in onActivityResult; the dialog says the new
																						// avatar appears after review.
																						builder.setTitle("提交图像成功").setMessage("请您耐心等待5分钟，管理员审核通过后即可查看新头像！")
																								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																									public void onClick(DialogInterface dialog, int id) {
																										dialog.cancel();
																									}
																								});
																						builder.show();
																					}
																				}
																			} else {
																				if(type == 0) {
																					BBSReturn bbsr = new Gson().fromJson(result, BBSReturn.class);
																					// A profile error shows a dialog whose button also
																					// closes the screen, and the return skips parseJson.
																					if (!StringUtils.isEmpty(bbsr.getErrorno())) {
																						AlertDialog.Builder builder = new AlertDialog.Builder(BBSUcenterActivity.this);
																						builder.setTitle("错误").setMessage(bbsr.getError() != null?bbsr.getError():"")
																								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																									public void onClick(DialogInterface dialog, int id) {
																										dialog.cancel();
																										finish();
																									}
																								});
																						builder.show();
																						return;
																					}
																				}
																				// Profile, follow and list replies are parsed here,
																				// and the progress is stopped afterwards.
																				parseJson(result, type);
																			}
																			stopProgress();
																		}
																	} else {
																		// A failed request also ends any pull-to-refresh
																		// gesture, so the list indicator does not keep
																		// spinning.
																		stopProgress();
																		refreshListView.onRefreshComplete();
																	}
																}

														};

	/**
	 * Fills the header from the profile and switches between the owner's layout and the visitor's.
	 * parseJson sets isCurUser before calling it.
	 */
	private void setWidgetViews(User user) {
		this.user = user;
		// header
		tv_title.setText(user.getUsername() != null ? user.getUsername() : "");
		// Missing counts show as "0".
		tv_guanzhu.setText(user.getNum_following() != null ? user.getNum_following() : "0");
		tv_fensi.setText(user.getNum_followers() != null ? user.getNum_followers() : "0");
		tv_jinghua.setText(user.getNum_jinghua() != null ? user.getNum_jinghua() : "0");
		tv_mobi.setText(user.getNum_mobi() != null ? user.getNum_mobi() : "0");

		rb_thread.setText("主题 " + user.getNum_threads());
		rb_reply.setText("回复 " + user.getNum_replies());

		// Visitor layout: no inbox button, no mention or favorite tabs, and the follow and profile
		// rows shown.
		if(!isCurUser) {
			ib_message.setVisibility(View.GONE);
			ll_otherset.setVisibility(View.VISIBLE);
			ll_bg_js.setVisibility(View.VISIBLE);
			ll_bg_tj.setVisibility(View.VISIBLE);
			rb_message.setVisibility(View.GONE);
			rb_shoucang.setVisibility(View.GONE);

			// Follow state is queried only for a logged-in viewer. The answer comes back as type
			// RECEIVER_CHECK_FOLLOW.
			if(currentUser!=null){
				BBSUtil.isFollow(this, uid, requestReceiver);
				ll_message.setVisibility(View.VISIBLE);
			}else{
				ll_message.setVisibility(View.GONE);
			}
		} else {
			ib_message.setVisibility(View.VISIBLE);
			if(PreferencesUtils.getBoolean(this, "PREFERENCE_BBS_UNREADMESSAGE", false)) {
				findViewById(R.id.v_dot).setVisibility(View.VISIBLE);
			}
			ll_bg_js.setVisibility(View.VISIBLE);
			rb_message.setText("@我 " + user.getNum_ats());
			rb_shoucang.setText("收藏 " + user.getNum_favs());
			ll_message.setVisibility(View.GONE);

			// Opens the image selector for one image, with the camera allowed. Its result comes
			// back as REQUEST_EDIT_AVATAR.
			findViewById(R.id.iv_user_avatar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MultiImageSelector.create().showCamera(true).count(1).start(BBSUcenterActivity.this, REQUEST_EDIT_AVATAR);
				}
			});

		}

		// 头像
		if (user.getAvatar() != null) {
			// With no avatar URL, the image view keeps whatever the layout gives it.
			Glide.with(this).load(user.getAvatar()).into(((ImageView) findViewById(R.id.iv_user_avatar)));
		}

	}

	/**
	 * Binds the views and sets up the share, message, tab and pull-to-refresh listeners; onCreate
	 * calls it before any request goes out.
	 */
	private void initWidgetViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		tv_fensi = (TextView) findViewById(R.id.tv_fensi);
		tv_jinghua = (TextView) findViewById(R.id.tv_jinghua);
		tv_mobi = (TextView) findViewById(R.id.tv_mobi);
		ll_guanzhu = (LinearLayout) findViewById(R.id.ll_guanzhu);
		ll_fensi = (LinearLayout) findViewById(R.id.ll_fensi);
		ll_jinghua = (LinearLayout) findViewById(R.id.ll_jinghua);
		ll_mobi = (LinearLayout) findViewById(R.id.ll_mobi);
		ll_otherset = (LinearLayout) findViewById(R.id.ll_otherset);
		ll_bg_tj = (LinearLayout) findViewById(R.id.ll_bg_tj);
		ll_bg_js = (LinearLayout) findViewById(R.id.ll_bg_js);

		rb_message = (RadioButton) findViewById(R.id.rb_message);
		rb_thread = (RadioButton) findViewById(R.id.rb_thread);
		rb_reply = (RadioButton) findViewById(R.id.rb_reply);
		rb_shoucang = (RadioButton) findViewById(R.id.rb_shoucang);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		btn_guanzhu = (TextView) findViewById(R.id.btn_guanzhu);

		// These rows share the activity's onClick, which tells them apart by view id.
		ll_bg_tj.setOnClickListener(this);
		ll_guanzhu.setOnClickListener(this);
		ll_fensi.setOnClickListener(this);
		ll_jinghua.setOnClickListener(this);
		ll_mobi.setOnClickListener(this);
		ll_bg_js.setOnClickListener(this);
		ib_message = (ImageButton) findViewById(R.id.ib_message);
		// Visible by default; setWidgetViews hides it once the profile turns out to belong to
		// someone else.
		ib_message.setVisibility(View.VISIBLE);

		ib_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBSUcenterActivity.this, BBSMessageListActivity.class);
				startActivity(intent);
			}
		});

		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(user != null) {
					// Shares only after the profile has loaded, using its username in the title.
					share("https://h5.bbs.lottery.example/", "示例论坛 - " + (user.getUsername() != null?user.getUsername():""), "");
				}
			}
		});

		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		// Hidden until setWidgetViews finds a logged-in visitor.
		ll_message.setVisibility(View.GONE);
		ll_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBSUcenterActivity.this, BBSMessageReadActivity.class);
				// Passes a User carrying only uid and, when the profile has loaded, its username,
				// as the "otherUser" extra.
				User user = new User();
				if(BBSUcenterActivity.this.user != null) {
					user.setUname(BBSUcenterActivity.this.user.getUsername());
				}
				user.setUid(uid);
				intent.putExtra("otherUser", user);
				startActivity(intent);
			}
		});

		// The first adapter is for the thread tab, which matches curIndex 1 and the "ucthread"
		// default.
		threadAdapter = new ThreadListAdapter(this, uctype, null, null);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_datalist);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setAdapter(threadAdapter);
		// Touches on the list go to the gesture detector as well, so flings over the rows switch
		// tabs.
		refreshListView.setOnTouchListener(this);
		// Both directions: pull down reloads page 1 and pull up loads the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		// Runs when a tab is checked, whether by a tap or by doResult. It sets curIndex and
		// uctype, then shows the tab's cached rows or loads page 1.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_thread) {
					curIndex = 1;
					uctype = "ucthread";
				} else if (checkedId == R.id.rb_reply) {
					curIndex = 2;
					uctype = "ucreply";
				} else if (checkedId == R.id.rb_message) {
					curIndex = 3;
					uctype = "ucmsg";
				} else if (checkedId == R.id.rb_shoucang) {
					curIndex = 4;
					uctype = "ucfav";
				}

				// Pull-up is allowed only if this tab has not yet reached its last page.
				if (freshmap.get(curIndex)) {
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Ends any refresh left running from the previous tab.
				refreshListView.onRefreshComplete();

				// A new adapter for each tab, because the type is fixed per adapter. Only the
				// reply tab (2) gets the profile's uid.
				threadAdapter = new ThreadListAdapter(BBSUcenterActivity.this, uctype, curIndex == 2&&user!=null? user.getUid():null,null);
				refreshListView.setAdapter(threadAdapter);
				// A tab with rows already loaded is shown from memory without a request; an empty
				// or unloaded tab fetches page 1.
				if (listmap.get(curIndex) != null && listmap.get(curIndex).size() > 0) {
					tv_nodata.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					threadAdapter.setData(listmap.get(curIndex), true);
					threadAdapter.notifyDataSetChanged();
				} else {
					loadListData(1);
				}
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Pull-down always restarts at page 1, and loadListData clears the rows for that
				// page.
				pagemap.put(curIndex, 1);
				loadListData(pagemap.get(curIndex));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listmap.get(curIndex) != null && listmap.get(curIndex).size() != 0) {
					// All rows are loaded when a later page left the count off a multiple of the
					// page size. For example, with a page size of 20, 45 rows after page 3 means
					// the end was reached.
					if (pagemap.get(curIndex) > 1 && listmap.get(curIndex).size() > 0
							&& listmap.get(curIndex).size() % Constants.BBS_PAGE_NUMBER != 0) {// 已经全部加载了
						freshmap.put(curIndex, false);
						Toast.makeText(BBSUcenterActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 200);
						// From now on only pull-down is offered on this tab; the delayed call ends
						// the pull indicator.
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					} else if (listmap.get(curIndex).size() % Constants.BBS_PAGE_NUMBER == 0) {
						// The next page follows the rows loaded, so a page that failed or was dropped
						// is asked for again.
						int page = listmap.get(curIndex).size() / Constants.BBS_PAGE_NUMBER;
						// With a page size of 20 and 40 rows, 40 / 20 + 1 asks for page 3.
						page += 1;
						pagemap.put(curIndex, page);
						loadListData(page);
					}
				} else {
					// A tab with no rows pages from the start again.
					pagemap.put(curIndex, 1);
					loadListData(pagemap.get(curIndex));
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on the screen goes to the gesture detector before the views get it. The
		// detector's result is ignored, so it never takes a touch away from the views.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All header actions need the profile, so taps before it loads are ignored.
		if(user == null) {
			return;
		}
		if (v.getId() == R.id.ll_guanzhu) {
			openActivity(user, "guanzhu", BBSFollowGridActivity.class);

		} else if (v.getId() == R.id.ll_fensi) {
			openActivity(user, "fensi", BBSFollowGridActivity.class);

		} else if (v.getId() == R.id.ll_jinghua) {
			openActivity(user, null, BBSDigestListActivity.class);

		} else if (v.getId() == R.id.ll_mobi) {
			openActivity(user,null,BBSMobiListActivity.class);

		} else if (v.getId() == R.id.ll_bg_tj) {

			// Following needs a logged-in user; otherwise this goes to login instead.
			if(LoginRegisterUtils.getUser(this) == null) {
				gotoLogin(this);
				return;
			}

			// Asks for the opposite of the current follow state. The answer comes back as type
			// RECEIVER_SET_FOLLOW.
			BBSUtil.sendFollow(this, uid, !isguanzhu, requestReceiver);

		} else if (v.getId() == R.id.ll_bg_js) {
			if(user != null) {
				openActivity(user, null, BBSUprofileActivity.class);
			}
		}
	}

	/**
	 * Starts tarClass with the profile as the "user" extra and, when given, a "type" extra.
	 */
	private void openActivity(User user, String type, Class<?> tarClass) {
		Intent intent = new Intent(this, tarClass);
		if (user != null) {
			intent.putExtra("user", user);
		}
		if (type != null) {
			intent.putExtra("type", type);
		}
		startActivity(intent);
	}

	/**
	 * Maps curIndex to its list URL; any value outside 1..4 gives an empty string.
	 */
	private String getUrl() {
		String url = "";
		if (curIndex == 1) {
			url = Constants.BBS_USER_LISTTHREADS_URL;
		} else if (curIndex == 2) {
			url = Constants.BBS_USER_REPLIES_URL;
		} else if (curIndex == 3) {
			url = Constants.BBS_USER_LISTATS_URL;
		} else if (curIndex == 4) {
			url = Constants.BBS_USER_LISTFAVTHREADS_URL;
		}
		return url;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Updates one row's coin count and icon in place, without rebuilding the list.
	 */
	private void updateCoinView(ListView listView, int index, BBSThread thread){
		// Turns the list position into a child offset among the visible rows. For example, index 7
		// with first visible 5 gives 2, and child 3 is read after the increment.
		int visibleIdx = index - listView.getFirstVisiblePosition();
		if (visibleIdx >= 0) {
			visibleIdx++;
			View view = listView.getChildAt(visibleIdx);
			// A row scrolled below the screen has no view; it shows the new total when drawn.
			if (view == null) {
				return;
			}
			ThreadListAdapter.ViewHolder holder = (ThreadListAdapter.ViewHolder)view.getTag();
			// The coin views are looked up again on the row before being written.
			holder.tv_goldcoin = (TextView)view.findViewById(R.id.tv_goldcoin);
			holder.iv_goldcoin = (ImageView)view.findViewById(R.id.iv_goldcoin);
			holder.tv_goldcoin.setText(thread.getSum_score());

			// Yellow only when coins were sent and the total is above zero; grey otherwise.
			if(thread.isSent_mobi() && Integer.parseInt(thread.getSum_score()) > 0)
				holder.iv_goldcoin.setImageResource(R.drawable.bbs_icon_gold_yellow);
			else holder.iv_goldcoin.setImageResource(R.drawable.bbs_icon_gold_grey);
		}
	}

	/**
	 * Treats a fling as a tab swipe when it goes more than 180 px sideways and less than 100 px up
	 * or down.
	 */
	private GestureDetector.OnGestureListener	onGestureListener	= new GestureDetector.SimpleOnGestureListener() {
																			static final float	X_DISTANCE	= 180f;

																			static final float	Y_DISTANCE	= 100f;

																			@Override
																			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
																				// For example, a fling moving 200 px right and 50 px
																				// down gives RIGHT, while one moving 200 px right
																				// and 150 px down does nothing.
																				float delX = e2.getX() - e1.getX();
																				float delY = e2.getY() - e1.getY();
																				if (delX > X_DISTANCE && Math.abs(delY) < Y_DISTANCE) {
																					doResult(RIGHT);

																				} else if ((delX < -X_DISTANCE) && (Math.abs(delY) < Y_DISTANCE)) {
																					doResult(LEFT);
																				}

																				// Returns true for every fling, whether or not it
																				// switched tabs.
																				return true;
																			}

																	};

	/**
	 * Handles the replies that onResult does not handle itself: the profile (type 0), a page for
	 * the current tab (-curIndex), and the follow check and follow set.
	 */
	private void parseJson(String jsondata, int type) {
		if(StringUtils.isBlank(jsondata)) {
			return;
		}
		try {

			if (type == 0) {
				User user = JSON.parseObject(jsondata, User.class);
				if (user != null) {
					// isCurUser is worked out before setWidgetViews, because that method chooses
					// the owner's or the visitor's layout from it.
					isCurUser = currentUser != null ? currentUser.getUid().equals(user.getUid()) : false;
					setWidgetViews(user);
				}
			} else if (type == -curIndex) {
				// A page for a tab left before it came matches no branch and is dropped; that tab
				// loads again when it is chosen.
				List<BBSThread> list;
				if (listmap.get(curIndex) == null) {
					list = new ArrayList<BBSThread>();
				} else {
					list = listmap.get(curIndex);
				}

				// The mention tab's reply is an object holding a threads list; the other tabs get
				// a plain JSON array of threads.
				if (curIndex == 3) {
					BBSAtList balmodel = JSON.parseObject(jsondata, BBSAtList.class);
					list.addAll(balmodel.getThreads());
				} else {
					JSONArray jsonArray = JSON.parseArray(jsondata);
					for (int i = 0; i < jsonArray.size(); i++) {
						String json = jsonArray.getString(i);
						BBSThread btm = JSON.parseObject(json, BBSThread.class);
						list.add(btm);
					}
				}

				// A tab with no rows shows the "no data" text instead of the list and stops
				// paging.
				if (list.size() > 0) {
					tv_nodata.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					listmap.put(curIndex, list);
					threadAdapter.setData(list, true);
					threadAdapter.notifyDataSetChanged();
				} else {
					tv_nodata.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					freshmap.put(curIndex, false);
				}
				refreshListView.onRefreshComplete();

				// A page that leaves the count off a multiple of the page size is taken as the
				// last page, so pull-up is turned off.
				if (list.size() > 0 && list.size() % Constants.BBS_PAGE_NUMBER != 0) {
					freshmap.put(curIndex, false);
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else if(type == BBSUtil.RECEIVER_CHECK_FOLLOW) {
				// Checks the raw text for a substring, with "false" tested first. A reply that
				// contains neither leaves the state as it is.
				if (jsondata.indexOf("false") > -1) {
					isguanzhu = false;
				} else if (jsondata.indexOf("true") > -1) {
					isguanzhu = true;
					btn_guanzhu.setText("已关注");
					ll_bg_tj.setBackgroundResource(R.drawable.bb_btn_bg_ytj);
				}
			} else if(type == BBSUtil.RECEIVER_SET_FOLLOW){
				// On success the button shows the new state, which is the opposite of isguanzhu
				// before it flips.
				if (jsondata.indexOf("true") > -1) {
					if(isguanzhu){
						btn_guanzhu.setText("关   注");
						ll_bg_tj.setBackgroundResource(R.drawable.bbs_btn_bg_tj);

					}else{
						btn_guanzhu.setText("已关注");
						ll_bg_tj.setBackgroundResource(R.drawable.bb_btn_bg_ytj);
					}
					isguanzhu = !isguanzhu;
				}else {
					ToastUtils.toast(this, "操作失败");
				}
			}
		} catch (Exception e) {
			// Any parse or view error is only logged, together with the raw data.
			Log.d("BBSUcenterActivity,failed when parse json: " + jsondata + ",", e.getMessage());
		}
	}

	/**
	 * Moves to the next or previous visible tab and checks its radio button; the check triggers
	 * the tab listener, which loads or shows that tab.
	 */
	public void doResult(int direction) {
		// wraps around between the first and the last visible tab
		if (direction == LEFT) {
			curIndex = curIndex == (isCurUser ? 4 : 2) ? 1 : curIndex + 1;
		} else {
			curIndex = curIndex == 1 ? (isCurUser ? 4 : 2) : curIndex - 1;
		}
		// Owners index the four-tab table and visitors the two-tab one, both with curIndex - 1.
		if (!isCurUser) {
			((RadioButton) rg_type.findViewById(otherTabIds[curIndex - 1])).setChecked(true);
		} else {
			((RadioButton) rg_type.findViewById(ownTabIds[curIndex - 1])).setChecked(true);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The list's touches go to the detector, and its result decides whether the list also
		// handles them.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_EDIT_AVATAR && resultCode == RESULT_OK) {
			// The selector returns paths in "select_result"; only the first is used, because the
			// selector was started with a count of 1.
			List<String> paths = data.getStringArrayListExtra("select_result");
			String path = paths.get(0);
			File file = new File(path);
			startPhotoCrop(Uri.fromFile(file));

		} else if(requestCode == REQUEST_CROP_AVATAR && resultCode == RESULT_OK) {
			try {
				File imagesDir = new File(BBSUtil.getFilePath(this));
				File file = new File(imagesDir.getPath(), "avatar_temp.jpg");
				// The crop wrote its output to avatar_temp.jpg, the same file sendAvatar uploads.
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
				RoundedImageView riv = (RoundedImageView)findViewById(R.id.iv_user_avatar);
				// The old drawable is kept so that "放弃" can put the previous avatar back.
				final Drawable tempDrawable = riv.getDrawable();
				riv.setImageBitmap(bitmap);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("确定提交新头像吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The upload starts only after the user confirms; the reply comes back as
						// type 3.
						sendAvatar();
					}
				}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						riv.setImageDrawable(tempDrawable);
					}
				});
				builder.show();
			} catch (FileNotFoundException fe) {
				Toast.makeText(this, "选取图片失败，检查您的SDCard是否正常工作", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Saves the picked image to avatar_temp.jpg through ImageUtility, then asks the system crop
	 * activity for a square 200×200 crop written back to that file.
	 */
	private void startPhotoCrop(Uri uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri 不能为空");
		}
		try {
			File imagesDir = new File(BBSUtil.getFilePath(this));
			File file = new File(imagesDir.getPath(), "avatar_temp.jpg");
			String path = file.getAbsolutePath();
			Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
			ImageUtility.saveBitmapFile(bitmap, path, 2000.0);
			ImageUtility.rotaingImageView(ImageUtility.readPictureDegree(path), bitmap);
			// The crop intent writes into the same avatar_temp.jpg file, with a 1:1 aspect ratio.
			Intent it = new Intent("com.android.camera.action.CROP");
			it.setDataAndType(uri, "image/*");
			it.putExtra("output", Uri.fromFile(file));
			it.putExtra("crop", "true");
			it.putExtra("aspectX", 1);
			it.putExtra("aspectY", 1);
			it.putExtra("outputX", 200);
			it.putExtra("outputY", 200);
			it.putExtra("scale", true);
			// The crop's result comes back to onActivityResult as REQUEST_CROP_AVATAR.
			startActivityForResult(it, REQUEST_CROP_AVATAR);
		} catch (Exception e) {
			// On any failure the stack trace is printed and no crop is started, so the avatar
			// stays unchanged.
			e.printStackTrace();
		}
	}
}
