/*
 * Stand-in for the Facebook sign-in and share screen. The service is not reachable here: the
 * screen shows the picture (decoded at insamplesize) and the message it was handed, and says so.
 * The other social stand-ins are this screen under their own service's name.
 */
package com.cr.facebook;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
	protected String service = "Facebook";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String message = service + " is not reachable here.";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String imagePath = extras.getString("imagePath");
			if (imagePath != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = extras.getInt("insamplesize", 1);
				ImageView image = new ImageView(this);
				image.setId(android.R.id.icon);
				image.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
				layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
			if (extras.getString("twitter_message") != null) {
				message = extras.getString("twitter_message") + "\n" + message;
			}
		}
		TextView text = new TextView(this);
		text.setId(android.R.id.message);
		text.setText(message);
		layout.addView(text);
		setContentView(layout);
	}
}
