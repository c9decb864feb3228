package com.elvalia.tinyplanetlib;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The share menu. Its content (menu_dialog) is set by the activity, and its buttons reach the
 * activity's myClickHandler through android:onClick.
 */
public class MenuDialog extends Dialog {

	public MenuDialog(Context context) {
		super(context);
		// Must be requested before the activity sets the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
