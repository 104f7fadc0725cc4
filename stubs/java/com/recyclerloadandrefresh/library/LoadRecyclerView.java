// Stand-in for the recyclerloadandrefresh library's LoadRecyclerView: a RefreshRecyclerView whose adapter also
// gets a footer row made by a LoadViewCreator; pulled up at the bottom it grows with the finger, and let go past
// its own height it loads until the screen calls onStopLoad. Refresh and load never run at once.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class LoadRecyclerView extends RefreshRecyclerView {

	public static final int LOAD_NORMAL = 0x101;
	public static final int PULL_UP_LOAD = 0x102;
	public static final int LOOSE_TO_LOAD = 0x103;
	public static final int LOADING = 0x104;
	private static final float DRAG_RATE = 0.5f;

	public interface onLoadListener {
		void onLoad();
	}

	private LoadViewCreator mLoadCreator;
	private onLoadListener mLoadListener;
	private int mLoadState = LOAD_NORMAL;

	public LoadRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadBox = box(context);
	}

	public void addLoadViewCreator(LoadViewCreator creator) {
		mLoadCreator = creator;
		mLoadBox.removeAllViews();
		mLoadBox.addView(creator.getLoadView(getContext(), mLoadBox));
	}

	public void setLoadListener(onLoadListener listener) {
		mLoadListener = listener;
	}

	public void onStopLoad(Object result) {
		mLoadState = LOAD_NORMAL;
		if (mLoadCreator != null) {
			mLoadCreator.onStopLoad(result);
			setHeight(mLoadBox, 0);
		}
	}

	@Override
	protected boolean onPull(float dy) {
		boolean pullingUp = mLoadState == PULL_UP_LOAD || mLoadState == LOOSE_TO_LOAD;
		if (mLoadCreator == null || mLoadState == LOADING || isRefreshing()
				|| (!pullingUp && (dy >= 0 || !atEnd(getAdapter().getItemCount() - 1)))) {
			return mLoadState == LOAD_NORMAL && super.onPull(dy);
		}
		int height = (int) (Math.max(-dy, 0) * DRAG_RATE);
		int full = fullHeight(mLoadBox);
		setHeight(mLoadBox, height);
		mLoadState = height > full ? LOOSE_TO_LOAD : PULL_UP_LOAD;
		mLoadCreator.onPull(height, full, mLoadState);
		scrollToPosition(getAdapter().getItemCount() - 1);
		return true;
	}

	@Override
	protected void onRelease() {
		if (mLoadState == LOOSE_TO_LOAD) {
			mLoadState = LOADING;
			setHeight(mLoadBox, fullHeight(mLoadBox));
			mLoadCreator.onLoading();
			if (mLoadListener != null) {
				mLoadListener.onLoad();
			}
		} else if (mLoadState == PULL_UP_LOAD) {
			mLoadState = LOAD_NORMAL;
			setHeight(mLoadBox, 0);
		} else {
			super.onRelease();
		}
	}
}
