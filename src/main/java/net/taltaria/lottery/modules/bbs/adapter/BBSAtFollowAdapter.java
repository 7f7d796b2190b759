/*
 * Supplies the two row kinds an IndexBarAdapter asks for. One is a title row, a bare TextView
 * holding the index letter. The other is a content row showing a followed user's name. Each method
 * inflates its layout only when no view is passed in for reuse.
 */
package net.taltaria.lottery.modules.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.model.BBSUserIndexEntity;
import net.taltaria.lottery.widget.indexablelistview.IndexBarAdapter;

/** Rows of the @-mention picker: letter titles and followed users' names. */
public class BBSAtFollowAdapter extends IndexBarAdapter<BBSUserIndexEntity> {

	private final Context context;

	public BBSAtFollowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getTitleView(String title, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The title layout's root must itself be a TextView, because the returned view is cast
			// to one directly.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_index_title, parent, false);
		}
		((TextView) convertView).setText(title);
		return convertView;
	}

	@Override
	public View getContentView(BBSUserIndexEntity entity, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused row keeps its layout, so only the name text is set again.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_user, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getUsername());
		return convertView;
	}
}
