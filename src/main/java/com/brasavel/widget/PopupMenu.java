/*
 * Wraps a PopupWindow that lists HolderBean heads and reports item taps to a listener, handing the
 * menu itself to the callback. create must run before showAtLocation, because create builds the
 * window, while dismiss tolerates a window that was never built. A tag and a lazily made
 * ContentValues let callers attach data to the menu and read it back inside the callback. A touch
 * on the content view that no child consumes closes the window.
 */
package com.brasavel.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brasavel.capsule.bean.HolderBean;
import com.wherecom.ika.R;

import java.util.List;

public class PopupMenu {
	private Context context;
	private PopupWindow popupWindow;
	private OnMenuItemClickListener onMenuItemClickListener;
	private Object tag;
	private ContentValues contentValues;

	public PopupMenu(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new list, adapter and window. It replaces the stored window reference
	 * without dismissing the earlier window.
	 */
	public void create(List<HolderBean> list,
			OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_menu, null);
		ListView menuListView = (ListView) contentView
				.findViewById(R.id.popup_menu_listview);
		HolderCapsuleAdapter holderCapsuleAdapter = new HolderCapsuleAdapter(
				context, list);
		menuListView.setAdapter(holderCapsuleAdapter);
		menuListView.setDividerHeight(1);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the listener field at tap time, so it always uses whatever the latest
				// create call stored.
				if (PopupMenu.this.onMenuItemClickListener != null) {
					PopupMenu.this.onMenuItemClickListener.onClick(
							PopupMenu.this, parent, view, position, id);
				}
			}
		});
		// Full-width, content-high and focusable. Focus lets the list take key events while it is
		// open.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.menu_anim);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 使其在菜单弹出之后返回键有效
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch even when the window is already closed.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return true;
			}
		});

	}

	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * Drops the window below parent, shifted by x and y pixels. update then applies any attributes
	 * that changed.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAsDropDown(parent, x, y);
		popupWindow.update();
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Created on the first call and reused afterwards, so values put through one call are seen by
	 * later calls.
	 */
	public ContentValues getContentValues() {
		if (this.contentValues == null) {
			this.contentValues = new ContentValues();
		}
		return this.contentValues;
	}

	public interface OnMenuItemClickListener {
		void onClick(PopupMenu popupMenu, AdapterView<?> parent, View view,
				int position, long id);
	}

	/**
	 * Row count and items come straight from the list passed to create, and each item id is simply
	 * its position.
	 */
	class HolderCapsuleAdapter extends BaseAdapter {
		private List<HolderBean> listMap;
		private LayoutInflater inflater;

		public HolderCapsuleAdapter(Context context, List<HolderBean> listMap) {
			super();
			this.listMap = listMap;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listMap.size();
		}

		@Override
		public Object getItem(int position) {
			return listMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderBean holderCapsule = listMap.get(position);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.holder_capsule_item,
						null);
			// A recycled row keeps its ViewHolder in the view's tag, so findViewById runs only
			// once for each inflated row.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.capsule_item_head);
				holder.ivHead1 = (ImageView) convertView
						.findViewById(R.id.capsule_item_head1);
				convertView.setTag(holder);
			}
			ImageView imageView;
			// The first row shows its head in ivHead and every later row in ivHead1. Both
			// visibilities are set each time because a recycled row may have come from the other
			// case.
			if (position == 0) {
				holder.ivHead1.setVisibility(View.GONE);
				holder.ivHead.setVisibility(View.VISIBLE);
				imageView = holder.ivHead;
			} else {
				holder.ivHead1.setVisibility(View.VISIBLE);
				holder.ivHead.setVisibility(View.GONE);
				imageView = holder.ivHead1;
			}
			// The HolderBean draws its own head into whichever image view was chosen.
			holderCapsule.showHeadOnImageView(context, imageView);
			return convertView;
		}

		public class ViewHolder {
			public ImageView ivHead = null;
			public ImageView ivHead1 = null;
		}
	}
}
