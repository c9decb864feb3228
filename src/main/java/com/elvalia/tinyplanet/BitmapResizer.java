/*
 * Works out how far an image must shrink to fit a requested size, reading only its bounds via
 * inJustDecodeBounds. The decodeFileSize methods take a float factor from
 * calculateInSampleSizeFloat, round it up to a whole divisor and divide each side by it. A factor
 * of 0.7 or less yields (-1, -1).
 */
package com.elvalia.tinyplanet;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class  BitmapResizer {
/**
 * Returns 1 when both sides fit; otherwise it returns the larger side ratio rounded up. For
 * example, 4000x3000 for 1000x1000 gives ratios 4 and 3, so the result is 4.
 */
public static int calculateInSampleSize(
        BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    float fScale = 1;
    int inSampleSize;

    if (height > reqHeight|| width > reqWidth) {
        // Scale by the larger of the two sides' ratios to their requested sizes
        if ((float)width/reqWidth<(float)height/reqHeight){
            fScale = (float)height/reqHeight;
        }else{
            fScale = (float)width/reqWidth;
        }
    }

    inSampleSize = (int) Math.ceil(fScale);
    return inSampleSize;
}


/**
 * Uses only the longer side's ratio, so the factor can fall below 1; for example, 800x600 for 1200
 * gives 0.667.
 */
public static float calculateInSampleSizeFloat(
BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
final int height = options.outHeight;
final int width = options.outWidth;
float fScale;

if (width<height){
fScale = (float)height/reqHeight;
}else{
fScale = (float)width/reqWidth;
}

// Large images are never scaled up
if ((width>1000||height>1000)&&fScale<1) {
    fScale=1;
}

return fScale;
}


public static Point decodeFileSize(File rawFile,int myWidth) {
Point size=null;
    try {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(rawFile);
        BitmapFactory.decodeStream(in,null, o);
        in.close();
        float fScale=0;
        int inSampleSize;
        fScale =calculateInSampleSizeFloat(o, myWidth, myWidth);
        Log.e("fScale", fScale+"");

        inSampleSize = (int) Math.ceil(fScale);
        // For example, 3000x2000 for 1000 gives a factor of 3, so the size is (1000, 666) by
        // integer division.
        if (fScale<=0.7) {
            // Image is too small; signalled by (-1, -1)
            size = new Point(-1, -1);
        }else{
            size = new Point(o.outWidth/inSampleSize,o.outHeight/inSampleSize);
        }
    }
    catch (IOException e) {}
    return size;
}


/**
 * Works like the file version, but takes Options whose bounds the caller has already decoded.
 */
public static Point decodeFileSize(BitmapFactory.Options o,int myWidth) {
    float fScale=0;
    int inSampleSize;
    Point size;

    fScale =calculateInSampleSizeFloat(o, myWidth, myWidth);
    Log.e("fScale", fScale+"");

    inSampleSize = (int) Math.ceil(fScale);
    if (fScale<=0.7) {
        size = new Point(-1, -1);
    }else{
        size = new Point(o.outWidth/inSampleSize,o.outHeight/inSampleSize);


    }
    return size;
}


public static Point getFileSize(File rawFile,int myWidth) {

    Point size=null;
    try {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(rawFile);
        BitmapFactory.decodeStream(in,null, o);
        in.close();
        int width=o.outWidth;
        int height=o.outHeight;
        size=new Point(width,height);
    }
    catch (IOException e) {}
    return size;
}


}
