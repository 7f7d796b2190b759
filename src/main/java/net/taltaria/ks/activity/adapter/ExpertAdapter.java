/*
 * Renders one row per KSExpertItem with its name, subtitle, total issues, amount and profit
 * margin, and wires a join button in each row. The button opens a purchase confirmation.
 * Confirming calls submit on the owning ExpertActivity with that row's item, so the activity, not
 * the adapter, carries out the purchase.
 */
package net.taltaria.ks.activity.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.ExpertActivity;
import net.taltaria.ks.model.KSExpertItem;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class ExpertAdapter extends LCBaseAdapter<KSExpertItem> {
	private static final String TAG = "ExpertAdapter";
	
	/**
	 * Typed as ExpertActivity rather than Context because the confirm path calls its submit
	 * method.
	 */
	private ExpertActivity context;
    
    public ExpertAdapter(ExpertActivity context){
        this.context = context;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept final so that the click listener created below captures the item at exactly this
		// position.
		final KSExpertItem ksExpert = getData(position);
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	View itemView = inflater.inflate(R.layout.item_ks_expert, parent, false /* attachToRoot */);
        // A fresh row, holder and listener are made on every call; convertView is not reused.
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        
        holder.tv_title.setText(ksExpert.getName());
        holder.tv_subtitle.setText(ksExpert.getSubTitle());
        holder.tv_times.setText(ksExpert.getTotalissues());
        holder.tv_money.setText(ksExpert.getAmount());
        holder.tv_min.setText(ksExpert.getProfitmargin());
        
        holder.bt_join.setOnClickListener(new View.OnClickListener() {
      		
  			@Override
  			public void onClick(View v) {
  				// The confirm label sits on the negative button, which calls submit. The positive
  				// button carries the cancel label and only closes the dialog. Swapping the two
  				// builder calls would change which side performs the purchase.
  				new AlertDialog.Builder(context).setMessage(ksExpert.getName()+", 需要支付6乐币，确定购买吗？")
  				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
  					@Override
                      public void onClick(DialogInterface dialog, int which) {
                      	dialog.cancel();
                      	context.submit(ksExpert);
                      }
                  })
                  .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.cancel();
                      }
                  }).show();
  			}
  		});
		
  		return itemView;
	}

	class ViewHolder {
		private View rootView;
		private TextView tv_title;
		private TextView tv_subtitle;
		private TextView tv_times;
		private TextView tv_money;
		private TextView tv_min;
		private Button bt_join;
		
		public ViewHolder(View rootView){
			this.rootView = rootView;
			this.tv_title = (TextView)findView(R.id.tv_title);
			this.tv_subtitle = (TextView)findView(R.id.tv_subtitle);
			this.tv_times = (TextView)findView(R.id.tv_times);
			this.tv_money = (TextView)findView(R.id.tv_money);
			this.tv_min = (TextView)findView(R.id.tv_min);
			this.bt_join = (Button)findView(R.id.bt_join);
		}
		
		public View findView(int id){
			return rootView.findViewById(id);
		}
	}
	
	void log(String msg){
		Log.d(TAG, msg + "");
	}
}
