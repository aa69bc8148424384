package com.dornetia.mojodroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dimmed cover laid over the screen or over one menu item during the tutorial. It takes the taps
 * that land on it, so what lies below stays out of reach.
 */
public class TransparentPanel extends View {

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0x99000000);
		setClickable(true);
	}
}
