/*
 * Wires an exit overlay in the activity: OK finishes the activity, Cancel hides the overlay, and
 * Save delegates to the caller's saveImage. The constructor looks up the overlay and its buttons,
 * so the activity's content view must already contain them. It requests an AdMob native ad into
 * the overlay only for users who have neither purchased nor run the pro version.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.view.View;

import com.elvalia.adlib.R;
import com.elvalia.common_libs.CommonLibrary;

public class NativeExitMainHelper {

    private Activity activity;
    private NativeExitMainListener nativeExitMainListener;
    private View exitScreen=null;

    public interface NativeExitMainListener
    {
        public void saveImage();
    }

    public NativeExitMainHelper(Activity activity, NativeExitMainListener nativeExitMainListener)
    {
        this.activity = activity;

        exitScreen = activity.findViewById(R.id.layout_admob_native_exit);
        activity.findViewById(R.id.exit_screen_ok).setOnClickListener(exitAdListener);
        activity.findViewById(R.id.exit_screen_cancel).setOnClickListener(exitAdListener);
        activity.findViewById(R.id.exit_screen_save).setOnClickListener(exitAdListener);

        this.nativeExitMainListener = nativeExitMainListener;

        if (!CommonLibrary.purchased && !CommonLibrary.isAppPro(activity)) {

            new AdmobNativeAdvancedHelper(activity, R.string.admob_native_advanced_exit_ad_main, R.id.exit_nativeAdContainer, R.layout.admob_native_ad_app_install_front, R.layout.admob_native_ad_content_front, false, -1);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * buttons are bound.
     */
    private View.OnClickListener exitAdListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.exit_screen_cancel) {
                exitScreen.setVisibility(View.INVISIBLE);
            } else if (id == R.id.exit_screen_ok) {
                activity.finish();
            } else if (id == R.id.exit_screen_save) {
                nativeExitMainListener.saveImage();
            }
        }
    };

    public void showExitMenu()
    {
        // Retries the lookup when the constructor found no overlay.
        if (exitScreen == null) {
            exitScreen = activity.findViewById(R.id.layout_admob_native_exit);
        }
        exitScreen.setVisibility(View.VISIBLE);
        exitScreen.bringToFront();
    }

    public void hideExitMenu()
    {
        // Unlike showExitMenu, this does not retry the lookup, so it expects the overlay to have
        // been found already.
        exitScreen.setVisibility(View.INVISIBLE);
    }
}
