/*
 * Builds and drives the header of a pull-to-refresh list, made of an arrow, a tip text and a
 * progress bar. getRefreshView must run first, since it inflates the views and builds the flip
 * animation the other methods use. The list then calls onPull while the user drags, onRefreshing
 * when a refresh begins and onStopRefresh with a result when it ends. isRotat keeps the flip from
 * restarting while the pull stays in the release state.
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

import com.recyclerloadandrefresh.library.RefreshRecyclerView;
import com.recyclerloadandrefresh.library.RefreshViewCreator;
import com.brasavel.capsule.R;

public class ArrowRefreshViewCreator implements RefreshViewCreator {

	private Context mContext;

	private View mRefreshView;

	private TextView mTipView;

	private ImageView mImageView;

	private ProgressBar mProgBar;

	/**
	 * Flip duration in milliseconds.
	 */
	private int mRotateAniTime = 150;

	private RotateAnimation mFlipAnimation;

	private boolean isRotat = false;

	@Override
	public View getRefreshView(Context context, ViewGroup refreshGroup) {
		mContext = context;
		// attachToRoot is false, so refreshGroup only supplies layout params and the view is not
		// added to it here.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.arrow_refresh,
				refreshGroup, false);
		mTipView = (TextView) mRefreshView.findViewById(R.id.refreshview_tip);
		mImageView = (ImageView) mRefreshView.findViewById(R.id.refresh_image);
		mProgBar = (ProgressBar) mRefreshView
				.findViewById(R.id.refresh_progressbar);
		buildAnimation();
		return mRefreshView;
	}

	@Override
	public void onPull(int currentViewVisibleHeight, int refreshViewHeight,
			int state) {
		// Other states leave the header unchanged.
		switch (state) {
		// pull down to refresh
		case RefreshRecyclerView.PULL_DOWN_REFRESH:
			// Clearing the animation undoes the fillAfter end pose, and the rotation is reset so
			// the arrow points down again.
			mImageView.clearAnimation();
			mImageView.setRotation(0);
			isRotat = false;
			mImageView.setVisibility(View.VISIBLE);
			mTipView.setText(R.string.pull_to_refresh);
			// INVISIBLE keeps the spinner's space in the layout, so the header does not change
			// size between states.
			mProgBar.setVisibility(View.INVISIBLE);
			break;
		// release to refresh
		case RefreshRecyclerView.LOOSE_TO_REFRESH:
			// Starts the flip once on entering the release state, not on every onPull call.
			if (!isRotat) {
				mImageView.clearAnimation();
				mImageView.startAnimation(mFlipAnimation);
				isRotat = true;
			}
			mTipView.setText(R.string.release_to_refresh);
			break;
		}
	}

	@Override
	public void onRefreshing() {
		// Hides the arrow and shows the spinner for the whole refresh.
		mImageView.clearAnimation();
		isRotat = false;
		mImageView.setVisibility(View.INVISIBLE);
		mProgBar.setVisibility(View.VISIBLE);
		mTipView.setText(R.string.refreshing);
	}

	@Override
	public void onStopRefresh(Object result) {
		// Hides both arrow and spinner so that only the result text stays.
		mImageView.clearAnimation();
		mImageView.setRotation(0);
		isRotat = false;
		mImageView.setVisibility(View.INVISIBLE);
		mProgBar.setVisibility(View.INVISIBLE);
		// A Boolean result shows success or failure text. Any other type, such as an error string,
		// leaves the tip text as it was.
		if (result instanceof Boolean) {
			if ((Boolean) result) {
				mTipView.setText(R.string.refresh_succeed);
			} else {
				mTipView.setText(R.string.refresh_fail);
			}
		}
	}

	private void buildAnimation() {
		// Turns from 0 to -180 degrees about the view's centre, at an even speed, and holds the
		// end angle.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(mRotateAniTime);
		mFlipAnimation.setFillAfter(true);
	}

}
