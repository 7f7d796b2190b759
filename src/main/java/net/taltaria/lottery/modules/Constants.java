/*
 * Holds String and int constants for the account, forum and draw-data servers, grouped by feature.
 * Nothing here runs; callers read the fields and build requests from them. Each field is a
 * compile-time constant, so javac copies its value into every class that uses it, and after a
 * value changes all those classes must be recompiled together.
 */
package net.taltaria.lottery.modules;

/**
 * Server addresses and keys shared by the lottery modules. Hosts are placeholders; some URLs are
 * completed by their callers: those ending in "?" get "name=value" appended, BBS_MESSAGE_SYSTEM_LIST
 * already carries a query and gets "&uid=", BBS_CATEGORY gets the board id.
 */
public class Constants {

	/** Account server; callers append paths such as "edit/addcorrect.html". */
	public static final String LOGIN_BASE_URL = "https://api.lottery.example/";

	// 登录注册
	public static final String LOGIN_URL = LOGIN_BASE_URL + "login/login.html";
	/**
	 * Each account endpoint is LOGIN_BASE_URL plus a path, so changing that one field moves them
	 * all. Its trailing slash is why each path here starts without one.
	 */
	public static final String LOGIN_DEVICES_LOG = LOGIN_BASE_URL + "login/devicelog.html";
	public static final String GET_RAND_UNAME = LOGIN_BASE_URL + "regist/randuname.html";
	public static final String FORM_CHECK_URL = LOGIN_BASE_URL + "regist/formcheck.html";
	public static final String REGISTER_SEND_CODE_URL = LOGIN_BASE_URL + "regist/sendcode.html";
	public static final String REGISTER_URL = LOGIN_BASE_URL + "regist/regist.html";
	/**
	 * The CH_ endpoints use capitalized path segments and no .html suffix, unlike the lowercase
	 * .html paths around them; keep each exactly as written when editing.
	 */
	public static final String CH_REGISTER_SEND_SMS_URL = LOGIN_BASE_URL + "Regist/sendsms";
	public static final String CH_REGISTER_URL = LOGIN_BASE_URL + "Regist/regist";
	public static final String FORGET_SET_PASSWORD_CODE_URL = LOGIN_BASE_URL + "forgot/setpassword.html";
	public static final String CH_FORGET_SET_PASSWORD_CODE_URL = LOGIN_BASE_URL + "Forgot/setpassword";
	public static final String BIND_REALNAME_URL = LOGIN_BASE_URL + "bind/realname.html";
	public static final String BIND_REALNAME_SKIP_URL = LOGIN_BASE_URL + "bind/skip.html";
	public static final String BIND_PHONE_SEND_CODE_URL = LOGIN_BASE_URL + "edit/sendcode.html";
	public static final String BIND_PHONE_URL = LOGIN_BASE_URL + "edit/bindphone.html";
	public static final String FIND_PASSWORD_URL = LOGIN_BASE_URL + "forgot/findpassword.html";
	public static final String MODIFY_PASSWORD_URL = LOGIN_BASE_URL + "edit/password.html";
	public static final String MODIFY_USERNAME_URL = LOGIN_BASE_URL + "edit/username.html";

	// Authcode keys
	public static final String CAIHUANG_URLCODE_API = "YOUR_CAIHUANG_URLCODE_KEY";
	public static final String LECAI_K3ZS_API = "YOUR_K3ZS_API_KEY";

	// 论坛
	/** Threads per page of every forum list. */
	public static final int BBS_PAGE_NUMBER = 10;
	/**
	 * Each forum URL repeats the full host in its own literal rather than sharing a base field, so
	 * moving the forum host means editing every line down to BBS_MESSAGE_HAVEUNREAD.
	 */
	public static final String BBS_HOME_URL = "https://bbs.lottery.example/api/forum/index";
	/**
	 * The board id is appended straight after fid=, so it must already be safe to place in a URL.
	 */
	public static final String BBS_CATEGORY = "https://bbs.lottery.example/api/forum/threadtypes?fid=";
	public static final String BBS_THREAD_URL = "https://bbs.lottery.example/api/thread/list";
	public static final String BBS_THREAD_SEND_THREAD_URL = "https://bbs.lottery.example/api/thread/add";
	public static final String BBS_THREAD_EDIT_THREAD_URL = "https://bbs.lottery.example/api/thread/edit";
	public static final String BBS_THREAD_SEND_REPLY_URL = "https://bbs.lottery.example/api/thread/reply";
	public static final String BBS_THREAD_SEND_COIN_URL = "https://bbs.lottery.example/api/thread/coin";
	/**
	 * This and the user list URLs below it end in ?, so a caller appends name=value pairs. The
	 * follow, unfollow, isfollowing and avatar URLs have no trailing ?, so pairs appended to them
	 * would not form a query.
	 */
	public static final String BBS_USER_URL = "https://bbs.lottery.example/api/user/profile?";
	public static final String BBS_USER_LISTTHREADS_URL = "https://bbs.lottery.example/api/user/threads?";
	public static final String BBS_USER_REPLIES_URL = "https://bbs.lottery.example/api/user/replies?";
	public static final String BBS_USER_LISTATS_URL = "https://bbs.lottery.example/api/user/ats?";
	public static final String BBS_USER_LISTFAVTHREADS_URL = "https://bbs.lottery.example/api/user/favthreads?";
	/**
	 * The path decides which list is returned: this constant requests the following list, and the
	 * next one requests followers.
	 */
	public static final String BBS_USER_LISTFOLLOWER_URL = "https://bbs.lottery.example/api/user/following?";
	public static final String BBS_USER_LISTFOLLOWED_URL = "https://bbs.lottery.example/api/user/followers?";
	public static final String BBS_USER_FOLLOW_URL = "https://bbs.lottery.example/api/user/follow";
	public static final String BBS_USER_UNFOLLOW_URL = "https://bbs.lottery.example/api/user/unfollow";
	public static final String BBS_USER_ISFOLLOWING_URL = "https://bbs.lottery.example/api/user/isfollowing";
	public static final String BBS_USER_CHANGE_AVATAR = "https://bbs.lottery.example/api/user/avatar";
	public static final String BBS_MESSAGE_LIST = "https://bbs.lottery.example/api/message/list?";
	/**
	 * Uses the same path as BBS_MESSAGE_LIST but with type=system already set.
	 */
	public static final String BBS_MESSAGE_SYSTEM_LIST = "https://bbs.lottery.example/api/message/list?type=system";
	public static final String BBS_MESSAGE_READ = "https://bbs.lottery.example/api/message/read?";
	public static final String BBS_MESSAGE_SEND = "https://bbs.lottery.example/api/message/send";
	public static final String BBS_MESSAGE_HAVEUNREAD = "https://bbs.lottery.example/api/message/haveunread";

	// 开奖号码
	public static final String LN_ZC_LAST = "https://data.lottery.example/api/get_zc_last";
	/**
	 * The draw-data endpoints live on their own host, and none of them ends in ? or carries a
	 * query.
	 */
	public static final String LN_ZC_JC_LIST = "https://data.lottery.example/api/get_jc_list";
	public static final String LN_ZC_SF_LIST = "https://data.lottery.example/api/get_sf_list";
	public static final String LN_ZC_SF_DETAIL = "https://data.lottery.example/api/get_sf_detail";
}
