package com.elvalia.facebook;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

/// <summary>
/// Provides common static functions.
/// </summary>
public class Utility {

    public final static int sizeDivider = 100000;
    private final static float limitDivider = 30;
    private final static float limitDividerGinger = 160;
    private final static String TAG = "Utility";

    /**
     * True only when the manifest meta-data "amazon_market" is exactly 1. A missing key, missing
     * meta-data or failed lookup gives false.
     */
    public static boolean getAmazonMarket(Context context) {
        int amazon_market = -1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            amazon_market = bundle.getInt("amazon_market");
            if (amazon_market < 0) {
                amazon_market = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            amazon_market = 0;
        }

        return amazon_market == 1;
    }

    /// <summary>
    /// Gets size of free memory available to application.
    /// </summary>
    /// <param name="context">Context of who wants free memory information.</param>
    /// <returns>Size of free memory available to application.</returns>
    public static long getFreeMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Memory class is in megabytes, so 64 becomes 67,108,864 bytes.
        int maxMemory = am.getMemoryClass() * 1024 * 1024;
        long nativeHeapSize = Debug.getNativeHeapAllocatedSize(); // used RAM
        return maxMemory - nativeHeapSize;
    }

    /// <summary>
    /// Gets an estimated maxs size of view dimensions (width or height seperately) for a map bitmap.
    /// </summary>
    /// <param name="context">Context of who wants estimate of dimensions.</param>
    /// <returns>Estimated maxs size of view dimensions (width or height seperately).</returns>
    public static int maxSizeForDimension(Context context) {
        double freeMemory = getFreeMemory(context);
        // For example, 40,000,000 bytes free gives sqrt(1,000,000) = 1000.
        return (int) Math.sqrt(freeMemory / (4 * 10));
    }

    /// <summary>
    /// Gets an estimated maxs size of view dimensions from the memory left to the application.
    /// </summary>
    /// <returns>Estimated maxs size of view dimensions (width or height seperately).</returns>
    public static int maxSizeForDimension() {
        return (int) Math.sqrt(getLeftSizeOfMemory() / (4 * 10));
    }

    /// <summary>
    /// Gets an estimated maxs size of view dimensions (width or height seperately) for a map bitmap.
    /// </summary>
    /// <param name="context">Context of who wants estimate of dimensions.</param>
    /// <returns>Estimated maxs size of view dimensions (width or height seperately).</returns>
    public static int maxSizeForDimension(Context context, int scale, float viewWidth) {

        float divider = limitDivider;
        // Up to Honeycomb the divider is 160 instead of 30, which gives a smaller limit.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            divider = limitDividerGinger;
        }

        // A negative remainder makes the root NaN, which casts to 0 and falls back to the default.
        // For example, 48,000,000 bytes with scale 4 and divider 30 gives about 632.
        int limit = (int) Math.sqrt((getLeftSizeOfMemory() / (scale * divider)));
        limit = limit <= 0 ? getDefaultLimit(scale, viewWidth) : limit;

        // The result never exceeds viewWidth / sqrt(scale), for example 1080 / 2 = 540.
        return Math.min(limit, getDefaultLimit(scale, viewWidth));
    }

    public static double getLeftSizeOfMemoryMb() {
        double nativeHeapSize = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf(1024 * 1024);
        // Each Runtime value is divided as a long before conversion, so those terms drop
        // fractional megabytes while the native term keeps them.
        return Double.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024)) - Double.valueOf(Runtime.getRuntime().totalMemory() / (1024 * 1024)) - nativeHeapSize;
    }

    public static double getLeftSizeOfMemory() {

        double nativeHeapSize = Double.valueOf(Debug.getNativeHeapAllocatedSize());

        // In bytes: Java heap ceiling minus used Java heap minus allocated native heap. The result
        // may be negative.
        return Double.valueOf(Runtime.getRuntime().maxMemory())
                - (
                Double.valueOf(Runtime.getRuntime().totalMemory())
                        - Double.valueOf(Runtime.getRuntime().freeMemory())
        )
                - nativeHeapSize;
    }

    private static int getDefaultLimit(int scale, float viewWidth) {
        int limit = (int) (viewWidth / Math.sqrt(scale));
        Log.e(TAG, "limit = " + limit);

        return limit;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Within both bounds the size stays 1. For example, 4000x3000 with 1000x1000 requested
        // takes the width > height branch: ceil(3000 / 1000) = 3.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = (int) Math.ceil((float) height / reqHeight);
            } else if (width <= height) {
                inSampleSize = (int) Math.ceil((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Opens the page at url, or the given in-app activity when no app takes the link.
     */
    public static void launchFacebook(Context context, Class fallbackActivity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            intent = new Intent(context, fallbackActivity);
        }
        context.startActivity(intent);
    }

    public static boolean shouldShowAds(Context context) {
        return context.getPackageName().toLowerCase().contains("colorme");
    }
}
