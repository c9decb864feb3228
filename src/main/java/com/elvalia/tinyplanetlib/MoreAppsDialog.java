/*
 * Title-less dialog that asks the user to visit a store listing and reports the answer to a
 * listener: 0 for the yes button, 1 for no. It dismisses itself after either button. With buy set,
 * its message is replaced by an upgrade text before it shows.
 */
package com.elvalia.tinyplanetlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppsDialog extends Dialog {
    Context mContext;
    boolean buy = false;

    public interface ICustomDialogEventListener {
        public void customDialogEvent(int which);
    }

    /**
     * Shorthand that leaves buy false, so the layout's own text stays.
     */
    public MoreAppsDialog(MainActivity act, ICustomDialogEventListener customDialogEventListener) {
        this(act, customDialogEventListener, false);
    }

    private ICustomDialogEventListener onCustomDialogEventListener;

    public MoreAppsDialog(Context c, ICustomDialogEventListener customDialogEventListener,
                          boolean buy) {
        super(c);
        mContext = c;
        // The title-less feature is requested in the constructor, before onCreate sets the
        // content, because the window rejects it afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called without a null check by both buttons, so a listener must be supplied.
        this.onCustomDialogEventListener = customDialogEventListener;
        this.buy = buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = LayoutInflater.from(mContext);
        LinearLayout moreAppsLayout = (LinearLayout)
                li.inflate(R.layout.more_apps_dialog, null);
        setContentView(moreAppsLayout);
        Button ok = (Button) findViewById(R.id.btn_more_apps_yes);
        Button no = (Button) findViewById(R.id.btn_more_apps_no);

        if (buy) {
            TextView tv = (TextView) findViewById(R.id.market_text);
            tv.setText("Buy Tiny Planet FX Pro to remove ads ang get much more features!");
        }

        // Shows the yes button in its pressed state as the suggested choice.
        ok.setPressed(true);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still open.
                onCustomDialogEventListener.customDialogEvent(0);
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomDialogEventListener.customDialogEvent(1);
                dismiss();
            }
        });

    }
}
