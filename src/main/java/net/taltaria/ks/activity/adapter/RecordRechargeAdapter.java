/*
 * Builds recharge history rows from UserCenterItem values. Each getView call inflates
 * item_record_recharge and shows the formatted time, amount, payment type and remaining balance.
 * Null text fields are turned into empty strings. openDetail would send a KSRecharge to
 * RecordPlanDetailActivity through the stored Context.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.RecordPlanDetailActivity;
import net.taltaria.ks.model.KSRecharge;
import net.taltaria.ks.model.UserCenterItem;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.TimeUtils;

public class RecordRechargeAdapter extends LCBaseAdapter<UserCenterItem> {

    private static final String TAG = "RecordRechargeAdapter";

    private Context context;

    public RecordRechargeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterItem d = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_recharge, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        // The item time is a string of epoch seconds, scaled by 1000 to milliseconds before
        // formatting: "1600000000" becomes 1600000000000. A null or non-numeric value makes
        // Long.parseLong throw.
        String dataString =
                TimeUtils.getTime(
                        Long.parseLong(d.getTime()) * 1000,
                        TimeUtils.DEFAULT_DATE_FORMAT_NO_YEAR_NO_SECOND);
        holder.tv_date.setText(dataString);
        // Each of the three text fields falls back to "" when null, so only the time can stop the
        // row from being built.
        holder.tv_money.setText(d.getPrice() != null ? d.getPrice() : "");
        holder.tv_type.setText(d.getPaytype() != null ? d.getPaytype() : "");
        holder.tv_remaind.setText(d.getBalance() != null ? d.getBalance() : "");
        return v;
    }

    /**
     * Sends the recharge as the "recharge" extra. The receiving activity must read that same key.
     */
    private void openDetail(KSRecharge ksRecharge) {
        Intent intent = new Intent(context, RecordPlanDetailActivity.class);
        intent.putExtra("recharge", ksRecharge);
        context.startActivity(intent);
    }

    /**
     * Looks up the text views and three RelativeLayout sections once. The amount view is bound to
     * the R.id.tv_no id.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_date = (TextView) findView(R.id.tv_date);
            tv_money = (TextView) findView(R.id.tv_no);
            tv_type = (TextView) findView(R.id.tv_type);
            tv_remaind = (TextView) findView(R.id.tv_remaind);
            rl_time = (RelativeLayout) findView(R.id.rl_time);
            rl_no = (RelativeLayout) findView(R.id.rl_no);
            rl_type = (RelativeLayout) findView(R.id.rl_type);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_date;
        private TextView tv_money;
        private TextView tv_type;
        private TextView tv_remaind;
        private RelativeLayout rl_time;
        private RelativeLayout rl_no;
        private RelativeLayout rl_type;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }

}
