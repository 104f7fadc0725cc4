/*
 * Abstract dialog anchored to the right edge, offering two actions that each start an activity and
 * close the dialog, plus an optional clickable title. Every constructor runs createDialog and then
 * init, so a subclass can override init to adjust views that already exist. It can also override
 * onTitleClick, which is reached only after setTitleClickable(true). A single onClick serves all
 * three views and dispatches on view id.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasavel.capsule.ui.InviteFamilyActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.CommonUtils;
import com.wherecom.ika.R;

public abstract class MainAddDialog extends Dialog implements android.view.View.OnClickListener {
	protected TextView titleTV;
	/**
	 * Hook run at the end of every constructor, after titleTV and the content view are set. It
	 * does nothing by default.
	 */
	protected void init(){
		
	}
	private Context mContext;
	public MainAddDialog(Context context){
		super(context);
		mContext = context;
		createDialog("","");
		init();
		
	}
	
	/**
	 * titile的单击事件
	 */
	protected void  onTitleClick(){}
	
	
	public MainAddDialog(Context context,String title,String message){
		super(context);
		mContext = context;
		createDialog(title,message);
		init();
	}
	public MainAddDialog(Context context,int title,int message){
		super(context);
		mContext = context;
		createDialog(context.getString(title),context.getString(message));
		init();
	}
	
	/**
	 * Passing false makes the title unclickable but keeps any listener set earlier. Passing true
	 * routes title taps through onClick to onTitleClick.
	 */
	public void setTitleClickable(boolean flag){
		titleTV.setClickable(flag);
		if(flag){
			titleTV.setOnClickListener(this);
		}
	}
	
	/**
	 * 创建dialog
	 */
	private void createDialog(String title,String message){
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.main_add_dialog, null);
		TextView addDeviceTv = (TextView) view.findViewById(R.id.tv_add_device);
		TextView inviteFamilyTv = (TextView) view.findViewById(R.id.tv_invite_family);
		titleTV = (TextView) view.findViewById(R.id.tv_main_add_title);
		titleTV.setText(title);
		addDeviceTv.setOnClickListener(this);
		inviteFamilyTv.setOnClickListener(this);
		setContentView(view);
		Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.RIGHT );
        WindowManager.LayoutParams params = window.getAttributes();  
        // A negative y moves the window up from its vertically centred spot. The 200 dp are
        // converted to pixels for the current screen density.
        params.y = CommonUtils.dip2px(mContext, -200);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_device:
			Intent intent = new Intent(mContext,AddCapsuleActivity.class);
			mContext.startActivity(intent);
			// Both action rows close the dialog after starting their activity, while a title tap
			// leaves it open.
			dismiss();
			break;
		case R.id.tv_invite_family:
			Intent inviteIntent = new Intent(mContext, InviteFamilyActivity.class);
			mContext.startActivity(inviteIntent);
			dismiss();
			break;
		case R.id.tv_main_add_title:
			onTitleClick();
			break;
		default:
			break;
		}
		
	}

	
}
