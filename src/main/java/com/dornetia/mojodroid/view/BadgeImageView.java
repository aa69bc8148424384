/*
 * Draws a badge over the view's top-right quarter: a bitmap scaled to half the view's width and
 * height with the badge text centred on it. The badge appears only after show and only while the
 * value is not empty; hide clears it without removing the view. The scaled bitmap is cached
 * through a weak reference and rebuilt when collected, when the view size changes or when
 * setBadgeResource resets it.
 */
package com.dornetia.mojodroid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dornetia.mojodroid.sg.R;

import java.lang.ref.WeakReference;

/**
 * 
 * 可以显示底图和显示文字的图层组件(用来显示未读信息，设置等带标记的图标)
 *
 */
public class BadgeImageView extends ImageView {
	private int badgeImageResource= R.drawable.badge_ifaux;
	private int frontColor= Color.WHITE;
	private boolean isShow= false;
	private String badgeValue = "";
	/**
	 * Weak, so the garbage collector may reclaim the cached bitmap; drawBackgroundImage then
	 * rebuilds it.
	 */
	private WeakReference scaledBadge= new WeakReference(null);

	public BadgeImageView(Context context) {
		super(context);
	}

	public BadgeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public BadgeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 画顶图路径的底图
	 * 
	 * @param canvas
	 */
	private void drawBackgroundImage(Canvas canvas) {
		Bitmap icon = (Bitmap) scaledBadge.get();
		// For a 100×80 view the bitmap is scaled to 50×40 and drawn at x=50, y=0.
		if (icon == null || icon.getWidth() != getWidth() / 2 || icon.getHeight() != getHeight() / 2) {
			icon = BitmapFactory.decodeResource(getResources(), badgeImageResource);
			icon = Bitmap.createScaledBitmap(icon, getWidth() / 2, getHeight() / 2, false);
			scaledBadge = new WeakReference(icon);
		}
		canvas.drawBitmap(icon, getWidth() / 2, 0, null);
	}

	private void drawBadge(Canvas canvas) {
		Paint textPen = new Paint();
		textPen.setColor(frontColor);
		Rect rect= new Rect();
		textPen.setTextSize(getResources().getDimensionPixelSize(R.dimen.badge_text_size));//提示语字体大小
		// The height of "A" is the text height used for vertical centring.
		textPen.getTextBounds("A", 0, 1, rect);
		// x is the right half's centre minus half the text width, and y is the badge centre plus
		// half the text height, because drawText takes a baseline; a 100×80 view with text 20 wide
		// and 10 high gives x=65, y=25.
		float middleX= getWidth()*3/4-textPen.measureText(badgeValue)/2f;
		int middleY= getHeight()/4+(rect.bottom-rect.top)/2;
		canvas.drawText(badgeValue, middleX, middleY, textPen);//显示文字内容
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the view's own content, so the badge sits on top.
		super.dispatchDraw(canvas);
		if (isShow) 
			if(!"".equals(badgeValue)){
				drawBackgroundImage(canvas);
				drawBadge(canvas);
			}
	}

	/**
	 * 隐藏图层,但本组件还存在
	 */
	public void hide() {
		isShow = false;
		// postInvalidate may be called from any thread.
		postInvalidate();
	}

	/**
	 * 设置顶图的的底图资源文件ID，默认为R.drawable.badge
	 * 
	 * @param resource
	 */
	public void setBadgeResource(int resource) {
		badgeImageResource= resource;
		scaledBadge = new WeakReference(null);
	}

	/**
	 * 设置显示面板值
	 * 
	 * @param value
	 */
	public void setBadgeValue(String value) {
		// No redraw is requested here; the new value appears at the next draw, such as the one
		// show triggers.
		badgeValue = value;
	}

	/**
	 * 显示图层
	 */
	public void show() {
		isShow = true;
		postInvalidate();
	}
}
