/*
 * Keeps at most one network alert dialog in static fields. networkDialogOn prepares a builder and
 * showDialog creates and shows the dialog from it. networkDialogOff cancels the dialog and clears
 * both fields, so the next networkDialogOn starts fresh.
 */
package com.dornetia.mojodroid.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.dornetia.mojodroid.sg.R;

public class NetworkDialog {
	private static AlertDialog.Builder builder = null;
	private static AlertDialog alertDialog = null;

	public static AlertDialog.Builder getBuilder() {
		return builder;
	}
	public static AlertDialog getDialog()
	{
		return alertDialog;
	}
	public static void networkDialogOff()
	{
		if (alertDialog != null) {
			alertDialog.cancel();
			builder = null;
			alertDialog = null;
		}
	}
	public static void networkDialogOn(Activity activity,String title,String message)
	{
		// While a dialog exists, a call leaves the builder untouched, so its title and message are
		// ignored.
		if (alertDialog == null) {
			builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(title);
			builder.setMessage(message);
		}
	}
	public static void showDialog()
	{
		if (alertDialog == null) {
			// networkDialogOn must have run first; otherwise builder is null and create throws
			// NullPointerException.
			alertDialog = builder.create();
			alertDialog.show();
		}
	}
}
