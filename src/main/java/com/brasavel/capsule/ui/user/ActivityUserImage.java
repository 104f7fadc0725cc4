/*
 * Full-screen view of the stored user's avatar. It closes on any tap, or at once if no user is
 * stored.
 */
package com.brasavel.capsule.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.utils.ImageUtils;

public class ActivityUserImage extends Activity implements OnClickListener {

	@ViewInject(R.id.user_head_image_big)
	private ImageView image;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the no-title window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_image);
		ViewUtils.inject(this);
		user = App.getUser(this);
		if (user != null) {
			ImageUtils.displayImage(this, image, user.getAvatar());
		} else {
			// Without a stored user there is no avatar to show, so the screen closes.
			finish();
		}
	}

	@OnClick({ R.id.user_image_layout, R.id.user_head_image_big })
	@Override
	public void onClick(View v) {
		// Tapping either the background layout or the image closes the screen.
		switch (v.getId()) {
		case R.id.user_image_layout:
			finish();
			break;
		case R.id.user_head_image_big:
			finish();
			break;
		default:
			break;
		}
	}

}
