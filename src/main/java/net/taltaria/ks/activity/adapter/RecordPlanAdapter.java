/*
 * Lists KSPlan records. Each getView call inflates item_record_plan, shows the lottery name, input
 * number and time, and makes the row open RecordPlanDetailActivity. The chosen plan travels in the
 * intent under the "KSPlan" key.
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
import net.taltaria.ks.model.KSPlan;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class RecordPlanAdapter extends LCBaseAdapter<KSPlan> {

    private static final String TAG = "RecordPlanAdapter";

    private Context context;

    public RecordPlanAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener can capture the plan for this position.
        final KSPlan ksPlan = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_plan, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        holder.tv_lotname.setText(ksPlan.getLotname());
        holder.tv_no.setText(ksPlan.getInpnumber());
        holder.tv_date.setText(ksPlan.getTime());
        // The whole ll_root is the tap target. The stored Context starts the activity, so it must
        // be able to launch activities. Putting ksPlan in the intent requires KSPlan to fit an
        // Intent extra overload such as Serializable or Parcelable.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordPlanDetailActivity.class);
                intent.putExtra("KSPlan", ksPlan);
                context.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Finds each child once in the constructor, searching within the inflated row root.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_lotname = (TextView) findView(R.id.tv_lotname);
            tv_date = (TextView) findView(R.id.tv_date);
            tv_no = (TextView) findView(R.id.tv_no);
            ll_root = (LinearLayout) findView(R.id.ll_root);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_lotname;
        private TextView tv_date;
        private TextView tv_no;
        private LinearLayout ll_root;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }

}
