/*
 * Shows the image named in the launching intent as a tiny planet on an OpenGL ES 2.0 surface.
 * Seven seek bars set float parameters that this activity keeps and passes to the renderer. Saving
 * has two phases: saveImage2 shows a blocking progress dialog, sets the renderer's save flag and
 * queues a pixel read on the GL thread; startSaveImageTask then runs SaveImageTask, which writes
 * the file off the UI thread and, in onPostExecute, branches on a mode number to toast, share,
 * finish or offer a crop. A crop comes back through onActivityResult, which picks the file that
 * exists, copies EXIF data to it and opens the saved-image screen.
 */
package com.elvalia.tinyplanetlib;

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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.elvalia.cropimages.CropActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.example.imagesavelib.ImageSavedActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;

import util.opengl.TinyPlanetRenderer;

public class  TinyPlanetActivity extends Activity {
	private GLSurfaceView mGLSurfaceView;
	private final static String TAG = "TinyPlanetActivity";
	/**
	 * Mode used by both save buttons; in SaveImageTask it keeps the saved path and opens the
	 * select-image dialog instead of showing a toast or a share intent.
	 */
	public static final int SAVE_MODE = 5;
	/**
	 * Path of the image to render, from the selectedImagePath extra; copyExifData also uses it as
	 * the EXIF source when original_image_path_for_exif is absent.
	 */
	public String pathName = "";
	MenuDialog menuDialog;
	TinyPlanetRenderer renderer;
	Context mContext = this;

	AdView adView;
	/**
	 * Request code that onActivityResult matches to recognise the crop screen's return.
	 */
	private static final int CROP_IMAGE = 21;
	SelectImageDialog selectImageDialog;
	SharedPreferences appPreferences; 
	static {
		// Loads the native library once, when the class is initialised, so it is in place before
		// onCreate builds the renderer.
		System.loadLibrary("plasma");
	}

	/**
	 * Registers one file with the media scanner: the constructor connects, the scan starts only
	 * when the connected callback arrives, and the connection closes when that scan completes, so
	 * each instance handles exactly one file.
	 */
	final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mConn;
		private String mFilename;
	    private String mMimetype;

		public MyMediaScannerConnectionClient (Context ctx,
				File file, String mimetype) {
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
	
	
	public void onCreate (final Bundle icicle) {
		// The window feature and flags are set before setContentView, because requestWindowFeature
		// must be called before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(icicle);
		setContentView(R.layout.tiny_planet_main);
		// The result is OK from the start, so the caller receives RESULT_OK however this activity
		// later finishes.
		setResult(Activity.RESULT_OK,new Intent());
        Bundle extras = getIntent().getExtras();
    	
        	pathName = extras.getString("selectedImagePath");
        	originalImagePathForExif = extras.getString("original_image_path_for_exif");
        	
        	// Bundle.getInt returns 0 for a missing key, so a caller that omits these extras
        	// passes 0 to the renderer.
        	MAX_SIZE = extras.getInt("MAX_SIZE");
        	sizeOption = extras.getInt("SIZE_OPTION");

		if(appPreferences==null)
			appPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);

		// Edge blending defaults to on when the preference has never been set.
		boolean blendEdge=appPreferences.getBoolean("blend_edge", true);

		mGLSurfaceView = new GLSurfaceView(this);

		// finish() does not leave onCreate, so without ES 2.0 the layout code below still runs
		// while renderer stays null.
		if (detectOpenGLES20()) {
			// Tell the surface view we want to create an OpenGL ES 2.0-compatible
			// context, and set an OpenGL ES 2.0-compatible renderer.
			mGLSurfaceView.setEGLContextClientVersion(2);
			renderer = new TinyPlanetRenderer(this, pathName, MAX_SIZE, sizeOption,blendEdge);
			mGLSurfaceView.setRenderer(renderer);
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		} else {
			Log.e("Tiny Planet", "OpenGL ES 2.0 not supported on device.  Exiting...");
			finish();
		}
		
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		float glPadding = getResources().getDimension(R.dimen.gl_padding);
		// Side of the square GL view: the shorter screen side minus the padding on both edges,
		// e.g. 1080x1920 with 16px padding gives 1080 - 32 = 1048.
		final int size = (int) ((Math.min(width, height)-2.0f*glPadding));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		mGLSurfaceView.setLayoutParams(layoutParams);
		((LinearLayout) findViewById(R.id.gl_container)).addView(mGLSurfaceView,0);
		seekbarZoom = (SeekBar) findViewById(R.id.seekBar_zoom);
		seekbarRotate = (SeekBar) findViewById(R.id.seekBar_rotate);
		seekbarLatitude = (SeekBar) findViewById(R.id.seekBar_latitude);
		seekbarLongtitude = (SeekBar) findViewById(R.id.seekBar_longitude);
		seekbarWarp = (SeekBar) findViewById(R.id.seekBar_wrap);
		seekbarTwist = (SeekBar) findViewById(R.id.seekBar_twist);
		seekbarBulge = (SeekBar) findViewById(R.id.seekBar_bulge);

		// All seven bars share one listener, which tells them apart by view id.
		seekbarZoom.setOnSeekBarChangeListener(seekbarListener);
		seekbarRotate.setOnSeekBarChangeListener(seekbarListener);
		seekbarLatitude.setOnSeekBarChangeListener(seekbarListener);
		seekbarLongtitude.setOnSeekBarChangeListener(seekbarListener);
		seekbarWarp.setOnSeekBarChangeListener(seekbarListener);
		seekbarTwist.setOnSeekBarChangeListener(seekbarListener);
		seekbarBulge.setOnSeekBarChangeListener(seekbarListener);

		Utility.isPackageLite(mContext);

		// The array positions are the indexes that setFooterButtonBg takes: 0 basic, 1 pro, 2
		// reset, 3 save.
		footerMenuButtonList = new Button[4];
		footerMenuButtonList[0]= (Button) findViewById(R.id.button_control_basic);
		footerMenuButtonList[1]= (Button) findViewById(R.id.button_control_pro);
		footerMenuButtonList[2]= (Button) findViewById(R.id.button_reset_params);
		footerMenuButtonList[3]= (Button) findViewById(R.id.button_save);

		controlBasic = (TableLayout)findViewById(R.id.control_basic);
		controlPro = (TableLayout)findViewById(R.id.control_pro);

		footerBgActiveColor = this.getResources().getColor(R.color.footer_bg_active);
		// The basic panel is the one shown first, so its button starts highlighted.
		setFooterButtonBg(0);
		getGoogleAnalyticsTracker();
		appPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	Button[] footerMenuButtonList;
	TableLayout controlBasic;
	TableLayout controlPro;
	int footerBgActiveColor;

	void showSelectImageDialog() {
		selectImageDialog = new SelectImageDialog(this, R.style.select_image_theme);
		selectImageDialog.setContentView(R.layout.select_image_menu_dialog);
		selectImageDialog.setCancelable(true);
		selectImageDialog.show();
	}

	void cancelSelectImageDialog() {
		if (selectImageDialog!=null) {
			try {
				selectImageDialog.dismiss();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Resets every footer button to the normal selector and then highlights one, so exactly one
	 * stays marked; index must be 0 to 3.
	 */
	void setFooterButtonBg(int index) {
		for (int i = 0; i < footerMenuButtonList.length; i++){
		    footerMenuButtonList[i].setBackgroundResource(R.drawable.selector_footer_buttons);
		}
		footerMenuButtonList[index].setBackgroundResource(R.drawable.footer_border_selected);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 is 2.0 and any later version such as 0x30000 also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}


	@Override
	protected void onResume() {
		if (pathName!=null)
			Log.e("pathName",pathName);
		super.onResume();
		// The GL surface has to follow the activity lifecycle so that it can recreate its context
		// on resume and release it on pause.
		mGLSurfaceView.onResume();
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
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

	@Override
	protected void onDestroy() {
		if (adView!=null) {
			adView.removeAllViews();
			adView.destroy();
		}
		Log.e("ondestroy", "yo");
		// Releases the renderer's texture buffer and clears the reference, so no later use reaches
		// the released buffer. Without OpenGL ES 2.0 there is no renderer.
		if (renderer != null) {
			TinyPlanetRenderer.freeNativeBuffer(renderer.texBufferByteBUffer);
			renderer.texBufferByteBUffer = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts a save for the given mode; the progress dialog cannot be cancelled and is closed only
	 * in SaveImageTask.onPostExecute. The flag is set before the event is queued, and getPixels
	 * runs through queueEvent because pixels can only be read on the GL thread, where the context
	 * is current.
	 */
	public void saveImage2(int mode) {
		saveImageDialog = new ProgressDialog(mContext);
		saveImageDialog.setMessage(getString(R.string.save_dialog_message));
		saveImageDialog.setCancelable(false);
		saveImageDialog.show();

		renderer.saveImageFlag = true;
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.getPixels(mode);
			}
		});
	};
	
	/**
	 * The mode reaches the task as its only parameter and becomes saveMode there.
	 */
	public void startSaveImageTask(int mode) {
		new SaveImageTask().execute(mode);
	}

	/**
	 * Writes the image in doInBackground and handles the outcome on the UI thread. Modes: 0 and 4
	 * show a toast and scan the file (4 then finishes), 1 sends a JPEG, 2 does nothing more, 3
	 * sends through a chooser, 5 opens the select-image dialog. resultPath stays null when the
	 * renderer returns no path.
	 */
	public class SaveImageTask extends AsyncTask < Object, Object, Object > {
		int saveMode=0;
		String resultPath = null;

		@Override
		protected Object doInBackground(Object... params) {
			if (params!=null) {
				// saveMode stays 0 when no parameters come in; startSaveImageTask always passes
				// one.
				saveMode = (Integer)params[0];
			}
			resultPath = renderer.saveImage(saveMode);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (saveImageDialog != null) {
				try {
					saveImageDialog.dismiss();
				}
				catch (Exception e) {}
			}
			
			// EXIF data is copied before the file is shared, scanned or shown; copyExifData does
			// nothing when the path is null.
			copyExifData(resultPath);

			logFreeMemory();
			//save mode
			if (saveMode == 0 || saveMode==4) {
				// A failed save has no path: it is reported, and there is nothing to scan.
				Toast toast = Toast.makeText(mContext, resultPath == null ? getString(R.string.image_save_error_toast_message) :
						getString(R.string.image_saved_toast_message) + 
						ImageUtility.getPrefferredDirectoryPath(mContext, false, false,false) + 
						getString(R.string.folder),
						Toast.LENGTH_LONG);
				// Centres the toast and halves its default offsets.
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,  toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				if (resultPath != null)
					new MyMediaScannerConnectionClient (getApplicationContext(), new File(resultPath), null);
				if (saveMode == 4) {
					finish();
				}
			}
			//share mode start
			else if (saveMode==1) {
				try {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// The flag lets the send activity run in its own task.
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.setType("image/jpeg");
					// No intent is started when the save produced no path.
					if (resultPath!=null) {
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, 	Uri.fromFile(new File(resultPath)));
						TinyPlanetActivity.this.startActivity(emailIntent);
					}
				} 
				catch (Exception e) {
					// startActivity throws when no app handles ACTION_SEND, and that exception
					// ends up here.
					Toast toast = Toast.makeText(mContext, "There is no email app installed on your device to handle this request.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,  toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
			else if (saveMode==2) {
			}
			else if (saveMode==3) {
				try {
					// Mode 3 wraps the send intent in a chooser so the user picks the app; any
					// exception is ignored.
					Uri path =Uri.fromFile(new File(resultPath));
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, path);
					intent.setType("image/png");
					TinyPlanetActivity.this.startActivity(Intent.createChooser(intent,"Send email using"));
				}
				catch (Exception e) {}
			}  
			else if (saveMode==5) {
				if (resultPath!=null) {
					// Both select-image dialog buttons and onActivityResult read this field later.
					savedImageResultPath = resultPath;
					showSelectImageDialog();
				}
			}
		}
	}
	
	String twitterUploadFile = null;

	/**
	 * Opens the saved-image screen with the path plus display extras (folder, share text, ad
	 * flags), but only when a path exists, then asks the media scanner to index the file.
	 */
	void startSaveActivity(String resultPath) {
		
		Log.e("TinyPlanetActivity","SaveImageActivity");
		Intent saveImageIntent = new Intent(mContext, 
				ImageSavedActivity.class);
		if (resultPath!=null) {
			saveImageIntent.putExtra("imagePath", resultPath);
			saveImageIntent.putExtra("urlFacebookLike",getString(R.string.facebook_like_url));
			saveImageIntent.putExtra("proVersionUrl","com.elvalia.tinyplanet");
			saveImageIntent.putExtra("folder", ImageUtility.getPrefferredDirectoryPath(mContext, false, false,false));
			saveImageIntent.putExtra("twitter_message", getString(R.string.hashtag_twitter)+" ");
			saveImageIntent.putExtra("should_show_ads",Utility.isPackageLite(mContext));
			Utility.isPackageLite(mContext);			
			saveImageIntent.putExtra("show_inter_ad", false);	

			startActivity(saveImageIntent);
		}

		new MyMediaScannerConnectionClient (getApplicationContext(), new File(resultPath), null);
	}
   	
	/**
	 * Dispatches clicks by view id. Buttons in the menu dialog close that dialog first, ignoring
	 * any failure, then save with their own mode: save 5, share 1, second share 2, email 3.
	 */
	public void myClickHandler(View v) {
		int id = v.getId();

		if (id == R.id.button_save_image) {
			try{
				if (menuDialog!=null && menuDialog.isShowing())
					menuDialog.dismiss();
			}
			catch (Exception e) {}
			saveImage2(SAVE_MODE);
		}
		else if (id == R.id.button_reset_params) {
			resetParameters();
		}
		else if (id == R.id.button_share) {
			try{
				if (menuDialog!=null && menuDialog.isShowing())
					menuDialog.dismiss();
			}
			catch (Exception e) {}
			saveImage2(1);
		}
		else if (id == R.id.button_facebook_share) {
			try{
				if (menuDialog!=null && menuDialog.isShowing())
					menuDialog.dismiss();
			}
			catch (Exception e) {}
			saveImage2(2);
		}
		else if (id == R.id.button_email) {
			try{
				if (menuDialog!=null && menuDialog.isShowing())
					menuDialog.dismiss();
			}
			catch (Exception e) {}
			saveImage2(3);
		}
		else if (id == R.id.button_control_basic) {
			//basic control
			controlBasic.setVisibility(View.VISIBLE);
			controlPro.setVisibility(View.INVISIBLE);
			setFooterButtonBg(0);
		}
		else if (id == R.id.button_control_pro) {
			//pro control
			if (!Utility.isPackageLite(mContext)) {
				controlBasic.setVisibility(View.INVISIBLE);
				controlPro.setVisibility(View.VISIBLE);
				setFooterButtonBg(1);
			}
		}
		else if (id == R.id.button_save) {
			saveImage2(SAVE_MODE);
		} 
		else if (id == R.id.button_menu_save) {
			// Both select-image buttons use savedImageResultPath, which mode 5 stored before it
			// opened this dialog.
			cancelSelectImageDialog();
			startSaveActivity(savedImageResultPath);
		}
		else if (id==R.id.button_menu_crop_save) {
			cancelSelectImageDialog();
			startCropActivity(savedImageResultPath);
		}
	}
	String cropResultPath=null;
	/**
	 * The target path is picked here and kept in cropResultPath, so onActivityResult can check it
	 * if the crop screen returns no path.
	 */
	private void startCropActivity(String resultPath) {
		Intent intentNew = new Intent(this, CropActivity.class);
		intentNew.putExtra("image-path", resultPath);
		intentNew.putExtra("result-path", getCropResultPath());
		intentNew.putExtra("mode", 1);
		startActivityForResult(intentNew, CROP_IMAGE);
	}
	private String getCropResultPath() {
		String directory = ImageUtility.getPrefferredDirectoryPath(this, false, false,false);
		Log.e(TAG,"directory "+directory);
		// The name has a one-second timestamp, so two crops started in the same second get the
		// same file name.
		cropResultPath = directory+"IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
		return cropResultPath;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the outcome is judged from files on disk. Order: the returned
		// result_path if that file exists, otherwise the planned cropResultPath; if neither
		// exists, nothing happens. With a returned path, the uncropped save is deleted and the
		// crop is shown; without one, the uncropped save is shown even when the planned crop file
		// exists.
		if (requestCode==CROP_IMAGE) {
			String resultPath = null;
			if (data!=null) {
				Bundle extras = data.getExtras();	
				resultPath = extras.getString("result_path");
				Log.e("result path", resultPath);
			}

			String currentResultPath = cropResultPath;
			if (resultPath!=null)
				currentResultPath = resultPath;

			boolean fileExist = false;

			if (new File (currentResultPath).exists() ) {
				fileExist = true;
			}
			else {
				currentResultPath = cropResultPath;
				if (new File (currentResultPath).exists() ) 
					fileExist = true;
				else {
					fileExist = false;
				}
			}
			if (fileExist==false) {
				return;
			}
			
			if (resultPath!=null) {
				File original = new File (savedImageResultPath);
				if (original.exists() ) 
				{
					// Removes the uncropped image, so only the cropped file stays in the folder.
					original.delete();
				}
			}
			else { 
				currentResultPath = savedImageResultPath;
			}
			copyExifData(currentResultPath);
			startSaveActivity(currentResultPath);
		}
	}
	void showMenuDialog() {
		menuDialog = new MenuDialog(mContext);
		menuDialog.setContentView(R.layout.menu_dialog);
		menuDialog.setCancelable(true);
		menuDialog.show();
	}

	String savedImageResultPath;
	
	AlertDialog saveImageAlert;
	/**
	 * Back is intercepted only when the SD card is available. Yes saves in mode 4, which finishes
	 * once saving ends; No finishes without saving; Cancel just closes the prompt.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// replaces the default 'Back' button action 
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& Utility.isSDCardAvialable()) { 


			AlertDialog.Builder saveImageBuilder = new AlertDialog.Builder(mContext);
			saveImageBuilder.setMessage(getString(R.string.save_image_message))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					saveImage2(4);
				}
			})
			.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					return;
				}
			})
			.setNeutralButton(
					getString(R.string.no), new DialogInterface.OnClickListener () {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			saveImageAlert = saveImageBuilder.create();
			saveImageAlert.show();
			return true; 
		} 
		else { 
			return super.onKeyDown(keyCode, event); 
		} 
	} 

  	/**
  	 * Defaults that resetParameters restores; each one is what its seek bar's reset position maps
  	 * to in onProgressChanged.
  	 */
  	float zoom = 0.4f;
    float rotate = 0.0f;
    float latitude = 90.0f;
    float longitude = 0.0f;
    float warp = 0.0f;
    float twist = 0.0f;
    float bulge = 0.0f;
    int touchCount = 0;
    ProgressDialog saveImageDialog;
    
    /**
     * The progress values map back to the defaults: zoom 30 gives 0.1 + 0.30 = 0.4, latitude 90
     * gives 90, and 50 on warp, twist and bulge gives 0. Progress set from code does not set the
     * listener's touch flag, so nothing is sent per bar; the final call sends everything at once.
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
        renderer.setParameters(zoom, rotate, latitude, longitude, warp, twist, bulge);
    }
    
    void logFreeMemory () {
  		Log.e("free memory is : ",""+getFreeMemory());
    }
 
 	private long getFreeMemory() {
 		// Maximum Java heap minus the bytes in use on the native heap; it is only logged.
 		return Runtime.getRuntime().maxMemory() - android.os.Debug.getNativeHeapAllocatedSize();
 	}
 	SeekBar seekbarZoom,seekbarRotate,seekbarLatitude,seekbarLongtitude,seekbarWarp,seekbarTwist,seekbarBulge;
 	/**
 	 * touch is true between start and stop of a drag, so every change during a drag goes to the
 	 * renderer, while progress set from code only updates the fields. When the drag is released
 	 * the final values are sent.
 	 */
 	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
	    boolean touch = false;
	    public void onStopTrackingTouch(SeekBar seekBar) {
	        touch =false;
            renderer.setParameters(zoom, rotate, latitude, longitude, warp, twist, bulge);
        }

		public void onStartTrackingTouch(SeekBar seekBar) {
			touch =true;
		}


		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			int id = seekBar.getId();
			if (id == R.id.seekBar_latitude) {
				latitude = progress;
			}

			if (id == R.id.seekBar_longitude) {
				longitude = (progress);
			}

			if (id == R.id.seekBar_rotate) {
				rotate = progress;
			}

			if (id == R.id.seekBar_zoom) {
				// Each step adds 0.01 from a floor of 0.1: progress 0 gives 0.1 and 30 gives 0.4.
				zoom = (0.1f + progress / 100.0f);
			}

			if (id == R.id.seekBar_wrap) {
				// Centred at 50: progress 0 gives -2.0, 50 gives 0 and 75 gives 1.0.
				warp = (progress - 50) / 25.0f;
			}

			if (id == R.id.seekBar_twist) {
				// Centred at 50 with half the range of warp: 0 gives -1.0 and 75 gives 0.5.
				twist = (progress - 50) / 50.0f;
			}

			if (id == R.id.seekBar_bulge) {
				// Same mapping as twist: 25 gives -0.5 and 100 gives 1.0.
				bulge = (progress - 50) / 50.0f;
			}

			if (touch) {
				renderer.setParameters(zoom, rotate, latitude, longitude, warp, twist, bulge);
			}

			touchCount++;

		}
    }; 

 	String filemanagerstring;

	int sizeOption;
	int MAX_SIZE;
	String originalImagePathForExif;
	/** COPY EXIF DATA FROM SRC TO DST 
	 * */
	private void copyExifData(String dstPath ) {
		// The preferences are loaded again if the field is still null when a save completes.
		if(appPreferences==null)
			appPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);

		// Runs only when the keep_exif_data preference is on, which defaults to false, and the
		// save wrote a file.
		boolean is_keep_exif = appPreferences.getBoolean("keep_exif_data", false);
		// Runs only when the keep_exif_data preference is on (it defaults to off) and the save
		// produced a file.
		if (is_keep_exif && dstPath != null) {
			ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
			tags.add(ExifTagConstants.EXIF_TAG_ORIENTATION);
			tags.add(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH);
			tags.add(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT);
			tags.add(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH_IFD0);
			tags.add(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT_IFD0);
			tags.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
			tags.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);
			tags.add(ExifTagConstants.EXIF_TAG_WIDTH_RESOLUTION);
			tags.add(ExifTagConstants.EXIF_TAG_HEIGHT_RESOLUTION);
			// The original image named by the caller is the source; without one, the image being
			// edited is used.
			String srcPath = originalImagePathForExif;
			if (srcPath==null) {
				srcPath = pathName;
			}
			ExifHelper.copyExifData(new File(srcPath), new File(dstPath), tags);
		}
	}

    private void getGoogleAnalyticsTracker () {
    }

    private void hitGoogleAnalyticsTracker () {
    }

    private void stopHitGoogleAnalyticsTracker () {
    }
    
}
