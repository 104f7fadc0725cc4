// Stand-in for the recyclerloadandrefresh library's RefreshViewCreator: makes the pull-down header of a
// RefreshRecyclerView and shows its states as the list reports them.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshViewCreator {

	View getRefreshView(Context context, ViewGroup parent);

	/** state: RefreshRecyclerView.PULL_DOWN_REFRESH (2) or LOOSE_TO_REFRESH (3). */
	void onPull(int currentViewVisibleHeight, int refreshViewHeight, int state);

	void onRefreshing();

	/** result: what the screen hands to RefreshRecyclerView.onStopRefresh. */
	void onStopRefresh(Object result);
}
