/*
 * Renders a list of strings as bordered labels, one inflated row per item. The index given at
 * construction picks a yellow, blue or green text colour and border, and that choice applies to
 * every row.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class DataAdapter extends LCBaseAdapter<String> {
	private static final String TAG = "DataAdapter";
	
	private final Context context;
	/**
	 * Values 0, 1 and 2 each select a colour. Any other value leaves the layout's own styling.
	 */
	private final int index;
    
    public DataAdapter(Context context, int index){
        this.context = context;
        this.index = index;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String data = getData(position);
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	// Each call inflates a new row and holder instead of reusing convertView, so no styling
    	// carries over from a previous item.
    	View itemView = inflater.inflate(R.layout.item_data_number, parent, false /* attachToRoot */);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        
        if (index == 0){
        	holder.titleTextView.setTextColor(context.getResources().getColor(R.color.ks_yellow));
        	holder.titleTextView.setBackgroundResource(R.drawable.ks_border_conner_yellow);
        }else if(index == 1){
        	holder.titleTextView.setTextColor(context.getResources().getColor(R.color.ks_blue));
        	holder.titleTextView.setBackgroundResource(R.drawable.ks_border_conner_blue);
        }else if(index == 2){
        	holder.titleTextView.setTextColor(context.getResources().getColor(R.color.ks_green));
        	holder.titleTextView.setBackgroundResource(R.drawable.ks_border_conner_green);
        }
        holder.titleTextView.setText(data);
        
  		return itemView;
	}

	/**
	 * Looks up the label once per row, and the holder is stored as the row's tag.
	 */
	class ViewHolder {
		View rootView;
		TextView titleTextView;
		
		public ViewHolder(View rootView){
			this.rootView = rootView;
			this.titleTextView = (TextView) findView(R.id.tv_title);
		}
		
		public View findView(int id){
			return rootView.findViewById(id);
		}
	}
	
	void log(String msg){
		Log.d(TAG, msg + "");
	}
}
