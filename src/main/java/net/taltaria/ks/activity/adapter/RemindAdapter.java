/*
 * Builds one reminder row per KSRemind for RemindListActivity. Each getView call inflates
 * item_ks_remind, writes the condition, option and time text, and wires a delete button that hands
 * the reminder back to the activity. Reminders whose iseffective value is "1" also get an orange
 * border and orange text. Tapping such a row opens a dialog with the reminder's note.
 */
package net.taltaria.ks.activity.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.RemindListActivity;
import net.taltaria.ks.model.KSRemind;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.TimeUtils;

public class RemindAdapter extends LCBaseAdapter<KSRemind> {

    private static final String TAG = "RemindAdapter";

    private RemindListActivity context;

    public RemindAdapter(RemindListActivity context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KSRemind ksRemind = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ks_remind, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        // The condition reads the lottery name, a line break, then the type with k appended unless
        // k is "0". For example, type "大小" with k "3" shows "大小3", and with k "0" shows "大小". A
        // null k throws here.
        holder.tv_condition.setText(ksRemind.getLotname() + "\n" + ksRemind.getType() + (ksRemind.getK().equals("0") ? "" : ksRemind.getK()));
        // The ternary covers the whole argument. isv "0" shows "开出"; any other isv shows "遗漏" + v
        // + "期", so v "5" gives "遗漏5期".
        holder.tv_option.setText(
                ksRemind.getIsv().equals("0") ? "开出" : "遗漏" + ksRemind.getV() + "期");
        // The time is stored in seconds and scaled to milliseconds before it is formatted with
        // DEFAULT_DATE_FORMAT_NO_SEC.
        holder.tv_time.setText(
                TimeUtils.getTime(
                        Long.parseLong(ksRemind.getTime()) * 1000,
                        TimeUtils.DEFAULT_DATE_FORMAT_NO_SEC));

        // Only effective reminders get the orange styling and a click listener. Other rows keep
        // the layout's defaults and do nothing on a row tap, though their delete button still
        // works.
        if (ksRemind.getIseffective().equals("1")) {
            holder.ll_root.setBackgroundResource(R.drawable.border_circle_remind_orange);
            holder.tv_condition.setTextColor(context.getResources().getColor(R.color.ks_orange));
            holder.tv_option.setTextColor(context.getResources().getColor(R.color.ks_orange));

            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null note is shown as "???". The single "确定" button just cancels the
                    // dialog.
                    new AlertDialog.Builder(context).setMessage(ksRemind.getNote() != null ? ksRemind.getNote() : "???").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }
        // Deletion is left to RemindListActivity.delete, which receives the exact KSRemind bound
        // to this row. This is why the adapter holds that activity type and not a plain Context.
        holder.ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.delete(ksRemind);
            }
        });
        return v;
    }

    /**
     * Caches the row's child views, looked up once in the constructor against the inflated root.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_condition = (TextView) findView(R.id.tv_condition);
            tv_option = (TextView) findView(R.id.tv_option);
            tv_time = (TextView) findView(R.id.tv_time);
            ll_root = (LinearLayout) findView(R.id.ll_root);
            ib_delete = (ImageButton) findView(R.id.ib_delete);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_condition;
        private TextView tv_option;
        private TextView tv_time;
        private LinearLayout ll_root;
        private ImageButton ib_delete;
    }

    void log(String msg) {
        Log.d(TAG, msg + "");
    }

}
