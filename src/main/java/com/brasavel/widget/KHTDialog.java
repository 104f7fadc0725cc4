/*
 * Builds a dialog from the kht_dialog layout under the dw_dialog style, and at construction sets
 * the font sizes of its title, notice and content views from the screen width. Only font sizes are
 * set here, with no text or listeners.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wherecom.ika.R;

public class KHTDialog extends Dialog {
	private Context mContext;

	public KHTDialog(Context context) {
		super(context,R.style.dw_dialog);
		mContext = context;
		initDialog();
	}
	
	private void initDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.kht_dialog, null);
		setContentView(view);
		
		TextView titleTV = (TextView) view.findViewById(R.id.tv_kht_title);
		TextView noticeTV = (TextView) view.findViewById(R.id.tv_kht_notice);
		TextView contentTV = (TextView) view.findViewById(R.id.tv_kht_content);
		// widthPixels is raw pixels, not dp: a screen 640 pixels wide gets 17/13 sp, while one 720
		// pixels wide gets 20/16 sp.
		if (mContext.getResources().getDisplayMetrics().widthPixels<=640) {
			titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			noticeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
			contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		}else{
			titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			noticeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}
		
		
	}
}
