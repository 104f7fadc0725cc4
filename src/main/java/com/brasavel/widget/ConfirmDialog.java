/*
 * Abstract confirmation dialog with a message line and cancel and confirm buttons; subclasses
 * implement onConfirm and may override init and onTitleClick. Each constructor builds the views
 * first and then calls init, so an overriding init can already use titleTV and the buttons.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wherecom.ika.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    protected TextView titleTV;

    protected Button cancelBtn, confirmBtn;

    public ConfirmDialog(Context context, String title, String confirmText) {
        super(context);
        createDialog(title, confirmText);
        // init runs last so the view fields are already set when subclass code runs.
        init();
    }

    public ConfirmDialog(Context context, int title, int confirmText) {
        super(context);
        createDialog(context.getString(title), context.getString(confirmText));
        init();
    }

    protected void init() {

    }

    /**
     * Controls whether tapping the message calls onTitleClick; onClick dismisses the dialog on a
     * message tap either way.
     */
    public void setTitleClickable(boolean clickable) {
        this.titleTV.setClickable(clickable);
        if (clickable) {
            this.titleTV.setOnClickListener(this);
        }
    }

    private void createDialog(String title, String confirmText) {
        // Must come before setContentView, since Android window features cannot be requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = this.getLayoutInflater().inflate(R.layout.dialog_confirm, null);

        cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);
        titleTV = (TextView) view.findViewById(R.id.tv_dialog_msg);
        titleTV.setText(title);
        confirmBtn.setText(confirmText);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        titleTV.setOnClickListener(this);

        this.setContentView(view);

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Centered and wrap-content in height over a transparent background, so only the inflated
        // layout is visible.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lay = window.getAttributes();
        lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_confirm:
                // onConfirm runs before dismiss, so it sees the dialog still showing.
                this.onConfirm();
                this.dismiss();
                break;
            case R.id.btn_dialog_cancel:
                this.dismiss();
                break;
            case R.id.tv_dialog_msg:
                if (titleTV.isClickable()) {
                    this.onTitleClick();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public abstract void onConfirm();

    /**
     * No-op by default; called only when the message view is clickable.
     */
    protected void onTitleClick() {

    }
}
