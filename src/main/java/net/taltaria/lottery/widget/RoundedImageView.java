/*
 * Draws the image cropped to a circle. Each onDraw renders the drawable into an off-screen bitmap,
 * scaled to cover the content area and centred. It then paints a circle filled by a shader over
 * that bitmap. The bitmap, its canvas and the shader are kept between draws and rebuilt only when
 * the content size changes.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪铺满后，只画出中间的圆。
 */
public class RoundedImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect savedBounds = new Rect();
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			// The shader reads the buffer bitmap itself, so drawing into bufferCanvas changes what
			// the circle shows without a new shader.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Cleared each draw so the transparent parts of a new image don't keep pixels from the
		// last one.
		buffer.eraseColor(Color.TRANSPARENT);

		// 按中心裁剪把图片画进缓存，画完还原图片原来的位置
		savedBounds.set(drawable.getBounds());
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			drawable.setBounds(0, 0, w, h);
		} else {
			// Scale to cover: the larger ratio fills both sides and the rest is cut off. For
			// example, a 200x100 image in 100x100 scales by 1.0 and sits at left -50.
			float scale = Math.max((float) w / dw, (float) h / dh);
			int sw = Math.round(dw * scale);
			int sh = Math.round(dh * scale);
			int left = (w - sw) / 2;
			int top = (h - sh) / 2;
			drawable.setBounds(left, top, left + sw, top + sh);
		}
		drawable.draw(bufferCanvas);
		// Restores the bounds the ImageView had set, so its own placement of the drawable is left
		// unchanged.
		drawable.setBounds(savedBounds);

		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// The diameter is the shorter side, centred in the content area after the padding
		// translate.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		canvas.restore();
	}
}
