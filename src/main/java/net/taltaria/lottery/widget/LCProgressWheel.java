/*
 * Draws a loading indicator: a light grey full ring and, while spinning, a 90-degree red arc that
 * turns once a second. spin() records a start time. onDraw derives the arc's angle from the time
 * since then and requests the next frame itself, so the animation runs as long as the flag is set.
 * stopSpinning() clears the flag and leaves only the ring.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：一圈浅色的底环，上面一段弧在转。spin() 开始转，stopSpinning() 停下（停下后只画底环）。
 */
public class LCProgressWheel extends View {

	/** 转一圈的毫秒数 */
	private static final int ROUND_MILLIS = 1000;
	/** 转动的那段弧的角度 */
	private static final int BAR_SWEEP = 90;

	protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private boolean spinning = false;
	private long spinStart;

	public LCProgressWheel(Context context) {
		this(context, null);
	}

	public LCProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LCProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float width = 4 * getResources().getDisplayMetrics().density;
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(0xFFD43C33);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0xFFDDDDDD);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	public void spin() {
		if (!spinning) {
			spinning = true;
			// Set only when spinning starts, so a second spin() does not make the arc jump back.
			spinStart = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Subtracting the stroke width keeps the centred stroke inside the view: a 96 px square
		// with an 8 px stroke gives an 88 px circle.
		float diameter = Math.min(w, h) - rimPaint.getStrokeWidth();
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (w - diameter) / 2;
		float top = getPaddingTop() + (h - diameter) / 2;
		circleBounds.set(left, top, left + diameter, top + diameter);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Elapsed ms within the current round, mapped to degrees: 250 ms gives 90; the -90
			// below starts the arc at twelve o'clock.
			float angle = ((SystemClock.uptimeMillis() - spinStart) % ROUND_MILLIS) * 360f / ROUND_MILLIS;
			canvas.drawArc(circleBounds, angle - 90, BAR_SWEEP, false, barPaint);
			postInvalidateOnAnimation();
		}
	}
}
