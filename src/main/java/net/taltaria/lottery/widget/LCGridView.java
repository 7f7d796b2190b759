/*
 * Measures a GridView at its full content height so every row shows at once, for use inside a
 * parent that does the scrolling.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：自己不滚动，高度撑开到显示全部行。
 */
public class LCGridView extends GridView {

	public LCGridView(Context context) {
		super(context);
	}

	public LCGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LCGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets GridView measure all rows; shifting by two keeps the
		// size within the bits a MeasureSpec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
