// Stand-in for the recyclerloadandrefresh library's ViewHolder: one row of a CommonRecyclerAdapter, with
// shortcuts to the views inside it.
package com.recyclerloadandrefresh.library;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

	public ViewHolder(View itemView) {
		super(itemView);
	}

	public View findViewById(int viewId) {
		return itemView.findViewById(viewId);
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		((TextView) findViewById(viewId)).setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, int stringRes) {
		((TextView) findViewById(viewId)).setText(stringRes);
		return this;
	}

	public ViewHolder setViewVisibility(int viewId, int visibility) {
		findViewById(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImagetSrc(int viewId, int drawableRes) {
		((ImageView) findViewById(viewId)).setImageResource(drawableRes);
		return this;
	}

	public Drawable getImageDrawable(int viewId) {
		return ((ImageView) findViewById(viewId)).getDrawable();
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		findViewById(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setItemOnClickListener(View.OnClickListener listener) {
		itemView.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setItemOnLongClickListener(View.OnLongClickListener listener) {
		itemView.setOnLongClickListener(listener);
		return this;
	}
}
