package com.elvalia.tinyplanetlib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the app's change log with a button that closes it.
 */
public class ChangeLogDialog {
	Context mContext;

	public ChangeLogDialog(Context context) {
		mContext = context;
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.change_log_title)
				.setMessage(R.string.change_log)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
