/*
 * Two-button dialog around an editable text field, built by initDialog from the dialog_modify
 * layout under the SW_Dialog style. Its setters return the dialog so calls can be chained. Either
 * button first dismisses the dialog and then hands the tapped button to the listener stored for
 * its side. The four-argument constructor stores one listener for both sides, while the
 * one-argument constructor leaves both null, so there taps only dismiss. The back key also
 * dismisses and then calls an empty onBackPressed.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wherecom.ika.R;

/**
 * 修改dialog
 */
public class ModifyDialog extends Dialog implements OnClickListener {
	 private Context     mContext;
	 private View        diView;
     private TextView    titleTV;
     private EditText    nameEt;
     private Button      leftBtn, rightBtn;
     private String          text;
     /**
      * Set only by the four-argument constructor. They are null otherwise, which is why both click
      * helpers check before calling.
      */
     private View.OnClickListener mLeftListener, mRightListener;
	
     public ModifyDialog(Context context) {
         super(context, R.style.SW_Dialog);
         mContext = context;
         initDialog();
     }
	
     public ModifyDialog(Context context, int title, int msg, View.OnClickListener clickListener) {
         super(context, R.style.SW_Dialog);
         mContext = context;
         // initDialog must run first, because setMsg and setTitle write into views that it looks
         // up.
         initDialog();
         setMsg(msg);
         setTitle(title);
         this.mRightListener = clickListener;
         this.mLeftListener = clickListener;
     }

     // 初始化
     private void initDialog() {
         View contentView = LayoutInflater.from(mContext)
                 .inflate(R.layout.dialog_modify, null);
         setContentView(contentView);
         titleTV = (TextView) contentView.findViewById(R.id.dialog_modify_name_tv);
         nameEt = (EditText) contentView.findViewById(R.id.dialog_modify_name_et);
         
         leftBtn = (Button) contentView.findViewById(R.id.dialog_modify_btn_left);
         rightBtn = (Button) contentView.findViewById(R.id.dialog_modify_btn_right);
         diView = contentView.findViewById(R.id.di_line);

         leftBtn.setOnClickListener(this);
         rightBtn.setOnClickListener(this);
     }

     public ModifyDialog setCusTitle(int resId) {
         titleTV.setText(resId);
         return this;
     }

     /**
      * Makes the edit field visible and fills it from a string resource, which the user can then
      * edit before tapping a button.
      */
     public ModifyDialog setMsg(int msgId) {
         nameEt.setVisibility(View.VISIBLE);
         nameEt.setText(msgId);
         return this;
     }
     public ModifyDialog setMsg(CharSequence msg) {
         nameEt.setVisibility(View.VISIBLE);
         nameEt.setText(msg);
         return this;
     }

     public ModifyDialog setLeftBtnText(int textId) {
         leftBtn.setText(textId);
         return this;
     }

     public ModifyDialog setRightBtnText(int textId) {
         rightBtn.setText(textId);
         return this;
     }

     public ModifyDialog setLeftBtnColor(int textColor) {
         leftBtn.setTextColor(textColor);
         return this;
     }

     public ModifyDialog setRightBtnColor(int textColor) {
         rightBtn.setTextColor(textColor);
         return this;
     }

	/**
	 * Overrides Dialog.setTitle so the text goes into the layout's own title view rather than a
	 * window title.
	 */
	@Override
	public void setTitle(int title) {
		 titleTV.setText(title);
	}

     /**
      * Hiding the left button also hides the divider and gives the right button the
      * single-bottom-button background. Showing it again does not restore the right button's
      * earlier background.
      */
     public ModifyDialog setLeftButtonVisible(boolean visible) {
         leftBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
         diView.setVisibility(visible?View.VISIBLE:View.GONE);
         if(!visible) {
             rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
         }
         return this;
     }

     public void onLeftBtnClick() {
         if (mLeftListener != null) {
             mLeftListener.onClick(leftBtn);
         }
     }

     @SuppressWarnings("unused")
	public void onRightBtnClick(String content) {

         if (mRightListener != null) {
             mRightListener.onClick(rightBtn);
         }
     }

     @Override
     public void onClick(View v) {
         switch (v.getId()) {
             case R.id.dialog_modify_btn_left:
                 dismiss();
                 onLeftBtnClick();
                 break;

             case R.id.dialog_modify_btn_right:
                 // The field's text is read before dismiss and passed on with the right-button
                 // callback.
                 String content = nameEt.getText().toString();
                 dismiss();
                 onRightBtnClick(content);
                 break;
         }
     }

     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back is consumed: the dialog is dismissed, the empty onBackPressed runs, and returning
         // true stops default key handling.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             event.startTracking();
             dismiss();
             onBackPressed();
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }

     /**
      * Left empty so that back does nothing beyond the dismiss already done in onKeyDown.
      */
     @Override
     public void onBackPressed() {

     }
     
     
}
