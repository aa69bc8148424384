/*
 * Measures its height as at most the size the parent offers instead of exactly that size, so the
 * layout can shrink to its content when less room is offered.
 */
package com.dornetia.mojodroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 
 * 以 AT_MOST 方式测量高度的RelativeLayout，弹出软键盘时布局内容可随可用高度调整
 *
 */
public class AdjustRelativeLayout extends RelativeLayout {

	public AdjustRelativeLayout(Context context) {
		super(context);
	}

	public AdjustRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
		// For example, an exact height of 800 becomes "at most 800"; the incoming mode is dropped,
		// so an unspecified spec of size 0 becomes "at most 0".
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}
}
