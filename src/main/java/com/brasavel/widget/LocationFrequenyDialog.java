package com.brasavel.widget;

import android.content.Context;
import android.view.View;

/**
 * A dialog of the given theme showing a view that the caller has built; the same as MessageDialog.
 */
public class LocationFrequenyDialog extends MessageDialog {

    public LocationFrequenyDialog(Context context, int themeResId, View contentView) {
        super(context, themeResId, contentView);
    }
}
