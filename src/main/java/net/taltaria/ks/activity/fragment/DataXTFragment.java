/*
 * Fills eight text views from two summary requests and opens a comparison screen for three other
 * requests. Every request goes through getList, which encodes the stored lotid into one "code"
 * parameter, posts to the URL getURL picks for the type, and passes the type number as the tag
 * given back to requestReceiver. The receiver checks the result code and hands the body to
 * parseJson. For types 1 and 2 that fills four views each, and for types 3 to 5 it parses an array
 * and starts CompareActivity. A progress overlay is shown for each request and dismissed when its
 * reply arrives.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.CompareActivity;
import net.taltaria.ks.activity.adapter.DataAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSDataBase;
import net.taltaria.ks.model.KSDataXT;
import net.taltaria.ks.model.KSDataXTList;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class DataXTFragment extends KSBaseFragment {

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;

    private final static int LRT = 10000;

    /**
     * Argument key under which getInstance stores the KSType and onCreate reads it back.
     */
    private static final String KS_TYPE = "ksType";
    private KSType ksType;

    private int currentIndex;

    private DataAdapter adapter;

    private Map<String, KSDataBase> cacheData = new HashMap<>();

    /**
     * The KSType is stored as a fragment argument rather than a field, so it is still there when
     * the system recreates the fragment from its arguments.
     */
    public static DataXTFragment getInstance(KSType ksType) {
        DataXTFragment f = new DataXTFragment();
        Bundle b = new Bundle();
        b.putSerializable(KS_TYPE, ksType);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be built through
        // getInstance.
        ksType = (KSType) getArguments().getSerializable(KS_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_xtdata, null);
        ksType = (KSType) getArguments().getSerializable(KS_TYPE);
        tv_1 = (TextView) view.findViewById(R.id.tv_1);
        tv_2 = (TextView) view.findViewById(R.id.tv_2);
        tv_3 = (TextView) view.findViewById(R.id.tv_3);
        tv_4 = (TextView) view.findViewById(R.id.tv_4);
        tv_5 = (TextView) view.findViewById(R.id.tv_5);
        tv_6 = (TextView) view.findViewById(R.id.tv_6);
        tv_7 = (TextView) view.findViewById(R.id.tv_7);
        tv_8 = (TextView) view.findViewById(R.id.tv_8);
        LinearLayout ll_dx = (LinearLayout) view.findViewById(R.id.ll_dx);
        // Each of the three rows sends its own request, and the reply opens CompareActivity
        // instead of filling views here.
        ll_dx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList("3");
            }
        });

        LinearLayout ll_ds = (LinearLayout) view.findViewById(R.id.ll_ds);
        ll_ds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList("4");
            }
        });

        LinearLayout ll_hh = (LinearLayout) view.findViewById(R.id.ll_hh);
        ll_hh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList("5");
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both summary requests are sent again each time the page becomes visible, not just the
        // first time.
        if (isVisibleToUser) {
                refresh();
        }
    }

    /**
     * The two requests run independently, and each reply fills only its own half of the views, 1
     * into tv_1 to tv_4 and 2 into tv_5 to tv_8.
     */
    public void refresh() {
        getList("1");
        getList("2");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void getList(String type) {

        SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);

        ConnectionHelper connHelper = ConnectionHelper.obtainInstance();
        // The numeric type travels with the request and comes back as the type argument of
        // onResult. Callers pass only "1" to "5", which parse cleanly.
        final int dataType = Integer.parseInt(type);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        String lotid = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
        nameValuePairs.add(new BasicNameValuePair("lotid", lotid));

        List<NameValuePair> params = new ArrayList<>();
        // The lotid is not posted as its own field; getCommonCode folds the pair list into the
        // single "code" value that is sent.
        params.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(getActivity(), nameValuePairs)));

        connHelper.httpPost(getURL(type), dataType, params, requestReceiver);
    }

    /**
     * Only the first character is compared, so "12" would map like "1", and any unmatched type
     * falls back to the first URL. An empty string would make substring throw.
     */
    private String getURL(String type) {
        String t = type.substring(0, 1);
        if (t.equals("1")) {
            return KSServerAPI.KS_BZTX_URL;
        } else if (t.equals("2")) {
            return KSServerAPI.KS_SZTX_URL;
        } else if (t.equals("3")) {
            return KSServerAPI.KS_HZDX_URL;
        } else if (t.equals("4")) {
            return KSServerAPI.KS_HZDS_URL;
        } else if (t.equals("5")) {
            return KSServerAPI.KS_HZHH_URL;
        } else {
            return KSServerAPI.KS_BZTX_URL;
        }
    }

    /**
     * One receiver is shared by all five request types and tells them apart by the type tag.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int resultCode, int type, String result) {
            // Only result code 10200 with a non-empty body counts as data. Anything else shows a
            // no-data toast, and the overlay is dismissed in both cases.
            if (resultCode == 10200 && result != null && result.length() > 0) {
                parseJson(result, type);
            } else {
                ToastUtils.toast(getActivity(), "暂时没有数据", Toast.LENGTH_SHORT, 2);
            }

            SVProgressHUD.dismissDelay(getActivity());
        }
    };


    private void parseJson(String result, int type) {
        // A body of only whitespace passes the length check in onResult and stops here.
        if (StringUtils.isBlank(result)) {
            return;
        }
        try {
            // type is the one getList sent: 1 and 2 return one object, and 3 to 5 return an
            // array.
            String dataType = "" + type;
           if (dataType.equals("1") || dataType.equals("2")) {
                KSDataXT data = new Gson().fromJson(result, KSDataXT.class);
                // The overlay is closed at once here, on top of the delayed dismiss in onResult.
                SVProgressHUD.dismiss(getActivity());
                // Both branches show the same period value and differ only in which omission
                // fields and views they use.
                if (dataType.equals("1")) {
                    tv_1.setText(data.getOmit6());
                    tv_2.setText(data.getOmit6_big());
                    tv_3.setText(data.getThemisperiod());
                    tv_4.setText(data.getOmit6_cycle());
                } else {
                    tv_5.setText(data.getOmit5());
                    tv_6.setText(data.getOmit5_big());
                    tv_7.setText(data.getThemisperiod());
                    tv_8.setText(data.getOmit5_cycle());
                }
            } else {
               List<KSDataXT> data = new ArrayList<>();
               // The array is split with fastjson, and each element is re-read as a string and
               // mapped by Gson. For example, "[{...},{...}]" gives a two-item list.
               JSONArray jsonArray = JSONArray.parseArray(result);
               for (int i = 0; i < jsonArray.size(); i++) {
                   String json = jsonArray.getString(i);
                   KSDataXT dataxt = new Gson().fromJson(json, KSDataXT.class);
                   data.add(dataxt);
               }
               KSDataXTList dataXTList = new KSDataXTList();
               dataXTList.setKsDataXTList(data);
               Intent intent = new Intent(getContext(), CompareActivity.class);
               // The type goes along as an int so CompareActivity knows which of 3, 4 or 5
               // produced the list.
               intent.putExtra("type",Integer.parseInt(dataType));
               intent.putExtra("data",dataXTList);
               startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure in parsing or in setting views ends here and is only logged, with no
            // message to the user.
            Log.d("failed when parse json: " + result + ",", e.getMessage());
        }
    }

}
