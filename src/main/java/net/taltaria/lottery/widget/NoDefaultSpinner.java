/*
 * Shows a grey prompt instead of any item until a selection is made, by wrapping the adapter so
 * that the closed spinner's view is the prompt while chosen is false. setSelection sets the flag
 * until a new adapter is set. Meanwhile getSelectedItemPosition reports INVALID_POSITION, except
 * during onMeasure, which needs a real position to size the view. The drop-down list shows the
 * real items throughout.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * 没有默认选项的 Spinner：选择之前显示提示文字（setPrompt），getSelectedItemPosition() 为 -1；
 * 用户选了一项或代码 setSelection 之后才和普通 Spinner 一样。
 */
public class NoDefaultSpinner extends Spinner {

	private boolean chosen = false;
	private boolean measuring = false;

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// A new adapter brings the prompt back.
		chosen = false;
		super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
	}

	@Override
	public void setSelection(int position) {
		if (!chosen) {
			chosen = true;
			// 去掉显示着的提示，重新布局时由 adapter 生成所选项
			removeAllViewsInLayout();
		}
		super.setSelection(position);
	}

	@Override
	public int getSelectedItemPosition() {
		// 测量时按第一项量高度（那时显示的是提示）
		return chosen || measuring ? super.getSelectedItemPosition() : INVALID_POSITION;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set around super.onMeasure and cleared in finally, so an exception cannot leave
		// getSelectedItemPosition reporting the real position.
		measuring = true;
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} finally {
			measuring = false;
		}
	}

	/** 没选时把显示的那一项换成提示文字，下拉列表照旧 */
	private class PromptAdapter implements SpinnerAdapter {

		private final SpinnerAdapter adapter;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (chosen) {
				// Passing null instead of convertView makes a fresh item view, since the recycled
				// view may be the prompt TextView.
				return adapter.getView(position, null, parent);
			}
			TextView prompt = (TextView) LayoutInflater.from(getContext())
					.inflate(android.R.layout.simple_spinner_item, parent, false);
			prompt.setText(getPrompt());
			prompt.setTextColor(0xFF999999);
			return prompt;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// The prompt and the real items share one view type, which is why getView does not
			// reuse convertView for items.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
