/*
 * Shows, for one KSType, up to three grids of item labels and turns a tap into a server request
 * whose response fills a detail dialog. Each request is tagged by a string made of a group digit,
 * the KSType index digit and the tapped item text. getURL maps the first two digits to an
 * endpoint, and the same string, parsed as an int, travels as the request type to requestReceiver
 * and parseJson, which split it back apart. Parsed responses land in cacheData under the two-digit
 * key, and currentIndex, set by the latest tap, picks which list entry the dialog shows. For index
 * 2, three extra buttons request data for ColumnChartActivity instead of a dialog.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.ColumnChartActivity;
import net.taltaria.ks.activity.adapter.DataAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSData;
import net.taltaria.ks.model.KSDataBase;
import net.taltaria.ks.model.KSDataHZ;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.LCGridView;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 明细-走势界面
 */
@SuppressLint("ValidFragment")
public class DataFragment extends KSBaseFragment {
	/**
	 * Read from the fragment arguments; its index (0, 1 or 2 in the branches below) picks grid
	 * contents, column counts, URLs and which buttons appear.
	 */
	private KSType ksType;
	private LCGridView gridView1;
	private LCGridView gridView2;
	private LCGridView gridView3;
	private static final String KS_TYPE = "ksType";
	private DataAdapter adapter;
	/**
	 * Position of the last tapped item in any grid. showDataDialog reads it only when the response
	 * arrives, so a second tap before then changes which entries are shown.
	 */
	private int currentIndex;
	/**
	 * Keyed by group digit plus index digit, e.g. "23". showDataDialog clears it after each
	 * dialog, so a tapped item usually finds no entry and is fetched again; chart-button keys stay
	 * until the next dialog clears them.
	 */
	private Map<String, KSDataBase> cacheData = new HashMap<String, KSDataBase>();

	/**
	 * Appended to chart-button keys in place of an item text, so parseJson can tell those
	 * responses apart.
	 */
	private static final int LRT = 10000;

	/**
	 * Stores the type as a serializable argument that onCreate and onCreateView read back, so
	 * instances must come from here for getArguments() to be non-null.
	 */
	public static DataFragment getInstance(KSType type) {
		DataFragment dataFragment = new DataFragment();
		Bundle bd = new Bundle();
		bd.putSerializable(KS_TYPE, type);
		dataFragment.setArguments(bd);
		return dataFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ksType = (KSType) getArguments().getSerializable(KS_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_data,null);

		ksType = (KSType) getArguments().getSerializable(KS_TYPE);

		gridView1 = (LCGridView) rootLayout.findViewById(R.id.gridview1);
		gridView2 = (LCGridView) rootLayout.findViewById(R.id.gridview2);
		gridView3 = (LCGridView) rootLayout.findViewById(R.id.gridview3);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				DataAdapter adapter = (DataAdapter) gridView1.getAdapter();
				String s = adapter.getData().get(i);
				currentIndex = i;
				// Group 1 key for this type, e.g. "10" for index 0; the request string adds the
				// item text, so tapping item "3" sends "103".
				String cache = "1" + ksType.getIndex();
				if(cacheData.containsKey(cache)){
					showDataDialog(cache, s);
				}else{
					// The item text must be digits and the whole string must fit in an int,
					// because getList parses it with Integer.parseInt, which otherwise throws
					// during the click.
					getList(cache+s);
				}

			}
		});
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				DataAdapter adapter = (DataAdapter) gridView2.getAdapter();
				String s = adapter.getData().get(i);
				currentIndex = i;
				// Same flow as the first grid, with group digit 2.
				String cache = "2" + ksType.getIndex();
				if(cacheData.containsKey(cache)){
					showDataDialog(cache, s);
				}else{
					getList(cache+s);
				}
			}
		});
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				DataAdapter adapter = (DataAdapter) gridView3.getAdapter();
				String s = adapter.getData().get(i);
				currentIndex = i;
				// Same flow again, with group digit 3.
				String cache = "3" + ksType.getIndex();
				if(cacheData.containsKey(cache)){
					showDataDialog(cache, s);
				}else{
					getList(cache+s);
				}
			}
		});

		//适配器
		DataAdapter firstAdapter = new DataAdapter(getContext(), 0);
		// An index outside 0 to 2 leaves this adapter without data. Index 0 keeps the layout's
		// column count for the first grid.
		if(ksType.getIndex() == 0){
			firstAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type1_1)),true);
		}
		else if(ksType.getIndex() == 1){
			firstAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type2)),true);
			gridView1.setNumColumns(4);
		}
		else if(ksType.getIndex() == 2){
			firstAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type3_1)),true);
			gridView1.setNumColumns(5);
		}

		gridView1.setAdapter(firstAdapter);

		// Index 1 has only the first grid; the other two containers are hidden and their grids get
		// no adapter.
		if (ksType.getIndex() != 1) {
			DataAdapter secondAdapter = new DataAdapter(getContext(), 1);

			if (ksType.getIndex() == 0) {
				secondAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type1_2)), true);
				gridView2.setNumColumns(5);
			} else if (ksType.getIndex() == 2) {
				secondAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type3_2)), true);
				gridView2.setNumColumns(6);
			}

			gridView2.setAdapter(secondAdapter);

			DataAdapter thirdAdapter = new DataAdapter(getContext(), 2);

			if (ksType.getIndex() == 0) {
				thirdAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type1_3)), true);
				gridView3.setNumColumns(5);
			} else if (ksType.getIndex() == 2) {
				thirdAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.ks_data_type3_3)), true);
				gridView3.setNumColumns(6);
			}
			gridView3.setAdapter(thirdAdapter);
		} else {
			rootLayout.findViewById(R.id.ll_grid2).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.ll_grid3).setVisibility(View.GONE);
		}

		// Sizing runs after the adapters are set, since the height comes from the grid's children;
		// the hidden grids of index 1 are skipped.
		Utils.setGridViewHeightBasedOnChildren(10, gridView1);
		if (ksType.getIndex() != 1) {
			Utils.setGridViewHeightBasedOnChildren(10, gridView2);
			Utils.setGridViewHeightBasedOnChildren(10, gridView3);
		}

		if (ksType.getIndex() == 2) {
			Button bt1 = (Button) rootLayout.findViewById(R.id.bt_1);
			bt1.setVisibility(View.VISIBLE);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String cache = "4" + ksType.getIndex();
					// With index 2 this key is "42", which getURL maps to KS_EBTLR_URL; the other
					// two buttons use groups 5 and 6 for KS_ETLR_URL and KS_DDLR_URL.
					getList(cache + LRT);
				}
			});
			Button bt2 = (Button) rootLayout.findViewById(R.id.bt_2);
			bt2.setVisibility(View.VISIBLE);
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String cache = "5" + ksType.getIndex();
					getList(cache+ LRT);
				}
			});
			Button bt3 = (Button) rootLayout.findViewById(R.id.bt_3);
			bt3.setVisibility(View.VISIBLE);
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String cache = "6" + ksType.getIndex();
					getList(cache+ LRT);
				}
			});
		}

		return rootLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 获取开奖列表
	 */
	private void getList(String s){
		// Shows a progress overlay that is dismissed in parseJson or requestReceiver once the
		// response arrives.
		SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> pairs = new ArrayList<>();
		// The stored lottery id goes only into the pairs passed to KSServerAPI.getCommonCode; the
		// post body carries just the resulting code value.
		String lotId = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
		pairs.add(new BasicNameValuePair("lotid",lotId));
		List<NameValuePair> codes = new ArrayList<>();
		codes.add(new BasicNameValuePair("code",KSServerAPI.getCommonCode(getActivity(),pairs)));
		// The key string doubles as the numeric request type; the type that reaches onResult is
		// split by parseJson back into the key and the item text.
		helper.httpPost(getURL(s), Integer.parseInt(s),codes, requestReceiver);
	}

	// cacheKey: first digit is the grid group, second digit is the KSType index
	private String getURL(String cacheKey){
		// Only the first two characters matter, so the full request string can be passed in. Any
		// pair not listed, such as "21", falls back to KS_STH_URL.
		String group = cacheKey.substring(0,1);
		String index = cacheKey.substring(1,2);
		if(index.equals("0") && group.equals("1")){
			return KSServerAPI.KS_STH_URL;
		}else if(index.equals("0") && group.equals("2")){
			return KSServerAPI.KS_ZL_URL;
		}else if(index.equals("0") && group.equals("3")){
			return KSServerAPI.KS_ZS_URL;
		}else if(index.equals("1") && group.equals("1")){
			return KSServerAPI.KS_HZ_URL;
		}else if(index.equals("2") && group.equals("1")){
			return KSServerAPI.KS_EBT_URL;
		}else if(index.equals("2") && group.equals("2")){
			return KSServerAPI.KS_ET_URL;
		}else if(index.equals("2") && group.equals("3")){
			return KSServerAPI.KS_HM_URL;
		}else if(index.equals("2") && group.equals("4")){
			return KSServerAPI.KS_EBTLR_URL;
		}else if(index.equals("2") && group.equals("5")){
			return KSServerAPI.KS_ETLR_URL;
		}else if(index.equals("2") && group.equals("6")){
			return KSServerAPI.KS_DDLR_URL;
		}
		return KSServerAPI.KS_STH_URL;
	}

	/* connection helper */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int code, int type, String result) {
			// Only code 10200 with a non-empty body is parsed; anything else shows a short no-data
			// toast.
			if (code == 10200 && result != null && result.length() > 0) {
				parseJson(result, type);
			} else {
				ToastUtils.toast(getActivity(), "暂时没有数据", Toast.LENGTH_SHORT, 2);
			}
			// Runs on both paths, so the overlay is dismissed even when nothing is parsed.
			SVProgressHUD.dismissDelay(getActivity());
		}
	};

	/**
	 * Parses one response, caches it under its two-digit key, then opens either the chart or the
	 * detail dialog.
	 */
	private void parseJson(String result,int type){
		if (StringUtils.isBlank(result)) {
			return;
		}

		try{
			// The request type is the key string read back as an int, and it splits back exactly
			// because its first digit is never zero. For example, 103 gives cacheKey "10" (group 1,
			// index 0) and title "3", the tapped item text.
			String title = type+"";
			String cacheKey = title.substring(0,2);
			title = title.substring(2);
			String subindex = cacheKey.substring(1,2);
			String subgroup = cacheKey.substring(0,1);

			KSDataBase ksData;

			// Only key "11" (group 1 of index 1) uses the KSDataHZ shape, whose period field is a
			// list; every other key uses KSData.
			if(subindex.equals("1") && subgroup.equals("1")){
				ksData = new Gson().fromJson(result, KSDataHZ.class);
			}else{
				ksData = new Gson().fromJson(result, KSData.class);
			}
			cacheData.put(cacheKey,ksData);
			SVProgressHUD.dismiss(getActivity());
			// A title of "10000" marks a chart-button request. For example, type 4210000 gives
			// cacheKey "42" and opens the chart with type 4. An item whose text was "10000" would take
			// this path too.
			if(title.equals(LRT+"")) {
				Intent intent = new Intent(getContext(), ColumnChartActivity.class);
				intent.putExtra("type",Integer.parseInt(subgroup));
				// Chart buttons exist only for index 2, so chart keys never equal "11"; the
				// response was parsed as KSData, which makes this cast hold.
				intent.putExtra("data",(KSData)ksData);
				startActivity(intent);
			}else{
				showDataDialog(cacheKey,title);
			}
		}catch (Exception e){
			// A malformed body or a failed cast ends here with a debug log; no dialog or chart
			// opens, and the overlay still closes through dismissDelay in onResult.
			Log.d("failed when parse json: " + result + ",",e.getMessage());
		}

	}

	private void showDataDialog(String cacheKey,String title){
		// Builds a full-screen dialog from the cached data under cacheKey, coloured by group, with
		// entries taken at currentIndex, then empties cacheData after showing it.
		KSDataBase data = cacheData.get(cacheKey);
		String index = cacheKey.substring(1,2);
		String group = cacheKey.substring(0,1);
		Dialog dialog = new Dialog(getActivity(), R.style.TransDialog);
		int dialogResId = R.layout.view_data_yellow;
		// Group 1, and any group other than 2 or 3, keeps the yellow layout.
		if(group.equals("2")){
			dialogResId = R.layout.view_data_blue;
		}else if(group.equals("3")){
			dialogResId =R.layout.view_data_green;
		}
		View view = getActivity().getLayoutInflater().inflate(dialogResId,null);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		dialog.setContentView(view,new ViewGroup.LayoutParams(width,height));
		TextView titleTv = view.findViewById(R.id.tv_title);
		titleTv.setText(title);
		TextView tv1 = view.findViewById(R.id.tv_1);
		TextView tv2 = view.findViewById(R.id.tv_2);
		TextView tv3 = view.findViewById(R.id.tv_3);
		TextView tv4 = view.findViewById(R.id.tv_4);
		try{
			// Index 0 groups 1 to 3 read the omit7, omit8 and omit9 lists. Each list is indexed by
			// the tapped position, so it needs at least currentIndex + 1 entries, or the catch
			// below skips the remaining fields.
			if(index.equals("0")&&group.equals("1")){
				KSData ksData = (KSData)data;
				tv1.setText(ksData.getOmit7().get(currentIndex));
				tv2.setText(ksData.getOmit7_big().get(currentIndex));
				tv3.setText(ksData.getThemisperiod());
				tv4.setText(ksData.getOmit7_cycle().get(currentIndex));
			}else if(index.equals("0")&&group.equals("2")){
				KSData ksData = (KSData)data;
				tv1.setText(ksData.getOmit8().get(currentIndex));
				tv2.setText(ksData.getOmit8_big().get(currentIndex));
				tv3.setText(ksData.getThemisperiod());
				tv4.setText(ksData.getOmit8_cycle().get(currentIndex));
			}else if(index.equals("0")&&group.equals("3")){
				KSData ksData = (KSData)data;
				tv1.setText(ksData.getOmit9().get(currentIndex));
				tv2.setText(ksData.getOmit9_big().get(currentIndex));
				tv3.setText(ksData.getThemisperiod());
				tv4.setText(ksData.getOmit9_cycle().get(currentIndex));
			}
			else if(index.equals("1")&&group.equals("1")){
				KSDataHZ ksData = (KSDataHZ)data;
				tv1.setText(ksData.getOmit4().get(currentIndex));
				tv2.setText(ksData.getOmit4_big().get(currentIndex));
				// KSDataHZ holds one period per item, so this reads a list entry where KSData
				// gives a single string.
				tv3.setText(ksData.getThemisperiod().get(currentIndex));
				tv4.setText(ksData.getOmit4_cycle().get(currentIndex));
			}else if(index.equals("2") && group.equals("1")){
				KSData ksData = (KSData)data;
				tv1.setText(ksData.getOmit2().get(currentIndex));
				tv2.setText(ksData.getOmit2_big().get(currentIndex));
				tv3.setText(ksData.getThemisperiod());
				tv4.setText(ksData.getOmit2_cycle().get(currentIndex));
			}else if(index.equals("2") && group.equals("2")){
				KSData ksData = (KSData)data;
				tv1.setText(ksData.getOmit3().get(currentIndex));
				tv2.setText(ksData.getOmit3_big().get(currentIndex));
				tv3.setText(ksData.getThemisperiod());
				tv4.setText(ksData.getOmit3_cycle().get(currentIndex));
			}

			// Keys "12" and "22" also fill the extra section, from the cs list plus either the
			// noc2 or the noc3 lists.
			if(index.equals("2")&&(group.equals("1")||group.equals("2"))){
				view.findViewById(R.id.ll_tab2_section1).setVisibility(View.VISIBLE);
				KSData ksData = (KSData)data;
				TextView tvc1 = view.findViewById(R.id.tv_t2s1_1);
				TextView tvc2 = view.findViewById(R.id.tv_t2s1_2);
				TextView tvc3 = view.findViewById(R.id.tv_t2s1_3);
				tvc1.setText(ksData.getCs().get(currentIndex));
				if(group.equals("1")){
					tvc2.setText(ksData.getNoc2().get(currentIndex));
					tvc3.setText(ksData.getNoc2_big().get(currentIndex));
				}else{
					tvc2.setText(ksData.getNoc3().get(currentIndex));
					tvc3.setText(ksData.getNoc3_big().get(currentIndex));
				}
			}
			// Key "23" overwrites the four main fields with omit1 and cs1 to cs4, fills four more
			// views and replaces two headings.
			if(index.equals("2") && group.equals("3")){
				KSData ksData = (KSData)data;
				TextView title3 = view.findViewById(R.id.tv_title3);
				TextView title4 = view.findViewById(R.id.tv_title4);
				title3.setText("百期内出现次数");
				title4.setText("出豹子次数");
				TextView tv1_1 = view.findViewById(R.id.tv_5);
				TextView tv1_2 = view.findViewById(R.id.tv_6);
				TextView tv2_1 = view.findViewById(R.id.tv_7);
				TextView tv2_2 = view.findViewById(R.id.tv_8);
				tv1.setText(ksData.getOmit1().get(currentIndex));
				tv2.setText(ksData.getOmit1_big().get(currentIndex));
				tv3.setText(ksData.getCs1().get(currentIndex));
				tv4.setText(ksData.getCs2().get(currentIndex));
				tv1_1.setText(ksData.getCs3().get(currentIndex));
				tv1_2.setText(ksData.getCs4().get(currentIndex));
				tv2_1.setText(ksData.getNoc1().get(currentIndex));
				tv2_2.setText(ksData.getNoc1_big().get(currentIndex));
			}
		}catch (Exception e){
			// Any exception stops the filling, but the dialog is still shown with the fields set
			// so far.
			e.printStackTrace();
		}

		// Kept outside the try, so the extra section for key "23" appears even when filling
		// failed.
		if(index.equals("2") && group.equals("3")){
			LinearLayout llOther = view.findViewById(R.id.ll_other);
			llOther.setVisibility(View.VISIBLE);
		}

		ImageButton closeBtn = view.findViewById(R.id.ib_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
		// Clearing after show means the next tap misses the cache and requests fresh data; the
		// dialog already holds its text.
		cacheData.clear();
	}

}
