/*
 * Draws a single line through the middle of its bounds with a grey paint that takes the alpha and
 * colour filter set on the drawable.
 */
package com.weltetia.app.tv.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A one-pixel grey divider through the middle of its bounds: 0 vertical, 1 horizontal.
 */
public class DividerDrawable extends Drawable {
	private final int orientation;
	private final Paint paint = new Paint();

	public DividerDrawable(int orientation) {
		this.orientation = orientation;
		paint.setColor(Color.GRAY);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Any orientation other than 0 draws the horizontal line; for bounds (0, 0, 10, 4) that is
		// y 2 from x 0 to 10.
		if (orientation == 0) {
			canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
		} else {
			canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
		}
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
		// Translucent, since only the line is painted and the rest of the bounds stays
		// see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
