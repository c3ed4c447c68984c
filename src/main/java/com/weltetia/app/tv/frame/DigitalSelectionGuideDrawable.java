/*
 * Draws one fixed integer as white bold centred text. The size is recomputed from the bounds on
 * every draw, so the digit follows any resize.
 */
package com.weltetia.app.tv.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The digit badge: the number a digit key selects, drawn centred over the badge background.
 */
public class DigitalSelectionGuideDrawable extends Drawable {
	private final String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DigitalSelectionGuideDrawable(int selectionIndex) {
		text = String.valueOf(selectionIndex);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Text is 70% of the height, so bounds 40 pixels tall give 28-pixel text.
		paint.setTextSize(bounds.height() * 0.7f);
		// Ascent is negative and descent positive. With ascent -20 and descent 6, the baseline
		// goes 7 pixels below centre, which puts the glyphs rather than the baseline in the
		// middle.
		canvas.drawText(text, bounds.exactCenterX(),
				bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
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
