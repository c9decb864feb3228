/*
 * Static helpers for an image app: memory budgeting, photo loading, edge blending and small device
 * and package checks. getFreeMemory is the shared base figure: maxSizeForDimension and
 * maxSizeForDimension1 turn it into a pixel side length, and getTotalMemory falls back to it on
 * older systems. Photos flow through getRotatedBitmap, which reads the EXIF orientation and calls
 * decodeFile for a downsampled bitmap before rotating it. The bitmap methods recycle the bitmaps
 * they are given, so a caller must stop using a bitmap once it has passed it in. No state is
 * shared apart from the log tag.
 */
package com.elvalia.tinyplanet;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import java.util.List;

public class Utility {
	
	private static String TAG = Utility.class.getSimpleName();

	//--------------------------------------------------------------------------------
	
	public static void logFreeMemory( Context context )
	{
		Log.e( "free memory", String.valueOf( getFreeMemory( context ) ) );
	}
	
	//--------------------------------------------------------------------------------
	
	public static String getDirectoryFromPath( String path )
	{
		// The result is the last directory name with its leading separator. For "/a/b/c.jpg",
		// lastIndex is 4, the prefix "/a/b" gives initIndex 2, and the result is "/b". The path
		// needs at least one separator, or substring gets a negative end index and throws.
		int lastIndex = path.lastIndexOf( File.separator );
		int initIndex = path.substring( 0, lastIndex ).lastIndexOf( File.separator );
		return path.substring( initIndex, lastIndex );
	}
	
	//--------------------------------------------------------------------------------

	public final static void launchFacebook( Context mContext )
	{	
		String urlFb = mContext.getString(R.string.facebook_like_url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlFb));

		// MATCH_DEFAULT_ONLY keeps only activities that accept the implicit view intent. An empty
		// list means nothing on the device can open the URL.
		List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0)
		{
			// No app can open the page, fall back to the in-app like screen
			Intent moreFacebookLike = new Intent(mContext,FacebookLike.class);
			mContext.startActivity(moreFacebookLike);
		}
		else
		{
			mContext.startActivity(intent);
		}

		// The toast is shown on both branches, after the activity has been started.
		Toast.makeText(mContext, mContext.getString(R.string.facebook_like_us), Toast.LENGTH_LONG).show();
	}
	
	//----------------------------------------------------------------------------

	public static boolean getAmazonMarket( Context context )
	{
		int amazon = 0;
	
		try
		{
			// The manifest metadata is read as an int. If there is no metadata bundle, the null
			// dereference is caught below and amazon stays 0.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);		
			Bundle bundle = ai.metaData;
			amazon = bundle.getInt("amazon_market");

			if( amazon < 0 )
			{
				amazon = 0;
			}
		} 
		catch( Exception e )
		{
			e.printStackTrace();
		}
	
		// Only the exact value 1 selects the Amazon market. Any other value, a missing key or an
		// exception gives false.
		if( amazon == 1 )
		{
			return true; 
		}
		else
		{
			return false;
		}
	}

	//----------------------------------------------------------------------------



	public static boolean isSDCardAvialable()
	{
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only a fully mounted volume counts as available. A read-only mount and every other state
		// return false.
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
		    mExternalStorageWriteable = true;
		}
		else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) 	
		{
		    mExternalStorageWriteable = false;
		}
		else
		{
		    mExternalStorageWriteable = false;
		}

		return mExternalStorageWriteable;
	}
	
	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------	
	
	public static int maxSizeForDimension1( Context context )
	{
		float divider = 80;

		if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ) 
		{
			divider = 40;
		}

		// The free bytes are split into a budget of about divider bytes per pixel, and the square
		// root gives the side of a square image. For example, 40 MiB free with divider 40 gives
		// 1048576 pixels, so the side is 1024.
		int maxSize = (int) Math.sqrt( getFreeMemory( context ) / divider );		
		return maxSize;
	}
	  
	//--------------------------------------------------------------------------------	
 
	public static int maxSizeForDimension( Context context )
	{
		int mult =  1048576;
		int maxSize;

		ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );	
		// The memory class is in megabytes, so it is scaled to bytes to compare with
		// Runtime.maxMemory.
		long heapMemory = am.getMemoryClass() * mult;
		long maxMemory = Runtime.getRuntime().maxMemory();

		// A runtime limit above 1.5 times the memory class indicates a larger heap, so only 15
		// bytes per pixel are reserved instead of 30. For example, 30 MiB free at 30 bytes per
		// pixel gives a side of 1024.
		if( maxMemory > heapMemory*1.5f )
		{
			maxSize = (int) Math.sqrt( getFreeMemory( context ) / 15.0 );	
		}
		else
		{
			maxSize = (int) Math.sqrt( getFreeMemory( context ) / 30.0 );	
		}
 
		int canvasMax = 2048;
		
		Log.e( TAG, "maxSize " + maxSize );
		
		// The side is capped at 2048 whatever the memory estimate is.
		return Math.min(maxSize, canvasMax);
	}
	
	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------	
	 
	public static long getFreeMemory( Context context )
	{
		int mult =  1048576;
		long freeMemory;

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		int heapMemory = am.getMemoryClass() * mult;

		// The memory class in bytes minus the native heap in use. The result is negative when
		// native allocations exceed the memory class.
		freeMemory = heapMemory-Debug.getNativeHeapAllocatedSize();
		return freeMemory;
	}	
	
	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------
	
	public static boolean isPackageLite( Context context )
	{
		// The match is case-insensitive and can fall anywhere in the package name.
		return ( context.getPackageName().toLowerCase().contains( "lite" ) );
	}
	
	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------	
	
	@SuppressLint( "NewApi" )
	public static long getTotalMemory16( Context context )
	{
		ActivityManager actManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		
		actManager.getMemoryInfo( memInfo );
		
		// totalMem only exists from API 16. Callers here reach this method only when SDK_INT is
		// above ICE_CREAM_SANDWICH_MR1 (15).
		long totalMemory = memInfo.totalMem;
		return totalMemory;
	}

	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------	

	public static long getTotalMemory( Context context )
	{
	  String meminfoPath = "/proc/meminfo";
	  long totalMemory = 0;
	  long initial_memory = 0;
	  try
	  {
		  FileReader fileReader = new FileReader( meminfoPath );
		  BufferedReader bufferedReader = new BufferedReader( fileReader, 8192 );
		  
		  // The first line of /proc/meminfo has the form "MemTotal:   1024000 kB". Splitting on
		  // whitespace puts the number in fields[1].
		  String firstLine = bufferedReader.readLine();
		  String[] fields = firstLine.split( "\\s+"	);  
		  
		  for( String unit : fields )
		  {
			  Log.i( firstLine, unit + "\t" );
		  }
		    
		  initial_memory = Integer.parseInt( fields[1] );
		  
		  Log.e( TAG, "initial_memory " + initial_memory );
		    
		  // The value is in kilobytes, so 1024000 kB becomes 1048576000 bytes.
		  totalMemory = initial_memory*1024;
		  
		  bufferedReader.close();
		
		  // A zero or negative reading falls back to the same path as a read failure: the system
		  // total on API 16 and up, otherwise the free-memory estimate.
		  if( totalMemory <= 0 )
		  {
			  if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
			  {
				  totalMemory = getTotalMemory16( context );
			  }
			  else
			  {
				  totalMemory = getFreeMemory( context );
			  }
		  }
	 }
	 catch( IOException e ) 
	 {
		
		if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
		{
			totalMemory = getTotalMemory16( context );
		}
		else
		{	
			totalMemory = getFreeMemory( context );
		} 
	 }

	 return totalMemory;
	}	

	//------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------	
	
	public static Bitmap crossFeather( Bitmap btm )
	{	
		Bitmap newBtm;
		Bitmap btm2;
		Canvas c;
		int width;
		int height;
		float ratio;
		float ratio1;
		int[] leftPixelArray;
		int[] rightPixelArray;
		int index;
		int r;
		int g;
		int b;
		
		// The feather strip is one twentieth of the width. A 2000-pixel-wide image gives strips
		// 100 pixels wide at each edge.
		width  = btm.getWidth()/20;
		height = btm.getHeight(); 
		
		newBtm = Bitmap.createBitmap( btm.getWidth(), btm.getHeight(), Bitmap.Config.ARGB_8888 );
		c = new Canvas( newBtm );
		// The source is copied into a new ARGB_8888 bitmap so that its pixels can be rewritten.
		// The input is then recycled, so the caller's bitmap is no longer usable.
		c.drawBitmap( btm, 0, 0, new Paint());
		
		btm.recycle();
	
		leftPixelArray  = new int[width*height];
		rightPixelArray = new int[width*height];
		
		newBtm.getPixels( leftPixelArray, 0, width, 0, 0, width, height );
		newBtm.getPixels( rightPixelArray, 0, width, newBtm.getWidth()-width, 0, width, height );
		
		for( int j = 0; j < height;j++ )
		{
			for( int i = 0; i < width; i++ )
			{
				// Both strip arrays are row-major with stride width, so the same index addresses
				// matching columns of the left and right edge strips.
				index = j * width + i;
				
				// ratio runs from 0 to just under 1 across the strip. Squaring it makes the left
				// edge lean harder on right-strip colours, and the square root makes the right
				// edge ease back toward them faster. At i = 0 both weights are 0, so the left
				// column becomes a copy of the right strip's first column.
				ratio  = (float)i/(float)width;
				ratio1 = (float)Math.sqrt( ratio );
				ratio *= ratio;
				
				r = (int) (( Color.red(leftPixelArray[index] ) * ratio ) + (1.0f - ratio)* Color.red(rightPixelArray[index] ) );
				g = (int) (( Color.green(leftPixelArray[index] ) * ratio ) + (1.0f - ratio)* Color.green(rightPixelArray[index] ) );
				b = (int) (( Color.blue(leftPixelArray[index] ) * ratio ) + (1.0f - ratio)* Color.blue(rightPixelArray[index] ) );
				
				leftPixelArray[index] = Color.rgb(r, g, b); 
				
				// This second blend reads the left pixel that was just rewritten, so the right
				// strip is mixed with the already blended left colour. Color.rgb drops alpha, so
				// both strips become fully opaque.
				r = (int) (( Color.red(leftPixelArray[index] ) * ratio1 ) + (1.0f - ratio1)* Color.red(rightPixelArray[index] ) );
				g = (int) (( Color.green(leftPixelArray[index] ) * ratio1 ) + (1.0f - ratio1)* Color.green(rightPixelArray[index] ) );
				b = (int) (( Color.blue(leftPixelArray[index] ) * ratio1 ) + (1.0f - ratio1)* Color.blue(rightPixelArray[index] ) );
								
				rightPixelArray[index] = Color.rgb(r, g, b); 
			}
		}
	
		newBtm.setPixels( leftPixelArray, 0, width, 0, 0, width, height );
		newBtm.setPixels( rightPixelArray, 0, width, newBtm.getWidth()-width, 0, width, height );
				
		// Half a strip is cut from each side. With width 2000 and strips of 100, the crop keeps x
		// from 50 to 1950, which is 1900 pixels.
		btm2 = Bitmap.createBitmap( newBtm, width/2 , 0, newBtm.getWidth()-width, height );
		newBtm.recycle();
		
		return btm2;
	}
	
	public static Bitmap getRotatedBitmap( String filePath, int MAX_SIZE, int sizeOption, int maxTextureSize )
	{
		String orientation = "";
		ExifInterface exifInterface;
		Bitmap newBtm = null;
		
		try
		{
			exifInterface = new ExifInterface( filePath );
			// A read failure leaves orientation empty, so the image is decoded without rotation.
			orientation = exifInterface.getAttribute( ExifInterface.TAG_ORIENTATION );
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
		if( orientation == null )
		{
			orientation = "";
		}
		
		// EXIF orientation 6 needs a 90-degree clockwise turn, 8 needs 270 and 3 needs 180. Any
		// other value, including flips, falls to the plain decode.
		if ( orientation.contentEquals( "6" ) )
		{
			Bitmap btm;
			Matrix matrix;
			
			btm = decodeFile( filePath, MAX_SIZE, sizeOption,maxTextureSize );
			matrix = new Matrix();
			matrix.postRotate( 90f );
			
			// The rotated copy swaps width and height for 90 and 270 degrees. The decoded original
			// is then recycled.
			newBtm = Bitmap.createBitmap( btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false );
			btm.recycle();
		}
		else if( orientation.contentEquals( "8" ) )
		{
			Bitmap btm;
			Matrix matrix;
			
			btm = decodeFile( filePath, MAX_SIZE, sizeOption, maxTextureSize );
			matrix = new Matrix();
			matrix.postRotate( 270f );
			
			newBtm = Bitmap.createBitmap( btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false );
			btm.recycle();
		}
		else if ( orientation.contentEquals( "3" ) )
		{
			Bitmap btm;
			Matrix matrix;
			
			btm = decodeFile( filePath, MAX_SIZE, sizeOption, maxTextureSize );
			matrix = new Matrix();
			matrix.postRotate( 180f );
			
			newBtm = Bitmap.createBitmap( btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false );
			btm.recycle();
		}
		else
		{	
			newBtm = decodeFile( filePath, MAX_SIZE, sizeOption, maxTextureSize );
		}
		
		return newBtm;
	}
	
	static Bitmap decodeFile( String filePath, int MAX_SIZE, int sizeOption, int maxTextureSize )
	{		
		BitmapFactory.Options o;
		int scale;
		int widthTmp;
		int heightTmp;
		int correctSize;
		int new_MAX_SIZE;
		
		o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// This first pass reads only the image dimensions into outWidth and outHeight, without
		// allocating pixels.
		BitmapFactory.decodeFile( filePath, o );

		new_MAX_SIZE = MAX_SIZE;
		Log.e( "max texture size decodeFile", maxTextureSize + "" );

		// The limit is held to half the texture size, so that a decode up to twice the limit still
		// fits the GPU texture.
		if( MAX_SIZE > maxTextureSize / 2 )
		{
			new_MAX_SIZE = maxTextureSize / 2;
		}

		//Find the correct scale value. It should be the power of 2.
		widthTmp  = o.outWidth;
		heightTmp = o.outHeight;
		scale     = 1;

		while( true )
		{
			correctSize = Math.max( widthTmp, heightTmp );

			// The loop halves until half the longer side fits the limit, so the decoded longer
			// side can reach twice the limit. For 4000x3000 with a limit of 1024, one halving
			// gives 2000, and 1000 fits, so scale is 2.
			if( correctSize/2 <= new_MAX_SIZE ) 
			{
				break;
			}

			widthTmp  /= 2;
			heightTmp /= 2;
			scale *= 2;        
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();

		// sizeOption 1 doubles the scale and 0 triples it. Other values keep the computed scale,
		// so with scale 2 these give 4, 6 or 2.
		if( sizeOption == 1 )
		{
			scale *= 2;
		}

		if( sizeOption == 0 )
		{
			scale *= 3;
		}

		// BitmapFactory rounds a sample size that is not a power of two down to one, so a scale of
		// 6 decodes like 4.
		o2.inSampleSize = scale;

		Log.e( "sizeOption", sizeOption + "" );
		Log.e( "scale",      scale + "");

		Bitmap decoded = BitmapFactory.decodeFile( filePath, o2 );

		// Null when the file is missing or not a picture; then there is nothing to log.
		if( decoded != null )
		{
			Log.e( "decoded file height", String.valueOf( decoded.getHeight() ) );
			Log.e( "decoded file width", String.valueOf( decoded.getWidth() ) );
		}

		return decoded;
	}
}
