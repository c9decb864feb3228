/*
 * Hosts an interactive tiny-planet editor: it takes an image path and size limits from the
 * launching intent, draws the image in an OpenGL ES 2.0 surface through TinyPlanetRenderer, and
 * lets seven seek bars drive the projection parameters. Saving has two phases. saveImage2 shows a
 * progress dialog and queues a pixel read on the GL thread. SaveImageTask, started by
 * startSaveImageTask, then writes the file off the UI thread and routes the result by mode to a
 * toast, a share intent, an email chooser or a save-or-crop choice dialog. Cropping returns
 * through onActivityResult, which picks the surviving file, optionally copies EXIF tags from the
 * source image and opens the saved-image screen.
 */
package com.elvalia.tinyplanet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.cr.facebook.FacebookActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.tinyplanetlib.MenuDialog;
import com.elvalia.tinyplanetlib.SelectImageDialog;
import com.example.imagesavelib.ImageSavedActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;

import util.opengl.TinyPlanetRenderer;

public class TinyPlanetActivity extends Activity {
    /**
     * Request code for the crop activity; onActivityResult acts only on results that carry it.
     */
    private static final int CROP_IMAGE = 21;

    /**
     * Save mode that ends in the save-or-crop choice dialog; both save buttons use it and
     * SaveImageTask tests for it.
     */
    public static final int SAVE_MODE = 5;
    private static final String TAG = "TinyPlanetActivity";
    /**
     * Read from the "MAX_SIZE" extra and handed unchanged to the renderer constructor; getInt
     * yields 0 when the extra is absent.
     */
    int MAX_SIZE;

    AdView adView;

    SharedPreferences appPreferences;

    TableLayout controlBasic;
    TableLayout controlPro;

    String filemanagerstring;

    int footerBgActiveColor;

    /**
     * Footer buttons in the order basic, pro, reset, save; setFooterButtonBg indexes into this
     * array, so the order must match the indices passed to it.
     */
    Button[] footerMenuButtonList;

    private GLSurfaceView mGLSurfaceView;
    MenuDialog menuDialog;

    /**
     * Preferred EXIF source for copyExifData; when it is null, pathName is used instead.
     */
    String originalImagePathForExif;

    TinyPlanetRenderer renderer;

    AlertDialog saveImageAlert;

    ProgressDialog saveImageDialog;

    /**
     * Path of the last image saved in SAVE_MODE; the choice-dialog buttons and onActivityResult
     * read it, and a crop that returns its own file deletes it.
     */
    String savedImageResultPath;

    SeekBar seekbarBulge;

    SeekBar seekbarLatitude;
    SeekBar seekbarLongtitude;

    SeekBar seekbarRotate;
    SeekBar seekbarTwist;

    SeekBar seekbarWarp;

    SeekBar seekbarZoom;
    SelectImageDialog selectImageDialog;

    String selectedImagePath;
    int sizeOption;

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("plasma");
    }

    /**
     * Image to render, taken from the "selectedImagePath" extra; it is also the EXIF fallback
     * source.
     */
    public String pathName = "";

    Context mContext = this;
    /**
     * The current projection parameters, kept in the units the renderer receives. These defaults
     * equal the values resetParameters restores, and the bar positions it sets map back to them,
     * e.g. zoom progress 30 gives 0.4.
     */
    float zoom = 0.4f;
    float rotate = 0.0f;
    float latitude = 90.0f;
    float longitude = 0.0f;
    float warp = 0.0f;
    float twist = 0.0f;
    float bulge = 0.0f;

    int touchCount = 0;

    /**
     * A single listener serves all seven seek bars and dispatches on the view id. Each change
     * converts the bar's progress into the parameter's unit and stores it in the activity's
     * fields.
     */
    private SeekBar.OnSeekBarChangeListener seekbarListener =
            new SeekBar.OnSeekBarChangeListener() {
                // True between onStartTrackingTouch and onStopTrackingTouch, i.e. only while a
                // finger is on a bar.
                boolean touch = false;
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    int id = seekBar.getId();
                    // Latitude, longitude and rotate take the raw progress, so their ranges are
                    // whatever maximums the layout gives those bars.
                    if(id == R.id.seekBar_latitude)
                        latitude = progress;
                    if(id == R.id.seekBar_longitude)
                    {
                        longitude = progress;
                    }
                    if(id == R.id.seekBar_rotate)
                    {
                        rotate = progress;
                    }
                    if(id == R.id.seekBar_zoom)
                    {
                        // Progress p maps to 0.1 + p/100: p=30 gives the default 0.4, and p=0
                        // still gives 0.1, so zoom never reaches zero.
                        zoom = 0.1f + (progress / 100.0f);
                    }
                    if(id == R.id.seekBar_wrap)
                    {
                        // Centred on progress 50: p=50 gives 0, p=0 gives -2 and p=100 gives 2.
                        warp = (progress - 50) / 25.0f;
                    }
                    if(id == R.id.seekBar_twist)
                    {
                        // Same centring as warp but divided by 50: p=0 gives -1, p=50 gives 0 and
                        // p=100 gives 1. Bulge below uses the same mapping.
                        twist = (progress - 50) / 50.0f;
                    }
                    if(id == R.id.seekBar_bulge)
                    {
                        bulge = (progress - 50) / 50.0f;
                    }

                    // The renderer is updated live only during a drag. Programmatic setProgress
                    // calls, such as those in resetParameters, just update the fields and leave
                    // pushing the values to the caller.
                    if(touch)
                    {
                        renderer.setParameters(
                                zoom, rotate,
                                latitude, longitude,
                                warp, twist, bulge);
                    }
                    touchCount++;
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    touch = true;
                }

                // On release the current values are pushed once more, so a change to any field
                // made while touch was false is also sent.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    touch = false;
                    renderer.setParameters(
                            zoom, rotate,
                            latitude, longitude,
                            warp, twist, bulge);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // Window features must be requested before the content view is set, or the framework
        // throws; that is why this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiny_planet_main);

        // RESULT_OK is set up front, so the caller receives it however this activity later
        // finishes.
        setResult(RESULT_OK, new Intent());

        // The launching intent is expected to carry extras; absent int extras read as 0.
        Bundle extras = getIntent().getExtras();
        pathName = extras.getString("selectedImagePath");
        originalImagePathForExif = extras.getString("original_image_path_for_exif");
        MAX_SIZE = extras.getInt("MAX_SIZE");
        sizeOption = extras.getInt("SIZE_OPTION");

        if(appPreferences == null)
        {
            appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        // The "blend_edge" preference defaults to true when it has never been set, and is passed
        // to the renderer as crossMode.
        boolean crossMode = appPreferences.getBoolean("blend_edge", true);

        mGLSurfaceView = new GLSurfaceView(this);
        // The renderer is created only when the device reports ES 2.0. Otherwise the activity
        // finishes and renderer stays null, which is why onDestroy checks it.
        if(detectOpenGLES20())
        {
            mGLSurfaceView.setEGLContextClientVersion(2);
            renderer = new TinyPlanetRenderer(this, pathName, MAX_SIZE, sizeOption, crossMode);
            mGLSurfaceView.setRenderer(renderer);
            // Continuous mode redraws frames constantly, so new parameters show up without any
            // explicit render request.
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else
        {
            Log.e("Tiny Planet", "OpenGL ES 2.0 not supported on device.  Exiting...");
            finish();
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float glPadding = getResources().getDimension(R.dimen.gl_padding);
        // A square side equal to the shorter screen edge minus padding on both sides, e.g.
        // 1080x1920 with 16 px padding gives 1048.
        int size = (int) (Math.min(screenWidth, screenHeight) - 2 * glPadding);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);

        mGLSurfaceView.setLayoutParams(llp);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.gl_container);
        // Index 0 places the GL view ahead of the container's other children.
        mainLayout.addView(mGLSurfaceView, 0);

        seekbarZoom = (SeekBar) findViewById(R.id.seekBar_zoom);
        seekbarRotate = (SeekBar) findViewById(R.id.seekBar_rotate);
 
        seekbarLatitude = (SeekBar) findViewById(R.id.seekBar_latitude);
        seekbarLongtitude = (SeekBar) findViewById(R.id.seekBar_longitude);
        seekbarWarp = (SeekBar) findViewById(R.id.seekBar_wrap);

        seekbarTwist = (SeekBar) findViewById(R.id.seekBar_twist);
        seekbarBulge = (SeekBar) findViewById(R.id.seekBar_bulge);

        seekbarZoom.setOnSeekBarChangeListener(seekbarListener);
        seekbarRotate.setOnSeekBarChangeListener(seekbarListener);

        seekbarLatitude.setOnSeekBarChangeListener(seekbarListener);
        seekbarLongtitude.setOnSeekBarChangeListener(seekbarListener);

        seekbarWarp.setOnSeekBarChangeListener(seekbarListener);
        seekbarTwist.setOnSeekBarChangeListener(seekbarListener);

        seekbarBulge.setOnSeekBarChangeListener(seekbarListener);

        // Only when Utility.isPackageLite is true is a horizontally centred banner ad added and
        // loaded.
        if(Utility.isPackageLite(mContext))
        {
            adView = new AdView(this);
            adView.setAdSize( AdSize.BANNER );
            adView.setAdUnitId(getString(R.string.admob_ad_unit_id));

            RelativeLayout tinyPlanetLayout = (RelativeLayout)findViewById(R.id.tiny_planet_main);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tinyPlanetLayout.addView(adView, rlp);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        footerMenuButtonList = new Button[4];
        footerMenuButtonList[0] = (Button)findViewById(R.id.button_control_basic);
        footerMenuButtonList[1] = (Button)findViewById(R.id.button_control_pro);
        footerMenuButtonList[2] = (Button)findViewById(R.id.button_reset_params);
        footerMenuButtonList[3] = (Button)findViewById(R.id.button_save);

        controlBasic = (TableLayout)findViewById(R.id.control_basic);
        controlPro = (TableLayout)findViewById(R.id.control_pro);

        footerBgActiveColor = getResources().getColor(R.color.footer_bg_active);

        // The basic panel starts out highlighted, matching the button_control_basic branch of
        // myClickHandler.
        setFooterButtonBg(0);

        getGoogleAnalyticsTracker();

        appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Builds a new dialog on each call and keeps it, so cancelSelectImageDialog can dismiss it.
     * myClickHandler handles its ids button_menu_save and button_menu_crop_save.
     */
    void showSelectImageDialog() {
        selectImageDialog = new SelectImageDialog(this, R.style.select_image_theme);
        selectImageDialog.setContentView(R.layout.select_image_menu_dialog);
        selectImageDialog.setCancelable(true);
        selectImageDialog.show();
    }

    /**
     * A failed dismiss is ignored, so the launch of the follow-on activity still happens.
     */
    void cancelSelectImageDialog() {
        if(selectImageDialog!=null) {
            try {
                selectImageDialog.dismiss();
            } catch (Exception e) {
                //nothing
            }
        }
    }

    /**
     * Resets all four buttons to the normal selector, then marks the one at index, which must lie
     * from 0 to 3.
     */
    void setFooterButtonBg(int index)
    {
        for(int i=0; i<footerMenuButtonList.length;i++)
        {
            footerMenuButtonList[i]
                    .setBackgroundResource(R.drawable.selector_footer_buttons);
        }

        footerMenuButtonList[index]
                .setBackgroundResource(R.drawable.footer_border_selected);
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0 or
        // later.
        return (info.reqGlEsVersion >= 0x20000);
    }

    @Override
    protected void onResume() {
        // pathName is null when the launching intent lacks the extra.
        if(pathName!=null) {
            Log.e("pathName",pathName);
        }
        super.onResume();
        // GLSurfaceView needs the activity's resume and pause forwarded to it, so it can recreate
        // and release its GL thread and context.
        mGLSurfaceView.onResume();
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    private void getGoogleAnalyticsTracker() {
        MyApplicationForGoogleAnalytics application = (MyApplicationForGoogleAnalytics) getApplication();
        application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
    }

    private void hitGoogleAnalyticsTracker (){
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    private void stopHitGoogleAnalyticsTracker (){
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        // Paired with onStop: the activity start and stop are reported to Google Analytics for
        // screen tracking.
        hitGoogleAnalyticsTracker();
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopHitGoogleAnalyticsTracker();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The banner is destroyed so its resources go with the activity.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }

        Log.e("ondestroy","yo");
        // The native texture buffer held by the renderer is freed here, and the field is cleared
        // so nothing keeps the freed buffer. Without OpenGL ES 2.0 there is no renderer.
        if (renderer != null) {
            TinyPlanetRenderer.freeNativeBuffer(renderer.texBufferByteBUffer);
            renderer.texBufferByteBUffer = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog the user cannot cancel, then queues renderer.getPixels on the GL
     * thread, because GL calls must run on the thread that owns the context. SaveImageTask's
     * onPostExecute dismisses this dialog. See the mode list there for what each mode does.
     */
    public void saveImage2(final int mode) {
        saveImageDialog = new ProgressDialog(mContext);
        saveImageDialog.setMessage(getString(R.string.save_dialog_message));
        saveImageDialog.setCancelable(false);
        saveImageDialog.show();

        renderer.saveImageFlag = true;
        mGLSurfaceView.queueEvent(new Runnable() {
            public void run() {
                renderer.getPixels(mode);
            }
        });
    }

    public void startSaveImageTask(final int mode) {
        // The mode is boxed as an Integer, which doInBackground unboxes from params[0].
        new SaveImageTask().execute(mode);
    }

    /**
     * doInBackground writes the image through renderer.saveImage on a worker thread. onPostExecute
     * acts on the result on the UI thread.
     */
    public class SaveImageTask extends AsyncTask<Object, Object, Object> {
        int saveMode = 0;
        String resultPath = null;

        @Override
        protected Object doInBackground (Object... params) {
            // Without params, saveMode stays 0, which is handled like a plain save.
            if(params != null) {
                saveMode = (Integer) params[0];
            }
            // A null path marks a failed save; every branch below checks for it.
            resultPath = renderer.saveImage(saveMode);
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if(saveImageDialog!=null) {
                try {
                    saveImageDialog.dismiss();
                } catch (Exception e) {
                    //nothing
                }
            }

            // EXIF is copied before any share or scan, so a shared file already carries the tags;
            // copyExifData itself skips a null path.
            copyExifData(resultPath);
            logFreeMemory();

            // modes: 1 share, 2 facebook, 3 email, 4 save and exit, 5 save with crop choice
            if(saveMode == 0 || saveMode == 4) {
                // A failed save has no path: it is reported, and there is nothing to scan.
                Toast msg = Toast.makeText(mContext, resultPath == null ? getString(R.string.image_save_error_toast_message) :
                        getString(R.string.image_saved_toast_message) +
                        ImageUtility.getPrefferredDirectoryPath(mContext, false, false, false)+getString(R.string.folder),
                        Toast.LENGTH_LONG);
                // Centres the toast, halving its default offsets.
                msg.setGravity(Gravity.CENTER,
                        msg.getXOffset() / 2, msg.getYOffset() / 2);
                msg.show();

                if(resultPath != null)
                    new MyMediaScannerConnectionClient(getApplicationContext(), new File(resultPath), null);

                // In mode 4 the activity finishes right after the toast, completing the back-key
                // save-and-exit path.
                if(saveMode == 4) finish();
            } else if(saveMode == 2) {
                // Mode 2 starts FacebookActivity with the path under "imagePath", but only when
                // the save produced one.
                Intent fbIntent = new Intent(mContext, FacebookActivity.class);
                if(resultPath!=null) {
                    fbIntent.putExtra("imagePath", resultPath);
                    startActivity(fbIntent);
                }
            } else if(saveMode == 3) {
                try {
                    // Mode 3 offers a chooser with the file as an attachment; any exception while
                    // building or starting the intent is swallowed.
                    Uri screenshotUri = Uri.fromFile(new File(resultPath));

                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    emailIntent.setType("image/png");
                    startActivity(Intent.createChooser(emailIntent, "Send email using"));

                } catch(Exception e) {
                }
            } else if(saveMode == 1) {
                // If no app handles ACTION_SEND, startActivity throws, and the catch shows the
                // toast instead.
                try {
                    final Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);

                    picMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    picMessageIntent.setType("image/jpeg");
                    if(resultPath!=null) {
                        picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(resultPath)));
                        startActivity(picMessageIntent);
                    }
                } catch(Exception e) {
                    Toast msg = Toast.makeText(mContext, "There is no email app installed on your device to handle this request.",
                            Toast.LENGTH_LONG);
                    msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                    msg.show();
                }
            } else if(saveMode == SAVE_MODE) {
                if(resultPath!=null) {
                    // Mode 5 keeps the path for the choice dialog's buttons and for
                    // onActivityResult.
                    savedImageResultPath = resultPath;
                    showSelectImageDialog();
                }
            }
        }
    }

    /**
     * A single handler dispatches many views by id. Share and save actions first close the menu
     * dialog, if it is showing, and then start a save with the matching mode.
     */
    public void myClickHandler(View target) {
        int id = target.getId();

        if(id == R.id.button_save_image) {
            try {
                // Dismissing a dialog whose window is gone can throw; it is ignored so the save
                // still starts.
                if(menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
            }
            catch(Exception e){
                //nothing
            }

            saveImage2(SAVE_MODE);
        }

        else if(id == R.id.button_reset_params)
            resetParameters();

        else if(id == R.id.button_share) {
            try {
                if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
            } catch (Exception e) {
                //nothing
            }
            saveImage2(1);
        }

        else if(id == R.id.button_facebook_share) {
            try {
                if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
            } catch (Exception e) {
                //nothing
            }
            saveImage2(2);
        }

        else if(id == R.id.button_email) {
            try {
                if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
            } catch (Exception e) {
                //nothing
            }
            saveImage2(3);
        }

        else if(id == R.id.button_control_basic) {
            // INVISIBLE rather than GONE keeps each panel's layout space, so switching does not
            // shift the layout.
            controlBasic.setVisibility(View.VISIBLE);
            controlPro.setVisibility(View.INVISIBLE);
            setFooterButtonBg(0);
        } else if(id == R.id.button_control_pro) {
            // When Utility.isPackageLite is true the pro panel stays hidden and the highlight does
            // not change.
            if(Utility.isPackageLite(mContext)) return;

            controlBasic.setVisibility(View.INVISIBLE);
            controlPro.setVisibility(View.VISIBLE);
            setFooterButtonBg(1);
        } else if(id == R.id.button_save) {
            saveImage2(SAVE_MODE);
        }

        else if(id == R.id.button_menu_save)
        {
            cancelSelectImageDialog();
            // Opens the saved-image screen for the already-saved, uncropped file.
            startSaveActivity(savedImageResultPath);
        }

        else if(id == R.id.button_menu_crop_save) {
            cancelSelectImageDialog();
            startCropActivity(savedImageResultPath);
        }
    }

    /**
     * Passes the source path, the planned output path and mode 1; the outcome comes back to
     * onActivityResult under CROP_IMAGE.
     */
    private void startCropActivity(String path) {
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("image-path", path);
        cropIntent.putExtra("result-path", getCropResultPath());
        cropIntent.putExtra("mode", 1);
        startActivityForResult(cropIntent, CROP_IMAGE);
    }

    /**
     * Stores the planned path in cropResultPath as well, so onActivityResult can fall back to it.
     * Names have one-second resolution, so two calls within the same second yield the same path.
     */
    private String getCropResultPath() {
        final String directory = ImageUtility.getPrefferredDirectoryPath(this, false, false, false);
        Log.e(TAG, "directory " + directory);

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        cropResultPath = directory + "IMG_" + timeStamp + ".jpg";
        return cropResultPath;
    }

    String twitterUploadFile = null;
    /**
     * Set by getCropResultPath just before the crop starts; read in onActivityResult.
     */
    String cropResultPath = null;
    /**
     * Prefers the "result_path" extra; if that file is missing, it checks the planned
     * cropResultPath, and if neither exists it returns without doing anything. When a result path
     * was returned, the uncropped save is deleted; otherwise savedImageResultPath is the one
     * shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CROP_IMAGE) {
            String resultPath = null;

            if(data != null) {
                resultPath = data.getExtras().getString("result_path");
                Log.e("result path", resultPath);
            }

            String path = cropResultPath;
            if(resultPath != null)
                path = resultPath;

            File file = new File(path);
            if(!file.exists()) {
                path = cropResultPath;
                file = new File(path);
                if(!file.exists())
                    return;
            }

            if(resultPath != null) {
                file = new File(savedImageResultPath);
                if(file.exists())
                    file.delete();
            } else path = savedImageResultPath;

            // EXIF is copied into whichever file was chosen before the saved-image screen opens.
            copyExifData(path);
            startSaveActivity(path);
        }
    }

    /**
     * Fills the extras that ImageSavedActivity reads and starts it only for a non-null path. It
     * then asks the media scanner to index the file so that galleries can find it.
     */
    void startSaveActivity(String resultPath) {
        Log.e(TAG, "SaveImageActivity");
        Intent saveImageIntent = new Intent(mContext, ImageSavedActivity.class);
        if(resultPath!=null) {
            saveImageIntent.putExtra("imagePath", resultPath);
            saveImageIntent.putExtra("urlFacebookLike", getString(R.string.facebook_like_url));
            saveImageIntent.putExtra("proVersionUrl", "com.elvalia.tinyplanet");
            saveImageIntent.putExtra("folder", ImageUtility.getPrefferredDirectoryPath(mContext, false, false, false));
            saveImageIntent.putExtra("twitter_message", getString(R.string.hashtag_twitter)+" ");
            // Ads are shown on the saved screen only when Utility.isPackageLite is true.
            saveImageIntent.putExtra("should_show_ads", Utility.isPackageLite(mContext));
            Utility.isPackageLite(mContext);
            saveImageIntent.putExtra("show_inter_ad", false);

            startActivity(saveImageIntent);
        }

        new MyMediaScannerConnectionClient(getApplicationContext(), new File(resultPath), null);
    }

    /**
     * Connects in its constructor, scans in the connected callback and disconnects once the scan
     * completes, so callers just construct it. mMimetype is never assigned, so scanFile receives
     * null and the scanner infers the type from the file extension.
     */
    final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConn;
        private String mMimetype;
        private String mFilename;

        public MyMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
            mFilename = file.getAbsolutePath();

            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            mConn.disconnect();
        }
    }

    /**
     * Kept in menuDialog so the save and share branches of myClickHandler can close it.
     */
    void showMenuDialog() {
        menuDialog = new MenuDialog(mContext);
        menuDialog.setContentView(R.layout.menu_dialog);
        menuDialog.setCancelable(true);
        menuDialog.show();
    }

    /**
     * Back is intercepted only while Utility.isSDCardAvialable is true. Yes saves in mode 4, which
     * exits after the toast; cancel just closes the alert; no finishes without saving. Returning
     * true consumes the key, and every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && Utility.isSDCardAvialable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.save_image_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // save, then exit
                            saveImage2(4);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            saveImageAlert = builder.create();
            saveImageAlert.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fields are set first. The following setProgress calls recompute the same values (zoom 30
     * gives 0.4; warp, twist and bulge at 50 give 0) and do not push them, because touch is false.
     * A single explicit push follows.
     */
    void resetParameters() {
        zoom = 0.4f;
        rotate = 0.0f;
        latitude = 90.0f;
        longitude = 0.0f;
        warp = 0.0f;
        twist = 0.0f;
        bulge = 0.0f;

        seekbarZoom.setProgress(30);
        seekbarRotate.setProgress(0);
        seekbarLatitude.setProgress(90);
        seekbarLongtitude.setProgress(0);

        seekbarWarp.setProgress(50);
        seekbarTwist.setProgress(50);
        seekbarBulge.setProgress(50);

        renderer.setParameters(
                zoom, rotate,
                latitude, longitude,
                warp, twist, bulge);
    }

    void logFreeMemory() {
        long freeMemory = getFreeMemory();
        Log.e("remaining free memory is : ", freeMemory + "");
    }

    private long getFreeMemory() {
        // The maximum Java heap size minus the bytes allocated on the native heap; logged after
        // each save.
        return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
    }

    /**
     * Acts only when the "keep_exif_data" preference is true (default false) and a file exists to
     * write into. It passes nine orientation, size and resolution tags, taken from the original
     * image or else from pathName, to ExifHelper.
     */
    private void copyExifData(String resultPath) {
        if(appPreferences == null) {
            appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        boolean keepExifData = appPreferences.getBoolean("keep_exif_data", false);
        // A failed save leaves no file to copy into.
        if (keepExifData && resultPath != null) {
            ArrayList<TagInfo> tagList = new ArrayList<TagInfo>();
            tagList.add(ExifTagConstants.EXIF_TAG_ORIENTATION);
            tagList.add(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH);
            tagList.add(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT);
            tagList.add(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH_IFD0);
            tagList.add(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT_IFD0);
            tagList.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
            tagList.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);
            tagList.add(ExifTagConstants.EXIF_TAG_WIDTH_RESOLUTION);
            tagList.add(ExifTagConstants.EXIF_TAG_HEIGHT_RESOLUTION);
            String exifSourcePath = originalImagePathForExif;

            if(originalImagePathForExif==null) {
                exifSourcePath = pathName;
            }
            ExifHelper.copyExifData(new File(exifSourcePath), new File(resultPath), tagList);
        }
    }
}
