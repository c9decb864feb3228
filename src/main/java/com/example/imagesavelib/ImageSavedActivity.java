/*
 * Shows a saved image together with a list of share and promotion actions; the image path and
 * related settings arrive as intent extras. onCreate reads the extras, picks the sharing activity
 * classes, decodes a downsampled copy of the image for display, then binds an ImageSaveAdapter and
 * dispatches list clicks on the id it returns. The chosen sample size is stored and forwarded,
 * with the path, to the Facebook and Twitter screens. Store links use Amazon or Google Play URI
 * schemes depending on Utility.getAmazonMarket. The decoded bitmap is recycled in onDestroy.
 */
package com.example.imagesavelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cr.facebook.FacebookActivity;
import com.elvalia.facebook.FacebookLike;
import com.elvalia.facebook.Utility;
import com.cr.facebook21.FacebookActivity21;
import com.elvalia.twitter.FollowUsActivity;
import com.elvalia.twitter.TwitterMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageSavedActivity extends Activity {
    LinearLayout savedImageLayout;
    String imagePath;

    /**
     * Refers to the activity itself, so the click listener can use it as a Context for intents and
     * toasts.
     */
    Context mContext = ImageSavedActivity.this;

    String proVersionUrl;
    String urlFacebookLike;
    String folder;

    Class FacebookLikeActivity;

    String twitterMessage;

    Bitmap screenshot;

    /**
     * Replaced in onCreate by the computed sample size before any click can forward it.
     */
    int insampleSize = 2;
    String recommendUrlFirst;

    Class FacebookActivity;
    Class TwitterMainActivity;
    Class FollowUsActivity;

    /**
     * Fallback package names used when the recommendation string resources are shorter than 3
     * characters.
     */
    final String recommendUrlFirstDefault = "com.sampleapps.hdr";
    String recommendUrlSecond;
    final String recommendUrlSecondDefault = "com.sampleapps.tinyplanet";

    /**
     * Read from the launching intent; it picks the 15-row or 14-row adapter mode and so decides
     * whether id 5 can be clicked at all.
     */
    boolean shouldShowAds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so these calls
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_saved_layout);

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with extras; each missing string extra just becomes null.
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("imagePath");
        proVersionUrl = extras.getString("proVersionUrl");
        urlFacebookLike = extras.getString("urlFacebookLike");
        folder = extras.getString("folder");
        twitterMessage = extras.getString("twitter_message");

        shouldShowAds = extras.getBoolean("should_show_ads");

        FacebookActivity = FacebookActivity.class;

        // The alternate Facebook activity is used only on API level 7; every other level gets
        // FacebookActivity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            FacebookActivity = FacebookActivity21.class;
        }

        TwitterMainActivity = TwitterMainActivity.class;

        FollowUsActivity = FollowUsActivity.class;

        FacebookLikeActivity = FacebookLike.class;

        recommendUrlFirst = getString(R.string.recommend_url_first);
        recommendUrlSecond = getString(R.string.recommend_url_second);

        // getString supplies the configured package name; a value under 3 characters is treated as
        // unset and replaced by the default.
        if (recommendUrlFirst == null || recommendUrlFirst.length() < 3) {
            recommendUrlFirst = recommendUrlFirstDefault;
        }

        if (recommendUrlSecond == null || recommendUrlSecond.length() < 3) {
            recommendUrlSecond = recommendUrlSecondDefault;
        }

        // This is a bounds-only pass that fills o.outWidth and o.outHeight without allocating
        // pixels. Only a missing or unreadable file is caught, so imagePath must be non-null here.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        // Find the correct scale value for half the maximum texture size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both required dimensions are half of this value; if it were 2048, the sample size would
        // be computed from the bounds in o with 1024 as both the required width and height.
        int maxSize = Utility.maxSizeForDimension();

        options.inSampleSize = Utility.calculateInSampleSize(o, maxSize / 2, maxSize / 2);

        // Kept so the Facebook and Twitter screens get the same sample size through the
        // insamplesize extra.
        insampleSize = options.inSampleSize;

        Log.e("insample size", "" + insampleSize);

        // decodeFile returns null if the file cannot be decoded, which leaves the image view
        // empty; onDestroy checks for that null.
        screenshot = BitmapFactory.decodeFile(imagePath, options);

        ImageView imageSaveImageView = (ImageView)findViewById(R.id.saveImageImageView);
        imageSaveImageView.setImageBitmap(screenshot);

        savedImageLayout = (LinearLayout)findViewById(R.id.saved_image_layout);

        ListView listView = (ListView)findViewById(R.id.listview_saved_image);
        // The adapter gets the same shouldShowAds value as this activity, since both the row list
        // and the meaning of each position depend on it.
        final ImageSaveAdapter adapter = new ImageSaveAdapter(this, R.layout.image_saved_list_item, shouldShowAds);

        listView.setAdapter (adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dispatch is on the id, not the position, so each branch means the same action in
                // both modes even though positions differ; ids 6 and 10 are headers with no
                // branch, so tapping them does nothing.
                int itemId = adapter.getItem(position);

                if (itemId == 0) {
                    Toast msg = Toast.makeText(mContext, getString(R.string.image_saved) + " " + folder + " folder.", Toast.LENGTH_LONG);
                    msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                    msg.show();
                } else if (itemId == 1) {
                    Intent intent = new Intent(mContext, FacebookActivity);
                    // Without a path no screen is started, since the Facebook screen is handed the
                    // file path.
                    if (imagePath != null) {
                        intent.putExtra("insamplesize", insampleSize);
                        intent.putExtra("imagePath", imagePath);

                        ImageSavedActivity.this.startActivity(intent);
                    }
                } else if (itemId == 3 || itemId == 4) {

                    // Ids 3 and 4 build the same ACTION_SEND intent with a JPEG stream; the catch
                    // turns any failure, such as no app accepting the intent, into the
                    // no_email_intent toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The receiving app is started in its own task, apart from this
                        // activity's.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (itemId == 3) {
                            intent.setType("image/jpeg");
                        } else if (itemId == 4) {
                            intent.setType("image/jpeg");
                        }

                        if (imagePath != null) {
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(new File(imagePath)));

                            ImageSavedActivity.this.startActivity(intent);
                        }

                    } catch (Exception ex) {

                        Toast msg = Toast.makeText(mContext, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
                        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                        msg.show();
                    }
                } else if (itemId == 2) {
                    Intent intent = new Intent(mContext, TwitterMainActivity);
                    // As with Facebook, nothing starts without a path; the tweet text comes
                    // unchanged from the twitter_message extra.
                    if (imagePath != null) {
                        intent.putExtra("imagePath", imagePath);
                        Log.e("o2 insample size", "" + insampleSize);
                        intent.putExtra("insamplesize", insampleSize);
                        intent.putExtra("twitter_message", twitterMessage);
                        ImageSavedActivity.this.startActivity(intent);
                    }
                } else if (itemId == 5) {
                    // Only the 15-row mode has id 5; it opens the store page for the package named
                    // by the proVersionUrl extra.
                    String link;

                    if (Utility.getAmazonMarket(mContext)) {
                        link = "amzn://apps/android?p=" + proVersionUrl;
                    } else {
                        link = "market://details?id=" + proVersionUrl;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }
                else if (itemId == 7) {
                    // Delegates to Utility with the activity class chosen in onCreate and the like
                    // URL from the extras.
                    Utility.launchFacebook(mContext, FacebookLikeActivity, urlFacebookLike);
                } else if (itemId == 8) {
                    Intent intent = new Intent(mContext,
                            FollowUsActivity);

                    startActivity(intent);
                } else if (itemId == 9) {
                    sendEmail();
                } else if (itemId == 11) {
                    // Ids 11 and 12 open the store page of the first or second recommended
                    // package, each already replaced by its default if too short.
                    String link;

                    if (Utility.getAmazonMarket(mContext)) {
                        link = "amzn://apps/android?p=" + recommendUrlFirst;
                    } else {
                        link = "market://details?id=" + recommendUrlFirst;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                } else if (itemId == 12) {
                    String link;

                    if (Utility.getAmazonMarket(mContext)) {
                        link = "amzn://apps/android?p=" + recommendUrlSecond;
                    } else {
                        link = "market://details?id=" + recommendUrlSecond;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                } else if (itemId == 13) {
                    // The Amazon branch lists apps for this app's lowercased package name with
                    // showAll=1, while the other branch runs a Google Play publisher search.
                    if (Utility.getAmazonMarket(mContext)) {
                        String link = "amzn://apps/android?p=" + getPackageName().toLowerCase() + "&showAll=1";

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://search?q=pub:Sample Apps"));
                        startActivity(i);
                    }
                } else if (itemId == 14) {
                    // Rating opens the store page for this app's own lowercased package name.
                    Intent intent_rate_me = new Intent(Intent.ACTION_VIEW);

                    if (Utility.getAmazonMarket(mContext)) {
                        intent_rate_me.setData(Uri.parse("amzn://apps/android?p=" + getPackageName().toLowerCase()));
                    } else {
                        intent_rate_me.setData(Uri.parse("market://details?id=" + getPackageName().toLowerCase()));
                    }

                    startActivity(intent_rate_me);
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (shouldShowAds) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Recycled before super.onDestroy so the pixel memory is freed when the activity goes
        // away; screenshot is null if decoding failed.
        if (screenshot != null) {
            screenshot.recycle();
        }

        super.onDestroy();
    }

    /**
     * Opens an app chooser for a mail intent addressed to the email_address resource, with the app
     * name and version as subject and a body of device details.
     */
    private void sendEmail() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // A generic binary MIME type is set even though only text extras are attached.
        sendIntent.setType("application/octet-stream");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});

        String versionName = "";
        String appName = getString(R.string.app_name);

        try {
            // If the package lookup fails, versionName stays empty and the subject is the app name
            // followed by a space.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName);

        // Device information appended below the user's message
        String message = "";
        // Five blank lines come first, then the custom ROM note, a dashed separator and the
        // do-not-edit notice, each on its own line.
        message += "\n\n\n\n\n";
        message += getString(R.string.email_using_custom_rom) + "\n";
        message += "--------------------\n";
        message += getString(R.string.email_do_not_edit_message) + "\n\n";
        // Each field is written as NAME: value on its own line, taken from android.os.Build at run
        // time.
        message += "BOARD: " + android.os.Build.BOARD + "\n";
        message += "BRAND: " + android.os.Build.BRAND + "\n";
        message += "CPU_ABI: " + android.os.Build.CPU_ABI + "\n";
        message += "DEVICE: " + android.os.Build.DEVICE + "\n";
        message += "DISPLAY: " + android.os.Build.DISPLAY + "\n";
        message += "FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n";
        message += "HOST: " + android.os.Build.HOST + "\n";
        message += "ID: " + android.os.Build.ID + "\n";
        message += "MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
        message += "MODEL: " + android.os.Build.MODEL + "\n";
        message += "PRODUCT: " + android.os.Build.PRODUCT + "\n";
        message += "TAGS: " + android.os.Build.TAGS + "\n";
        message += "TIME: " + android.os.Build.TIME + "\n";
        message += "TYPE: " + android.os.Build.TYPE + "\n";
        message += "USER: " + android.os.Build.USER + "\n";
        message += "VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME + "\n";
        message += "VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n";
        message += "VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n";
        message += "VERSION.SDK: " + android.os.Build.VERSION.SDK + "\n";
        message += "VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n";

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        // createChooser shows the app picker every time, titled Send Mail, instead of using a
        // default handler.
        startActivity(Intent.createChooser(sendIntent, "Send Mail"));
    }
}
