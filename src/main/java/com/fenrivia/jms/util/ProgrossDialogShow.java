/*
 * Builds spinner ProgressDialogs that stay open when touched outside and keeps the latest one so
 * dialogShow and dismissshow can show and close it. A getShareDialog call must come before those
 * two, and the Context constructor must have been used so the dialog has a context.
 */
package com.fenrivia.jms.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgrossDialogShow {

	ProgressDialog dialog;
	Context context;
	
	public ProgrossDialogShow() {
		
	}
	
	public ProgrossDialogShow(Context context) {
		this.context = context;
	}
	
	public ProgressDialog getShareDialog(String pMessage){
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		dialog.setMessage(pMessage);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
	
	public ProgressDialog getShareDialog(String pTitle, String pMessage){
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(pTitle);
		dialog.setMessage(pMessage);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
	public void dialogShow() {
		dialog.show();
	}
	public void dismissshow() {
		dialog.dismiss();
	}
	


}
