/*
 * Turns each string item into a 40 dp square ImageView that Glide loads, with a placeholder shown
 * until the image arrives.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.DPUtils;

/** Medals of a user's profile: one image (its address) per cell. */
public class BBSMedalGridAdapter extends LCBaseAdapter<String> {

	private final Context context;

	public BBSMedalGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Only a new view gets its size; a reused one keeps the 40 by 40 dp layout set when it was
		// made.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(DPUtils.dp2Px(context, 40), DPUtils.dp2Px(context, 40)));
		}
		// Loading into a reused view starts a new Glide request for that view, with the
		// placeholder shown first.
		Glide.with(context).load(getData(position)).placeholder(R.drawable.placeholder).into(imageView);
		return imageView;
	}
}
