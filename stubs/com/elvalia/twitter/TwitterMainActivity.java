/*
 * Stand-in for the Twitter sign-in and tweet screen: shows the picture and message it was handed
 * and says that Twitter is not reachable here.
 */
package com.elvalia.twitter;

import com.cr.facebook.FacebookActivity;

public class TwitterMainActivity extends FacebookActivity {

	public TwitterMainActivity() {
		service = "Twitter";
	}
}
