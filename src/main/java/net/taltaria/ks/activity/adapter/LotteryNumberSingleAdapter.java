/*
 * Renders one row per KSNumber draw. Each row shows the issue, the open time followed by a
 * TimeUtils-formatted elapsed time in full-width parentheses, and the winning numbers joined by
 * single spaces.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.model.KSNumber;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.TimeUtils;

public class LotteryNumberSingleAdapter extends LCBaseAdapter<KSNumber> {
	private static final String TAG = "LotteryNumberSingleAdapter";
	
	private final Context context;
	private final String lotid;
    
    public LotteryNumberSingleAdapter(Context context, String lotid){
        this.context = context;
        this.lotid = lotid;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KSNumber data = getData(position);
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	// Each call inflates a new row and holder instead of reusing convertView.
    	View itemView = inflater.inflate(R.layout.item_lotterynumber_single, parent, false /* attachToRoot */);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
       
        holder.termTextView.setText(data.getIssue());
        // The elapsed value is getTime minus getOtime, and it is the value that
        // TimeUtils.formatDateTime receives.
        long delta = data.getTime() - data.getOtime();
        holder.dateTextView.setText(data.getOpentime() + "（" + TimeUtils.formatDateTime(delta) + "）");
        StringBuffer buffNumber = new StringBuffer();
        for (int i = 0; i < data.getWinnum().size(); i++){
        	// A space goes in before every number except the first. For winnum 1, 3, 5 the text
        	// becomes 1 3 5, and an empty list leaves the number text blank.
        	if (buffNumber.length() > 0){
        		buffNumber.append(" ");
        	}
        	
        	// Every element of getWinnum must be a String, or this line throws.
        	buffNumber.append(data.getWinnum().get(i));
        }
        
        holder.numberTextView.setText(buffNumber.toString());
        
  		return itemView;
	}

	/**
	 * Caches the issue, date and number views of item_lotterynumber_single.
	 */
	class ViewHolder {
		View rootView;
		TextView termTextView;
		TextView dateTextView;
		TextView numberTextView;
		
		public ViewHolder(View rootView){
			this.rootView = rootView;
			this.termTextView = (TextView) findView(R.id.tv_term_no);
			this.dateTextView = (TextView) findView(R.id.tv_date);
			this.numberTextView = (TextView) findView(R.id.tv_number);
		}
		
		public View findView(int id){
			return rootView.findViewById(id);
		}
	}
}
