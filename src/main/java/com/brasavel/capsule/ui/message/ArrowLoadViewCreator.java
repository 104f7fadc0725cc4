/*
 * Builds and drives the footer of a pull-up-to-load list, made of an arrow, a tip text and a
 * progress bar. The list calls getLoadView first, which inflates the views and builds the flip
 * animation that the other methods use. Then onPull runs while the user drags, onLoading when a
 * load begins and onStopLoad when it ends. isRotat records whether the arrow is flipped, so the
 * flip starts only once each time the pull reaches the release state.
 */
package com.brasavel.capsule.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.recyclerloadandrefresh.library.LoadViewCreator;
import com.brasavel.capsule.R;

public class ArrowLoadViewCreator implements LoadViewCreator {

	private Context mContext;

	private View mLoadView;

	private TextView mTipView;

	private ImageView mImageView;
	
	private ProgressBar mProgBar;

	/**
	 * Flip duration in milliseconds.
	 */
	private int mRotateAniTime = 150;

	private RotateAnimation mFlipAnimation;

	/**
	 * True while the arrow shows the flipped, release-to-load pose.
	 */
	private boolean isRotat = false;

	@Override
	public View getLoadView(Context context, ViewGroup footer) {
		mContext = context;
		// Passing footer with attachToRoot false gives the view layout params from the footer
		// without adding it to the footer.
		mLoadView = LayoutInflater.from(context).inflate(R.layout.arrow_load,
				footer, false);
		mTipView = (TextView) mLoadView.findViewById(R.id.load_tip);
		mImageView = (ImageView) mLoadView.findViewById(R.id.load_image);
		mProgBar = (ProgressBar) mLoadView.findViewById(R.id.load_progressbar);
		buildAnimation();
		return mLoadView;
	}

	@Override
	public void onPull(int currentViewVisibleHeight, int loadViewHeight,
			int state) {
		// Any other state leaves the footer as it is.
		switch (state) {
		// pull up to load
		case LoadRecyclerView.PULL_UP_LOAD:
			// fillAfter keeps the arrow at -180 degrees after a flip, so the animation is cleared
			// and the rotation reset to point it back up.
			mImageView.clearAnimation();
			mImageView.setRotation(0);
			isRotat = false;
			mTipView.setText(R.string.pullup_to_load);
			mProgBar.setVisibility(View.GONE);
			break;
		// release to load
		case LoadRecyclerView.LOOSE_TO_LOAD:
			// onPull fires many times while the pull stays past the threshold, and this guard
			// stops the flip from restarting on each call.
			if (!isRotat) {
				mImageView.clearAnimation();
				mImageView.startAnimation(mFlipAnimation);
				isRotat = true;
			}
			mTipView.setText(R.string.release_to_load);
			break;
		}
	}

	@Override
	public void onLoading() {
		// Stops any flip and swaps the arrow for the spinner while loading.
		mImageView.clearAnimation();
		isRotat = false;
		mImageView.setVisibility(View.GONE);
		mProgBar.setVisibility(View.VISIBLE);
		mTipView.setText(R.string.now_loading);
	}

	@Override
	public void onStopLoad(Object result) {
		// The footer returns to its pull-up state. result is not read.
		mImageView.clearAnimation();
		mImageView.setRotation(0);
		isRotat = false;
		mImageView.setVisibility(View.VISIBLE);
		mProgBar.setVisibility(View.GONE);
		mTipView.setText(R.string.pullup_to_load);
	}

	private void buildAnimation() {
		// Turns from 0 to -180 degrees about the view's own centre (0.5 of width and height), at
		// an even speed, and stays at the end angle.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(mRotateAniTime);
		mFlipAnimation.setFillAfter(true);
	}

}
