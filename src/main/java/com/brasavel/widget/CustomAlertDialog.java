/*
 * Two-button alert with a title, a message and left and right buttons, configured by setters that
 * return the dialog so calls can be chained. Each button click dismisses the dialog first and then
 * runs the listener stored for that side, if any. The back key likewise dismisses and then calls
 * the overridable onBackPressed hook.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wherecom.ika.R;

public class CustomAlertDialog extends Dialog implements android.view.View.OnClickListener {
    private Button leftBtn, rightBtn;
    private TextView titleTV, msgTV;
    private View diView;
    private Context mContext;
    /**
     * Listeners for each side, null until set; a null listener means the button only dismisses.
     */
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;

    public CustomAlertDialog(Context context) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        initDialog();
    }

    /**
     * The same listener is stored for both buttons, so either button calls confirm; a later
     * setNegativeButton or setPositiveButton replaces one side.
     */
    public CustomAlertDialog(Context context, int title, int msg, View.OnClickListener confirm) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        initDialog();
        setMsg(msg);
        setTitle(title);
        this.mLeftListener = confirm;
        this.mRightListener = confirm;
    }

    private void initDialog() {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_alert, null);
        setContentView(mainView);
        titleTV = (TextView) mainView.findViewById(R.id.tv_title);
        msgTV = (TextView) mainView.findViewById(R.id.tv_msg);
        leftBtn = (Button) mainView.findViewById(R.id.btn_alert_left);
        rightBtn = (Button) mainView.findViewById(R.id.btn_alert_right);
        diView = mainView.findViewById(R.id.di_line);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public CustomAlertDialog setTitleVisible(boolean isVisable) {
        if (isVisable) {
            titleTV.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomAlertDialog setCusTitle(int resId) {
        titleTV.setText(resId);
        return this;
    }

    /**
     * Also makes the message view visible, so calling either setMsg overload is enough to show it.
     */
    public CustomAlertDialog setMsg(int resId) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(resId);
        return this;
    }

    public CustomAlertDialog setMsg(CharSequence msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }

    public CustomAlertDialog setLeftBtnText(int resId) {
        leftBtn.setText(resId);
        return this;
    }

    public CustomAlertDialog setRightBtnText(int resId) {
        rightBtn.setText(resId);
        return this;
    }

    public CustomAlertDialog setLeftBtnColor(int color) {
        leftBtn.setTextColor(color);
        return this;
    }

    public CustomAlertDialog setRightBtnColor(int color) {
        rightBtn.setTextColor(color);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int resId, android.view.View.OnClickListener listener) {
        leftBtn.setText(resId);
        this.mLeftListener = listener;
        return this;
    }

    public CustomAlertDialog setPositiveButton(int resId, android.view.View.OnClickListener listener) {
        rightBtn.setText(resId);
        this.mRightListener = listener;
        return this;
    }

    /**
     * Writes into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleTV.setText(resId);
    }

    /**
     * Hides the divider along with the left button; when hidden, the right button gets the bottom
     * background, and showing the button again does not restore its earlier background.
     */
    public CustomAlertDialog setLeftButtonVisible(boolean displayed) {
        leftBtn.setVisibility(displayed ? View.VISIBLE : View.GONE);
        diView.setVisibility(displayed ? View.VISIBLE : View.GONE);
        if (!displayed) {
            rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
        }
        return this;
    }

    /**
     * Passes leftBtn as the clicked view to the stored listener.
     */
    public void onLeftBtnClick() {

        if (mLeftListener != null) {
            mLeftListener.onClick(leftBtn);
        }
    }

    public void onRightBtnClick() {
        if (mRightListener != null) {
            mRightListener.onClick(rightBtn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alert_left:
                // Dismiss runs before the listener on both buttons, so a listener sees the dialog
                // already dismissed.
                this.dismiss();
                onLeftBtnClick();
                break;
            case R.id.btn_alert_right:
                this.dismiss();
                onRightBtnClick();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, dismissing the dialog and then calling
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            this.dismiss();
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty override of Dialog.onBackPressed that replaces its default cancel; subclasses can put
     * back-key handling here.
     */
    public void onBackPressed() {
    }
}
