/*
 * Stand-in for the Twitter sign-in and follow screen: says that Twitter is not reachable here.
 */
package com.elvalia.twitter;

import com.cr.facebook.FacebookActivity;

public class FollowUsActivity extends FacebookActivity {

	public FollowUsActivity() {
		service = "Twitter";
	}
}
