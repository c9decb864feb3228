/*
 * A three-step rating prompt shown as a dialog fragment. The nudge panel's buttons replace it with
 * either the rate panel or the feedback panel. The buttons in those panels open a store page, open
 * a feedback email chooser, or just close the dialog. One shared click listener routes all six
 * buttons by view id and uses the activity field captured in onCreateView, so clicks depend on
 * that method having run. onResume sizes the window to a fraction of the display, and show adds
 * the fragment with a commit that tolerates state loss.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RatingRequestDialogFragment extends DialogFragment {

    Button buttonEnjoyYes;
    Button buttonEnjoyNo;
    Button buttonRateYes;
    Button buttonRateNo;
    Button buttonFeedbackYes;
    Button buttonFeedbackNo;
    TextView textViewEnjoy;
    Activity activity;
    View layoutRate;
    View layoutFeedBack;
    View layoutEnjoy;

    /**
     * Both nudge answers call AppirateUtils.markNeverRate, so the mark is recorded as soon as the
     * user answers the nudge, whichever way they answer.
     */
    OnClickListener rateOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Library R.id values are not constants, so no switch here
            int id = v.getId();
            if (id == R.id.irr_nudge_accept_btn) {

                layoutRate.setVisibility(View.VISIBLE);
                layoutEnjoy.setVisibility(View.GONE);

                AppirateUtils.markNeverRate(activity);

            } else if (id == R.id.irr_nudge_decline_btn) {

                layoutFeedBack.setVisibility(View.VISIBLE);
                layoutEnjoy.setVisibility(View.GONE);

                AppirateUtils.markNeverRate(activity);

            } else if (id == R.id.irr_rate_accept_btn) {

                // If getPackageInfo throws, the exception is only printed, and packageName keeps
                // its initial value, which is still passed to the store below.
                String packageName = "";
                PackageManager manager = activity.getPackageManager();
                try {
                    packageName = manager.getPackageInfo(activity.getPackageName(), 0).packageName;
                } catch (NameNotFoundException e1) {
                    e1.printStackTrace();
                }

                if (AppirateUtils.getAmazonMarket(activity)) {
                    Uri uri = Uri.parse("amzn://apps/android?p=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } else {
                    AppirateUtils.openPlayStoreToRate(activity, packageName);
                }

                dismiss();

            } else if (id == R.id.irr_rate_decline_btn) {

                dismiss();

            } else if (id == R.id.irr_feedback_accept_btn) {

                // FeedbackUtil gets a fixed one-address recipient array and the application name,
                // then shows its email chooser from the activity.
                String applicationName = FeedbackUtil.getApplicationName(activity);

                new FeedbackUtil(new String[]{"feedback@app-support.example"}, applicationName)
                        .showFeedbackEmailChooser(activity);

                dismiss();

            } else if (id == R.id.irr_feedback_decline_btn) {

                dismiss();

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.integrated_rating_request, container);

        // Kept in a field for the click listener, which needs it as the context for the utility
        // calls and the package manager lookup.
        activity = getActivity();

        layoutRate = view.findViewById(R.id.irr_rate_layout);
        layoutFeedBack = view.findViewById(R.id.irr_feedback_layout);
        layoutEnjoy = view.findViewById(R.id.irr_nudge_layout);

        buttonEnjoyYes = (Button) view.findViewById(R.id.irr_nudge_accept_btn);
        buttonEnjoyNo = (Button) view.findViewById(R.id.irr_nudge_decline_btn);

        buttonEnjoyYes.setOnClickListener(rateOnClickListener);
        buttonEnjoyNo.setOnClickListener(rateOnClickListener);

        buttonRateYes = (Button) view.findViewById(R.id.irr_rate_accept_btn);
        buttonRateNo = (Button) view.findViewById(R.id.irr_rate_decline_btn);

        buttonRateYes.setOnClickListener(rateOnClickListener);
        buttonRateNo.setOnClickListener(rateOnClickListener);

        buttonFeedbackYes = (Button) view.findViewById(R.id.irr_feedback_accept_btn);
        buttonFeedbackNo = (Button) view.findViewById(R.id.irr_feedback_decline_btn);

        buttonFeedbackYes.setOnClickListener(rateOnClickListener);
        buttonFeedbackNo.setOnClickListener(rateOnClickListener);

        textViewEnjoy = (TextView) view.findViewById(R.id.irr_nudge_text);

        String applicationName = FeedbackUtil.getApplicationName(activity);

        // The rate_request_enjoy string is used as a format pattern, with the application name as
        // its only argument.
        textViewEnjoy.setText(String.format(getString(R.string.rate_request_enjoy), applicationName));

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog gets content, which the fragment adds
        // later from onCreateView, so it is done right after the base dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {

        Window window = getDialog().getWindow();

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;

        // Below HONEYCOMB_MR2 the older getWidth and getHeight are used, because getSize is called
        // only from that level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        // The casts truncate: for a 1080 by 1920 display this gives 1036 (from 1036.8) by 633
        // (from 633.6).
        window.setLayout((int) (width * 0.96), (int) (height * 0.33f));

        window.setGravity(Gravity.CENTER);

        // Because this runs on every resume, the size is recomputed from the current display each
        // time the fragment resumes.
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Commit allowing state loss; a failing transaction is ignored
        try {
            // The base show commits normally, but this commit may also happen after the host's
            // state is saved, in which case the add is not kept across a state restore. If the
            // transaction throws IllegalStateException, the dialog is simply not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
        }
    }
}
