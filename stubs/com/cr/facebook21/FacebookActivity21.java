/*
 * Stand-in for the older devices' Facebook share screen: the same unreachable-service screen as
 * com.cr.facebook.FacebookActivity.
 */
package com.cr.facebook21;

import com.cr.facebook.FacebookActivity;

public class FacebookActivity21 extends FacebookActivity {
}
