/*
 * A dialog with a title, a list view and two buttons, where presses go to optional
 * View.OnClickListener callbacks rather than subclass hooks. The four-argument constructor sets
 * the title and registers one listener for both buttons. The one-argument constructor leaves both
 * listeners null, so a press only dismisses. Setters return this so calls can be chained, and
 * getListView hands the inflated list to callers.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wherecom.ika.R;

public class WeekDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView titleTV;
	private Button leftBtn;
	private Button rightBtn;
	private View diView;
	/**
	 * Each listener receives the clicked Button as its view argument. A null listener means the
	 * press only closes the dialog.
	 */
	private View.OnClickListener mLeftListener;
	private View.OnClickListener mRightListener;
	private String text;
	private ListView listView;

	public void onLeftBtnClick() {
		if (mLeftListener != null) {
			mLeftListener.onClick(leftBtn);
		}
	}

	/**
	 * The listener gets only rightBtn, and the string argument is not forwarded to it.
	 */
	public void onRightBtnClick(String text) {
		if (mRightListener != null) {
			mRightListener.onClick(rightBtn);
		}
	}

	/**
	 * This override has an empty body, so the call from onKeyDown adds nothing after the dismiss
	 * that comes before it.
	 */
	@Override
	public void onBackPressed() {
	}

	public WeekDialog(Context context) {
		super(context, R.style.SW_Dialog);
		mContext = context;
		initDialog();
	}

	/**
	 * 
	 * @param context
	 * @param titleId
	 * @param messageId
	 *            not used
	 * @param clickListener
	 *            callback for both the left and the right button
	 */
	public WeekDialog(Context context, int titleId, int messageId, View.OnClickListener clickListener) {
		super(context, R.style.SW_Dialog);
		mContext = context;
		initDialog();
		setTitle(titleId);
		// The same listener serves both buttons, so it can tell them apart by the id of the view
		// it is passed.
		mRightListener = clickListener;
		mLeftListener = clickListener;
	}

	/**
	 * Touch-outside cancelling is left at the Dialog default.
	 */
	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_week, null);
		setContentView(view);
		titleTV = (TextView) view.findViewById(R.id.dialog_week_name_tv);
		listView = (ListView) view.findViewById(R.id.dialog_week_list);
		leftBtn = (Button) view.findViewById(R.id.dialog_week_btn_left);
		rightBtn = (Button) view.findViewById(R.id.dialog_week_btn_right);
		diView = view.findViewById(R.id.di_line);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	public WeekDialog setCusTitle(int titleId) {
		titleTV.setText(titleId);
		return this;
	}

	public WeekDialog setLeftBtnText(int leftId) {
		leftBtn.setText(leftId);
		return this;
	}

	public WeekDialog setRightBtnText(int rightId) {
		rightBtn.setText(rightId);
		return this;
	}

	public WeekDialog setLeftBtnColor(int color) {
		leftBtn.setTextColor(color);
		return this;
	}

	public WeekDialog setRightBtnColor(int color) {
		rightBtn.setTextColor(color);
		return this;
	}

	/**
	 * Returns the ListView found in the layout, or null if the layout has no view with that id.
	 */
	public ListView getListView() {
		if (listView != null) {
			return listView;
		} else {
			return null;
		}
	}

	@Override
	public void setTitle(int id) {
		titleTV.setText(id);

	}

	/**
	 * Hiding the left button also hides the divider line and switches the right button to the
	 * bottom-style drawable. Showing it again does not undo that switch.
	 */
	public WeekDialog setLeftButtonVisible(boolean flag) {
		leftBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
		diView.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (!flag) {
			rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_week_btn_left:
			// The dialog is dismissed before the listener is called, for either button.
			dismiss();
			onLeftBtnClick();
			break;
		case R.id.dialog_week_btn_right:
			dismiss();
			onRightBtnClick(text);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key dismisses the dialog, runs the empty onBackPressed, and consumes the event.
		// No button listener is called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			dismiss();
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
