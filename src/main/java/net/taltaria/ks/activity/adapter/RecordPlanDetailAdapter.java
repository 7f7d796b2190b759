/*
 * Shows each period of a plan as a KSPlanDetail row. Each getView call inflates
 * item_record_plan_detail and writes the period, multiple, current investment, cumulative
 * investment, projected bonus and profit into their own text views. The stored Context is kept,
 * but row building needs only the parent's context for inflation.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.model.KSPlanDetail;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class RecordPlanDetailAdapter extends LCBaseAdapter<KSPlanDetail> {

    private static final String TAG = "RecordPlanDetailAdapter";

    private Context context;

    public RecordPlanDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KSPlanDetail d = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_plan_detail, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        // The period is wrapped in "第…期", so period "5" is shown as "第5期".
        holder.tv_issue.setText("第" + d.getPeriod() + "期");
        // The remaining values are put into the text views exactly as the item holds them, with no
        // formatting or null handling in this adapter.
        holder.tv_times.setText(d.getMultiple());
        holder.tv_current.setText(d.getCurinvest());
        holder.tv_total.setText(d.getCuminvest());
        holder.tv_estimate.setText(d.getProbonus());
        holder.tv_award.setText(d.getProfit());
        return v;
    }

    /**
     * Resolves all six text views once, when the holder is built over the inflated row.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_issue = (TextView) findView(R.id.tv_issue);
            tv_times = (TextView) findView(R.id.tv_times);
            tv_current = (TextView) findView(R.id.tv_current);
            tv_total = (TextView) findView(R.id.tv_total);
            tv_estimate = (TextView) findView(R.id.tv_estimate);
            tv_award = (TextView) findView(R.id.tv_award);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_issue;
        private TextView tv_times;
        private TextView tv_current;
        private TextView tv_total;
        private TextView tv_estimate;
        private TextView tv_award;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }
}
