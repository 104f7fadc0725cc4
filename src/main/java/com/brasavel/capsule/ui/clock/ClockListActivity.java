/*
 * Shows a holder's alarms in a list sorted by time of day, and lets an admin of that holder add,
 * edit, switch on or off and delete them through server requests. Each change is sent with
 * SWHttpApi, and onApiResult applies it to mInfoBeanList only when the server reports success,
 * then re-sorts and refreshes the adapter. Adding and editing go through ClockSettingActivity. The
 * list position passed to that screen equals the list size for a new alarm, and onActivityResult
 * uses this to choose between create and update. The back* fields, ringType and mAlarmInfoBean
 * carry the edited values from the settings result to the matching server reply.
 */
package com.brasavel.capsule.ui.clock;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class ClockListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Rows in the order shown, kept sorted by minutes after midnight; each re-sort swaps in a new
	 * list object that holds the same bean objects.
	 */
	private List<AlarmInfoBean> mInfoBeanList = new ArrayList<AlarmInfoBean>();

	private ClockAdapter mAdapter;

	@ViewInject(R.id.clock_list)
	private ListView mListView;

	private RelativeLayout footerAdd;

	/**
	 * Request code for starting ClockSettingActivity; RESULT_CODE is the result code that
	 * onActivityResult treats as a returned alarm.
	 */
	public static final int REQUEST_CODE = 101;
	public static final int RESULT_CODE = 102;

	/**
	 * Stays -1 until the first long click, and while it does deleteClockItem does nothing; it also
	 * selects the row removed when the delete reply arrives.
	 */
	private int mLongClickedPosition = -1; // 长按时的位置

	/**
	 * 0 when the repeat expression is all zeros, 1 otherwise; it is sent to the server and stored
	 * on the bean.
	 */
	private int backRepeatFlag;

	// Intent 传值用的 key
	public static final String ALARM_TIME = "alarmTime";
	public static final String ALARM_NAME = "alarmName";
	public static final String LIST_POSITION = "position";
	public static final String REPEAT_EXPRESSION = "repeatExpression";
	public static final String RING_TYPE = "ringType";

	/**
	 * Values returned by ClockSettingActivity, held until the create or update reply so they can
	 * be copied onto the bean.
	 */
	private String backRepeatExpression;
	private String backAlarmName;
	private String backAlarmTime;

	private int backPosition;

	private CustomAlertDialog deleteDialog;

	private int ringType;

	private SQLiteDatabase db;

	/**
	 * Bean of the row last opened for editing; it is changed in place when HOLDERALARM_UPDATE
	 * succeeds, so the row shows the edit without a reload.
	 */
	private AlarmInfoBean mAlarmInfoBean;

	/**
	 * Built from the returned settings once the server confirms a create.
	 */
	private AlarmInfoBean mNewInfoBean;

	private Long memberId;

	// 当前是否是管理员？
	private boolean isAdmin = false;

	private HolderBean mHolderBean;

	/**
	 * 0 when the intent carries no holderId, in which case onApiResult ignores every reply.
	 */
	private long holderId;

	/**
	 * Id of the alarm in the latest delete, update or status request, shared by those code paths.
	 */
	private long alarmId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightImg(R.layout.act_clock_list,
				R.string.alarmForAlarm, R.drawable.add_icon, this);
		ViewUtils.inject(this);
		memberId = (long) App.getUser(this).getId();
		holderId = getIntent().getLongExtra("holderId", 0);
		// When no holder is found locally, isAdmin stays false and every editing control stays
		// hidden.
		mHolderBean = DBAdapter.getHolderById(this, holderId);
		if (mHolderBean != null) {
			isAdmin = mHolderBean.getIsAdmin();
		}

		// A recreated screen keeps its rows and the row open in the settings screen, whose result
		// may still arrive. The server is asked only while there are no rows.
		if (savedInstanceState != null) {
			mInfoBeanList = (List<AlarmInfoBean>) savedInstanceState.getSerializable("alarms");
			int editing = savedInstanceState.getInt("editing");
			// An index of -1, saved when no row was open, restores no edited bean.
			mAlarmInfoBean = editing < 0 ? null : mInfoBeanList.get(editing);
		}
		if (mInfoBeanList.isEmpty()) {
			getClockListData();
		}

		LinearLayout addClockLinnerLayout = (LinearLayout) findViewById(R.id.add_clock_linnerlayout);

		// Only admins get the add row and its click listener; for others it is GONE.
		if (isAdmin == true) {
			addClockLinnerLayout.setOnClickListener(this);
			addClockLinnerLayout.setVisibility(View.VISIBLE);
		} else {
			addClockLinnerLayout.setVisibility(View.GONE);
		}

		// 将右上角的图片按钮设置为不可见
		findViewById(R.id.act_abs_tr_img).setVisibility(View.INVISIBLE);

		mAdapter = new ClockAdapter();
		mListView.setAdapter(mAdapter);
		// The adapter is also the click and long-click listener, so row positions index
		// mInfoBeanList directly.
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnItemLongClickListener(mAdapter);

		initDialog();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList so the saved value is Serializable.
		outState.putSerializable("alarms", new ArrayList<AlarmInfoBean>(mInfoBeanList));
		// indexOf gives -1 when no row is being edited, which onCreate reads back as no edited
		// bean.
		outState.putInt("editing", mInfoBeanList.indexOf(mAlarmInfoBean));
	}

	private void initDialog() {
		// Confirming with the right button deletes the row chosen by the last long click.
		deleteDialog = new CustomAlertDialog(this) {
			@Override
			public void onRightBtnClick() {
				deleteClockItem();
			}
		};
		deleteDialog.setCusTitle(R.string.chatDelete)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.chatDelete);
	}

	private void deleteClockItem() {
		if (mLongClickedPosition < 0) {
			return;
		}
		// Only the request is sent here; the row leaves the list in onApiResult after the server
		// confirms, using the same position.
		alarmId = mInfoBeanList.get(mLongClickedPosition).getAlarmId();
		// 发送删除闹钟的请求
		SWHttpApi.holderAlarmDelete(this, memberId, holderId, alarmId);
	}

	private void getClockListData() {
		// 发送闹钟列表请求
		SWHttpApi.holderAlarmGet(this, memberId, holderId);
		// The indicator is dismissed in onApiResult on both success and failure.
		ProgressHUD.showProgress(this, R.string.loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_clock_linnerlayout:
			Intent intent = new Intent(ClockListActivity.this,
					ClockSettingActivity.class);
			// A new alarm starts with an empty name, the current time as HH:mm and no repeat days.
			intent.putExtra(ALARM_NAME, "");
			String time = CommonUtils
					.time2Date(System.currentTimeMillis(), "HH:mm");
			intent.putExtra(ALARM_TIME, time);
			// The current size as the position marks this as an add: with 3 alarms, position 3
			// means create, while 0 to 2 mean update.
			int count = mInfoBeanList.size();
			intent.putExtra(LIST_POSITION, count); // 表示是添加
			// Seven zeros, one flag per entry in week_days_short, means no repeat day.
			String repeatExpression = "0000000";
			intent.putExtra(REPEAT_EXPRESSION, repeatExpression);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled settings screen changes nothing; result codes other than RESULT_CODE are
		// ignored too.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode == RESULT_CODE) {
			backRepeatExpression = data.getStringExtra(REPEAT_EXPRESSION);
			backAlarmName = data.getStringExtra(ALARM_NAME);
			backAlarmTime = data.getStringExtra(ALARM_TIME);
			backPosition = data.getIntExtra(LIST_POSITION, 0);
			ringType = data.getIntExtra(RING_TYPE, 0);

			Log.i("test", "这是从setting里返回的数据" + backRepeatExpression + "****"
					+ backAlarmName + "****" + backAlarmTime + "****"
					+ backPosition);

			// "0000000" gives flag 0; any other expression, such as "1000001", gives 1.
			if ("0000000".equals(backRepeatExpression)) {
				backRepeatFlag = 0;
			} else {
				backRepeatFlag = 1;
			}
			if (backPosition == mInfoBeanList.size()) {
				// Create sends no alarm id; the id assigned by the server is read from the
				// HOLDERALARM_CREATE reply.
				SWHttpApi.holderalarmCreate(this, memberId, holderId,
						backAlarmName, backAlarmTime, backRepeatFlag,
						backRepeatExpression, true, ringType);
				ProgressHUD.showProgress(this, R.string.loading);
			} else {
				// The alarm to update comes from the bean saved by onItemClick or restored in
				// onCreate, not from backPosition.
				alarmId = mAlarmInfoBean.getAlarmId();
				Log.i("test", "修改闹钟" + memberId + "****" + holderId + "****"
						+ alarmId + "****" + backAlarmName + "****"
						+ backAlarmTime + "****" + backRepeatFlag + "****"
						+ backRepeatExpression);
				SWHttpApi.holderAlarmUpdate(this, memberId, holderId, alarmId,
						backAlarmName, backAlarmTime, backRepeatFlag,
						backRepeatExpression, true, ringType);
				ProgressHUD.showProgress(this, R.string.loading);
			}
		}
	}

	/**
	 * Renders mInfoBeanList and handles row taps and long presses; both act only for admins.
	 */
	class ClockAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

		@Override
		public int getCount() {
			return mInfoBeanList.size();
		}

		@Override
		public AlarmInfoBean getItem(int position) {
			return mInfoBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ClockListActivity.this)
						.inflate(R.layout.act_clock_list_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// pos tracks the row that this reused view now shows, so a checkbox change reaches the
			// right alarm.
			holder.pos = -1;
			holder.pos = position;

			AlarmInfoBean item = mInfoBeanList.get(position);
			holder.timeTv.setText(item.getAlarmTimeStr());
			holder.detailTv.setText(item.getAlarmName());
			holder.expTv.setText(repeatExpression2text(item
					.getRepeatExpression()));

			if (isAdmin == true) {
				// The listener is removed before setChecked, so binding a reused view does not
				// fire onCheckedChanged and send a status update for a row the user did not touch.
				holder.chk.setOnCheckedChangeListener(null);
				holder.chk.setVisibility(View.VISIBLE);
				holder.chk.setChecked(item.getStatus());
				holder.chk.setOnCheckedChangeListener(holder);
			} else {
				holder.chk.setOnCheckedChangeListener(null);
				holder.chk.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Besides holding the row's views, it listens to that row's checkbox.
		 */
		class ViewHolder implements CompoundButton.OnCheckedChangeListener {

			TextView timeTv;
			TextView detailTv;
			TextView expTv;
			CheckBox chk;
			View root;
			int pos;

			ViewHolder(View holderView) {
				timeTv = (TextView) holderView
						.findViewById(R.id.clock_list_tv_time);
				detailTv = (TextView) holderView
						.findViewById(R.id.clock_list_tv_detail);
				expTv = (TextView) holderView.findViewById(R.id.clock_list_exp);
				chk = (CheckBox) holderView
						.findViewById(R.id.clock_list_item_switch);
				chk.setOnCheckedChangeListener(this);
				root = holderView;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// A pos of -1 means unbound. The status is set on the bean at once, before the
				// server answers, and the reply only dismisses the indicator and re-sorts.
				if (pos > -1) {
					alarmId = mInfoBeanList.get(pos).getAlarmId();
					mInfoBeanList.get(pos).setStatus(isChecked);

					SWHttpApi.holderAlarmUpdateStatus(ClockListActivity.this,
							memberId, holderId, alarmId, isChecked);
					ProgressHUD.showProgress(ClockListActivity.this,
							R.string.loading);
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isAdmin == true) {
				// Remembered so that onActivityResult and the update reply know which bean to
				// change.
				mAlarmInfoBean = mInfoBeanList.get(position);
				Intent intent = new Intent(ClockListActivity.this,
						ClockSettingActivity.class);
				// An existing index, below the list size, makes the result an update.
				intent.putExtra(LIST_POSITION, position);
				String repeatExpression = mInfoBeanList.get(position)
						.getRepeatExpression();
				intent.putExtra(REPEAT_EXPRESSION, repeatExpression);

				String time = mInfoBeanList.get(position).getAlarmTimeStr();
				intent.putExtra(ALARM_TIME, time);

				String alarmName = mInfoBeanList.get(position).getAlarmName();
				intent.putExtra(ALARM_NAME, alarmName);
				int ringType = mInfoBeanList.get(position).getRingType();
				intent.putExtra(RING_TYPE, ringType);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (isAdmin == true) {
				mLongClickedPosition = position;
				deleteDialog.show();
			}

			// Returning true consumes the long press, so no item click follows, for admins and
			// non-admins alike.
			return true;
		}

	}

	@Override
	public void onApiResult(boolean success, String result, ApiEnum whichApi,
			ReturnBean<?> returnBean, Object extra) {

		// Replies that arrive after the screen starts finishing are dropped.
		if (isFinishing()) {
			return;
		}
		if (holderId == 0) {
			return;
		}
		if (success) {
			Log.i("test", success + "--------" + result + "--------" + whichApi
					+ "--------" + returnBean.toString() + "--------" + extra);
			switch (whichApi) {
			case HOLDERALARM_GET: // 获取闹钟列表

				@SuppressWarnings("unchecked")
				List<AlarmInfoBean> temp = (List<AlarmInfoBean>) returnBean
						.getObject();
				// A null list keeps the current rows.
				if (temp != null) {
					mInfoBeanList = getSortAlarmList(temp);
				}
				Log.e("mInfoBeanList", "onApiResult " + mInfoBeanList);
				Log.i("test", "成功获取闹钟");
				ProgressHUD.dismissProgress(ClockListActivity.this);
				mAdapter.notifyDataSetChanged();
				break;
			case HOLDERALARM_CREATE: // 添加闹钟
				Log.i("test", "成功添加闹钟");
				// Only the id comes from the server; the rest of the new bean is filled from the
				// values the settings screen returned, and it starts switched on.
				AlarmId id = (AlarmId) returnBean.getObject();
				mNewInfoBean = new AlarmInfoBean();
				mNewInfoBean.setAlarmId(id.getAlarmId());
				mNewInfoBean.setRepeatExpression(backRepeatExpression);
				mNewInfoBean.setAlarmTimeStr(backAlarmTime);
				mNewInfoBean.setAlarmName(backAlarmName);
				mNewInfoBean.setRepeatFlag(backRepeatFlag);
				mNewInfoBean.setRingType(ringType);
				mNewInfoBean.setStatus(true);
				mInfoBeanList.add(mNewInfoBean);
				mInfoBeanList = getSortAlarmList(mInfoBeanList);
				ProgressHUD.dismissProgress(ClockListActivity.this);
				mAdapter.notifyDataSetChanged();
				break;
			case HOLDERALARM_UPDATE: // 修改闹钟
				// Edits the bean in place; because the list holds this same object, the row shows
				// the new values after the re-sort.
				mAlarmInfoBean.setRepeatFlag(backRepeatFlag);
				mAlarmInfoBean.setAlarmName(backAlarmName);
				mAlarmInfoBean.setAlarmTimeStr(backAlarmTime);
				mAlarmInfoBean.setRepeatExpression(backRepeatExpression);
				mAlarmInfoBean.setStatus(true);
				mAlarmInfoBean.setRingType(ringType);
				Log.i("test", "成功修改闹钟");
				mInfoBeanList = getSortAlarmList(mInfoBeanList);
				mAdapter.notifyDataSetChanged();
				ProgressHUD.dismissProgress(ClockListActivity.this);
				break;
			case HOLDERALARM_DELETE: // 删除闹钟
				// The position comes from the long press and indexes the current sorted list.
				mInfoBeanList.remove(mLongClickedPosition);
				mInfoBeanList = getSortAlarmList(mInfoBeanList);
				ProgressHUD.dismissProgress(ClockListActivity.this);
				mAdapter.notifyDataSetChanged();
				Log.i("test", "成功删除闹钟");
				break;
			case HOLDERALARM_UPDATESTATUS: // 改变闹钟状态
				// The status was already set on the bean in onCheckedChanged; this only re-sorts
				// and redraws.
				ProgressHUD.dismissProgress(ClockListActivity.this);
				mInfoBeanList = getSortAlarmList(mInfoBeanList);
				mAdapter.notifyDataSetChanged();
				Log.i("test", "成功改变闹钟状态");
				break;
			default:
				break;
			}

		} else {
			// For a failed list load the indicator is dismissed again with the server's message,
			// or with a network error when there is no reply bean; other failures show the result
			// text as a toast.
			ProgressHUD.dismissProgress(this);
			if (ApiEnum.HOLDERALARM_GET == whichApi) {
				if (returnBean != null) {
					ProgressHUD.dismissProgress(this, false,
							returnBean.getMessage());
				} else {
					ProgressHUD.dismissProgress(this, false,
							R.string.unknownNetworkError);
				}
			} else {
				ToastUtil.show(this, result);
			}
		}
	}

	/**
	 * 获取排序之后的闹钟
	 */
	private List<AlarmInfoBean> getSortAlarmList(List<AlarmInfoBean> temp) {
		// Builds a new ArrayList of the same beans, storing each bean's minutes after midnight
		// before sorting; "07:30" gives 7*60+30 = 450.
		List<AlarmInfoBean> list = new ArrayList<AlarmInfoBean>();
		int size = temp.size();
		AlarmInfoBean info;
		for (int i = 0; i < size; i++) {
			info = temp.get(i);
			info.setMinuteCount(getMinuteCount(info.getAlarmTimeStr()));
			list.add(info);
		}
		sortAlarmList(list);
		return list;

	}

	/**
	 * 获取闹钟转换后使用的分钟数
	 */
	private int getMinuteCount(String alarmTimeStr) {
		// Expects "HH:mm"; a string without a colon or with non-digit parts throws. "23:59" gives
		// 1439.
		String[] temp = alarmTimeStr.split(":");
		return Integer.parseInt(temp[0]) * 60 + Integer.parseInt(temp[1]);
	}

	/**
	 * 给闹钟列表排序
	 */
	private void sortAlarmList(List<AlarmInfoBean> list) {
		// Bubble sort by minutes: each pass moves the largest remaining value to the end, and
		// equal times keep their order because only strictly greater ones swap. For 480, 420, 450
		// the first pass gives 420, 450, 480.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j).getMinuteCount() > list.get(j + 1)
						.getMinuteCount()) {
					AlarmInfoBean temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
	}

	private String repeatExpression2text(String repeatExpression) {
		String text = "";
		// All seven days set shows the every-day text; otherwise each '1' adds the short name at
		// the same index in week_days_short.
		if (repeatExpression.equals("1111111")) {
			text = getResources().getString(R.string.alarmEvery);
		} else {
			String[] days = getResources()
					.getStringArray(R.array.week_days_short);
			StringBuffer result = new StringBuffer();
			char[] chs = repeatExpression.toCharArray();
			for (int i = 0; i < chs.length; i++) {
				if (chs[i] == '1') {
					result.append(days[i] + " ");
				}
			}
			// Removes the trailing space. "1010000" yields the first and third short names
			// separated by one space; "0000000" leaves the buffer empty, lastIndexOf returns -1
			// and nothing is removed.
			int lastIndex = result.lastIndexOf(" ");
			if (lastIndex > 0) {
				result.replace(lastIndex, lastIndex + 1, "");
			}
			text = result.toString();
		}
		return text;
	}

}
