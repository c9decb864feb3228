/*
 * Static helpers for an image app: memory budgeting, choosing decode sizes from that budget,
 * loading a photo with downsampling and EXIF rotation, and blending a wide image's left and right
 * edges so it wraps. getRotatedBitmap reads the EXIF orientation and then calls decodeFile, which
 * picks a sample size from the image bounds, a target dimension and the texture limit. Both
 * maxSizeForDimension variants turn getFreeMemory into a side length. getTotalMemory reads
 * /proc/meminfo and falls back to the ActivityManager or getFreeMemory. crossFeather recycles its
 * input, and getRotatedBitmap recycles its intermediate decode in the rotated cases.
 */
package com.elvalia.tinyplanetlib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elvalia.facebook.FacebookLike;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Utility {
	private static String TAG = "Utility";
	public static void logFreeMemory(Context context) {
		Log.e("free memory",""+getFreeMemory(context));
	}
	/**
	 * Drops the file name, then returns the last directory segment with its leading separator,
	 * e.g. "/a/b/c.jpg" gives "/a/b" and then "/b"; a path with no separator makes substring(0,
	 * -1) throw.
	 */
	public static String getDirectoryFromPath(String filePath){
		String path="";
		int index=filePath.lastIndexOf(File.separator);
		filePath=filePath.substring(0, index);
		index=filePath.lastIndexOf(File.separator);
		path=filePath.substring(index,filePath.length());
		return path;
	}
	/**
	 * Launches facebook page for like
	 */
	public static final void launchFacebook(Context context) {
		
		String facebookLikeUrl = context.getString(R.string.facebook_like_url);
		
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setData(Uri.parse(facebookLikeUrl));
		// An empty list from queryIntentActivities means no activity can view the URL, so the
		// in-app FacebookLike screen is opened instead; the toast below is shown in either case.
		if (context.getPackageManager()
				.queryIntentActivities(intent1,
						PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {

			// No app can open the link, fall back to the in-app page
			Intent intent = new Intent(context, FacebookLike.class);
			context.startActivity(intent);

		} else {
			context.startActivity(intent1);
		}
		Toast.makeText(context, context.getString(R.string.facebook_like_us), Toast.LENGTH_LONG).show();
	}
	public static boolean getAmazonMarket(Context context){
		int market=0;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// getInt returns 0 for a missing key, and missing meta-data leaves bundle null, whose
			// exception the catch turns into 0; only a value of exactly 1 gives true.
			market = bundle.getInt("amazon_market");
			
			if(market<0)market=0;
			
		}catch (Exception e) {
			e.printStackTrace();
			market=0;
		}
		
		if(market==1){
			return true;
		}
		
		return false;
	}
	public static boolean isSDCardAvialable(){
		boolean isSdCardAvialble=false;
		String status= Environment.getExternalStorageState();
		// Only a writable mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return
		// false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			 isSdCardAvialble=true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
		}

		return isSdCardAvialble;
		
		
	}
	public static int maxSizeForDimension1(Context context){
		int max_size=0;

		float d;
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){

			d=40.0f;
		}else{
			d=80.0f;
		}
		// Side of a square whose area is free bytes divided by d, e.g. 64 MiB / 40 = 1677721,
		// whose square root is truncated to 1295.
		int value=(int) (getFreeMemory(context)/d);
		max_size=(int)Math.sqrt(value);

		return max_size;
	}

	public static int maxSizeForDimension(Context context){
		int maxSize;
		long nMemoryClass=((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		nMemoryClass=nMemoryClass*1024*1024;

		long max = Runtime.getRuntime().maxMemory();

		double d;

		// A runtime max heap over 1.5 times the memory class uses the smaller divisor and so a
		// larger side: 48 MiB free gives 1831 with 15 and 1295 with 30. A negative free value
		// makes sqrt return NaN, which the int cast turns into 0.
		if(max>nMemoryClass*1.5f){

			d=15.0;


		}else{
			d=30.0;

		}

		maxSize=(int)Math.sqrt(getFreeMemory(context)/(d));

		Log.e(TAG, "maxSize "+maxSize);

		// The result never exceeds 2048 pixels.
		return Math.min(maxSize, 2048);
	}
	public static long getFreeMemory(Context context){

		long nMemoryClass=((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so this converts to bytes before subtracting native heap
		// use; e.g. 64 MB minus 10 MiB native is 56623104. The result can go negative.
		nMemoryClass=nMemoryClass*1024*1024;

		long nNativeUsage = Debug.getNativeHeapAllocatedSize();
		return nMemoryClass-nNativeUsage;
	}
	public static boolean isPackageLite(Context context) {
		// Case-insensitive substring test, so any package name containing "lite" anywhere matches.
		return context.getPackageName().toLowerCase().contains("lite");
		
	}


	/**
	 * totalMem needs API 16; getTotalMemory only calls this when SDK_INT is above
	 * ICE_CREAM_SANDWICH_MR1.
	 */
	@SuppressLint("NewApi")
	public static long getTotalMemory16(Context context){

		ActivityManager mi = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
		mi.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem;

	}
	public static long getTotalMemory(Context context) {		
		long initial_memory=-1;
		try{
			BufferedReader br=new BufferedReader(new FileReader("/proc/meminfo"),8192);
			String load = br.readLine();
			// The first meminfo line reads like "MemTotal: 2048000 kB", so token 1 is the total in
			// kilobytes, scaled to bytes below as a long.
			String[] memory = load.split("\\s+");    
			int bLength=memory.length;

			for(int i=0;i<bLength;i++){
				Log.i(load,memory[i]+"\t");      
			}

			initial_memory = Integer.parseInt(memory[1]);
			Log.e(TAG,"initial_memory "+initial_memory);      
			initial_memory=initial_memory*1024;
			br.close();

			// A non-positive parse falls back like an IOException does; other exceptions, such as
			// a parse failure, are not caught here.
			if(initial_memory>0)
				return initial_memory;
			else
				if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					return getTotalMemory16(context);
				}else
					return getFreeMemory(context);


		}catch (IOException e) {

			if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				return getTotalMemory16(context);
			}else
				return getFreeMemory(context);

		}
	}
	public static Bitmap getRotatedBitmap(String filePath,int MAX_IMAGE_DIMENSION_FINAL,int sizeOption,int maxTextureSize){
		String orientation="";

		try {
			ExifInterface exif=new ExifInterface(filePath);
			orientation=exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			if(orientation==null)
				orientation="";			
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Bitmap bitmap;

		// EXIF values 6, 8 and 3 map to 90, 270 and 180 degree rotations. Any other value,
		// including a missing tag or unreadable EXIF that leaves the empty string, decodes without
		// rotation.
		if(orientation.contentEquals("6")){
			bitmap = decodeFile(filePath,MAX_IMAGE_DIMENSION_FINAL,sizeOption,maxTextureSize);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			// createBitmap with the matrix builds a new rotated bitmap, so the unrotated decode is
			// recycled and only the copy is returned.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap .getWidth(), bitmap .getHeight(), matrix, false);
			bitmap.recycle();
			return rotatedBitmap;
		}else if(orientation.contentEquals("8")){
			bitmap = decodeFile(filePath,MAX_IMAGE_DIMENSION_FINAL,sizeOption,maxTextureSize);
			Matrix matrix = new Matrix();
			matrix.postRotate(270);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap .getWidth(), bitmap .getHeight(), matrix, false);
			bitmap.recycle();
			return rotatedBitmap;
		}else if(orientation.contentEquals("3")){
			bitmap = decodeFile(filePath,MAX_IMAGE_DIMENSION_FINAL,sizeOption,maxTextureSize);
			Matrix matrix = new Matrix();
			matrix.postRotate(180);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap .getWidth(), bitmap .getHeight(), matrix, false);
			bitmap.recycle();
			return rotatedBitmap;
		}else{
			
			return decodeFile(filePath,MAX_IMAGE_DIMENSION_FINAL,sizeOption,maxTextureSize);
		}		

	}
	public static Bitmap crossFeather(Bitmap final_bitmap) {
		// The blend strip is a twentieth of the width, e.g. 100 px for a 2000 px image.
		int blend_width=final_bitmap.getWidth()/20;
		int imageHeight= final_bitmap.getHeight();
		// Copies into a new ARGB_8888 bitmap so setPixels can write to it; the input is recycled
		// and must not be used by the caller afterwards.
		Bitmap new_bitmap = Bitmap.createBitmap(final_bitmap.getWidth(),final_bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(new_bitmap);
		canvas.drawBitmap(final_bitmap, 0, 0, new Paint());
		final_bitmap.recycle();

		// Blend the left and right edge strips so the image wraps around seamlessly
		int blend_pixel_count=blend_width*imageHeight;
		int[] frontPixels=new int[blend_pixel_count];
		int[] backPixels=new int[blend_pixel_count];

		new_bitmap.getPixels(frontPixels, 0, blend_width, 0, 0, blend_width, imageHeight);

		new_bitmap.getPixels(backPixels, 0, blend_width, new_bitmap.getWidth()-blend_width, 0,blend_width, imageHeight);

		for(int i=0;i<imageHeight;i++) {
			for(int j=0;j<blend_width;j++) {
				int ndx=i*blend_width+j;
				// t = j/blend_width runs from 0 up to just under 1. The front strip keeps t² of
				// itself and the back strip keeps 1 − sqrt(t) of itself, e.g. at t = 0.5 these are
				// 0.25 and about 0.29. Column 0 of the front becomes the back pixel.
				float gridValue=(float)j/blend_width;
				float sqrtValue=(float)Math.sqrt(gridValue);
				float powerValue=gridValue*gridValue;

				frontPixels[ndx]=Color.rgb((int)(powerValue*Color.red(frontPixels[ndx]) + (1.0f - powerValue)*Color.red(backPixels[ndx])),
				(int)(powerValue*Color.green(frontPixels[ndx]) + (1.0f - powerValue)*Color.green(backPixels[ndx])),
				(int)(powerValue*Color.blue(frontPixels[ndx]) + (1.0f - powerValue)*Color.blue(backPixels[ndx]))
				);
				// This reads frontPixels[ndx] after it was overwritten above, so the back strip
				// blends toward the already mixed front value. Color.rgb makes every blended pixel
				// opaque.
				backPixels[ndx]=Color.rgb((int)(sqrtValue*Color.red(frontPixels[ndx]) + (1.0f - sqrtValue)*Color.red(backPixels[ndx])),
				(int)(sqrtValue*Color.green(frontPixels[ndx]) + (1.0f - sqrtValue)*Color.green(backPixels[ndx])),
				(int)(sqrtValue*Color.blue(frontPixels[ndx]) + (1.0f - sqrtValue)*Color.blue(backPixels[ndx]))
				);

			}
		}

		new_bitmap.setPixels(frontPixels, 0, blend_width, 0, 0, blend_width, imageHeight);
		new_bitmap.setPixels(backPixels, 0, blend_width, new_bitmap.getWidth()-blend_width, 0, blend_width, imageHeight);
		// Trims half a strip from each side, e.g. 2000 px wide starts at x = 50 and keeps 1900 px.
		Bitmap feathered_bitmap=Bitmap.createBitmap(new_bitmap, blend_width/2, 0,new_bitmap.getWidth()-blend_width, imageHeight);
		new_bitmap.recycle();

		return feathered_bitmap;
	}
	/**
	 * Convert file to bitmap. 
	 */
	static Bitmap decodeFile(String filePath,int MAX_IMAGE_DIMENSION_FINAL,int sizeOption,int maxTextureSize){
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath,o);


		//Use maxTextureSize for determine image size.
		Log.e("max texture size ",maxTextureSize+"");
		// The target is capped at half the texture limit, e.g. 2048 for a 4096 limit.
		if(MAX_IMAGE_DIMENSION_FINAL>maxTextureSize/2)
			MAX_IMAGE_DIMENSION_FINAL=maxTextureSize/2;
		//Find the correct scale value. It should be the power of 2.
		int width_orig = o.outWidth, height_orig = o.outHeight;
		int scale = 1;
		// Halves until half the longer side no longer exceeds the target: 6000x4000 with target
		// 2048 stops at 3000x2000 with scale 2, so the decode can be up to twice the target.
		while(true){
			if(Math.max(width_orig, height_orig)/2 > MAX_IMAGE_DIMENSION_FINAL){
				width_orig /= 2;
				height_orig /= 2;
				scale *= 2;
			}
			else
				break;
		}


		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// sizeOption 1 doubles the scale and 0 triples it; any other value leaves the power-of-two
		// scale unchanged.
		if(sizeOption==1)
			scale=scale*2;
		if(sizeOption==0)
			scale=scale*3;

		o2.inSampleSize = scale;
		Log.e("sizeOption", ""+sizeOption);
		Log.e("scale", ""+scale);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, o2);
		// Null when the file is missing or not a picture; then there is nothing to log.
		if (bitmap!=null) {
			Log.e("decoded file height",String.valueOf(bitmap.getHeight()));
			Log.e("decoded file width",String.valueOf(bitmap.getWidth()));
		}
		return bitmap;
	}

}
