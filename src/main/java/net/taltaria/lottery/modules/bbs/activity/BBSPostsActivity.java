/*
 * Composes and submits a forum thread or reply in one of five modes: new thread, thread edit, new
 * reply, reply edit or quoted reply, chosen by the integer "type" intent extra. onCreate reads
 * whichever of the bbsThreadList, bbsThreadDetail or bbsThread extras is present, fills the form
 * for the mode and wires the emoji, album, camera and @ buttons. The send button validates the
 * form. addThread, editThread or addPost then builds an Authcode-encoded "code" parameter plus the
 * mode's fields and posts through ConnectionHelper, sending pictures as multipart attachments.
 * Every request reports to the shared requestReceiver, which tells replies apart by the type
 * number each caller passes (0 new thread, 1 edit, 2 reply, 10 category list). The fields
 * pathPictures, rotatedPictures and atUserList carry attachments and mentions from the pickers to
 * the request builders.
 */
package net.taltaria.lottery.modules.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseFragmentActivity;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.model.BBSReturn;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.bbs.model.BBSThreadDetail;
import net.taltaria.lottery.modules.bbs.model.BBSThreadList;
import net.taltaria.lottery.modules.bbs.model.BBSType;
import net.taltaria.lottery.modules.bbs.model.BBSUserIndexEntity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.BindActivity;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.utils.FileUtils;
import net.taltaria.lottery.utils.ImageUtility;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.NoDefaultSpinner;
import net.taltaria.lottery.widget.multi_image_selector.MultiImageSelector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the emoji grid and backspace listener for the emoji panel, and as the click listener for
 * the four tool buttons registered in onCreate.
 */
public class BBSPostsActivity extends LCBaseFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {
	/**
	 * Upper bound on attached pictures; it is passed to the album picker as its count and checked
	 * before each camera shot.
	 */
	public static final int MAX_ENCOSED_IMAGES = 9;

	/**
	 * Request codes matched in onActivityResult; the album result replaces the picture list, while
	 * the camera result appends one path.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	// @操作请求码
	private static final int REQUEST_AT = 11;

	private EmojiconEditText et_content;
	private EditText et_subject;
	private NoDefaultSpinner sp_category;
	private FrameLayout emojicons;
	/**
	 * Holds one inflated row per entry of pathPictures; updatePicturesView rebuilds it whole each
	 * time.
	 */
	private LinearLayout ll_pictures;
	private ImageButton ib_at;
	private ImageButton ib_face;
	private ImageButton ib_camera;
	private ImageButton ib_album;
	private TextView tv_title;

	/**
	 * The thread or post being edited, replied to or quoted; in edit modes its tid, pid, text,
	 * mentioned users and attachments seed both the form and the request.
	 */
	private BBSThread bbsThread;
	/**
	 * Set only from the bbsThreadDetail extra; addPost then takes the tid from its thread, and the
	 * reply header shows its first post's subject.
	 */
	private BBSThreadDetail bbsThreadDetail;
	/**
	 * Set only from the bbsThreadList extra for a new thread; it supplies the fid, the categories
	 * and, through its first thread, bbsThread.
	 */
	private BBSThreadList bbsThreadList;

	/**
	 * True while the emoji panel is shown in place of the soft keyboard; ib_face toggles it and
	 * et_content's focus listener reads it.
	 */
	private boolean showEmoji = false;
	/**
	 * 键盘的高度
	 */
	private int keyboardHeight = 170;
	// 相机拍摄的照片地址
	private String cameraPicPath = null;
	// 相册中选择的照片地址
	private ArrayList<String> pathPictures = new ArrayList<String>();
	// 上传用的旋转后副本，以原图路径为键
	private Map<String, File> rotatedPictures = new HashMap<String, File>();

	/**
	 * Categories behind sp_category; adapter position i maps to categoryList index i, which
	 * addThread and editThread rely on when reading typeid.
	 */
	private List<BBSType> categoryList = new ArrayList<BBSType>();
	/**
	 * Users mentioned with @; addAtUsers prunes this list against the content before each send, so
	 * every send can change it.
	 */
	private List<User> atUserList = new ArrayList<User>();

	/**
	 * Compose modes; the int values match the "type" extra read in onCreate.
	 */
	public static enum TypeEnum {
		THREAD_ADD(0), // 新建发表
		THREAD_EDIT(1), // 修改发表
		POST_ADD(2), // 新建回复
		POST_EDIT(3), // 修改回复
		POST_ADD_REF(4); // 引用回复

		private final int type;

		TypeEnum(int type) {
			this.type = type;
		}

		/**
		 * Maps an int to a mode, and any unknown value falls back to THREAD_ADD. It ignores the
		 * instance it is called on, so onCreate calls it through THREAD_ADD.
		 */
		public TypeEnum getType(int type) {
			switch (type) {
			case 0:
				return THREAD_ADD;
			case 1:
				return THREAD_EDIT;
			case 2:
				return POST_ADD;
			case 3:
				return POST_EDIT;
			case 4:
				return POST_ADD_REF;
			default:
				break;
			}
			return THREAD_ADD;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Current mode, set once in onCreate; it decides which views show, which checks run and which
	 * request is sent.
	 */
	public TypeEnum type = BBSPostsActivity.TypeEnum.THREAD_ADD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_posts);
		MobclickAgent.onEvent(BBSPostsActivity.this, "bbs_post");
		super.setBackButton(this);
		// Extras are checked in this order, so a thread list wins over a detail and a detail over
		// a single thread. The list case takes its first thread as bbsThread when the list has any
		// threads.
		if (getIntent().getExtras().get("bbsThreadList") != null) {
			bbsThreadList = (BBSThreadList) getIntent().getSerializableExtra("bbsThreadList");
			if (bbsThreadList.getThreads().size() > 0)
				bbsThread = bbsThreadList.getThreads().get(0);
		} else if (getIntent().getExtras().get("bbsThreadDetail") != null) {
			bbsThreadDetail = (BBSThreadDetail) getIntent().getSerializableExtra("bbsThreadDetail");
		} else if (getIntent().getExtras().get("bbsThread") != null) {
			bbsThread = (BBSThread) getIntent().getSerializableExtra("bbsThread");
		}

		// Bundle.getInt returns 0 for a missing key, so when there is no "type" extra the mode is
		// THREAD_ADD.
		type = TypeEnum.THREAD_ADD.getType(getIntent().getExtras().getInt("type"));
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_content = (EmojiconEditText) findViewById(R.id.et_content);

		ib_album = (ImageButton) findViewById(R.id.ib_album);
		ib_camera = (ImageButton) findViewById(R.id.ib_camera);
		ib_at = (ImageButton) findViewById(R.id.ib_at);
		ib_face = (ImageButton) findViewById(R.id.ib_face);
		ib_album.setOnClickListener(this);
		ib_camera.setOnClickListener(this);
		ib_at.setOnClickListener(this);
		ib_face.setOnClickListener(this);
		sp_category = (NoDefaultSpinner) findViewById(R.id.sp_category);
		sp_category.setPrompt("请选择主题对应的分类");

		// 如果是发帖，categroy列表通过intent传递
		if (bbsThreadList != null) {
			categoryList = bbsThreadList.getTypes();
			initCategory();
		} else if (type == TypeEnum.THREAD_EDIT) {
			tv_title.setText("编辑主题");
			et_subject.setText(bbsThread.getSubject());
			et_content.setText(bbsThread.getMessage() + " ");
			findViewById(R.id.ll_edited_tip).setVisibility(View.VISIBLE);
			loadCategory();
		}

		// All three reply modes hide the category and subject inputs and show the thread subject
		// read-only instead.
		if (type == TypeEnum.POST_ADD || type == TypeEnum.POST_EDIT || type == TypeEnum.POST_ADD_REF) {
			findViewById(R.id.ll_category).setVisibility(View.GONE);
			findViewById(R.id.ll_subject).setVisibility(View.GONE);
			TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
			tv_subject.setVisibility(View.VISIBLE);
			// A detail extra supplies the subject of its first post. Without one, a quoted reply
			// shows the quoted post's subject and message, and a plain reply shows only the
			// subject.
			if (bbsThreadDetail != null) {
				tv_subject.setText(bbsThreadDetail.getPosts().get(0).getSubject());
			} else if (type == TypeEnum.POST_ADD_REF) {
				// BBSUtil.parseFace output is rendered as HTML, and each image source is looked up
				// as a drawable named "s_" plus the source.
				tv_subject.setText(Html.fromHtml(BBSUtil.parseFace(bbsThread.getSubject() + "\n\n" + "  " + "\""
						+ bbsThread.getMessage() + "\""), new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						try {
							Drawable d = getResources().getDrawable(CommonUtil.getResourceId("s_" + source));
							// Scales the face to 70 px wide and keeps its aspect ratio; for
							// example, an intrinsic 100 by 80 drawable gets bounds of 70 by 56.
							d.setBounds(0, 0, 70, d.getIntrinsicHeight() * 70 / d.getIntrinsicWidth());

							return d;
						} catch (Resources.NotFoundException e) {
							// A face name with no matching resource falls back to the s_loveliness
							// drawable.
							return getResources().getDrawable(CommonUtil.getResourceId("s_loveliness"));
						}
					}
				}, null));
			} else if (bbsThread != null) {
				tv_subject.setText(bbsThread.getSubject());
			}

			tv_title.setText(type == TypeEnum.POST_ADD || type == TypeEnum.POST_ADD_REF ? "回复" : "编辑回复");
			// POST_EDIT is the only reply mode that prefills the content, taking it from
			// bbsThread's message.
			if (type == TypeEnum.POST_EDIT) {
				et_content.setText(bbsThread.getMessage() + " ");
			}
		}

		// Puts the caret after any prefilled text so typing continues at the end.
		if (et_content.getText().length() > 0) {
			et_content.requestFocus();
			Spannable text = et_content.getText();
			Selection.setSelection(text, text.length());
		}

		// 动态获取键盘的高度
		getKeyBoardHeight();

		// Runs on both gaining and losing focus, because hasFocus is not checked. It closes the
		// emoji panel, asks the keyboard to show for et_content, hides the @ button and shrinks
		// the tool bar back to 44 dp.
		et_subject.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emojicons.setVisibility(View.GONE);
				InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				ims.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
				ib_at.setVisibility(View.GONE);
				RelativeLayout rlTools = (RelativeLayout) findViewById(R.id.rl_tools);
				ViewGroup.LayoutParams lp = rlTools.getLayoutParams();
				lp.height = DPUtils.dp2Px(BBSPostsActivity.this, 44);
				rlTools.setLayoutParams(lp);
			}
		});

		// Also runs on either focus change. It shows the @ button and the emoji panel area, and
		// keeps the keyboard hidden while emoji mode is on.
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ib_at.setVisibility(View.VISIBLE);
				emojicons.setVisibility(View.VISIBLE);
				if (showEmoji) {
					InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					ims.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Both focus listeners above read emojicons when they run, so this field must be assigned
		// before the first focus change after onCreate.
		emojicons = (FrameLayout) findViewById(R.id.emojicons);
		ll_pictures = (LinearLayout) findViewById(R.id.ll_pictures);
		// 编辑时，显示附件列表
		if (type == TypeEnum.POST_EDIT || type == TypeEnum.THREAD_EDIT) {
			// In edit modes the existing mentions and attachment URLs seed atUserList and
			// pathPictures, so an unchanged edit sends them again.
			atUserList = bbsThread.getAt_users();
			if (bbsThread.getImagesAttachments().length > 0) {
				for (int i = 0; i < bbsThread.getImagesAttachments().length; i++) {
					pathPictures.add(bbsThread.getImagesAttachments()[i]);
				}
				updatePicturesView();
			}
		}
		super.hideKeyboard();
		// 提交发表内容
		((LinearLayout) findViewById(R.id.ll_send)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null model means the user must complete real-name binding first;
				// BindActivity opens with request code 1005, and nothing is posted.
				LoginBaseModel loginBaseModel = LoginRegisterUtils.needRealName(BBSPostsActivity.this);
				if (loginBaseModel != null) {
					Intent intent = new Intent(BBSPostsActivity.this, BindActivity.class);
					intent.putExtra("LoginBaseModel", loginBaseModel);
					startActivityForResult(intent, 1005);
					return;
				}
				if (type == TypeEnum.THREAD_ADD || type == TypeEnum.THREAD_EDIT) {
					// A negative position means no category was picked. The check applies only
					// when categories exist, because an empty list hides the spinner row.
					if (categoryList.size() > 0 && sp_category.getSelectedItemPosition() < 0) {
						Toast.makeText(BBSPostsActivity.this, "请选择主题对应的分类", Toast.LENGTH_SHORT).show();
						return;
					}

					if (et_subject.getText().toString().trim().length() == 0) {
						et_subject.setError("标题不能为空");
						return;
					} else {
						try {
							// Limits the subject to 80 bytes in GBK, where a Chinese character
							// takes two bytes and an ASCII character one. For example, 40 Chinese
							// characters pass, while 41 (82 bytes) fail. If GBK is unavailable,
							// the length check is skipped.
							if (et_subject.getText().toString().getBytes("GBK").length > 80) {
								et_subject.setError("最长可以输入80个字符");
								return;
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}

				// The text may be empty only when pictures are attached; in that case a single
				// space is sent as the message.
				if (et_content.getText().toString().length() == 0) {
					if (pathPictures == null || pathPictures.size() <= 0) {
						et_content.setError("内容不能为空");
						return;
					} else {
						et_content.setText(" ");
					}

				}

				// POST_EDIT and THREAD_EDIT both go through editThread, which adds the subject and
				// category only for THREAD_EDIT.
				if (type == TypeEnum.THREAD_ADD) {
					addThread();
				} else if (type == TypeEnum.POST_ADD || type == TypeEnum.POST_ADD_REF) {
					addPost();
				} else if (type == TypeEnum.POST_EDIT || type == TypeEnum.THREAD_EDIT) {
					editThread();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills sp_category from categoryList and, for a thread edit, selects the thread's current
	 * category. It is called from onCreate with the intent's list, or from the type 10 reply.
	 */
	private void initCategory() {
		// Drops a leading entry named "全部" so it cannot be chosen as a post's category; only index
		// 0 is checked.
		if (categoryList.size() > 0 && categoryList.get(0).getName().equals("全部")) {
			categoryList.remove(0);
		}

		// With no categories the whole category row is hidden, and the send checks then skip the
		// category.
		if (categoryList.size() < 1) {
			findViewById(R.id.ll_category).setVisibility(View.GONE);
		} else {
			String[] categoryTitle = new String[categoryList.size()];
			for (int i = 0; i < categoryTitle.length; i++) {
				categoryTitle[i] = categoryList.get(i).getName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					categoryTitle);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_category.setAdapter(adapter);
			// Preselects the first category whose typeid equals the thread's; with no match, the
			// spinner stays unselected.
			if (type == TypeEnum.THREAD_EDIT) {
				String typeId = bbsThread.getTypeid();
				for (int i = 0; i < categoryList.size(); i++) {
					if (categoryList.get(i).getTypeid().equals(typeId)) {
						sp_category.setSelection(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Fetches the forum's categories for a thread edit. The reply arrives in requestReceiver as
	 * type 10, which rebuilds categoryList and the spinner.
	 */
	private void loadCategory() {
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();

		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> encodeParam = new ArrayList<NameValuePair>();
		// The common parameters are not posted as they are. They are joined into one string,
		// encoded by Authcode under a fixed key and sent as the single "code" value, and every
		// request on this screen does the same.
		encodeParam.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(params), "AUTHCODE_KEY_PLACEHOLDER")));

		// The progress indicator started above is stopped by requestReceiver when the reply
		// arrives.
		conn.httpPost(Constants.BBS_CATEGORY + bbsThread.getFid(), 10, encodeParam,
				requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
	}

	/**
	 * Posts a new thread with request type 0. It sends only when the thread list extra was given,
	 * because that extra supplies the forum id.
	 */
	private void addThread() {
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();

		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> encodeParam = new ArrayList<NameValuePair>();
		encodeParam.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(params), "AUTHCODE_KEY_PLACEHOLDER")));
		if (bbsThreadList != null) {
			encodeParam.add(new BasicNameValuePair("fid", bbsThreadList.getForum().getFid()));
			// 发表新帖
			if (categoryList.size() > 0 && categoryList.size() > sp_category.getSelectedItemPosition()) {
				encodeParam.add(new BasicNameValuePair("typeid", categoryList.get(sp_category.getSelectedItemPosition())
						.getTypeid()));
			}

			encodeParam.add(new BasicNameValuePair("subject", et_subject.getText().toString()));
			encodeParam.add(new BasicNameValuePair("message", et_content.getText().toString()));
			// addAtUsers reads the same content as the message, so only users still mentioned in
			// the text being sent are included.
			addAtUsers(encodeParam);

			// With pictures the request goes out with getFileMap's files as attachments; without
			// them it is a plain form post.
			if (pathPictures != null && pathPictures.size() > 0) {
				conn.httpPost(Constants.BBS_THREAD_SEND_THREAD_URL, 0,
						encodeParam, getFileMap(), requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
			} else {
				conn.httpPost(Constants.BBS_THREAD_SEND_THREAD_URL, 0,
						encodeParam, requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
			}
		}
	}

	/**
	 * Sends an edit with request type 1 for both thread and reply edits, keyed by bbsThread's tid
	 * and pid.
	 */
	private void editThread() {
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();

		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> encodeParam = new ArrayList<NameValuePair>();
		encodeParam.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(params), "AUTHCODE_KEY_PLACEHOLDER")));
		if (type == TypeEnum.THREAD_EDIT) {
			encodeParam.add(new BasicNameValuePair("subject", et_subject.getText().toString()));
			if (categoryList.size() > 0 && categoryList.size() > sp_category.getSelectedItemPosition()) {
				encodeParam.add(new BasicNameValuePair("typeid", categoryList.get(sp_category.getSelectedItemPosition())
						.getTypeid()));
			}
		}
		encodeParam.add(new BasicNameValuePair("tid", bbsThread.getTid()));
		encodeParam.add(new BasicNameValuePair("pid", bbsThread.getPid()));
		encodeParam.add(new BasicNameValuePair("message", et_content.getText().toString()));
		addAtUsers(encodeParam);

		if (pathPictures != null && pathPictures.size() > 0) {
			conn.httpPost(Constants.BBS_THREAD_EDIT_THREAD_URL, 1,
					encodeParam, getFileMap(), requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
		} else {
			conn.httpPost(Constants.BBS_THREAD_EDIT_THREAD_URL, 1,
					encodeParam, requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
		}
	}

	/**
	 * Posts a reply with request type 2. The tid comes from the detail's thread when that extra
	 * was given, and otherwise from bbsThread.
	 */
	private void addPost() {
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();

		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		List<NameValuePair> encodeParam = new ArrayList<NameValuePair>();
		encodeParam.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(params), "AUTHCODE_KEY_PLACEHOLDER")));
		if (bbsThreadDetail != null) {
			encodeParam.add(new BasicNameValuePair("tid", bbsThreadDetail.getThread().getTid()));
		} else if (bbsThread != null) {
			encodeParam.add(new BasicNameValuePair("tid", bbsThread.getTid()));
			// A quoted reply also names the quoted post by its pid, sent as original_pid.
			if (type == TypeEnum.POST_ADD_REF) {
				encodeParam.add(new BasicNameValuePair("original_pid", bbsThread.getPid()));
			}
		}

		encodeParam.add(new BasicNameValuePair("message", et_content.getText().toString()));
		addAtUsers(encodeParam);

		if (pathPictures != null && pathPictures.size() > 0) {
			conn.httpPost(Constants.BBS_THREAD_SEND_REPLY_URL, 2,
					encodeParam, getFileMap(), requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
		} else {
			conn.httpPost(Constants.BBS_THREAD_SEND_REPLY_URL, 2,
					encodeParam, requestReceiver, APPSUtil.getUserAgent(BBSPostsActivity.this));
		}
	}

	private void addAtUsers(List<NameValuePair> encodeParam) {
		String content = et_content.getText().toString();
		// Walks backwards so that removing an entry does not shift entries still to be checked.
		for (int i = atUserList.size() - 1; i >= 0; i--) {
			if (content.indexOf("@" + atUserList.get(i).getUsername()) == -1) {
				atUserList.remove(i);
			}
		}
		// New content with no mentions omits atuid. The edit modes always send it, as an empty
		// value when no mention is left.
		if (atUserList.size() == 0 && type != TypeEnum.POST_EDIT && type != TypeEnum.THREAD_EDIT) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < atUserList.size(); i++) {
			User user = atUserList.get(i);
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(user.getUid());
		}
		encodeParam.add(new BasicNameValuePair("atuid", sb.toString()));
	}

	/**
	 * Maps each picture to the form key attachments[i] in list order; for example, three pictures
	 * give attachments[0] to attachments[2]. A local picture with a rotated copy sends the copy,
	 * and any other entry is sent as a File of its path.
	 */
	private Map<String, File> getFileMap() {
		Map<String, File> pictures = new HashMap<String, File>();
		for (int i = 0; i < pathPictures.size(); i++) {
			String path = pathPictures.get(i);
			pictures.put("attachments[" + i + "]", rotatedPictures.containsKey(path) ? rotatedPictures.get(path) : new File(path));
		}
		return pictures;
	}

	/**
	 * Handles every reply of this screen. The type argument is the number the caller passed to
	 * httpPost, and the progress indicator is stopped at the end whatever branch ran, including
	 * caught parse failures.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int requestCode, int type, String result) {
			try {
				// Only a request code of 10200 with a non-empty body is parsed; anything else just
				// stops the progress indicator.
				if (requestCode == 10200 && result != null && result.length() > 0) {
					if (type == 0 && result != null) {
						BBSReturn bbsReturn = new Gson().fromJson(result, BBSReturn.class);
						// A non-empty tid in the reply marks the new thread as created; otherwise
						// the server's error text, if any, is appended to the failure toast.
						if (bbsReturn.getTid() != null && bbsReturn.getTid().length() > 0) {
							// No dialog is built once the activity is finishing.
							if (!isFinishing()) {
								new AlertDialog.Builder(BBSPostsActivity.this).setTitle("发帖成功").setMessage("")
										.setNegativeButton("返回", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int i) {
												dialog.cancel();
												Intent intent = new Intent();
												// The result carries no data; RESULT_OK alone tells
												// the caller that the post went through.
												setResult(RESULT_OK, intent);
												closeTheActivity();
											}
										}).show();
							}
						} else {
							ToastUtils.toast(BBSPostsActivity.this, "提交主题失败，" + (bbsReturn.getError() != null ? bbsReturn
									.getError() : ""));
						}
					} else if (type == 1 && result != null) {
						BBSReturn bbsReturn = new Gson().fromJson(result, BBSReturn.class);
						// An edit counts as done when the reply has a non-empty pid; the reply's
						// error field is shown as the dialog message in either case.
						if (bbsReturn.getPid() != null && bbsReturn.getPid().length() > 0) {
							if (!isFinishing()) {
								new AlertDialog.Builder(BBSPostsActivity.this).setTitle("修改成功")
										.setMessage(bbsReturn.getError()).setNegativeButton("返回", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int i) {
												dialog.cancel();
												Intent intent = new Intent();
												// Copies the edited text back into bbsThread and
												// returns it under "bbsThread", so the caller gets
												// the new message and, for thread edits only, the
												// new subject.
												if (BBSPostsActivity.this.type == TypeEnum.THREAD_EDIT) {
													bbsThread.setSubject(et_subject.getText().toString());
												}
												bbsThread.setMessage(et_content.getText().toString());
												intent.putExtra("bbsThread", bbsThread);
												setResult(RESULT_OK, intent);
												closeTheActivity();
											}
										}).show();
							}
						} else {
							if (!isFinishing()) {
								new AlertDialog.Builder(BBSPostsActivity.this).setTitle("修改失败")
										.setMessage(bbsReturn.getError()).setNegativeButton("返回", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int i) {
												dialog.cancel();
												// A failed edit also closes the screen, but without
												// setting a result.
												closeTheActivity();
											}
										}).show();
							}
						}
					} else if (type == 2 && result != null) {
						BBSReturn bbsReturn = new Gson().fromJson(result, BBSReturn.class);
						// A reply succeeds on a non-empty pid; a failure only shows a toast and
						// keeps the form open for another try.
						if (bbsReturn.getPid() != null && bbsReturn.getPid().length() > 0 && !isFinishing()) {
							if (!isFinishing()) {
								new AlertDialog.Builder(BBSPostsActivity.this).setTitle("回复成功")
										.setMessage(bbsReturn.getError()).setNegativeButton("返回", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int i) {
												dialog.cancel();
												Intent intent = new Intent();
												setResult(RESULT_OK, intent);
												closeTheActivity();
											}
										}).show();
							}
						} else {
							ToastUtils.toast(BBSPostsActivity.this, "回复失败！");
						}
					} else if (type == 10 && result != null) {
						// The category reply is a JSON array. Each element becomes a BBSType, and
						// the new list replaces the old one before the spinner is rebuilt.
						categoryList.clear();
						JsonParser pareser = new JsonParser();
						JsonArray array = pareser.parse(result).getAsJsonArray();
						// 取出所有的子元素
						for (int i = 0; i < array.size(); i++) {
							BBSType bbsType = new Gson().fromJson(array.get(i), BBSType.class);
							categoryList.add(bbsType);
						}
						initCategory();
					} else {
						// Any other type number gets the generic network-problem toast.
						ToastUtils.toast(BBSPostsActivity.this, R.string.network_problem);
					}
				}
			} catch (JsonSyntaxException | IllegalStateException e) {
				// IllegalStateException: a category reply that is a JSON object (an error) and not an array.
				e.printStackTrace();
			}
			BBSPostsActivity.super.stopProgress();
		}
	};

	/**
	 * 关闭此Activity
	 */
	private void closeTheActivity() {
		// Hides the soft keyboard before finishing; every success and failure dialog above closes
		// the screen through here.
		InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ims.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
		finish();
	}

	// 加载emoji表情栏
	private void setEmojiconFragment(boolean useSystemDefault) {
		// Replaces whatever fragment is in the emojicons container with a new EmojiconsFragment on
		// each toggle, passing showEmoji as its useSystemDefault flag.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the tapped emoji into et_content through the library helper; the backspace
		// handler below deletes from the same field.
		EmojiconsFragment.input(et_content, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(et_content);
	}

	@Override
	public void onClick(View view) {
		// Toggles between the emoji panel and the keyboard: the keyboard is hidden when the panel
		// opens and forced back when the panel closes.
		if (view.getId() == R.id.ib_face) {
			showEmoji = !showEmoji;
			if (showEmoji) {
				InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				ims.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
			} else {
				InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				ims.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
			}
			setEmojiconFragment(showEmoji);

			RelativeLayout rlTools = (RelativeLayout) findViewById(R.id.rl_tools);
			ViewGroup.LayoutParams lp = rlTools.getLayoutParams();
			ViewGroup.LayoutParams lpEmojicons = emojicons.getLayoutParams();
			if (showEmoji) {
				// The emoji panel takes the keyboard's height so the layout does not jump.
				// Example: keyboard 912 px plus 44 dp at density 3 (132 px) gives a 1044 px tool
				// area. The 170 default applies until the keyboard has shown once.
				lp.height = keyboardHeight + DPUtils.dp2Px(this, 44);
				lpEmojicons.height = keyboardHeight;
			} else {
				// Closing the panel shrinks the tool bar to its 44 dp strip and the panel to zero
				// height.
				lp.height = DPUtils.dp2Px(this, 44);
				lpEmojicons.height = 0;
			}
			rlTools.setLayoutParams(lp);
		} else if (view.getId() == R.id.ib_album) {
			// Opens the multi-image picker with the current list preselected and the 9-picture
			// cap; its result replaces pathPictures rather than adding to it.
			MultiImageSelector.create()
					.showCamera(false)
					// show camera or not
					.count(MAX_ENCOSED_IMAGES)
					// max select image count
					.origin(pathPictures) // original select data set

					.start(BBSPostsActivity.this, REQUEST_IMAGE);
		} else if (view.getId() == R.id.ib_camera) {
			// The camera branch enforces the cap itself, because a shot appends to the list
			// without going through the picker.
			if (pathPictures.size() >= MAX_ENCOSED_IMAGES) {
				Toast.makeText(this, "最多添加" + MAX_ENCOSED_IMAGES + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// 使用系统自带的照相工具
			File dir = new File(FileUtils.getFileDir(BBSPostsActivity.this));
			// Only the file name is kept; onActivityResult rebuilds the full path from the same
			// app folder.
			cameraPicPath = "Pic_" + System.currentTimeMillis() + ".jpg";
			File file = new File(dir.getPath(), cameraPicPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.d("", e.getMessage());
				}
			}
			FileUtils.startActionCapture(BBSPostsActivity.this, file, REQUEST_CAMERA);
		} else if (view.getId() == R.id.ib_at) {
			// The user chosen in the @ picker comes back in onActivityResult under REQUEST_AT.
			startActivityForResult(new Intent(BBSPostsActivity.this, BBSAtActivity.class), REQUEST_AT);
		} else if (view.getId() == R.id.bt_back) {
			InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ims.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's selection replaces the list, and all rows are rebuilt from it.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			pathPictures = data.getStringArrayListExtra("select_result");
			updatePicturesView();
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A camera shot appends the full path of the file named in cameraPicPath.
			String path = FileUtils.getFileDir(BBSPostsActivity.this) + File.separator + cameraPicPath;
			pathPictures.add(path);
			updatePicturesView();
		} else if (requestCode == REQUEST_AT && data != null && data.getExtras() != null) {
			BBSUserIndexEntity indexUser = (BBSUserIndexEntity) data.getExtras().get("indexUser");
			if (indexUser != null) {
				// A uid already in atUserList is rejected with a toast, so each user is mentioned
				// at most once.
				for (int i = 0; i < atUserList.size(); i++) {
					if (atUserList.get(i).getUid().equals(indexUser.getUid())) {
						Toast.makeText(BBSPostsActivity.this, "已经@过该用户啦，请不要重复添加", Toast.LENGTH_LONG).show();
						return;
					}
				}
				atUserList.add(new User(indexUser.getUid(), indexUser.getUsername()));
				Editable et = et_content.getText();
				// Appends " @name " to the end of the text and moves the caret after it;
				// addAtUsers later matches on this "@name" text.
				et_content.setText(et.toString() + " " + "@" + indexUser.getUsername() + " ");
				Spannable spn = et_content.getText();
				Selection.setSelection(spn, spn.length());
			}
		}
	}

	/**
	 * Rebuilds every picture row from pathPictures, so it runs after each add, pick or delete.
	 * Each row both shows the picture and prepares the file that getFileMap will upload.
	 */
	private void updatePicturesView() {
		ll_pictures.removeAllViews();
		if (pathPictures != null && pathPictures.size() > 0) {
			for (int i = 0; i < pathPictures.size(); i++) {
				// Index captured per row for its delete. Every delete rebuilds all rows, so captured
				// indices always match pathPictures.
				final int index = i;
				String path = pathPictures.get(i);
				FrameLayout itemView = (FrameLayout) LayoutInflater.from(BBSPostsActivity.this).inflate(
						R.layout.view_bbs_post_image, ll_pictures, false);
				ImageView iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
				// Remote attachments (any path containing "http") are shown with Glide and also
				// downloaded to a timestamped temp file of their own. When the download arrives, the
				// entry still holding the URL, wherever a delete or an album pick has moved it, is
				// swapped for the local path so getFileMap can upload a File. Until then the entry
				// still holds the URL.
				if (path.indexOf("http") > -1) {
					Glide.with(BBSPostsActivity.this).load(path).into(iv_picture);

					File dir = new File(FileUtils.getFileDir(BBSPostsActivity.this));
					File fileCache = new File(dir.getPath(), "temp_" + Calendar.getInstance().getTimeInMillis() + "_" + index + ".jpg");
					AQuery aq = new AQuery(BBSPostsActivity.this);
					aq.download(path, fileCache, new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file, AjaxStatus aqj) {
							if (file != null && pathPictures.indexOf(url) > -1) {
								pathPictures.set(pathPictures.indexOf(url), file.getAbsolutePath());
							}
						}
					});
				} else {
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						// The first pass reads only the size. Example: a 1440 by 1080 photo gives
						// height 1080 * 720 / 1440 = 540 and inSampleSize 2. An undecodable file
						// gives width 0, height 720 and inSampleSize 0, which BitmapFactory treats
						// as 1.
						BitmapFactory.decodeFile(path, opts);
						int width = opts.outWidth;
						int height = opts.outHeight;
						if (width != 0 && height != 0) {
							height = height * 720 / width;
						} else {
							height = 720;
						}
						// Decodes at a power-of-two fraction of the size, still at least 720 px wide
						// (outWidth and outHeight below do not scale the decode).
						opts.inSampleSize = width / 720;
						width = 720;
						// 设置想要的大小
						opts.outWidth = width;
						opts.outHeight = height;
						// ARGB_4444 stores two bytes per pixel instead of ARGB_8888's four, which
						// halves the preview's memory.
						opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						opts.inJustDecodeBounds = false;
						opts.inTempStorage = new byte[12 * 1024];
						Bitmap pictureBitmap = BitmapFactory.decodeFile(path, opts);
						// 若指定路径存在图片，将其实例化成Bitmap并且旋转一定角度
						int degree = ImageUtility.readPictureDegree(path);// 获取图片被旋转的角度记录为degree
						pictureBitmap = ImageUtility.rotaingImageView(degree, pictureBitmap);// 将图片旋转degree度
						// Writes the rotated bitmap to a copy in the app's folder, made afresh from the
						// picked file on each rebuild, so the upload sends the rotated image and the
						// picked file stays as it is.
						if (pictureBitmap != null) {
							// The copy's name comes from the path's hashCode, so each rebuild
							// overwrites the same file for the same path. Entries stay in
							// rotatedPictures after a delete, but getFileMap looks up only paths
							// still in pathPictures.
							File rotated = new File(FileUtils.getFileDir(BBSPostsActivity.this), "upload_" + path.hashCode() + ".jpg");
							ImageUtility.saveBitmapFile(pictureBitmap, rotated.getPath());
							rotatedPictures.put(path, rotated);
						}
						iv_picture.setImageBitmap(pictureBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Tapping either the delete button or the row itself asks whether to delete this
				// row's picture.
				ImageButton ib_delete = (ImageButton) itemView.findViewById(R.id.ib_delete);
				ib_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePicture(index);
					}
				});
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePicture(index);
					}
				});
				ll_pictures.addView(itemView);
			}
		}
	}

	/**
	 * Asks for confirmation before removing the picture at index; the positive button cancels, and
	 * the negative button confirms. Confirming rebuilds all rows, which decodes local pictures
	 * again and starts a fresh download for any entry still holding a URL.
	 */
	private void deletePicture(final int index) {
		new AlertDialog.Builder(this).setMessage("确定删除吗？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
						pathPictures.remove(index);
						updatePicturesView();
					}
				}).show();
	}

	/**
	 * 动态获取键盘的高度
	 */
	private void getKeyBoardHeight() {
		// The rl_root view must be a RelativeLayout for this cast. Its global layout listener
		// feeds keyboardHeight, which only the ib_face emoji panel uses.
		final RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.rl_root);
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				myLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = myLayout.getRootView().getHeight();
				// Runs on every global layout and is never removed, so keyboardHeight holds the
				// latest difference between the root view's height and the visible window frame
				// while the keyboard shows. With the keyboard hidden the difference is only the
				// system bars' height, so a difference of a quarter of the screen or less keeps the
				// last keyboard height (or the default).
				// Example: root 1920, frame top 72 and bottom 1080 gives 1920 - 1008 = 912.
				int heightDifference = screenHeight - (r.bottom - r.top);
				if (heightDifference > screenHeight / 4) {
					keyboardHeight = heightDifference;
				}
			}
		});
	}

}
