/*
 * Shows a modal dialog built from a custom layout, with its OK and Cancel buttons hidden, a title,
 * message text and a progress bar, and dismisses it later. All widgets sit in static fields, so
 * each showProgressOn replaces the previous references and showProgressOff dismisses only the
 * latest dialog. The getters let callers re-show the buttons or update the bar after
 * showProgressOn.
 */
package com.dornetia.mojodroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornetia.mojodroid.sg.R;

/**
 * 
 * 加载中弹出框
 *
 */
public class ShowProgressDialog {

	private static AlertDialog alertDialog;
	private static ProgressBar progressBar;
	private static TextView tvTitle;
	private static TextView tvContent;

	private static Button btnOK;
	private static Button btnCancle;

	public static Button getBtnCancle() {
		return btnCancle;
	}

	public static Button getBtnOK() {
		return btnOK;
	}

	public static ProgressBar getProgressBar() {
		return progressBar;
	}

	public static void showProgressOff() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * 加载对话框弹出
	 * 
	 * @param activity
	 * @param title
	 *            对话框标题
	 * @param content
	 *            对话框内容
	 */
	public static void showProgressOn(Activity activity, String title, String content) {
		alertDialog = new AlertDialog.Builder(activity).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the default content that show installs.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.custom_alertdialog);
		btnOK = (Button) window.findViewById(R.id.custom_dialog_ok);
		btnOK.setVisibility(View.GONE);
		btnCancle = (Button) window.findViewById(R.id.custom_dialog_cancel);
		btnCancle.setVisibility(View.GONE);
		tvTitle = (TextView) window.findViewById(R.id.dialog_title);
		tvTitle.setText(title);
		tvContent = (TextView) window.findViewById(R.id.dialog_content);
		tvContent.setText(content);
		progressBar = (ProgressBar) window.findViewById(R.id.custom_dialog_progressBar);
		// The back key cannot close the dialog, so showProgressOff is the way to close it.
		alertDialog.setCancelable(false);
	}
}
