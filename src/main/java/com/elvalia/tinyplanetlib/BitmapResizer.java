/*
 * Reads image sizes from their bounds alone, without decoding pixels, and turns them into scale
 * factors for a requested box. Both decodeFileSize methods take the fractional factor from the
 * longer side, round it up to an integer divisor and divide the raw size by it.
 */
package com.elvalia.tinyplanetlib;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapResizer {

	/**
	 * Returns the ceiling of the larger of the two sides' ratios to their requested bounds, or 1
	 * when both sides fit. For example, 3000x2000 with 1024x1024 gives 3000/1024 = 2.93, which becomes 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		final int height = options.outHeight;
		final int width = options.outWidth;

		float fScale = 1;
		if (((height > reqHeight) || (width > reqWidth))) {
			if ((float) width / (float) reqWidth < (float) height / (float) reqHeight) {
				fScale = (float) height / (float) reqHeight;
			} else {
				fScale = (float) width / (float) reqWidth;
			}
		} else {
			fScale = 1;
		}

		inSampleSize = (int) Math.ceil(fScale);

		return inSampleSize;
	}

	/**
	 * Uses only the longer side's ratio: for 800x1200 and 1024, 1200/1024 gives 1.17. Small images
	 * can give less than 1, as 500x400 gives 0.49.
	 */
	public static float calculateInSampleSizeFloat(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		float fScale = 1;
		if (width < height) {
			fScale = (float) height / (float) reqHeight;
		} else {
			fScale = (float) width / (float) reqWidth;
		}

		// Large images are never scaled up
		if (((width > 1000) || (height > 1000))) {
			// Clamping applies only when a side exceeds 1000, so 1200x900 asked for 2048 yields 1
			// rather than 0.59.
			if (fScale < 1) {
				fScale = 1;
			}
		}

		return fScale;
	}

	public static Point decodeFileSize(File file, int reqSize)
	{
		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			float fScale = BitmapResizer.calculateInSampleSizeFloat(o, reqSize, reqSize);
			Log.e("fScale", ""+fScale);
			int inSampleSize = (int) Math.ceil(fScale);

			// Rejects images whose longer side is at most 0.7 of reqSize, so 600x400 for 1024
			// gives 0.59 and (-1, -1). Values above 0.7 and up to 1 round up to 1 and keep the raw
			// size.
			if (fScale <= 0.7f)
			{
				return new Point(-1, -1);
			}

			// Size scaled down by inSampleSize
			return new Point((o.outWidth / inSampleSize), (o.outHeight / inSampleSize));
		}
		catch (IOException e)
		{

		}
		return null;
	}

	/**
	 * Works like the file version but expects outWidth and outHeight already filled by a
	 * bounds-only decode.
	 */
	public static Point decodeFileSize(BitmapFactory.Options bitmapOptions, int reqSize)
	{
			float fScale = BitmapResizer.calculateInSampleSizeFloat(bitmapOptions, reqSize, reqSize);
			Log.e("fScale", ""+fScale);
			int inSampleSize = (int) Math.ceil(fScale);

			if (fScale <= 0.7f)
			{
				return new Point(-1, -1);
			}

			// Size scaled down by inSampleSize
			return new Point((bitmapOptions.outWidth / inSampleSize), (bitmapOptions.outHeight / inSampleSize));
	}

	/**
	 * Returns the raw dimensions, or null if the file cannot be opened or read.
	 */
	public static Point getFileSize(File file, int reqSize)
	{
		Point p = null;

		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			p = new Point(o.outWidth, o.outHeight);
		}
		catch (IOException e)
		{

		}
		return p;
	}
}
