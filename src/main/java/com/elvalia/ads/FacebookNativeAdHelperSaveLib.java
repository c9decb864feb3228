/*
 * Loads a Facebook Audience Network native ad for one placement and, when it arrives, fills an
 * inflated layout with its title, body, call-to-action and a cover image sized to the screen. The
 * constructor inflates the layout and starts the load at once, so setFacebookNativeAdListener can
 * only be called after loading has begun; callbacks that come before it are not forwarded.
 * onAdLoaded adds the AdChoices icon once, binds the views through the static inflateAd, hides an
 * optional banner view in the main layout, and notifies the listener. onDestroy releases the ad.
 */
package com.elvalia.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.elvalia.adlib.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdHelperSaveLib implements NativeAdListener {


    /**
     * Value meaning there is no banner view to hide; onAdLoaded compares bannerAdId against -1.
     */
    public static final int BANNER_ID_SENTINEL = -1;
    private FacebookNativeAdListener fanAdListner;

    // Notified when the Facebook native ad has loaded or failed.
    public interface FacebookNativeAdListener{
        public void onFANAdLoaded();
        public void onFANError();
    }


    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    private Context context;
    private ViewGroup mainLayout;
    private ViewGroup nativeAdContainer;
    private AdChoicesView adChoicesView;

    private String placementId;
    /**
     * View id inside mainLayout that is hidden once a native ad loads; -1 skips that step.
     */
    private int bannerAdId = -1;

    protected static final String TAG = "FacebookNativeAdHelperSaveLib";

    public void setFacebookNativeAdListener(FacebookNativeAdListener fanAdListner)
    {
        this.fanAdListner = fanAdListner;
    }

    public FacebookNativeAdHelperSaveLib(LinearLayout nativeAdContainer, Context context, ViewGroup mainLayout, int bannerAdId,
                                         String placementId, int layoutId) {
        this.context = context;
        this.mainLayout = mainLayout;
        this.nativeAdContainer = nativeAdContainer;
        this.bannerAdId = bannerAdId;
        this.placementId = placementId;

        init(nativeAdContainer, context, layoutId);
    }

    public void init(LinearLayout nativeAdContainer, Context context, int layoutId) {

        // inflate with a non-null root attaches the layout and returns the root itself, so
        // nativeAdView ends up referring to nativeAdContainer, which is why the cast to
        // LinearLayout holds.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Add the ad view to your activity layout
        nativeAdView =  (LinearLayout) inflater.inflate(layoutId, nativeAdContainer);;

        // Uses the placementId field, so the constructor must assign it before calling init; a
        // direct call to init reuses whatever placement is stored.
        nativeAd = new NativeAd(context, placementId);

        // Loading is asynchronous; results arrive through this object's onAdLoaded or onError.
        nativeAd.setAdListener(this);

        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        if (nativeAd != ad) {
            return;
        }
        Log.d(TAG, "onMediaDownloaded");
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(TAG, "facebook native onError");

        // Unlike onAdLoaded, errors are forwarded without checking which ad they belong to.
        if (fanAdListner != null)
            fanAdListner.onFANError();
    }

    @Override
    public void onAdLoaded(Ad ad) {

        if ((nativeAd == null) || (nativeAd != ad)) {
            // Ignore callbacks that are not for the current ad
            return;
        }
        // Unregister last ad
        nativeAd.unregisterView();

        nativeAdContainer.setVisibility(View.VISIBLE);


        // Add adChoices icon
        if (adChoicesView == null) {
            // Created only on the first load; later loads keep the icon built with the first ad
            // object.
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            // transparent white
            adChoicesView.setBackgroundColor(0x00FFFFFF);

            FrameLayout adUnit = (FrameLayout) nativeAdView.findViewById(R.id.adUnit);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.fan_ad_choices_width), FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER | Gravity.TOP | Gravity.RIGHT;

            // Index 1 places the icon right after the first child of adUnit, so adUnit must
            // already hold at least one child or addView throws.
            adUnit.addView(adChoicesView, 1, params);
        }

        // Inflate Native Ad into Container
        inflateAd(nativeAd, nativeAdView, context, nativeAdContainer);


        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                    if (id == R.id.nativeAdCallToAction) {
                        Log.d(TAG, "Call to action button clicked");
                    } else if (id == R.id.nativeAdMedia) {
                        Log.d(TAG, "Main image clicked");
                    } else {
                        Log.d(TAG, "Other ad component clicked");
                    }
                }
                // Returning false leaves the touch unconsumed, so the SDK's own click handling
                // still runs after the log line.
                return false;
            }});

        // The findViewById result is used directly, so bannerAdId must name a view inside
        // mainLayout.
        if ( (bannerAdId != -1) && (mainLayout!=null))
            mainLayout.findViewById(bannerAdId).setVisibility(View.GONE);


        if (fanAdListner != null)
            fanAdListner.onFANAdLoaded();
    }

    /**
     * Looks up views by fixed ids in adView, so the inflated layout must define nativeAdIcon,
     * nativeAdTitle, nativeAdBody, nativeAdMedia and nativeAdCallToAction.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context, View nativeAdContainer) {


        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        // Setting the Listener
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
                Log.i(TAG, "MediaViewEvent: Volume " + v);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i(TAG, "MediaViewEvent: Completed");
            }
        });

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        //Setting the Dynamic image aspect ratio, resize between width and height of the screen
        NativeAdBase.Image photo = nativeAd.getAdCoverImage();

        int width = photo.getWidth();
        int height = photo.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        int adjustedWidth = screenWidth;
        // Keeps the cover's aspect ratio at full screen width: a 1200x628 cover on a 1080x1920
        // screen gives 628*1080/1200 = 565 px, under the 640 px cap.
        int adjustedHeight = (int)(height * ((double)screenWidth/width));

        // Caps the media at a third of the screen height; a 1080x1080 cover on the same screen
        // would give 1080 and be cut to 640, so tall images lose their ratio.
        if (adjustedHeight > screenHeight/3)
            adjustedHeight = screenHeight/3;

        LinearLayout.LayoutParams adjustedLayout =
                new LinearLayout.LayoutParams(adjustedWidth, adjustedHeight);

        nativeAdMedia.setLayoutParams(adjustedLayout);

        // The list names the views the SDK makes clickable; the body text is left out.
        List<View> views = new ArrayList<View>();
        if (nativeAdTitle!=null)
            views.add(nativeAdTitle);
        if (nativeAdCallToAction!=null)
            views.add(nativeAdCallToAction);
        if (nativeAdMedia!=null)
            views.add(nativeAdMedia);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, views);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Releases the ad's view bindings and the ad itself; call it from the host's teardown.
     */
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
    }
}
