/*
 * Shows a dialog without a title bar, whose content comes from the rate_me_dialog layout, with its
 * yes button drawn pressed.
 */
package com.elvalia.tinyplanetlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogRateMe extends Dialog {

    Context mContext;

    public DialogRateMe(Context context) {
        super(context);
        mContext = context;
        // Requested here because window features must be set before any content is added in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LinearLayout mainlayout =
                (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.rate_me_dialog, null);

        setContentView(mainlayout);

        Button btnYes = (Button) findViewById(R.id.btn_rate_me_yes);
        // This only gives the pressed look; no click is fired.
        btnYes.setPressed(true);
    }
}
