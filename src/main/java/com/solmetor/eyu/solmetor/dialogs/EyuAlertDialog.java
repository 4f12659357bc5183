/*
 * Built entirely in code, so it needs no layout resource.
 */
package com.solmetor.eyu.solmetor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The SDK's loading dialog: a spinner and a message. */
public class EyuAlertDialog extends Dialog {
    /**
     * A LinearLayout's default horizontal orientation puts the spinner to the left of the text;
     * cancelable decides whether Back can close the dialog.
     */
    public EyuAlertDialog(Activity activity, String message, boolean cancelable) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        setCancelable(cancelable);
    }
}
