/*
 * Main screen that lets the user pick a gallery image or take a photo, optionally crop it, and
 * hand it to TinyPlanetActivity with a chosen output size. Picking an image starts a permission
 * chain (write storage, then read storage) that ends in a system chooser; the picked result goes
 * to ImageLoader, whose callback leads into loadFromPath. Camera shots go to a fixed file and then
 * always through CropActivity, and onActivityResult checks and measures the cropped output. Images
 * at least twice as wide as tall skip cropping; the size step then either starts the planet screen
 * directly or shows a dialog of three sizes. myClickHandler also opens store, social and settings
 * screens.
 */
package com.elvalia.tinyplanetlib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.facebook.FacebookLike;
import com.elvalia.imagesavelib.ImageLoader;
import com.elvalia.imagesavelib.ImageUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import util.opengl.TinyPlanetRenderer;

public class MainActivity extends FragmentActivity {

    TinyPlanetRenderer renderer;
    Matrix resultMatrix;

    Context mContext = this;
    Context appContext;

    /**
     * Target of the camera's EXTRA_OUTPUT. doTakePhotoAction sets it, and onActivityResult
     * rebuilds it if the activity was recreated in between. Rebuilding works because getImageUri
     * always yields the same file.
     */
    private Uri mUri;
    /**
     * SELECT_IMAGE, CAMERA_RESULT and CROP_IMAGE must stay distinct, since onActivityResult tells
     * the three flows apart only by these codes.
     */
    private static final int SELECT_IMAGE = 41;

    /**
     * True from a successful camera launch until startTinyActivity runs. onSaveInstanceState and
     * onRestoreInstanceState carry it across recreation.
     */
    boolean cameraCalled = false;
    public String pathName = "";

    ImageLoader imageLoader;
    String filemanagerstring;
    private static final int CAMERA_RESULT = 1;

    private static final String TAG = "MainActivity";

    SharedPreferences appPreferences;
    boolean loadFromNDK = false;

    DialogRateMe dialogRateMe;

    /**
     * Request codes matched in onRequestPermissionsResult; they must differ from each other and
     * from any other request code the activity uses.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 2;

    private static final int REQUEST_READ_STORAGE_PERMISSION = 3;

    ImageView planetImageView;

    Activity activity = this;

    int GALLERY_KITKAT_INTENT_CALLED = 4577;
    private final static int CROP_IMAGE = 21;
    int offset = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before setContentView, or the window rejects it. The
        // full-screen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        Bugsnag.init(this);
        setContentView(R.layout.main_layout);
        imageLoader = new ImageLoader(this);
        // When ImageLoader invokes this callback, the path it holds in selectedImagePath goes
        // through loadFromPath. That method decides between cropping, the size dialog and a direct
        // start.
        imageLoader.setListener(new ImageLoader.ImageLoaded() {
            @Override
            public void callFileSizeAlertDialogBuilder() {
                loadFromPath(imageLoader.selectedImagePath);
            }
        });

        // Sets RESULT_OK with an empty intent up front, so any caller waiting on a result gets
        // success however the activity finishes.
        setResult(RESULT_OK, new Intent());

        appContext = getApplicationContext();

        // Lite builds show the upgrade button and give the button row the lite bottom margin from
        // resources. Other builds hide the other-apps button instead.
        if (Utility.isPackageLite(mContext)) {
            findViewById(R.id.btn_go_pro).setVisibility(View.VISIBLE);
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_button_container);
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.main_button_margin_bottom_lite));
            mainLayout.setLayoutParams(params);

        } else {
            findViewById(R.id.btn_other_apps).setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // An image shared or sent for editing goes straight to ImageLoader. A plain launch shows
        // the change log instead.
        if (Intent.ACTION_EDIT.equals(action) || Intent.ACTION_SEND.equals(action)) {
            imageLoader.getImageFromIntent(intent);
        } else {
            new ChangeLogDialog(this).show();
        }
        getGoogleAnalyticsTracker();
    }

    /**
     * CropActivity writes its output to getResultPath(), which onActivityResult also falls back
     * to. Mode 2 is passed through as is, and the result returns under CROP_IMAGE.
     */
    private void startCropActivity(String sourceUrl) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image-path", sourceUrl);
        intent.putExtra("result-path", getResultPath());
        intent.putExtra("mode", 2);
        startActivityForResult(intent, CROP_IMAGE);
        Toast.makeText(getApplicationContext(), getString(R.string.use_2_1_ratio), Toast.LENGTH_SHORT).show();
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
     * lower 16 bits. So 0x20000 means OpenGL ES 2.0, and any higher version also passes.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Closes ImageLoader's cursor before teardown. The null check covers an activity destroyed
        // before onCreate assigned imageLoader.
        if(imageLoader!=null) {
            imageLoader.closeCursor();
        }
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        hitGoogleAnalyticsTracker();
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopHitGoogleAnalyticsTracker();
        super.onStop();
    }

    /**
     * Accepts any image MIME type through a chooser. The result returns as SELECT_IMAGE and is
     * handed to ImageLoader.
     */
    void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_IMAGE);
    }

    /**
     * Shared click target for the screen's buttons, told apart by view id.
     */
    public void myClickHandler(View v) {
        int id = v.getId();

        // The select button is checked outside the else-if chain below, and none of those branches
        // matches its id. So only the permission chain runs, reaching selectImage once both
        // storage permissions are granted.
        if (v.getId() == R.id.select_image_button) {
            requestForWriteStoragePermission();
        }

        if (id == R.id.button_camera) {
            doTakePhotoAction();
        } else if (id == R.id.btn_other_apps) {
            // Utility.getAmazonMarket chooses which store app handles the link; each branch builds
            // a URI in that store's scheme.
            if (Utility.getAmazonMarket(appContext)) {

                String pack = getPackageName();

                String appLink = "amzn://apps/android?p=" + pack.toLowerCase() + "&showAll=1";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appLink));
                startActivity(intent);

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Lyrebird Studio"));
                startActivity(intent);
            }
        } else if (id == R.id.btn_twitter_follow) {
            Log.e(TAG, "btn_twitter_follow");
            ImageUtility.followTwitter(activity);
        } else if (id == R.id.btn_rate_me || id == R.id.button_rate || id == R.id.btn_rate_me_yes) {
            String pack = getPackageName();

            String url = null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Utility.getAmazonMarket(appContext)) {
                url = "amzn://apps/android?p=" + pack.toLowerCase();
                intent.setData(Uri.parse(url));
            } else {
                url = "market://details?id=" + pack.toLowerCase();
                intent.setData(Uri.parse(url));
            }

            startActivity(intent);

            if (dialogRateMe != null) {
                dialogRateMe.dismiss();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.planet_rate_message), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btn_rate_me_no) {
            if (dialogRateMe != null) {
                dialogRateMe.dismiss();
            }
        } else if (id == R.id.btn_facebook) {
            Utility.launchFacebook(this);
        } else if (id == R.id.btn_go_pro) {
            // The final true turns on the dialog's buy text. Choice 0 opens the pro app's store
            // page, and choice 1 does nothing.
            MoreAppsDialog d = new MoreAppsDialog(mContext, new
                    MoreAppsDialog.ICustomDialogEventListener() {

                        @Override
                        public void customDialogEvent(int which) {
                            switch (which) {
                                case 0://ok
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (Utility.getAmazonMarket(appContext)) {
                                        intent.setData(Uri.parse("amzn://apps/android?p=com.elvalia.tinyplanet"));
                                    } else {
                                        intent.setData(Uri.parse("market://details?id=com.elvalia.tinyplanet"));
                                    }
                                    startActivity(intent);
                                    break;
                                case 1://no
                                    break;
                            }

                        }
                    }, true);
            d.show();

        } else if (id == R.id.btn_settings) {
            Intent intent = new Intent(MainActivity.this, PrefsActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Adds one file to the media index: it connects at construction, scans once the service
     * reports the connection, and disconnects when the scan completes. scanFile must wait for
     * onMediaScannerConnected, because the connection is not usable right after connect().
     */
    final class MyMediaScannerConnectionClient
            implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        public MyMediaScannerConnectionClient(Context ctx, File f, String mimetype) {
            mFilename = f.getAbsolutePath();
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

    public final void launchFacebook() {
        String FACEBOOK_PAGE_ID = "421595627895926";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String facebookUrl = "fb://page/" + FACEBOOK_PAGE_ID;
        intent.setData(Uri.parse(facebookUrl));
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            Intent fBIntent = new Intent(mContext, FacebookLike.class);
            startActivity(fBIntent);
        } else {
            startActivity(intent);
        }
        Toast.makeText(MainActivity.this, getString(R.string.like_fb_page), Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the photo to the fixed file from getImageUri and starts the camera under
     * CAMERA_RESULT.
     */
    private void doTakePhotoAction() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mUri = getImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

        try {
            // Default VM policy so the file:// output URI can be handed to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // onActivityResult reads the picture from mUri, not from data returned by the camera
            // app.
            intent.putExtra("return-data", true);
            intent.putExtra("result-path", getResultPath());
            startActivityForResult(intent, CAMERA_RESULT);
            // Set only after startActivityForResult returns without throwing.
            cameraCalled = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The "cameracalled" key must match the one read in onRestoreInstanceState.
        savedInstanceState.putBoolean("cameracalled", cameraCalled);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        cameraCalled = savedInstanceState.getBoolean("cameracalled");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picked image's intent goes to ImageLoader, whose callback continues in loadFromPath.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            imageLoader.getImageFromIntent(data);
        }
        // Camera pictures always go through cropping. selectedImagePath keeps the uncropped file,
        // which startTinyActivity sends on as original_image_path_for_exif.
        if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK) {
            // mUri is null if the activity was recreated while the camera app ran; getImageUri
            // gives back the same file.
            if (mUri == null) {
                mUri = getImageUri();
            }
            imageLoader.selectedImagePath = mUri.getPath();
            startCropActivity(mUri.getPath());
        }
        if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            String resultPath = null;
            // CropActivity may report its output under result_path. If that is absent, or the
            // reported file is missing, the getResultPath file is tried, and the flow stops
            // silently if that is missing too.
            if (data != null) {
                resultPath = data.getExtras().getString("result_path");
                Log.e("result path", resultPath);
            }

            if (resultPath == null) {
                resultPath = getResultPath();
            }

            File file = new File(resultPath);
            if (!file.exists()) {
                resultPath = getResultPath();
                file = new File(getResultPath());
                if (!file.exists()) {
                    return;
                }
            }

            // Only the file header is read. A point whose x is -1 starts the planet at size option
            // 2 without asking, any other point opens the size dialog, and a null point does
            // nothing.
            BitmapFactory.Options options = getFileSizeOptions(file);
            Point point = BitmapResizer.decodeFileSize(options, Utility.maxSizeForDimension(this));
            if (point != null) {
                if (point.x == -1)
                    startTinyActivity(resultPath, 2);
                else
                    fileSizeAlertDialogBuilder(resultPath);
            }
        }

        // Cancelling the crop reopens the gallery picker, so another image can be chosen.
        if ((requestCode == CROP_IMAGE) && (resultCode == Activity.RESULT_CANCELED)) {
            selectImage();
        }

    }

    /**
     * Builds the three dialog labels, whose indexes are the which values later passed to
     * startTinyActivity. decodeFileSize's point counts as half the full size. For a point of
     * 1000x500, Max reads 2000x1000, High reads 1000x500 and Normal reads 666x333 after int
     * truncation.
     */
    private String[] sizeStringBuilder(String filePath) {
        String[] sizeLabels = new String[3];
        File file = new File(filePath);
        Point point = BitmapResizer.decodeFileSize(file, Utility.maxSizeForDimension(this));
        int fullWidth = 2 * point.x;
        int fullHeight = 2 * point.y;
        // Lite builds label the largest option as pro-only, and fileSizeAlertDialogBuilder ignores
        // a click on it there.
        sizeLabels[2] = (Utility.isPackageLite(appContext) ? "Full (Pro Only)" : "Max             ") + String.valueOf(fullWidth) + "x" + String.valueOf(fullHeight);

        double width = fullWidth;
        double height = fullHeight;
        sizeLabels[1] = "High              " + String.valueOf((int) (width / 2.0)) + "x" + String.valueOf((int) (height / 2.0));
        sizeLabels[0] = "Normal            " + String.valueOf((int) (width / 3.0)) + "x" + String.valueOf((int) (height / 3.0));
        return sizeLabels;
    }

    /**
     * The high_res preference (default false) skips the dialog and starts directly at size option
     * 2.
     */
    private void fileSizeAlertDialogBuilder(final String filePath) {

        appPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        loadFromNDK = appPreferences.getBoolean("high_res", false);
        Log.e("high_res", "" + loadFromNDK);

        if (loadFromNDK) {
            startTinyActivity(filePath, 2);
        } else {
            final String[] selectedOptions = sizeStringBuilder(filePath);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Dialog));
            builder.setTitle(getString(R.string.open_large_picture));
            final DialogInterface.OnClickListener sizeOption = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // On lite builds, index 2 starts nothing; the list dialog closes on the click,
                    // so the user must pick again.
                    if (which == 2 && Utility.isPackageLite(mContext))
                        return;
                    else {
                        startTinyActivity(filePath, which);
                    }
                }
            };
            builder.setItems(selectedOptions, sizeOption);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Checks that the file exists and is a decodable picture, then sends it on. Images less than
     * twice as wide as tall go to cropping; wider ones go to the size step.
     */
    @SuppressWarnings("deprecation")
    void loadFromPath(String pathname) {
        File file = new File(pathname);
        BitmapFactory.Options file_size_options = getFileSizeOptions(file);
        boolean exist = false;
        if (file.exists()) exist = true;

        // Toasts and stops if the file cannot be opened, does not exist or is no picture (its
        // sizes are then -1), so that no decoder is handed a file it cannot read.
        if (file_size_options == null || !exist || file_size_options.outWidth < 0) {
            Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
            return;
        } else {
            // If EXIF cannot be read, orientation stays 0. That matches neither rotation, so the
            // stored width and height are used as they are.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(pathname);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = 0;
            if (exif != null)
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int max_dim_width = file_size_options.outWidth;
            int max_dim_height = file_size_options.outHeight;
            // Images stored with a 90 or 270 degree rotation display with width and height
            // swapped. The swap makes the 2:1 test below run on the displayed size.
            if ((orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                max_dim_width = file_size_options.outHeight;
                max_dim_height = file_size_options.outWidth;
            }

            // A 4000x2000 image passes (2000 <= 2000) and skips cropping, while 4000x2100 goes to
            // CropActivity. Integer halving means a 4001-wide image needs a height of 2000 or
            // less.
            if (max_dim_height <= (max_dim_width / 2)) {

                // Same size rule as for the cropped result in onActivityResult.
                Point point = BitmapResizer.decodeFileSize(file_size_options, Utility.maxSizeForDimension(this));
                if (point != null) {
                    if (point.x == -1)
                        startTinyActivity(pathname, 2);
                    else
                        fileSizeAlertDialogBuilder(pathname);
                }

            } else {
                startCropActivity(pathname);
            }
        }
    }

    /**
     * External storage root, then the directory resource, then the crop file name. The same path
     * is given to CropActivity and checked after it returns, so both uses depend on this one
     * method.
     */
    private String getResultPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getResources().getString(R.string.directory) + getString(R.string.crop_file_name);
        return path;
    }

    /**
     * A which value outside 0 to 4 falls back to 2, the largest dialog option.
     */
    void startTinyActivity(String pathname, int which) {
        if (which > 4 || which < 0)
            which = 2;

        int size = Utility.maxSizeForDimension(this);
        Intent intent = new Intent(this, TinyPlanetActivity.class);
        intent.putExtra("selectedImagePath", pathname);
        intent.putExtra("MAX_SIZE", size);
        intent.putExtra("SIZE_OPTION", which);
        // EXIF is taken from the uncropped source, because the cropped file comes from
        // CropActivity.
        intent.putExtra("original_image_path_for_exif", imageLoader.selectedImagePath);
        Utility.logFreeMemory(this);
        // Clears the camera flag, since the shot has now been handed on.
        cameraCalled = false;
        startActivity(intent);
    }

    /**
     * Always the same pic.jpg in the external storage root. Each new photo overwrites the last,
     * and the URI can be rebuilt after recreation.
     */
    private Uri getImageUri() {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
        return uri;
    }

    /**
     * inJustDecodeBounds makes decodeStream read only the header, filling outWidth and outHeight
     * without pixel memory; both stay -1 when the file is no decodable image. Returns null when
     * the file cannot be opened, since FileNotFoundException is an IOException.
     */
    public static BitmapFactory.Options getFileSizeOptions(File f) {

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            return o;
        } catch (IOException e) {
        }
        return null;
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void requestForPermission(String permission, int constant) {
        ActivityCompat.requestPermissions(this,
                new String[]{permission},
                constant);
    }

    /**
     * First step of the chain: ask for write permission if it is missing, otherwise move on to the
     * read check.
     */
    public void requestForWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_STORAGE_PERMISSION);
        } else {
            requestForReadStoragePermission();
        }

    }

    /**
     * Each request asks for one permission, so exactly one grant result is expected. An empty
     * array from a cancelled request counts as denied. A denial shows a non-cancelable dialog
     * whose OK button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_WRITE_STORAGE_PERMISSION:

                boolean permission_result =
                        grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;

                if (permission_result) {
                    // Write granted, so the chain continues to the read permission.
                    requestForReadStoragePermission();
                } else {
                    AlertDialog permission_warn_permission_storage = new AlertDialog.Builder(this).setMessage(R.string.permission_warn_storage)
                            .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).create();
                    permission_warn_permission_storage.show();
                }
                break;
            case REQUEST_READ_STORAGE_PERMISSION:

                boolean permission_result_read =
                        grantResults.length == 1 && grantResults[grantResults.length - 1] ==
                                PackageManager.PERMISSION_GRANTED;

                if (permission_result_read) {
                    selectImage();
                } else {
                    AlertDialog permission_warn_permission_storage = new AlertDialog.Builder(this).setMessage(R.string.permission_warn_storage)
                            .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).create();
                    permission_warn_permission_storage.show();
                }
                break;
            default:
                // Request codes this activity did not issue go to FragmentActivity, which routes
                // fragment requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Second step of the chain: ask for read permission if it is missing, otherwise open the
     * picker at once.
     */
    public void requestForReadStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_STORAGE_PERMISSION);
        } else {
            selectImage();
        }

    }

    private void getGoogleAnalyticsTracker() {
    }

    private void hitGoogleAnalyticsTracker() {
    }

    private void stopHitGoogleAnalyticsTracker() {
    }
}
