/*
 * Shows one holder's details, a dial button and a paged list of call records fetched from the
 * server. onCreate loads the holder from the local database by the holderId extra and requests
 * page 0. Each GET_CALL_RECORDS result in onApiResult appends its records to the shared records
 * list and rebinds the inner DataAdapter, which renders rows from that list. Tapping the list
 * footer asks for the next page while the page index stays below the reported total, and the dial
 * button hands the holder's SIM number to the system dialer.
 */
package com.brasavel.capsule.ui.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.CallDataBean;
import com.brasavel.capsule.bean.CallRecords;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class CallActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_call_holder_image)
	private CircleImageView mHolderImage;
	@ViewInject(R.id.tv_holder_name)
	private TextView mHolderName;
	@ViewInject(R.id.lv_call_history)
	private ListView callList;

	private HolderBean holder;

	/**
	 * Grows across pages and is never cleared in this class; DataAdapter reads it by position.
	 */
	private List<CallRecords> records;

	private DataAdapter adapter;

	/**
	 * Page size sent with each request. A response holding fewer records hides the "view more"
	 * footer.
	 */
	private final int size = 10;

	/**
	 * Total page count and zero-based current page index, both overwritten from each server
	 * response; the footer click compares them to decide whether another request is sent.
	 */
	private int pageCount = 0;

	private int page = 0;

	private RelativeLayout viewMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_call, R.string.callPhone);
		ViewUtils.inject(this);

		// The holderId extra defaults to 0. If no holder is found, no request is sent, the list
		// stays empty and the call button shows the no-number toast.
		holder = DBAdapter.getHolderById(this,
				getIntent().getLongExtra("holderId", 0));
		if (holder != null) {
			holder.showHeadOnImageView(this, mHolderImage);
			mHolderName.setText(holder.getName());
			SWHttpApi.getCallRecords(this, holder.getHolderId(), size, page);
		}
		records = new ArrayList<CallRecords>();
		initView();
	}

	private void initView() {
		View callListFooter = LayoutInflater.from(this).inflate(
				R.layout.call_record_list_footer, null);
		// The footer is added before any adapter is set, which older ListView versions require for
		// a footer to appear.
		callList.addFooterView(callListFooter);
		viewMore = (RelativeLayout) callListFooter
				.findViewById(R.id.call_record_list_view_more);
		viewMore.setOnClickListener(this);
	}

	@Override
	@OnClick(R.id.iv_call)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_call:
			// A missing holder and an empty SIM both lead to the toast; ACTION_DIAL only opens the
			// dialer with the number filled in, and the user still places the call.
			String sim = holder == null ? null : holder.getSim();
			if (TextUtils.isEmpty(sim)) {
				ToastUtil.show(this, getString(R.string.locationNoPhone));
			} else {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + sim));
				startActivity(intent);
			}
			break;
		case R.id.call_record_list_view_more:
			// page is advanced before the check: with totalPages 3 and a last response number of
			// 1, the click makes page 2, 2 <= 2, so page 2 is requested; after number 2 the click
			// makes page 3 and shows the no-more toast.
			page++;
			if (page <= pageCount - 1) {
				ProgressHUD.showProgress(this, R.string.loading);
				SWHttpApi.getCallRecords(this, holder.getHolderId(), size, page);
			} else {
				ToastUtil.show(this, R.string.callNoMore);
			}
			break;
		}

	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api,
			ReturnBean<?> container, Object tag) {
		if (success) {
			switch (api) {
			case GET_CALL_RECORDS:
				ProgressHUD.dismissProgress(this);
				CallDataBean cb = (CallDataBean) container.getObject();
				pageCount = cb.getTotalPages();
				// The server's page number replaces the local counter, so the next footer click
				// counts from the page actually returned.
				page = cb.getNumber();
				List<CallRecords> morerecords = cb.getContent();
				// A short page marks the end, e.g. 7 records with size 10 hide the footer; a final
				// page of exactly 10 keeps the footer, and the next click then falls to the page
				// count check.
				if (morerecords.size() < size) {
					viewMore.setVisibility(View.GONE);
				}
				records.addAll(morerecords);
				// A new adapter is set for every page, so the ListView rebinds all accumulated
				// records.
				adapter = new DataAdapter();
				callList.setAdapter(adapter);
				break;
			default:
				break;
			}
		} else {
			switch (api) {
			case GET_CALL_RECORDS:
				// On failure only the progress indicator is cleared; page keeps the value the
				// footer click gave it.
				ProgressHUD.dismissProgress(this);
				break;
			default:
				break;
			}
		}
	}

	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (records != null) {
				return records.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			// Rows are recycled: a new row inflates the layout once and stores its views in a
			// ViewHolder tag, and a recycled row reads them back instead of searching again.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(CallActivity.this).inflate(
						R.layout.call_record_list_item, null);
				holder.headImage = (CircleImageView) view
						.findViewById(R.id.call_record_head_image);
				holder.name = (TextView) view
						.findViewById(R.id.call_record_caller_name);
				holder.mark = (ImageView) view
						.findViewById(R.id.call_record_mark);
				holder.length = (TextView) view
						.findViewById(R.id.call_record_length);
				holder.time = (TextView) view.findViewById(R.id.call_record_time);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ImageUtils.displayImage(CallActivity.this, holder.headImage,
					records.get(position).getAvatar());
			holder.name.setText(records.get(position).getName());
			// Call type 0 shows the outgoing icon; any other value shows the incoming one.
			holder.mark
					.setBackgroundResource(records.get(position).getCallType() == 0 ? R.drawable.icon_call_record_out
							: R.drawable.icon_call_record_in);
			holder.length
					.setText(getCallTimeStr(records.get(position).getCallTime()));
			holder.time.setText(CommonUtils.formatDate(CallActivity.this,
					records.get(position).getStartTime()));
			return view;
		}

		class ViewHolder {
			CircleImageView headImage;
			TextView name;
			ImageView mark;
			TextView length;
			TextView time;
		}

	}

	/**
	 * Formats a duration in seconds as hours, minutes and seconds. For example, 3725 gives 01:02:05
	 * and 125 gives 02:05.
	 */
	private String getCallTimeStr(long time) {
		long totalMinutes = time / 60;
		long second = time % 60;
		long minute = totalMinutes % 60;
		long hour = totalMinutes / 60;
		String sstr="";
		String mstr="";
		String hstr="";
		if (second == 0) {
			sstr = "00";
		} else if ((second > 0) && (second < 10)) {
			sstr = "0" + second;
		} else {
			sstr = "" + second;
		}
		if (minute == 0) {
			mstr = "00:";
		} else if ((minute > 0) && (minute < 10)) {
			mstr = "0" + minute + ":";
		} else {
			mstr = "" + minute + ":";
		}
		if (hour == 0) {
			hstr = "00:";
		} else if ((hour > 0) && (hour < 10)) {
			hstr = "0" + hour + ":";
		} else {
			hstr = "" + hour + ":";
		}

		// Zero hours are dropped, so 0 gives 00:00; hours of 100 or more print in full, e.g.
		// 360000 gives 6000 minutes, hour 100, minute 0, hence 100:00:00.
		if (hstr.equals("00:")) {
			return mstr + sstr;
		} else {
			return hstr + mstr + sstr;
		}
	}

}
