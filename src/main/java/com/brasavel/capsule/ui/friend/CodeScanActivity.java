/*
 * Portrait camera screen that decodes barcodes and QR codes with ZBar through CameraPreview and
 * hands the first usable code to AddNextActivity. Each decoded symbol's text is reduced by
 * getCode, which keeps only what follows "code=" when present. It is then checked with
 * StringUtil.isIMEIOrBindCode. The preview is paused, resumed and released in step with the
 * activity. A camera error shows a failure HUD and closes the screen, and the right title button
 * jumps to MainActivity.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CameraPreview;
import com.brasavel.widget.ProgressHUD;

import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import java.util.Iterator;

public class CodeScanActivity extends BaseActivity implements
		CameraPreview.ScanCodeCallback, View.OnClickListener {

	private CameraPreview mPreview;



	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_zbar, R.string.addDeviceQrCode);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		showLeftText();

		// This activity is both the context and the scan callback, so decoded symbols arrive in
		// onScanSymbols. The view is added into the cameraPreview frame from the layout.
		mPreview = new CameraPreview(this, this);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);
	}

	protected void onPause() {
		mPreview.pause();
		super.onPause();
	};

	protected void onResume() {
		super.onResume();
		mPreview.resume();
	};

	protected void onDestroy() {
		mPreview.release();
		super.onDestroy();
	};

	@Override
	public boolean onScanSymbols(SymbolSet syms) {
		// Stops at the first symbol that yields a valid code; returns false when none in the set
		// match.
		for (Iterator<Symbol> it = syms.iterator(); it.hasNext();) {
			Symbol sym = it.next();
			String code = getCode(sym.getData());
			if (StringUtil.isIMEIOrBindCode(code)) {
				Intent intent = new Intent(this, AddNextActivity.class);
				intent.putExtra(AddNextActivity.EXTRA_IMEI, code);
				startActivity(intent);
				// Finishing here keeps this scanner off the back stack behind AddNextActivity.
				finish();
				return true;
			}
		}
		return false;
	}

	public String getCode(String url) {
		String str = url.toLowerCase();

		String imei = str;
		// Scanned content may be a URL carrying the code in a "code=" parameter
		String con = "code=";
		int start = str.indexOf(con);
		if (str.contains(con)) {
			imei = str.substring(start + 5, str.length());
		}
		return imei;
	}

	@Override
	public void onCameraError() {
		// The camera failure message is shown, and the screen finishes when the HUD is dismissed.
		ProgressHUD.dismissProgress(this, false, R.string.start_canera_error,
				new ProgressHUD.OnProgressDismissListener() {

					@Override
					public void onProgressDismiss(ProgressHUD v) {
						finish();
					}
				});
	}

	@Override
	@OnClick(R.id.act_abs_btn_right)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	
	public void onApiResult(boolean succeed, String message, ApiEnum api,
			ReturnBean<?> rb, Object data) {
		// No screen-specific handling; results go straight to BaseActivity.
		super.onApiResult(succeed, message, api, rb, data);
	};

}
