package com.velvinex.droidwebview;

import android.app.AlertDialog;
import android.content.Context;

public class AlertMessage {
	/** Shows a plain alert dialog with an OK button. */
	public static void showMessage(Context context, String title, String message) {
		// A null listener means OK only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
