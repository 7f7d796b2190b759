/*
 * Shows one tab of forum threads in a pull-to-refresh list, loading them page by page over HTTP
 * POST and letting the user give coins to a thread. getList builds each list request, and
 * requestReceiver sends the reply either to parseJson (request code 0) or to the coin handling
 * (request code 1). Every reply, whatever its outcome, ends the refresh animation and the progress
 * indicator. When type is null, the first page starts with the announcements and top threads
 * passed in through newInstance, and countOfTopThreads keeps those pinned rows out of the paging
 * math. Whether more pages exist is judged by whether the count of fetched rows is a multiple of
 * Constants.BBS_PAGE_NUMBER.
 */
package net.taltaria.lottery.modules.bbs.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.adapter.ThreadListAdapter;
import net.taltaria.lottery.modules.bbs.model.BBSReturn;
import net.taltaria.lottery.modules.bbs.model.BBSThread;
import net.taltaria.lottery.modules.bbs.model.BBSThreadList;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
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

public class BBSListFragment extends LCBaseFragment implements AdapterView.OnItemClickListener  {

	private static final String ARG_POSITION = "position";
	private static final String ARG_TOPTYPE = "toptype";
	private static final String ARG_FID = "fid";
	private static final String ARG_SORT = "sort";
	private static final String BASE_TRHEADS = "base_threads";
	/**
	 * Tab position from the arguments; also the key under which loadedMap keeps this fragment's
	 * rows.
	 */
	private int position;
	/**
	 * Row index of the thread the last coin request was sent for; the coin reply reads it, so a
	 * later sendCoin call made before that reply arrives replaces it.
	 */
	private int changedIndex;

	private PullToRefreshListView listView;

	/**
	 * Last requested page, counted from 1; parseJson clears the list only when it is 1.
	 */
	private int page=1;

	/**
	 * A null type marks the list that carries pinned rows; a non-empty value is sent as typeid
	 * instead.
	 */
	private String type;
	private String fid;
	private String sort;

	private ThreadListAdapter threadListAdapter;

	/**
	 * Rows shown by the adapter, growing page by page; the same list object is handed to the
	 * adapter and stored in loadedMap.
	 */
	private List<BBSThread> bbsThreadList =  new ArrayList<BBSThread>();
	/**
	 * Number of announcements plus top threads put at the head of the list; it is subtracted from
	 * the row count only when type is null.
	 */
	private int countOfTopThreads = 0;

	/**
	 * Packs every argument into the Bundle, so onCreate can read them back when the system
	 * recreates the fragment; the base thread list must be Serializable for this.
	 */
	public static BBSListFragment newInstance(int position, String toptype,
			String fid, String sort,BBSThreadList bbsThreadList) {
		BBSListFragment f = new BBSListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_TOPTYPE, toptype);
		b.putString(ARG_FID, fid);
		b.putString(ARG_SORT, sort);
		b.putSerializable(BASE_TRHEADS, bbsThreadList);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments set by newInstance; a fragment built any other way has none
		// here.
		position = getArguments().getInt(ARG_POSITION);
		type = getArguments().getString(ARG_TOPTYPE);
		fid = getArguments().getString(ARG_FID);
		sort = getArguments().getString(ARG_SORT);
		baseThreadList = (BBSThreadList) getArguments().getSerializable(BASE_TRHEADS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
					R.layout.fragment_bbs_thread_list, container, false);
		ib_refresh = (ImageButton) rootView.findViewById(R.id.ib_refresh);
		ib_refresh.setOnClickListener(new View.OnClickListener() {//重新加载数据按钮
            @Override
            public void onClick(View v) {
                // Pull-from-start alone is set so the header shows the refreshing state; the
                // refresh (onPullDownToRefresh) enables both directions again, and the header is
                // reset after 2000 ms.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.onRefreshing(true);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onReset();
					}
				}, 2000);
            }
        });
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView_threadlist);
		listView.setOnItemClickListener(this);
		threadListAdapter = new ThreadListAdapter(mActivity, this);
		listView.setAdapter(threadListAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull-down always restarts at page 1, while pull-up works out the next page from the rows
		// already loaded.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				listView.setMode(PullToRefreshBase.Mode.BOTH); // 如果之前因为已经到了最后一页，而把Mode设置成了PULL_FROM_START，那这里必须设置回来
				getList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded yet, a pull-up behaves like a first load.
				if(bbsThreadList==null||bbsThreadList.size()==0){
					page = 1;
					getList(page);
				} else if((bbsThreadList.size()-(type==null?countOfTopThreads:0))>0 && (bbsThreadList.size()-(type==null?countOfTopThreads:0)) % Constants.BBS_PAGE_NUMBER != 0) {
					Toast.makeText(mActivity, "数据已经全部加载", Toast.LENGTH_SHORT).show();
					// The footer is closed 200 ms after the toast instead of at once.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 200);
				} else if((bbsThreadList.size()-(type==null?countOfTopThreads:0)) % Constants.BBS_PAGE_NUMBER == 0) {
					// 要自己手动添加更多数据；下一页按已加载的行数算，失败的那页会再请求
					page = (bbsThreadList.size()-(type==null?countOfTopThreads:0)) / Constants.BBS_PAGE_NUMBER + 1;
					getList(page);
				}
				
				
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows stored earlier are shown again without a request; an empty stored list loads the
		// current page again.
		if (loadedMap.containsKey(this.position)) {
			List<BBSThread> tempThreadList = loadedMap.get(this.position);
			if (tempThreadList != null && tempThreadList.size() > 0) {
				threadListAdapter.setData(tempThreadList,true);
			} else {
				super.startProgress(mActivity);
				getList(this.page);
			}
		} else {
			// With nothing stored, loading starts over from page 1, and the progress indicator
			// shows only if the fragment is visible.
			if(isVisible) {
				super.startProgress(mActivity);
			}
			this.page = 1;
			getList(this.page);
		}
	}

	private void getList(int page) {
		// The full-screen progress shows only for a first page into an empty list; paging relies
		// on the list's own footer.
		if(isVisible&&page==1&&bbsThreadList.size()==0){
			super.startProgress(mActivity);
		}
		// Stored before the request goes out, so parseJson and the pull-up math see the page that
		// this reply belongs to.
		this.page = page;
		ConnectionHelper httpHelper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> parameters;
		parameters = CommonUtil.getCommonParametersWithUser(getActivity());
		List<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		// The common user parameters travel only inside the encoded code value; fid, sort, page,
		// tids and typeid are sent as plain fields.
		httpParameters.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(parameters),
				"AUTHCODE_KEY_PLACEHOLDER")));
		httpParameters.add(new BasicNameValuePair("fid", fid));
		// The my_following choice is not sent as a sort value; it becomes a flag plus dateline
		// ordering.
		if (sort != null && sort.equals("my_following")) {
			httpParameters.add(new BasicNameValuePair("my_following", "true"));
			httpParameters.add(new BasicNameValuePair("sort", "dateline"));
		} else {
			httpParameters.add(new BasicNameValuePair("sort", sort));
		}
		
		httpParameters.add(new BasicNameValuePair("page",
				page + ""));
		if(page > 1) {
			// For later pages, the tids of the last BBS_PAGE_NUMBER rows (or of every row, if
			// there are fewer) are sent comma-separated. With 45 rows and a page size of 20, these
			// are rows 25 to 44.
			StringBuffer tids = new StringBuffer();
			int startIndex = 0;
			if(bbsThreadList.size()>=Constants.BBS_PAGE_NUMBER){
				startIndex = bbsThreadList.size()-Constants.BBS_PAGE_NUMBER;
			}
			if (startIndex < 0) {
				startIndex = 0;
			}
			for(int i = startIndex;i<bbsThreadList.size();i++) {
				BBSThread tempThread = bbsThreadList.get(i);
				if(tids.length()>0) {
					tids.append(",");
				}
				tids.append(tempThread.getTid());
			}
			httpParameters.add(new BasicNameValuePair("tids", tids.toString()));
		}
		if (type != null && type.length() > 0) {
			httpParameters.add(new BasicNameValuePair(
					"typeid", type));
		}
		// Request code 0 marks this as a list reply for requestReceiver; the coin request uses 1.
		httpHelper.httpPost(Constants.BBS_THREAD_URL, 0, httpParameters,
				requestReceiver,APPSUtil.getUserAgent(getActivity()));
	}
	
	/**
	 * Sends a coin request for one post; tid and pid go inside the encoded code value, and
	 * changedIndex tells the reply which row to update.
	 */
	public void sendCoin(String tid,String pid,int changedIndex) {
		this.changedIndex = changedIndex;
		super.startProgress(getActivity());
		ConnectionHelper httpHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> parameters;
		parameters = CommonUtil.getCommonParametersWithUser(getActivity());
		parameters.add(new BasicNameValuePair("pid", pid));
		parameters.add(new BasicNameValuePair("tid", tid));
		List<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
		httpParameters.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(parameters),
				"AUTHCODE_KEY_PLACEHOLDER")));
		httpHelper.httpPost(Constants.BBS_THREAD_SEND_COIN_URL, 1,
				httpParameters, requestReceiver);
	}
	
	private void updateItemView(int index,BBSThread bbsThread) {
		// Writes the new coin count and reply count straight into the visible row's views, instead
		// of rebinding the whole adapter.
		int firstIndex = listView.getRefreshableView().getFirstVisiblePosition();
		BBSThread tempBbsThread = null;
		if(bbsThread!=null) {
			tempBbsThread = bbsThread;
		} else {
			tempBbsThread = bbsThreadList.get(index);
		}
		if(index-firstIndex>=0){
			try {
				// With the first visible position at 5 and index 7, this reads child 3. A row that
				// is off screen gives no view, and the resulting exception is caught and printed.
				View convertView = listView.getRefreshableView().getChildAt(index-firstIndex + 1);
				ThreadListAdapter.ViewHolder holder = (ThreadListAdapter.ViewHolder) convertView.getTag();
				holder.tv_goldcoin = (TextView)convertView.findViewById(R.id.tv_goldcoin);
				holder.iv_goldcoin = (ImageView)convertView.findViewById(R.id.iv_goldcoin);
				holder.tv_goldcoin.setText(tempBbsThread.getSum_score());
				// The coin icon is yellow only when coins were sent and the sum is positive;
				// otherwise it is grey.
				if(tempBbsThread.isSent_mobi()&&Integer.parseInt(tempBbsThread.getSum_score())>0){
					holder.iv_goldcoin.setImageResource(R.drawable.bbs_icon_gold_yellow);
				}else{
					holder.iv_goldcoin.setImageResource(R.drawable.bbs_icon_gold_grey);
				}
				holder.tv_comment = (TextView)convertView.findViewById(R.id.tv_comment);
				holder.tv_comment.setText(tempBbsThread.getReplies());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// For a row above the first visible position, the thread is stored in the list, the
			// adapter is given the list again, and the list scrolls to that row.
			bbsThreadList.set(index, tempBbsThread);
			threadListAdapter.setData(bbsThreadList, true);
			listView.getRefreshableView().setSelection(index);
		}
	}

	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<BBSThread>> loadedMap = new HashMap<Integer, List<BBSThread>>();


	private BBSThreadList baseThreadList;

	private ImageButton ib_refresh;

	/**
	 * Result code 10200 with a non-empty body is the only case handled as success, for either
	 * request code.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int reqCode, String jsonStr) {
			if (reqCode == 0 &&resultCode == 10200 && jsonStr != null
					&& jsonStr.length() > 0) {
				parseJson(jsonStr);
			} else if (reqCode == 1 &&resultCode == 10200 && jsonStr != null
					&& jsonStr.length() > 0) {
				// A non-empty msg is read as the number of coins added. For example, a sum_score
				// of "12" and a msg of "5" give "17", and the row is marked as sent.
				BBSReturn bbsReturn = new Gson().fromJson(jsonStr, BBSReturn.class);
				if(bbsReturn.getMsg() != null && bbsReturn.getMsg().length() > 0) {
					BBSThread bbsThread = bbsThreadList.get(changedIndex);
					bbsThread.setSent_mobi(true);
					bbsThread.setSum_score(
						Integer.parseInt(bbsThread.getSum_score())
							+Integer.parseInt(bbsReturn.getMsg())+"");
					updateItemView(changedIndex,bbsThread);
					ToastUtils.toast(getActivity(), 
						"赠送魔币成功！");
				} else {
					// An empty msg counts as a refusal, and the reply's error text is shown in a
					// dialog.
					new AlertDialog.Builder(getActivity())
					.setTitle("赠送魔币失败")
					.setMessage(bbsReturn.getError())
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
									
								}
							}).show();

				}
			}
			else {
				// Any other result code, or an empty body, gives the network toast for both
				// request kinds.
				ToastUtils.toast(mActivity, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}
			listView.onRefreshComplete();
			BBSListFragment.super.stopProgress();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	private void parseJson(String jsonStr) {
		// A blank body returns before the rows or the mode change; the caller still closes the
		// refresh.
		if (StringUtils.isBlank(jsonStr)) {
			return;
		}
		try {
			if(page==1){
				// Page 1 replaces the list. When type is null, announcements are added first, then
				// top threads, each tagged with its kind, so the adapter can show them as pinned.
				bbsThreadList.clear();
				if (type == null) {
					countOfTopThreads = baseThreadList
							.getTop_threads().size()
							+ baseThreadList
									.getAnnouncements().size();
					if (baseThreadList.getAnnouncements() != null
							&& baseThreadList
									.getAnnouncements().size() > 0) {
						for (int index = 0; index < baseThreadList
								.getAnnouncements().size(); index++) {
							BBSThread bbsThread = baseThreadList
									.getAnnouncements().get(index);
							// 手动添增数据，认定为公告 即置顶数据
							bbsThread
									.setType(BBSThread.TypeEnum.announcements);
						}
					}

					if (baseThreadList.getTop_threads() != null
							&& baseThreadList.getTop_threads()
									.size() > 0) {
						for (int index = 0; index < baseThreadList
								.getTop_threads().size(); index++) {
							BBSThread bbsThread = baseThreadList
									.getTop_threads().get(index);
							// 手动添增数据，认定为置顶数据
							bbsThread
									.setType(BBSThread.TypeEnum.top_threads);
						}
					}
					bbsThreadList.addAll(baseThreadList
							.getAnnouncements());
					bbsThreadList.addAll(baseThreadList
							.getTop_threads());
				}
			
			}
			JsonParser jp = new JsonParser();
			// The body must be a JSON array of threads; each element is appended after the rows
			// already in the list.
			JsonArray jsonArray = jp.parse(jsonStr).getAsJsonArray();
			for (int j = 0; j < jsonArray.size(); j++) {
				BBSThread bbsThread = new Gson().fromJson(
						jsonArray.get(j), BBSThread.class);
				bbsThreadList.add(bbsThread);
			}
			// Only a non-empty result is stored in loadedMap; an empty first page hides the list.
			if(bbsThreadList!=null&&bbsThreadList.size()>0){
				threadListAdapter.setData(bbsThreadList, true);
				listView.setVisibility(View.VISIBLE);
				loadedMap.put(position, bbsThreadList);
			}else if(page==1){
				listView.setVisibility(View.GONE);
			}
			if(bbsThreadList.size()>0 && ((bbsThreadList.size()-(type==null?countOfTopThreads:0)) % Constants.BBS_PAGE_NUMBER != 0)){//没有更多数据
				// The mode stays PULL_FROM_START until the next pull-down sets BOTH again.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} catch (Exception e) {
			// A parse failure is only logged; rows appended before the failure stay in the list.
			Log.d("LotteryNumberListActivity,failed when parse json: " + jsonStr + ",", e.getMessage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reloads whatever the requestCode is, so the REQUEST_POST_ADD branch runs only
		// for other result codes.
		if (requestCode == BBSUtil.REQUEST_THREAD
				|| resultCode == getActivity().RESULT_OK) {
			page = 1;
			getList(page);
		} else if (requestCode == BBSUtil.REQUEST_POST_ADD
				&& data != null && data.getExtras() != null) {
			// The returned thread's reply count goes up by one (for example "4" to "5"), and its
			// row is updated at the index the thread carries.
			BBSThread bbsThread = (BBSThread)data.getExtras().get("bbsThread");
			bbsThread.setReplies(Integer.parseInt(
				bbsThread.getReplies())+1+"");
			updateItemView(bbsThread.getIndex(),bbsThread);
		}
	}
}
