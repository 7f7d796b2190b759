/*
 * Loading wheel that starts spinning as soon as it is constructed, so placing it in a layout is
 * enough; callers stop it with stopSpinning().
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网页加载时盖在页面上的转圈（id pw_spinner）。布局里放上就在转，页面加载完由 stopSpinning() 停下。
 */
public class ProgressWheel extends LCProgressWheel {

	private int textColor = 0xFF000000;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		spin();
	}

	/** 圈中文字的颜色（这里的圈不显示文字，只记下颜色） */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	/** 底环的颜色 */
	public void setRimColor(int rimColor) {
		// Changes the rim paint shared with LCProgressWheel; the invalidate() makes the next draw
		// use it.
		rimPaint.setColor(rimColor);
		invalidate();
	}
}
