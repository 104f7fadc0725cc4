package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog of the given theme showing a view that the caller has built (and wires itself).
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int themeResId, View contentView) {
        super(context, themeResId);
        setContentView(contentView);
    }
}
