/*
 * Shows the current holder's bind code, IMEI and a QR image that encodes the bind code, all read
 * from the local database. With no current holder the views keep their layout defaults. The
 * generated bitmap is held in a field and recycled when the activity is destroyed.
 */
package com.brasavel.capsule.ui.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.QRCodeUtils;

public class HolderQRCodeActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.holder_qr_code)
	private ImageView holderQRCode;

	@ViewInject(R.id.holder_bind_code)
	private TextView holderBindCode;

    @ViewInject(R.id.holder_imei_code)
    private TextView holderImeiCode;
	
	@ViewInject(R.id.scan_code_title)
	private TextView scanCodeTitle;
	
	private HolderBean holder;
	private Bitmap qrBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_holder_qrcode, R.string.settingQR);
		ViewUtils.inject(this);
		
		holder  = DBAdapter.getCurrentHolder(this);
		if(holder != null) setData(holder);
	}
	
	
	private void setData(HolderBean holder){

		String title = getResources().getString(R.string.settingScanCode);
		// The string resource is a format with one argument, filled with the holder's name.
		scanCodeTitle.setText(String.format(title, holder.getName())); //提示信息
		holderBindCode.setText(holder.getBindCode());  //绑定码
        holderImeiCode.setText(holder.getImei());   //IMEI号
        // generateQRImage must run first, because the next line reads the qrBitmap field it fills.
        generateQRImage(holder.getBindCode());
        holderQRCode.setImageBitmap(qrBitmap);
	}
	private void generateQRImage(String bindCode) {
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The side is 300 density-independent pixels turned into real pixels, for example 600 by
		// 600 at a density of 2.0.
		qrBitmap = QRCodeUtils.createImage(bindCode,(int)(300.0f * dm.density), (int)(300.0f * dm.density), null);
	}

	@Override
	protected void onDestroy() {
		if (qrBitmap != null) {
			// Frees the bitmap's pixel memory; nulling the field afterwards keeps it from being
			// recycled a second time.
			qrBitmap.recycle();
			qrBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}

}
