/*
 * Lists a holder's security zones and lets admins add, edit or delete them. The holder comes in as
 * an intent extra, and onCreate closes the screen when it is missing. The zones are requested
 * again on each resume when App.getUser returns a user. Server replies arrive in onApiResult,
 * which fills the list field shared with the inner adapter, hides the add button once more than
 * four zones exist, and reloads after a delete. The adapter draws rows, opens the edit screen on
 * tap and shows a confirm-delete dialog on long press; the dialog sends the delete request.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

/**
 * 安全區域 - 列表顯示
 */
public class SecurityZoneListActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.security_zone_list)
	private ListView listView;

	@ViewInject(R.id.tv_add_safezone)
	private TextView tv_add;

	/**
	 * Set by MyCheckChangeListener to the last toggled row and its new checked state.
	 */
	private int checked_position;
	private SecurityZoneListAdapter mAdapter;
	private DeleteSaveRegionDialog deleteSaveDialog;
	/**
	 * Shared by the activity, adapter and check listener. updateList replaces it with each server
	 * reply, and it stays null until the first one, which getCount treats as an empty list.
	 */
	private List<SecurityZoneBean> list;
	private boolean isZoneChecked;
	/**
	 * Copied from the holder in onCreate. It controls the add button, the notice and icon on each
	 * row, and whether a tap opens the edit screen.
	 */
	private boolean isAdmin = false;
	private HolderBean mHolderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_security_zone, R.string.settingZone);
		ViewUtils.inject(this);
		mHolderBean = (HolderBean) getIntent().getSerializableExtra("holderBean");
		// With no holder there is no holder id to request zones for, so the screen closes and the
		// return skips initView.
		if (mHolderBean == null) {
			finish();
			return;
		}
		isAdmin = mHolderBean.getIsAdmin();
		tv_add.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		initView();
	}
	
	private void initView() {
		mAdapter = new SecurityZoneListAdapter(this);
		listView.setAdapter(mAdapter);
		// The adapter also serves as the tap and long-press listener, so it can read rows by
		// position.
		listView.setOnItemClickListener(mAdapter);
		listView.setOnItemLongClickListener(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.tv_add_safezone)
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_add_safezone:
			Intent setIntent = new Intent();
			setIntent.setClass(SecurityZoneListActivity.this,
					SecurityZoneSetActivity.class);
			setIntent.putExtra("holder", mHolderBean);
			startActivity(setIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate also refreshes the list after coming back from
		// SecurityZoneSetActivity.
		getListData();
	}
	
	@Override
	public void onApiResult(boolean success, String message, ApiEnum api,
			ReturnBean<?> returnBean, Object data) {
		if (success) {
			// The progress is dismissed on success before the switch; failures dismiss it with an
			// error text in the else branch.
			ProgressHUD.dismissProgress(this);
			switch (api) {
				case GET_SECURITY_ZONE: {
					List<SecurityZoneBean> list = (List<SecurityZoneBean>) returnBean.getObject();
					mAdapter.updateList(list);
					// Only admins ever see the button. With five zones, size 5 > 4 hides it; with
					// four it stays visible.
					if (isAdmin) tv_add.setVisibility(list.size() > 4 ? View.GONE : View.VISIBLE);
				} break;
				case DELETE_SECURITY_ZONE: {
					// A successful delete re-fetches the whole list instead of removing the row
					// locally.
					getListData();
				} break;
			}
		} else {
			// Shows the server's message when a reply body exists, otherwise a generic network
			// error.
			if (returnBean != null) {
				ProgressHUD.dismissProgress(this, false, returnBean.getMessage());
			} else {
				ProgressHUD.dismissProgress(this, false, R.string.unknownNetworkError);
			}
		}
	}
	
	public void getListData() {
		User user = App.getUser(this);
		if (user != null) {
			ProgressHUD.showProgress(this, R.string.loading);
			SWHttpApi.getSecurityZone(this, mHolderBean.getHolderId(), user.getId());
		}
	}

	/**
	 * Reads its bean from list when built, so the list must be loaded and the position valid. A
	 * toggle records the state and sends 1 when checked, 0 when unchecked.
	 */
	class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		
		private SecurityZoneBean item;
		private int position;

		public MyCheckChangeListener(int position) {
			this.position = position;
			item = list.get(position);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			checked_position = position;
			isZoneChecked = isChecked;
			SWHttpApi.operateSecurityZone(SecurityZoneListActivity.this, mHolderBean.getHolderId(), item.getBarrierId(), isChecked ? 1 : 0);
		}
	}

	/**
	 * Confirms a delete: the left button only closes, and the right one shows progress, sends the
	 * delete and closes. The DELETE_SECURITY_ZONE reply then triggers a reload.
	 */
	private class DeleteSaveRegionDialog extends Dialog implements
			View.OnClickListener {

		private SecurityZoneBean bean;

		public DeleteSaveRegionDialog(Context context, SecurityZoneBean bean) {
			super(context, R.style.SW_Dialog);
			this.bean = bean;
			setContentView(R.layout.dialog_delete_security_region);
			findViewById(R.id.btn_alert_left).setOnClickListener(this);
			findViewById(R.id.btn_alert_right).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_alert_left:
				dismiss();
				break;
			case R.id.btn_alert_right:
				ProgressHUD.showProgress(SecurityZoneListActivity.this, R.string.loading);
				SWHttpApi.delSecurityZone(SecurityZoneListActivity.this, mHolderBean.getHolderId(), App.getUser(SecurityZoneListActivity.this).getId(), bean.getBarrierId());
				dismiss();
				break;
			}
		}
	}
	
	private class SecurityZoneListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		
		private Context context;
		
		public SecurityZoneListAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * Stores the given list itself in the activity field, not a copy, then redraws.
		 */
		public void updateList(List<SecurityZoneBean> list) {
			SecurityZoneListActivity.this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public SecurityZoneBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates only when there is no recycled row, and caches the row's views in its
				// tag for reuse.
				convertView = getLayoutInflater().inflate(
						R.layout.act_security_zone_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.security_item_address_name);
				holder.notice = (TextView) convertView.findViewById(R.id.security_item_address_notice);
				holder.address = (TextView) convertView.findViewById(R.id.security_item_address_detail);
				holder.meter = (TextView) convertView.findViewById(R.id.security_item_meter);
				holder.icon = (ImageView) convertView.findViewById(R.id.safe_zone_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SecurityZoneBean item = getItem(position);
			holder.name.setText(item.getRailName());
			holder.address.setText(item.getAddress());
			// The radius is cut to an int, so 150.7 shows as "150m".
			String meterRound = (int) item.getRadius() + "m";
			holder.meter.setText(meterRound);
			if (isAdmin) {
				holder.notice.setVisibility(View.VISIBLE);
				holder.notice.setText(getNotice(item));
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.notice.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Builds the notice prefix, then start and end hours joined by a dash, a comma, and the
		 * repeat days.
		 */
		private String getNotice(SecurityZoneBean bean) {
			StringBuffer notice = new StringBuffer(getResources().getString(R.string.notice));
			notice.append(bean.getStartHours()).append("-").append(bean.getEndHours()).append(",");
			notice.append(getRepeatExp(bean.getWeekTime()));
			return notice.toString();
		}
		
		/**
		 * Reads a day-flag string where "1111111" gives the every-day text. Otherwise each '1' at
		 * index i adds weekArray[i] and a space, and the trailing space is removed. For "1010000"
		 * this gives days 0 and 2 with one space between them. With no '1' the result is empty.
		 */
		private String getRepeatExp(String repeat) {
			if (repeat.equals("1111111")) {
				return getResources().getString(R.string.alarmEvery);
			} else {
				String[] weekArray = getResources().getStringArray(R.array.week_days_short);
				StringBuffer buffer = new StringBuffer();
				char[] repeats = repeat.toCharArray();
				for (int i = 0; i < repeats.length; i++) {
					if (repeats[i] == '1') buffer.append(weekArray[i]+" ");
				}
				int index = buffer.lastIndexOf(" ");
				if (index > 0) buffer.replace(index, index + 1, "");
				return buffer.toString();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isAdmin) {
				SecurityZoneBean item = getItem(position);
				// Coordinates are scaled by 1e6 and truncated. If either becomes 0 (magnitude
				// under 0.000001), the tap is ignored.
				int lng = (int) (item.getLongitude() * 1000000);
				int lat = (int) (item.getLatitude() * 1000000);
				if (lng == 0 || lat == 0) return;
				Intent intent = new Intent(SecurityZoneListActivity.this, SecurityZoneSetActivity.class);
				intent.putExtra("holder", mHolderBean);
				intent.putExtra("zone", item);
				startActivity(intent);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long press unhandled for non-admins. Returning true after
			// showing the dialog consumes it.
			if (mHolderBean == null || !mHolderBean.isAdmin()) return false;
			SecurityZoneBean item = getItem(position);
			deleteSaveDialog = new DeleteSaveRegionDialog(context, item);
			deleteSaveDialog.setCanceledOnTouchOutside(true);
			deleteSaveDialog.show();
			return true;
		}
		
		/**
		 * Holds a row's views so getView skips repeated findViewById calls.
		 */
		class ViewHolder {
			TextView name;
			TextView notice;
			TextView address;
			TextView meter;
			ImageView icon;
		}
	}
}
