/*
 * A progress bar that keeps one text string under the same lock for setText and onDraw, and draws
 * it centred over the bar on every draw.
 */
package com.dornetia.mojodroid.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that also draws a line of text over its middle.
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.WHITE);
		// The size is 12 scaled by display density, so 24 px on a density-2 screen.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public synchronized void setText(String text) {
		this.text = text;
		// postInvalidate, unlike invalidate, lets threads other than the UI thread change the
		// text.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		canvas.drawText(text, (getWidth() - bounds.width()) / 2, (getHeight() + bounds.height()) / 2, paint);
	}
}
