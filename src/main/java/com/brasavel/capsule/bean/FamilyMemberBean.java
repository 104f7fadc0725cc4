package com.brasavel.capsule.bean;

import android.content.Context;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;

import java.io.Serializable;

/**
 * A family number of a holder, as GET_FOLLOW_MEMBER_FOR_BABY2 answers it. origin: 1 the admin,
 * 0 a number added by phone, 2 a follower.
 */
public class FamilyMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long familyNumberId;

	private int origin;

	private String name;

	private String email;

	private String mobile;

	private String photoUrl;

	public long getFamilyNumberId() {
		return familyNumberId;
	}

	public int getOrigin() {
		return origin;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * The photo, or the default face when there is no photo URL.
	 */
	public void showHeadOnImageView(Context context, ImageView imageView) {
		if (CommonUtils.imageUrlIsNull(photoUrl)) {
			imageView.setImageResource(R.drawable.default_user_face);
		} else {
			ImageUtils.displayImage(context, imageView, photoUrl);
		}
	}
}
