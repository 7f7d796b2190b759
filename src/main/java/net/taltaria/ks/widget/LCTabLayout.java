/*
 * Draws a scrolling row of text tabs bound to a ViewPager and paints a sliding underline under the
 * current one. setViewPager stores the titles and rebuilds the tabs through notifyDataSetChanged.
 * After that, page events drive two shared fields, mCurrentTab and mCurrentPositionOffset:
 * onPageScrolled updates them on every drag frame and onDraw reads them to place the underline.
 * onPageSelected recolors the titles and scrolls the chosen tab toward the center.
 */
package net.taltaria.ks.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import net.taltaria.ks.R;

/**
 * ViewPager 上方的一排标题：点标题翻到那一页并回调 onTabSelect（点当前页回调 onTabReselect），
 * 翻页时高亮和下划线跟着走。
 */
public class LCTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mIndicatorHeight;
	private final int mTextSelectColor;
	private final int mTextUnselectColor = 0xFF666666;

	private ViewPager mViewPager;
	private String[] mTitles;
	private int mCurrentTab;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentTab toward the next tab during a drag; it is 0
	 * when the pager is settled.
	 */
	private float mCurrentPositionOffset;
	private OnTabSelectListener mListener;

	public LCTabLayout(Context context) {
		this(context, null);
	}

	public LCTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LCTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Stretches the tab row to the view's full width when the titles are narrower, so the
		// weights in notifyDataSetChanged can spread them out.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the underline.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTextSelectColor = getResources().getColor(R.color.main_color_ks);
		mIndicatorHeight = dp(2);
		mIndicatorPaint.setColor(mTextSelectColor);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager vp, String[] titles) {
		mViewPager = vp;
		mTitles = titles;
		// Removing the listener first means a repeated call does not register this listener twice
		// on the same pager.
		mViewPager.removeOnPageChangeListener(this);
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		int count = mTitles == null ? 0 : mTitles.length;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(mTitles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(dp(10), 0, dp(10), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up among the children when the click happens, so it
					// stays correct after the tabs are rebuilt.
					int position = mTabsContainer.indexOfChild(v);
					if (position == -1) {
						return;
					}
					if (mViewPager.getCurrentItem() != position) {
						mViewPager.setCurrentItem(position);
						if (mListener != null) {
							mListener.onTabSelect(position);
						}
					} else if (mListener != null) {
						mListener.onTabReselect(position);
					}
				}
			});
			// Width wrap_content with weight 1 shares any spare width evenly once fillViewport
			// makes the row as wide as the view; when the titles are wider than the view, the row
			// scrolls instead.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Without a pager, the first tab is highlighted.
		mCurrentTab = mViewPager == null ? 0 : mViewPager.getCurrentItem();
		mCurrentPositionOffset = 0;
		updateTabSelection(mCurrentTab);
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of the pair on screen. With offset 0.5 between pages 1 and 2,
		// the underline sits halfway between their tabs.
		mCurrentTab = position;
		mCurrentPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		updateTabSelection(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void updateTabSelection(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextColor(i == position ? mTextSelectColor : mTextUnselectColor);
		}
		// Snaps the underline to the pager's page with no offset; if a swipe is still settling,
		// later onPageScrolled calls overwrite this.
		if (mViewPager != null && mViewPager.getCurrentItem() == position) {
			mCurrentTab = position;
			mCurrentPositionOffset = 0;
		}
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centers the tab: in a 400px view, a 100px tab at left 500 scrolls to 500 - 150 =
			// 350. max(0, ..) stops a negative scroll for tabs near the start.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = mTabsContainer.getChildAt(mCurrentTab);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		// Moves both edges toward the next tab. For example, current left 0 and right 100, next
		// left 100 and right 250, with offset 0.4, give left 40 and right 160.
		View next = mTabsContainer.getChildAt(mCurrentTab + 1);
		if (next != null && mCurrentPositionOffset > 0) {
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		int bottom = getHeight();
		canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
	}

	private int dp(int dp) {
		// Converts dp to pixels by screen density and truncates the result; at density 2.75, dp(2)
		// gives 5.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}
}
