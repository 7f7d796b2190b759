/*
 * Turns a list of entries into a flat row list of group titles (Strings) and entries. Rows are
 * sorted by an index letter taken from each name's first character (its first pinyin letter for a
 * Chinese character), then by name. bindDatas sorts a copy and builds the rows. searchTextChange
 * rebuilds them from that copy, keeping names that contain the text, case-insensitive. The sticky
 * title, the letter bar and item clicks all look positions up in the same rows list.
 */
package net.taltaria.lottery.widget.indexablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.taltaria.common.R;

/**
 * A list of entries grouped by the first letter of their names, of its pinyin for a Chinese
 * character (A-Z, others under "#"), each group under a title row; the current group's title
 * stays on top while scrolling, and a letter bar jumps to a group. searchTextChange keeps the
 * entries whose names contain the text.
 */
public class IndexableStickyListView extends FrameLayout {

	public interface OnItemContentClickListener {
		void onItemClick(View v, IndexEntity entity);
	}

	private final ListView listView;
	private IndexBarAdapter adapter;
	private List<IndexEntity> datas = new ArrayList<IndexEntity>();
	/**
	 * A String row is a group title and an IndexEntity row is an entry; positions here equal
	 * ListView positions.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	private OnItemContentClickListener listener;
	private View sticky;

	private final BaseAdapter rowAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types, so the ListView hands recycled title views only to getTitleView and
			// entry views only to getContentView.
			return rows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof String) {
				return adapter.getTitleView((String) row, convertView, parent);
			}
			return adapter.getContentView((IndexEntity) row, convertView, parent);
		}
	};

	public IndexableStickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_index_list, this);
		listView = (ListView) findViewById(R.id.lv_index);
		LinearLayout bar = (LinearLayout) findViewById(R.id.ll_index_bar);
		for (char letter : "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray()) {
			final TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_index_letter, bar, false);
			tv.setText(String.valueOf(letter));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps to the title row for that letter; a letter with no entries, or whose
					// entries are filtered out, does nothing.
					int position = rows.indexOf(tv.getText().toString());
					if (position >= 0) {
						listView.setSelection(position);
					}
				}
			});
			bar.addView(tv);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				showSticky(first);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = rows.get(position);
				if (listener != null && row instanceof IndexEntity) {
					listener.onItemClick(view, (IndexEntity) row);
				}
			}
		});
	}

	public void setAdapter(IndexBarAdapter<? extends IndexEntity> adapter) {
		this.adapter = adapter;
		listView.setAdapter(rowAdapter);
		if (sticky == null) {
			// Made once from the first adapter and added at child index 1, above the inflated
			// list; showSticky rebinds this same view for every title.
			sticky = adapter.getTitleView("", null, this);
			addView(sticky, 1);
		}
	}

	public void bindDatas(List<? extends IndexEntity> list) {
		// Copied, so sorting and filtering leave the caller's list untouched.
		datas = new ArrayList<IndexEntity>(list);
		Collections.sort(datas, new Comparator<IndexEntity>() {
			@Override
			public int compare(IndexEntity a, IndexEntity b) {
				int c = index(a).compareTo(index(b));
				// Ties within a letter are ordered by name, ignoring case: "apple" comes before
				// "Avocado", both under A.
				return c != 0 ? c : name(a).compareToIgnoreCase(name(b));
			}
		});
		showRows("");
	}

	public void setOnItemContentClickListener(OnItemContentClickListener listener) {
		this.listener = listener;
	}

	public void searchTextChange(String text) {
		showRows(text == null ? "" : text.trim().toLowerCase(Locale.getDefault()));
	}

	private void showRows(String filter) {
		rows.clear();
		String title = null;
		for (IndexEntity entity : datas) {
			if (!name(entity).toLowerCase(Locale.getDefault()).contains(filter)) {
				continue;
			}
			// Because entries are sorted, a new title row is added only where the index letter
			// changes.
			if (!index(entity).equals(title)) {
				title = index(entity);
				// The "~" is removed, so the title row of that group reads "#".
				rows.add(title.replace("~", ""));
			}
			rows.add(entity);
		}
		rowAdapter.notifyDataSetChanged();
	}

	/** Shows on top the title of the group of the row at first, none above the first group. */
	private void showSticky(int first) {
		if (sticky == null) {
			return;
		}
		String title = null;
		// Walks back from the first visible row to the nearest title. Math.min keeps the start in
		// range after the rows shrink, and with no rows the title stays null, which hides the
		// sticky.
		for (int i = Math.min(first, rows.size() - 1); i >= 0 && title == null; i--) {
			title = rows.get(i) instanceof String ? (String) rows.get(i) : null;
		}
		sticky.setVisibility(title == null ? GONE : VISIBLE);
		if (title != null) {
			adapter.getTitleView(title, sticky, this);
		}
	}

	private static String name(IndexEntity entity) {
		return entity.getName() == null ? "" : entity.getName();
	}

	private static String index(IndexEntity entity) {
		String name = name(entity);
		// An empty name falls into the "#" group.
		char first = name.length() > 0 ? name.charAt(0) : '#';
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		// For a Chinese character this is its first pinyin letter, otherwise the character itself.
		// Upper-casing puts "b" under "B".
		first = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : first);
		// "~#" sorts after the letters and shows as "#"
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "~#";
	}
}
