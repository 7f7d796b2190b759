/*
 * Shows chart groups for the lottery whose id is stored in preferences, each as a title row over a
 * grid, and opens ChartActivity for a tapped chart. onCreateView reads lotid, sets the title,
 * loads the saved favourites for that lotid and requests the group list. The reply passes through
 * requestReceiver and parseJson into chart, and initGridView then rebuilds the container. Becoming
 * visible reads the stored lottery again and either refetches or only redraws. Returning from a
 * chart screen reads the favourites again and redraws, with lotid, lotname, chart and
 * chartCollection shared across these paths.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.zst.activity.ChartActivity;
import net.taltaria.lottery.modules.zst.adapter.ChartListAdapter;
import net.taltaria.lottery.modules.zst.model.Chart;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartGroup;
import net.taltaria.lottery.modules.zst.model.ChartItem;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.LCGridView;
import net.taltaria.lottery.widget.SVProgressHUD;

@SuppressLint("ValidFragment")
public class ZSTFragment extends KSBaseFragment implements LoginListener {

	/**
	 * Request code for the chart screen; onActivityResult matches it to refresh favourites and
	 * redraw.
	 */
	public static final int OPEN_ZST_DETAIL = 100;
	private LinearLayout ll_container;
	private Chart chart;
	private User user;
	private Button bt_switch;
	/**
	 * Favourite charts for the current lotid, stored under the preference key
	 * PreferenceCharCollection_ followed by lotid.
	 */
	private ChartCollection chartCollection;
	private String lotid, lotname;
	private TextView tv_title;

	public static ZSTFragment getInstance(String lotname) {
		ZSTFragment fragment = new ZSTFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zst, null);
		user = LoginRegisterUtils.getUser(getActivity());
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		// lotname is derived from the stored lotid here; setUserVisibleHint compares against it to
		// notice a change of lottery.
		lotid = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
		lotname = LotteryNumberUtils.getLotnameByLotid(lotid);
		if (!StringUtils.isEmpty(lotid))
		updateTitle();
		// chartCollection has to be set before the reply reaches initGridView, which reads it.
		initChartCollection();
		getList();
		return view;
	}

	/**
	 * The title uses the stored lottery name rather than the lotname field, e.g. 图表(吉林快三) when
	 * nothing is stored.
	 */
	private void updateTitle() {
		// The stored lottery name, with 吉林快三 as the default.
		String lotname = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME", "吉林快三");
		if (!StringUtils.isEmpty(lotname) && lotname != null) {
			tv_title.setText("图表(" + lotname + ")");
		}
	}

	/**
	 * Finds ll_container through the activity, so the fragment must be attached with its view in
	 * the activity's layout. It edits chart's group list in place, which is why it checks for an
	 * existing favourites group before adding one.
	 */
	private void initGridView() {
		ll_container = (LinearLayout) getActivity().findViewById(R.id.ll_container);
		ll_container.removeAllViews();
		List<ChartGroup> list = chart.getGroup();
		// The saved favourites are shown as the first group
		if (chartCollection.getChartList().size() > 0 && list.size() > 0) {
			ChartGroup chartGroup = new ChartGroup();
			chartGroup.setGroupname("我的收藏");
			chartGroup.setList(chartCollection.getChartList());
			if (list.get(0).getGroupname().equals("我的收藏")) {
				list.set(0, chartGroup);
			} else {
				list.add(0, chartGroup);
			}
		} else if (chartCollection.getChartList().size() == 0 && list.size() > 0 && list.get(0).getGroupname().equals("我的收藏")) {
			list.remove(0);
		}
		// Each group adds two children to the container: a title row and then its grid.
		for (int i = 0; i < list.size(); i++) {
			ChartGroup groupData = list.get(i);
			LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_char_title, ll_container, false);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(groupData.getGroupname());
			ll_container.addView(view);
			// GridView
			view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_char_gird, ll_container, false);
			setGridView(view, groupData, i);
			ll_container.addView(view);
		}
	}

	/**
	 * Each grid gets its own adapter over the group's list, and a tap maps its position back into
	 * that same list.
	 */
	public void setGridView(LinearLayout linearLayout, final ChartGroup row, int index) {
		LCGridView gridView = (LCGridView) linearLayout.findViewById(R.id.gridview);
		// A transparent selector hides the default press highlight on grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ChartListAdapter chartListAdapter = new ChartListAdapter(lotid);
		chartListAdapter.setData(row.getList(), true);
		chartListAdapter.setLotid(lotid);
		gridView.setAdapter(chartListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChartItem rowItem = row.getList().get(position);
				if (rowItem != null) {
					openContent(row, rowItem);
				}
			}

		});

	}

	/**
	 * Sends a GET with request id 0 for the groups of lotid, converted by
	 * CommonUtil.getToolsLotid; requestReceiver dismisses the overlay shown here.
	 */
	private void getList() {
		SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		connectionHelper.httpGet("https://tools.charts.example/api/tubiao/zstgrouplist.html?lotid=" + CommonUtil.getToolsLotid(lotid), 0, requestReceiver);
	}

	/**
	 * Parses the saved JSON for this lotid, or starts an empty collection for it when nothing is
	 * saved.
	 */
	private void initChartCollection() {
		String oldchartCollectionStr = PreferencesUtils.getString(getActivity(), "PreferenceCharCollection_" + lotid);
		if (!StringUtils.isBlank(oldchartCollectionStr)) {
			chartCollection = JSON.parseObject(oldchartCollectionStr, ChartCollection.class);
		} else {
			chartCollection = new ChartCollection(lotid);
		}
	}

	private void parseJson(String json, int id) {
		if (StringUtils.isBlank(json)) {
			return;
		}

		if (id == 0) {
			try {
				// A parse failure is logged and leaves chart and the grid as they were.
				chart = JSON.parseObject(json, Chart.class);
				initGridView();
			} catch (Exception e) {
				Log.d("parse json: " + json + ",", e.getMessage());
			}
		}
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status, int id, String result) {
			// A status other than 10200 or an empty body shows a network toast; the overlay is
			// dismissed either way.
			if (status != 10200 || result == null || result.length() <= 0) {
				ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			} else {
				parseJson(result, id);
			}
			SVProgressHUD.dismissDelay(getActivity());
		}
	};

	/**
	 * The group name sent is the item's own when set, else the tapped group's; the result comes
	 * back to onActivityResult under OPEN_ZST_DETAIL.
	 */
	private void openContent(ChartGroup group, ChartItem rowItem) {
		Intent intent = new Intent(getActivity(), ChartActivity.class);
		intent.putExtra("enname", rowItem.getEn());
		intent.putExtra("cnname", rowItem.getCn());
		intent.putExtra("groupname", StringUtils.isEmpty(rowItem.getGroupname()) ? group.getGroupname() : rowItem.getGroupname());
		intent.putExtra("chartCollection", chartCollection);
		intent.putExtra("lotname", PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME", "吉林快三"));
		intent.putExtra("lotid", lotid);
		startActivityForResult(intent, OPEN_ZST_DETAIL);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can mark its first page visible before attaching it and running onCreateView,
		// which then makes the first load.
		if (isVisibleToUser && tv_title != null) {
			lotid = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
			if (!StringUtils.isEmpty(lotid))
			updateTitle();
			// name is compared with the lotname field to detect a switch of lottery; a chart not
			// yet loaded also forces a request.
			String name = LotteryNumberUtils.getLotnameByLotid(lotid);
			// Another lottery takes its name, its favourites and its chart groups from a request;
			// for the same lottery the chart already loaded is redrawn with the favourites read again.
			if (chart == null || !name.equals(lotname)) {
				lotname = name;
				initChartCollection();
				getList();
			} else {
				initChartCollection();
				initGridView();
			}
			MobclickAgent.onEvent(getActivity(), "ks_tb");
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Codes 1001 and 1002 only reread the user; OPEN_ZST_DETAIL reloads the favourites from
	 * preferences and redraws the chart already loaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 || requestCode == 1001) {
			user = LoginRegisterUtils.getUser(getActivity());

		} else if (requestCode == OPEN_ZST_DETAIL) {
			initChartCollection();
			initGridView();
		}
	}

	@Override
	public void onLoginFailed(String message) {
	}

	@Override
	public void onLoginSuccess(User user) {
	}
}
