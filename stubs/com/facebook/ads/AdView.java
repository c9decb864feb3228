/*
 * Stand-in for Facebook Audience Network's banner AdView. The ad service is not rebuilt here: the
 * view shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void destroy() {
	}
}
