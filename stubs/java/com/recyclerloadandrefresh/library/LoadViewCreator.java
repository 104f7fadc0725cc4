// Stand-in for the recyclerloadandrefresh library's LoadViewCreator: makes the pull-up footer of a
// LoadRecyclerView and shows its states as the list reports them.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface LoadViewCreator {

	View getLoadView(Context context, ViewGroup parent);

	/** state: LoadRecyclerView.PULL_UP_LOAD (0x102) or LOOSE_TO_LOAD (0x103). */
	void onPull(int currentViewVisibleHeight, int loadViewHeight, int state);

	void onLoading();

	/** result: what the screen hands to LoadRecyclerView.onStopLoad. */
	void onStopLoad(Object result);
}
