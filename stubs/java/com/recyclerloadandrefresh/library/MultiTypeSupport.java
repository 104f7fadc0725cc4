// Stand-in for the recyclerloadandrefresh library's MultiTypeSupport: the row layout of each item of a
// CommonRecyclerAdapter built with several kinds of rows.
package com.recyclerloadandrefresh.library;

public interface MultiTypeSupport<T> {

	int getLayoutId(T item, int position);
}
