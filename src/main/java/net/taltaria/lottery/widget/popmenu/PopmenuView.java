/*
 * Builds a grid of text cells once, in the constructor, and wraps it in a full-width, focusable
 * PopupWindow shown below the anchor. The selected index lives in this object: show() and each tap
 * set it and redraw the grid, so the highlight follows both the caller's choice and the user's. A
 * tap reports menuId, position and text but does not close the popup. Every dismissal, whether by
 * dismiss(), an outside touch or the back key, reports closeMenu(menuId).
 */
package net.taltaria.lottery.widget.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出菜单：在 anchor 下方弹出，菜单项按 columns 列排成格子，当前选中的一项高亮。
 * 点一项回调 PopupmenuClickListener.onClickMenuItem(menuId, 位置, 文字)，由调用方决定是否关闭。
 */
public class PopmenuView {

	public interface PopupmenuClickListener {
		void onClickMenuItem(int menuId, int position, String title);

		void closeMenu(int menuId);
	}

	private static final int COLOR_SELECTED = 0xFFD43C33;
	private static final int COLOR_NORMAL = 0xFF333333;

	private final Context context;
	private final View anchor;
	private final List<String> items;
	private final PopupmenuClickListener listener;
	private final int menuId;
	/**
	 * Index of the highlighted cell; a value outside the items highlights none.
	 */
	private int selected;
	private final PopupWindow popupWindow;
	private final MenuAdapter adapter = new MenuAdapter();

	public PopmenuView(Context context, View anchor, List<String> items, PopupmenuClickListener listener,
			int selected, int menuId, int columns) {
		this.context = context;
		this.anchor = anchor;
		this.items = items;
		this.listener = listener;
		this.selected = selected;
		this.menuId = menuId;

		int padding = dp(10);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(columns);
		gridView.setHorizontalSpacing(padding);
		gridView.setVerticalSpacing(padding);
		gridView.setPadding(padding, padding, padding, padding);
		// A transparent selector keeps the default press highlight from painting over the cell
		// borders.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(0xFFFFFFFF);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell is highlighted before the listener runs, even if the listener
				// then dismisses the menu.
				PopmenuView.this.selected = position;
				adapter.notifyDataSetChanged();
				if (PopmenuView.this.listener != null) {
					PopmenuView.this.listener.onClickMenuItem(PopmenuView.this.menuId, position,
							PopmenuView.this.items.get(position));
				}
			}
		});

		popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// Together with setFocusable, an outside touch or the back key dismisses the popup, which
		// triggers closeMenu below.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (PopmenuView.this.listener != null) {
					PopmenuView.this.listener.closeMenu(PopmenuView.this.menuId);
				}
			}
		});
	}

	public void show(int selected) {
		this.selected = selected;
		adapter.notifyDataSetChanged();
		// If the popup is already open, only the highlight changes; otherwise it drops down under
		// the anchor.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	private int dp(int dp) {
		// Truncates, so dp(1) is 0 at densities below 1; hence the Math.max(1, ...) for the border
		// width.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are the TextViews made below, so the cast holds; their border and
			// colours are reset on every call.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setPadding(0, dp(10), 0, dp(10));
			}
			boolean isSelected = position == selected;
			// A new border drawable for each cell, coloured by selection: with selected at 2, only
			// position 2 gets the red stroke and red text.
			GradientDrawable border = new GradientDrawable();
			border.setColor(0xFFFFFFFF);
			border.setCornerRadius(dp(4));
			border.setStroke(Math.max(1, dp(1)), isSelected ? COLOR_SELECTED : 0xFFDDDDDD);
			tv.setBackground(border);
			tv.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
			tv.setText(items.get(position));
			return tv;
		}
	}
}
