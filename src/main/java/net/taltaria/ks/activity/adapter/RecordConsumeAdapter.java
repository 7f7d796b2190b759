/*
 * Builds one row per UserCenterItem for a consumption record list. Each getView call inflates
 * item_record_consume, wraps it in a ViewHolder, and fills the lottery name, formatted time,
 * amount and title from the item. Amounts that begin with a minus sign are drawn in the red_number
 * color. The stored Context supplies that color and is also what openDetail uses to launch
 * RecordPlanDetailActivity.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.RecordPlanDetailActivity;
import net.taltaria.ks.model.KSRecharge;
import net.taltaria.ks.model.UserCenterItem;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.TimeUtils;

public class RecordConsumeAdapter extends LCBaseAdapter<UserCenterItem> {

    private static final String TAG = "RecordResumeAdapter";

    private Context context;

    public RecordConsumeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterItem d = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_consume, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        holder.tv_lotname.setText(LotteryNumberUtils.getLotnameByLotid(d.getLotid()));
        // The item time is a string of epoch seconds, so it is parsed and scaled to milliseconds:
        // "1600000000" becomes 1600000000000. A null or non-numeric time makes Long.parseLong
        // throw NumberFormatException, and the row cannot be built.
        String dataString = TimeUtils.getTime(Long.parseLong(d.getTime()) * 1000,
                TimeUtils.DEFAULT_DATE_FORMAT_NO_YEAR_NO_SECOND);
        holder.tv_date.setText(dataString);
        // A null price is shown as empty text rather than failing in setText.
        holder.tv_money.setText(d.getPrice() != null ? d.getPrice() : "");
        // The null check comes first so that startsWith never runs on null. "-12.00" turns red,
        // while "12.00" keeps the layout's color.
        if (d.getPrice() != null && d.getPrice().startsWith("-")) {
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.red_number));
        }
        holder.tv_type.setText(d.getTitle() != null ? d.getTitle() : "");
        return v;
    }

    /**
     * Passes the KSRecharge as the "recharge" extra. The stored Context must be able to start an
     * activity for this to work.
     */
    private void openDetail(KSRecharge ksRecharge) {
        Intent intent = new Intent(context, RecordPlanDetailActivity.class);
        intent.putExtra("recharge", ksRecharge);
        context.startActivity(intent);
    }

    /**
     * Looks up each child view once, in the constructor. tv_money is bound to the R.id.tv_no view.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_lotname = (TextView) findView(R.id.tv_lotname);
            tv_date = (TextView) findView(R.id.tv_date);
            tv_money = (TextView) findView(R.id.tv_no);
            tv_type = (TextView) findView(R.id.tv_type);
            ll_root = (LinearLayout) findView(R.id.ll_root);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_lotname;
        private TextView tv_date;
        private TextView tv_money;
        private TextView tv_type;
        private LinearLayout ll_root;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }

}
