/*
 * Shows one line per KSExpertDetail issue inside RecordExpertDetailActivity. Each getView call
 * inflates item_record_expert_detail, normalises the prediction content, and builds a text from
 * the issue, content, status and, when present, the winning number. Waiting and won statuses are
 * colored. Tapping the text opens a copy dialog through CommonUtil, using the activity as its
 * host.
 */
package net.taltaria.ks.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.RecordExpertDetailActivity;
import net.taltaria.ks.model.KSExpertDetail;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;

public class RecordExpertDetailAdapter extends LCBaseAdapter<KSExpertDetail> {

    private static final String TAG = "RecordExpertDetailAdapter";

    private RecordExpertDetailActivity context;

    public RecordExpertDetailAdapter(RecordExpertDetailActivity context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KSExpertDetail ksExpertDetail = getData(position);
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_expert_detail, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(v);
        v.setTag(holder);
        // The listener reads getContent at tap time, so the dialog receives the content already
        // reformatted below. The dialog title is the issue followed by "期预测号码: ".
        holder.tv_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showCopyNumbersDialog(ksExpertDetail.getIssue() + "期预测号码: ", ksExpertDetail.getContent(), context);
            }
        });
        // Spaces are stripped, then each comma is padded: "1, 2,3" becomes "1,2,3" and then "1 , 2
        // , 3". The result is written back into the item, which is safe on repeated getView calls
        // because the same steps give the same text again. A null content throws here.
        ksExpertDetail.setContent(ksExpertDetail.getContent().replaceAll(" ", "").replaceAll(",", " , "));
        // For example, issue "123", content "1 , 2 , 3" and status "已中奖" give "123期: 1 , 2 ,
        // 3（已中奖）".
        String total = ksExpertDetail.getIssue() + "期: " +
                ksExpertDetail.getContent() +
                "（" +
                ksExpertDetail.getStatus() +
                "）";
        // The winning number is added on a second line only when StringUtils reports it as not
        // empty.
        if (!StringUtils.isEmpty(ksExpertDetail.getWinnum())) {
            total += "\n开奖号码： " + ksExpertDetail.getWinnum();
        }
        holder.tv_issue.setText(total);
        // "待开奖" is drawn dark blue and "已中奖" orange. Any other status keeps the layout's color,
        // and a null status throws.
        if (ksExpertDetail.getStatus().equals("待开奖")) {
            holder.tv_issue.setTextColor(context.getResources().getColor(R.color.ks_column_blue_dark));
        } else if (ksExpertDetail.getStatus().equals("已中奖")) {
            holder.tv_issue.setTextColor(context.getResources().getColor(R.color.ks_orange));
        }
        return v;
    }

    /**
     * Caches the issue text view and the root layout, looked up once in the constructor.
     */
    class ViewHolder {

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_issue = (TextView) findView(R.id.tv_issue);
            ll_root = (LinearLayout) findView(R.id.ll_root);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        private View rootView;
        private TextView tv_issue;
        private LinearLayout ll_root;
    }

}
