/*
 * A two-button modal dialog that reports its outcome through three abstract callbacks, which a
 * subclass must implement. The constructor inflates the layout and routes both button clicks to
 * the dialog itself. Both onClick and onKeyDown dismiss the dialog first and then call the
 * matching callback. Title and button labels are set by resource id after construction.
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

public abstract class UpdateDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView titleTV;
	private Button leftBtn;
	private Button rightBtn;
	private View diView;
	
	public abstract void onLeftBtnClick();
	public abstract void onRightBtnClick();
	public abstract void onBackPressClick();

	public UpdateDialog(Context context) {
		super(context, R.style.SW_Dialog);
		mContext = context;
		initDialog();
	}
	
	private void initDialog (){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		setContentView(view);
		titleTV = (TextView) view.findViewById(R.id.update_title);
		leftBtn = (Button) view.findViewById(R.id.update_alert_left);
		rightBtn = (Button) view.findViewById(R.id.update_alert_right);
		diView = view.findViewById(R.id.update_line);
	
		// Outside touches don't cancel, so the dialog closes only through a button or the back
		// key, and each of those reaches a callback.
		setCanceledOnTouchOutside(false);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}
	
	@Override
	public void setTitle (int id){
		titleTV.setText(id);
	
	}
	public void setLeftBtnText(int id){
		leftBtn.setText(id);
	}
	
	public void setRightBtnText (int id){
		rightBtn.setText(id);
	}
	/**
	 * Hiding the left button also hides the divider and gives the right button the bottom-style
	 * drawable. Showing it again does not restore the right button's old background.
	 */
	public UpdateDialog setLeftButtonVisible(boolean flag){
		leftBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
		diView.setVisibility(flag ?  View.VISIBLE : View.GONE);
		if(!flag){
			rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
		}
		return this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_alert_left:
			// The dialog is dismissed before the subclass callback runs.
			dismiss();
			onLeftBtnClick();
			break;
		case R.id.update_alert_right:
			dismiss();
			onRightBtnClick();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key dismisses the dialog, notifies the subclass, and then runs the platform
		// back handling. Returning true keeps the event from reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			dismiss();
			onBackPressClick();
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
