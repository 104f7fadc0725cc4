package com.brasavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.widget.UpdateDialog;

/**
 * Offers a newer version: a dialog with the server's message that sends the user to the store
 * page. Status 1 suggests the update (it can be put off), status 2 forces it (leaving the dialog
 * closes the screen). Once the user goes to update, App.isDownload stops further offers.
 */
public class DownloadManager {

    private final Context context;
    private final String marketUrl;
    private final String message;

    public DownloadManager(Context context, String marketUrl, String message) {
        this.context = context;
        this.marketUrl = marketUrl;
        this.message = message;
    }

    public void showNoticeDialog(final int status) {
        UpdateDialog dialog = new UpdateDialog(context) {
            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                App.isDownload = true;
                openStore();
                closeIfForced(status);
            }

            @Override
            public void onBackPressClick() {
                closeIfForced(status);
            }
        };
        dialog.setTitle(R.string.updateFound);
        if (!StringUtil.isEmpty(message)) {
            ((TextView) dialog.findViewById(R.id.update_title)).setText(message);
        }
        dialog.setLeftBtnText(R.string.updateLater);
        dialog.setRightBtnText(R.string.updateNow);
        dialog.setLeftButtonVisible(status != 2);
        dialog.show();
    }

    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void closeIfForced(int status) {
        if (status == 2 && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
