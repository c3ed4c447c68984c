package com.weltetia.app.tv.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.weltetia.app.tv.utils.BitmapUtil;

/**
 * One state of a navigation tab: its icon with the title below, and the count (if any) on a red
 * dot at the icon's corner.
 */
public class RadioStateDrawable extends Drawable {
	/**
	 * Size of every tab, set by NavigationFragment before the tabs are built.
	 */
	public static int height;
	public static int width;
	public static int screen_width;

	private final Drawable icon;
	private final String label;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int num;

	/**
	 * Shade 0 draws the tab dimmed, 3 at full brightness.
	 */
	public RadioStateDrawable(int iconId, String label, int shade) {
		icon = BitmapUtil.getDrawable(iconId).mutate();
		this.label = label;
		paint.setColor(Color.WHITE);
		paint.setAlpha(150 + 35 * Math.min(shade, 3));
		paint.setTextAlign(Paint.Align.CENTER);
		icon.setAlpha(paint.getAlpha());
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int side = bounds.height() / 2;
		int left = bounds.centerX() - side / 2;
		int top = bounds.top + bounds.height() / 8;
		icon.setBounds(left, top, left + side, top + side);
		icon.draw(canvas);
		paint.setTextSize(bounds.height() / 6f);
		canvas.drawText(label, bounds.centerX(), top + side + paint.getTextSize() * 1.2f, paint);
		if (num > 0) {
			int alpha = paint.getAlpha();
			float radius = bounds.height() / 10f;
			paint.setColor(Color.RED);
			canvas.drawCircle(left + side, top + radius, radius, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius * 1.2f);
			canvas.drawText(String.valueOf(num), left + side, top + radius * 1.4f, paint);
			paint.setAlpha(alpha);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
