// Stand-in for the recyclerloadandrefresh library's CommonRecyclerAdapter: a RecyclerView adapter over a
// list, one row layout (or one per item through MultiTypeSupport); subclasses fill each row in convert.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	private final LayoutInflater mInflater;
	private final List<T> mData;
	private int mLayoutId;
	private MultiTypeSupport<T> mTypeSupport;

	public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mLayoutId = layoutId;
	}

	public CommonRecyclerAdapter(Context context, MultiTypeSupport<T> typeSupport, List<T> data) {
		this(context, 0, data);
		mTypeSupport = typeSupport;
	}

	/** The row's layout id is its view type. */
	@Override
	public int getItemViewType(int position) {
		return mTypeSupport == null ? mLayoutId : mTypeSupport.getLayoutId(mData.get(position), position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
		return new ViewHolder(mInflater.inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		convert(holder, mData.get(position), position, getItemViewType(position));
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public abstract void convert(ViewHolder holder, T item, int position, int itemType);

	public T getItemData(int position) {
		return mData.get(position);
	}

	public void removeData(T item) {
		mData.remove(item);
	}
}
