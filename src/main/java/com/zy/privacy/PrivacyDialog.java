/*
 * A plain Dialog whose only addition is the dialog_privacy content view; its size, text and
 * buttons are left to whoever creates it.
 */
package com.zy.privacy;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the privacy layout from its constructor on, so its views can be looked up before show().
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
    }
}
