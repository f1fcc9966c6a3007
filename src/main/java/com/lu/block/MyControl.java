package com.lu.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;

public class MyControl {

	/**
	 * Shows msg on the activity in a dialog without buttons that closes itself after millis.
	 * type 1 is the plain message, the only type there is.
	 */
	public static void showDialog(String msg, int millis, int type, Activity activity) {
		final Dialog dialog = new AlertDialog.Builder(activity).setMessage(msg).create();
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, millis);
	}
}
