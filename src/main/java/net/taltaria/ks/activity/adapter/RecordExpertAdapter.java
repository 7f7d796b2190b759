/*
 * Fills expert-record rows from KSExpertItem values. Each getView call inflates
 * item_record_expert, copies the lottery name, serial number, status text and time into the row,
 * and makes the row open RecordExpertDetailActivity. The tapped item travels in the intent under
 * the "KSExpertItem" key.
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
import net.taltaria.ks.activity.RecordExpertDetailActivity;
import net.taltaria.ks.model.KSExpertItem;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class RecordExpertAdapter extends LCBaseAdapter<KSExpertItem> {

    private static final String TAG = "RecordExpertAdapter";

    private Context context;

    public RecordExpertAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can capture it. Each row's listener therefore
        // keeps the item for its own position.
        final KSExpertItem d = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_expert, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        holder.tv_lotname.setText(d.getLotname());
        holder.tv_no.setText(d.getSerialnumber());
        holder.tv_type.setText(d.getStatusStr());
        holder.tv_date.setText(d.getTime());
        // Only ll_root takes the tap. Sending d through putExtra requires KSExpertItem to match
        // one of the Intent extra overloads, such as Serializable or Parcelable, and the detail
        // activity must read it back under the same key.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordExpertDetailActivity.class);
                intent.putExtra("KSExpertItem", d);
                context.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Holds the row's child views, found once in the constructor by id within the inflated root.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_lotname = (TextView) findView(R.id.tv_lotname);
            tv_date = (TextView) findView(R.id.tv_date);
            tv_no = (TextView) findView(R.id.tv_no);
            tv_type = (TextView) findView(R.id.tv_type);
            ll_root = (LinearLayout) findView(R.id.ll_root);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_lotname;
        private TextView tv_date;
        private TextView tv_no;
        private TextView tv_type;
        private LinearLayout ll_root;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }

}
