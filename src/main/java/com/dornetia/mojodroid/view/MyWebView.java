/*
 * Scrolls Launcher's content view so a touched spot in the web content stays visible above the
 * soft keyboard. A press resets the scroll to the top. 500 ms after release, a touch in the lower
 * half hides the keyboard and, if it had been shown, shows it again after another 500 ms and
 * scrolls the content up by the touch's distance below the screen middle. It depends on
 * Launcher.instance being set.
 */
package com.dornetia.mojodroid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dornetia.mojodroid.sg.Launcher;

/**
 * 
 * 弹出软键盘重新布局内容的webview
 *
 */
@SuppressLint("NewApi")
public class MyWebView extends WebView {
	public boolean isOpen= false;
	
	
	
	@SuppressLint("NewApi")
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
			Launcher.instance.mContentView.scrollTo(0, 0);
		if(event.getAction()==MotionEvent.ACTION_UP){
			this.requestFocus(View.FOCUS_DOWN);
			final float y = event.getY();
			// How long the finger stayed down, in milliseconds.
			final long pressTime = event.getEventTime() - event.getDownTime();
			postDelayed(new Runnable(){
				public void run(){
					final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					Display display= Launcher.instance.getWindowManager().getDefaultDisplay();
					DisplayMetrics dm= new DisplayMetrics();
					display.getMetrics(dm);
					// Equal to y minus half the display height; with a 1280 display, y=900 gives
					// 260 and y=500 gives -140.
					final int pushValue= (int) y-display.getHeight()+display.getHeight()/2;
					if(pushValue<=0){
						// In the upper half only a press of 500 ms or less resets the scroll.
						if(pressTime<=500)
							Launcher.instance.mContentView.scrollTo(0, 0);
					}else{
						// True only when a keyboard was actually hidden, so the re-show and scroll
						// happen only if it had been open.
						if(inputManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0)){
							MyWebView.this.postDelayed(new Runnable(){
								public void run(){
									inputManager.showSoftInput(MyWebView.this, InputMethodManager.SHOW_FORCED);
									if(Launcher.instance.mContentView.getScrollY()==0)
										Launcher.instance.mContentView.scrollTo(0, (pushValue>0?pushValue:0));
								}
							}, 500);
							// isOpen is true only for the duration of the scrollTo call below.
							isOpen= true;
							Launcher.instance.mContentView.scrollTo(0, 0);
							isOpen= false;
						}
					}
					}
				}, 500);
		}
		// The event still goes to WebView so links, scrolling and text input work as usual.
		return super.onTouchEvent(event);
	}
}
