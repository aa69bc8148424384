/*
 * Keeps at most one alert dialog in static fields, guarded by the builder. showDialogOn builds the
 * builder once, showDialog creates and shows the dialog, and showDialogOff dismisses it and clears
 * both fields. While shown, the dialog swallows every key press and closes on Back.
 */
package com.dornetia.mojodroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dornetia.mojodroid.sg.R;

public class ShowDialog {
	private static AlertDialog.Builder builder = null;
	private static AlertDialog alertDialog = null;

	public static AlertDialog.Builder getBuilder() {
		return builder;
	}
	public static AlertDialog getDialog()
	{
		return alertDialog;
	}
	public static void showDialogOff()
	{
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
			builder = null;
		}
	}
	public static void showDialogOn(Activity activity,String title,String message)
	{
		// Guarded by the builder rather than the dialog, so a second call before showDialogOff
		// keeps the first title and message even if no dialog was shown yet.
		if (builder == null) {
			builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(title);
			builder.setMessage(message);
			// 返回键关闭对话框，并吞掉所有按键
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						// Goes through showDialogOff rather than dismissing the dialog directly,
						// so the static fields are cleared too and the next showDialogOn builds a
						// new builder.
						showDialogOff();
					}
					// Returning true for every key, Back included, stops default handling. onKey
					// fires on both key-down and key-up, so showDialogOff can run twice, and the
					// second call finds alertDialog null and does nothing.
					return true;
				}
				
			});
		}
	}
	public static void showDialog()
	{
		if (alertDialog == null) {
			// showDialogOn must have run first so that builder is non-null.
			alertDialog = builder.create();
			alertDialog.show();
		}
	}	
}
