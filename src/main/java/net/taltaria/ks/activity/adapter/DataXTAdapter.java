/*
 * Renders one row per KSDataXT draw, showing its issue and marking one of a left, right or center
 * cell by an attribute that the index fixed at construction selects. Index 3 reads getAttrs2,
 * index 4 reads getAttrs3 and index 5 reads getAttrs4; any other index fills only the issue. The
 * matching cell gets coloured text and a light background, and the cells not used are made
 * invisible. Every row is freshly inflated, so visibility changes never leak from one row to
 * another.
 */
package net.taltaria.ks.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.model.KSDataXT;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class DataXTAdapter extends LCBaseAdapter<KSDataXT> {
	private static final String TAG = "DataXTAdapter";
	
	private final Context context;
	private final int index;
    
    public DataXTAdapter(Context context, int index){
        this.context = context;
        this.index = index;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KSDataXT data = getData(position);
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	// A new row and holder on every call, never reusing convertView, is what lets each branch
    	// below only hide cells without first showing the others again.
    	View itemView = inflater.inflate(R.layout.item_data_xt, parent, false /* attachToRoot */);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        
        // The issue is filled in for every index, including the ones that mark no cell.
        holder.tv_issue.setText(data.getIssue());
        if (index == 3){
        	// A null value or any value other than 大 falls to the else branch and marks the right
        	// cell. The same holds for 单 at index 4.
        	if (data.getAttrs2() != null && data.getAttrs2().equals("大")){
        		holder.tv_list_left.setTextColor(context.getResources().getColor(R.color.ks_xt_da));
        		holder.rl_list_left.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_da_light));
        		holder.rl_list_right.setVisibility(View.INVISIBLE);
        	}else{
        		holder.tv_list_right.setTextColor(context.getResources().getColor(R.color.ks_xt_xiao));
        		holder.rl_list_right.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_xiao_light));
        		holder.rl_list_left.setVisibility(View.INVISIBLE);
        	}
        }else if(index == 4){
        	if (data.getAttrs3() != null && data.getAttrs3().equals("单")){
        		holder.tv_list_left.setTextColor(context.getResources().getColor(R.color.ks_xt_dan));
        		holder.rl_list_left.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_dan_light));
        		holder.rl_list_right.setVisibility(View.INVISIBLE);
        	}else{
        		holder.tv_list_right.setTextColor(context.getResources().getColor(R.color.ks_xt_shuang));
        		holder.rl_list_right.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_shuang_light));
        		holder.rl_list_left.setVisibility(View.INVISIBLE);
        	}
        }else if(index == 5){
        	 // The center cell is hidden first and shown again only for 豹子, which also hides both
        	 // side cells. 组三 marks the left cell, and every other value, null included, marks the
        	 // right one.
        	 holder.rl_list_center.setVisibility(View.INVISIBLE);
        	 if (data.getAttrs4() != null && data.getAttrs4().equals("组三")){
        		holder.tv_list_left.setTextColor(context.getResources().getColor(R.color.ks_xt_hong));
        		holder.rl_list_left.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_hong_light));
        		holder.rl_list_right.setVisibility(View.INVISIBLE);
        	}else if(data.getAttrs4() != null && data.getAttrs4().equals("豹子")){
        		holder.rl_list_right.setVisibility(View.INVISIBLE);
        		holder.rl_list_left.setVisibility(View.INVISIBLE);
        		holder.rl_list_center.setVisibility(View.VISIBLE);
        	}else{
        		holder.tv_list_right.setTextColor(context.getResources().getColor(R.color.ks_xt_hei));
        		holder.rl_list_right.setBackgroundColor(context.getResources().getColor(R.color.ks_xt_hei_light));
        		holder.rl_list_left.setVisibility(View.INVISIBLE);
        	}
        }
        
  		return itemView;
	}

	/**
	 * Holds the issue text, the two side labels and the three cell containers looked up from
	 * item_data_xt.
	 */
	class ViewHolder {
		View rootView;
		TextView tv_issue;
		TextView tv_list_left;
		TextView tv_list_right;
		RelativeLayout rl_list_left;
		RelativeLayout rl_list_right;
		RelativeLayout rl_list_center;
		
		public ViewHolder(View rootView){
			this.rootView = rootView;
			this.tv_issue = (TextView) findView(R.id.tv_issue);
			this.tv_list_left = (TextView) findView(R.id.tv_list_left);
			this.tv_list_right = (TextView) findView(R.id.tv_list_right);
			this.rl_list_left = (RelativeLayout) findView(R.id.rl_list_left);
			this.rl_list_right = (RelativeLayout) findView(R.id.rl_list_right);
			this.rl_list_center = (RelativeLayout) findView(R.id.rl_list_center);
			
		}
		
		public View findView(int id){
			return rootView.findViewById(id);
		}
	}
	
	void log(String msg){
		Log.d(TAG, msg + "");
	}
}
