package com.elvalia.tinyplanetlib;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Offers save or crop and save after a save. Its content (select_image_menu_dialog) is set by the
 * activity, and its buttons reach the activity's myClickHandler through android:onClick.
 */
public class SelectImageDialog extends Dialog {

	public SelectImageDialog(Context context, int theme) {
		super(context, theme);
		// Must be requested before the activity sets the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
