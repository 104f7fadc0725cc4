/*
 * Shows one holder's messages. Cached push and system messages are read from the database first,
 * then pages come from the server through pull-to-refresh and pull-up-to-load. mCurrentMesId and
 * lastMesId hold the newest and oldest ids seen. Refresh asks from the newest and load from the
 * oldest, and each uses 0 while its id is -1. ApiCallback stores each response, merges it into
 * msgList and posts message 0. mHandler then updates the adapter, stops whichever of refresh or
 * load is running and switches the empty view. mRefreshing and mLoading keep a refresh and a load
 * from running at the same time.
 */
package com.brasavel.capsule.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.recyclerloadandrefresh.library.RefreshRecyclerView;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.NotifyDetail;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SystemPushMessageData;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MessageActivity extends BaseActivity implements LoadRecyclerView.onLoadListener,
		RefreshRecyclerView.onRefreshListener {
	private static final String TAG = "MessageActivity";
	
	public static final String EXTRA_MESSAGE_DATA = "messagedata";
	
	public static final String INTENT_UPDATE_MESSAGE = "android.brasavel.message.change";

	public static final int SYSTEM_DAY = 7;

	@ViewInject(R.id.refresh_load_recyclerView)
	private LoadRecyclerView mRecyclerView;

	@ViewInject(R.id.noDataLayout)
	private LinearLayout noDataLayout;

	@ViewInject(R.id.no_message_image)
	private ImageView mNoMsgImage;

	@ViewInject(R.id.blank_tip)
	private TextView mMsgTip;

	@ViewInject(R.id.blank_refresh_progressbar)
	private ProgressBar mProgBar;

	private MessageRecyclerAdapter mAdapter;

	private ArrowRefreshViewCreator mRefreshCreator;

	private ArrowLoadViewCreator mLoadCreator;

	/**
	 * Newest message id known, or -1 when none is known; onRefresh requests from it.
	 */
	private long mCurrentMesId = -1l;

	/**
	 * Oldest message id known, or -1 when none is known; onLoad requests from it.
	 */
	private long lastMesId = -1l;

	private boolean hasPermission = false;

	private boolean mRefreshing = false;

	private boolean mLoading = false;

	/**
	 * ApiCallback sets the matching handler to null when its request returns, and finishes up only
	 * when both are null.
	 */
	private HttpHandler mLoadingPushHandler;

	private HttpHandler mLoadingSysHandler;

	private ApiCallback mCallback;

	private boolean mHodlerChange = false;

	private User currentUser;

	private HolderBean currentHolder;

	private String mAppVersion;

	private long mHolderId;

	/**
	 * Acts only on what 0 with a non-null obj. That obj goes to onStopRefresh and onStopLoad, so
	 * Boolean.TRUE shows success in the header, while an error string or resource id leaves the
	 * header text unchanged.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				mAdapter.notifyDataSetChanged();
				if (mRefreshing) {
					mRefreshing = false;
					mRecyclerView.onStopRefresh(msg.obj);
				}
				if (mLoading) {
					mLoading = false;
					mRecyclerView.onStopLoad(msg.obj);
				}
				setViewsVisibility();
			}
			return true;
		}
	});

	private List<PushMessageData> msgList = new ArrayList<PushMessageData>();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A missing extra reads as 0. Only a different positive id of a stored holder switches the
		// holder; the list and both ids start over and the new holder's messages are loaded.
		long holderId = intent.getLongExtra("holderId", 0);
		HolderBean holder = holderId != mHolderId && holderId > 0 ? DBAdapter.getHolderById(this, holderId) : null;
		if (holder != null) {
			mHolderId = holderId;
			currentHolder = holder;
			msgList.clear();
			mCurrentMesId = -1;
			lastMesId = -1;
			mAdapter.setHolder(currentHolder);
			lazyLoad();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_message, R.string.mainactivity_message);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lazyLoad();
	}
	@Override
	protected void onResume() {
		super.onResume();

		NotificationCenter
				.setUnreadNotificationFlag(this,
						NotificationCenter.TYPE_MSG, false, mHolderId);
	}
	private void initView() {
		mCallback = new ApiCallback();
		currentUser = App.getUser(this);
		// A missing extra gives 0. If no holder is found, currentHolder is null and lazyLoad loads
		// nothing.
		mHolderId = getIntent().getLongExtra("holderId", 0);
		currentHolder = DBAdapter.getHolderById(this, mHolderId);
		// Asks for messages from id 0 before onStart's lazyLoad sends its own refresh request.
		requestPushDataFromServer(currentUser.getMobile(),
				mHolderId, 0, true);
		mAdapter = new MessageRecyclerAdapter(this, R.layout.listitem_message,
				msgList, mHandler);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setHolder(currentHolder);
		mLoadCreator = new ArrowLoadViewCreator();
		mRefreshCreator = new ArrowRefreshViewCreator();
		mRecyclerView.addLoadViewCreator(mLoadCreator);
		mRecyclerView.addRefreshViewCreator(mRefreshCreator);
		mRecyclerView.setLoadListener(this);
		mRecyclerView.setRefreshListener(this);

	}

	/**
	 * Runs on each onStart and each holder switch. It ends any refresh or load still shown and
	 * drops any queued message 0, so an old result cannot stop the new request. When no ids are
	 * known it fills the list from the database cache, and getSystemMessage also sets both ids
	 * from that cache. It then refreshes from the server and clears the unread state.
	 */
	protected void lazyLoad() {
		if (mRefreshing) {
			mRecyclerView.onStopRefresh(Boolean.TRUE);
			mHandler.removeMessages(0);
			mRefreshing = false;
		}
		if (mLoading) {
			mRecyclerView.onStopLoad(Boolean.TRUE);
			mHandler.removeMessages(0);
			mLoading = false;
		}
		if (currentUser != null && currentHolder != null) {
			if (mCurrentMesId < 0 && lastMesId < 0) {
				List<PushMessageData> list = getSystemMessage();
				if (list != null) {
					msgList.clear();
					msgList.addAll(list);
					mAdapter.notifyDataSetChanged();

				} else {
					// With an empty cache both ids stay -1, so the refresh asks from id 0.
					lastMesId = -1;
					mCurrentMesId = -1;
				}
			}
			onRefresh();
		}
		cancelNotification();
		// Uses 0 when there is no holder, and resetUnreadFlag then does nothing.
		resetUnreadFlag(currentHolder != null ? currentHolder.getHolderId() : 0);
	}

	@Override
	public void onDestroy() {
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
		// Stops adapter playback and drops queued handler messages, so none reaches the adapter
		// after destroy.
		mAdapter.stopPlay();
		mAdapter.resetCurrentPlayFlag();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void resetUnreadFlag(long holderID) {
		if (holderID == 0)
			return;

		if (NotificationCenter.isTabNew(this,
				NotificationCenter.TYPE_MSG,
				holderID)) {
			NotificationCenter
					.setTabNew(this,
							NotificationCenter.TYPE_MSG,
							false, holderID);
		}
		// Updates stored rows only when the holder has any.
		if (DBAdapter.countAllPushData(this, holderID) > 0l) {
			DBAdapter
					.updatePushDataToRead(this, holderID);
		}
	}

	private void cancelNotification() {
	}

	private void requestPushDataFromServer(String mobile, long holderId, long messId, boolean isLoadMore) {
		// Pages hold 20 messages. The isLoadMore flag is passed on as given: onRefresh and
		// initView pass true, onLoad passes false.
		mLoadingPushHandler = SWHttpApi.getPushMessageList(mCallback, holderId, isLoadMore, messId, 20, mobile);
	}

	@Override
	public void onLoad() {
		Log.e(TAG, "onLoad --------->");
		// A load is refused while a refresh is running. mLoading is set only after the request is
		// sent.
		if (mRefreshing) {
			Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		long mesId;
		if (lastMesId >= 0) {
			mesId = lastMesId;
		} else {
			mesId = 0;
		}

		requestPushDataFromServer(currentUser.getMobile(),
				mHolderId, mesId, false);

		mLoading = true;
	}

	@Override
	public void onRefresh() {
		// A refresh is refused while a load is running, and mRefreshing is set once the request is
		// out.
		if (mLoading) {
			Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
			return;
		}
		long mesId;
		if (mCurrentMesId >= 0) {
			mesId = mCurrentMesId;
		} else {
			mesId = 0;
		}
		requestPushDataFromServer(currentUser.getMobile(),
				mHolderId, mesId, true);

		mRefreshing = true;

	}

	/**
	 * 从数据库读取缓存的推送消息和系统消息，合并去重后排序；没有数据时返回 null。
	 */
	private List<PushMessageData> getSystemMessage() {
		List<PushMessageData> result = new ArrayList<PushMessageData>();
		if (currentHolder != null) {
			List<PushMessageData> pList = DBAdapter
					.getPushMessageDatas_limit(this, currentHolder
							.getHolderId(), 20);
			if (pList.size() > 0) {
				result.addAll(pList);
				// The first cached row's id becomes the newest id and the last row's the oldest.
				// For example, rows 90 down to 71 give mCurrentMesId 90 and lastMesId 71.
				mCurrentMesId = result.get(0).getMessageId();
				lastMesId = result.get(result.size() - 1).getMessageId();
			}
		}
		List<SystemPushMessageData> sysList = DBAdapter.getList_limit(this, 20);
		for (int i = 0; i < sysList.size(); i++) {
			SystemPushMessageData sys = sysList.get(i);

			if (StringUtil.isEmpty(sys.getContent())) {
				continue;
			}

			// System messages become PushMessageData with date, link, text and type set, but no
			// message id is set.
			PushMessageData push = new PushMessageData();
			push.setDate(CommonUtils.time2Date(sys.getMessageTime(),
					"yyyy-MM-dd HH:mm:ss"));
			push.setFullTapUrl(sys.getMessageUrl());
			push.setMsg(sys.getContent());
			push.setType(sys.getCmd());
			result.add(push);
		}
		if (!result.isEmpty()) {
			// Duplicates are removed by PushMessageData equality. The HashSet loses the order, so
			// the list is sorted before the newest 20 are kept.
			HashSet<PushMessageData> h = new HashSet<PushMessageData>(result);
			result.clear();
			result.addAll(h);
			Collections.sort(result);

			// For example, 20 cached push messages and 15 system messages give 35 entries, cut to
			// the first 20 after sorting.
			if (result.size() > 20) {
				result = result.subList(0, 20);
			}
		}
		return result.isEmpty() ? null : result;
	}

	class ApiCallback extends BaseApi.SampleCallback {

		private List<NotifyDetail> mNotifyDetailList = new ArrayList<NotifyDetail>();

		@SuppressWarnings("unchecked")
		@Override
		public void onApiResult(boolean succeed, String msg, ApiEnum apiEnum,
				ReturnBean<?> result, Object extra) {
			// extra holds the holder id the request was made for, as a Long. A null extra gives 0.
			long holderId = extra != null ? (Long) extra : 0;

			if (succeed) {
				switch (apiEnum) {
				case GET_PUSH_MESSAGE_NEW:
					List<PushMessageData> list = (List<PushMessageData>) result.getObject();
					// The response is stored under holderId whatever holder is shown now. It joins
					// the list and moves the ids below only when it matches the current holder.
					DBAdapter.savePushDataList(MessageActivity.this,
							list, holderId);
					if (list != null && !list.isEmpty() && currentHolder != null && currentHolder.getHolderId() == holderId) {
						// removeAll followed by addAll replaces entries that are equal to incoming
						// ones instead of adding them twice.
						msgList.removeAll(list);
						msgList.addAll(list);
						// The newest id only rises and the oldest id only falls or gets set from
						// -1. For example, with ids 40 and 31, a page whose first id is 50 and
						// last id is 41 changes only the newest id, to 50.
						if (list.get(0).getMessageId() > mCurrentMesId) {
							mCurrentMesId = list.get(0).getMessageId();
						}
						if ((list.get(list.size() - 1).getMessageId() < lastMesId || lastMesId < 0) ) {
							lastMesId = list.get(list.size() - 1).getMessageId();
						}

					}
					break;

			    case GET_ALERT_MSG:
					List<PushMessageData> alertList = (List<PushMessageData>) result.getObject();
                    DBAdapter.savePushDataList(MessageActivity.this,
                            alertList, holderId);
					if (alertList != null && !alertList.isEmpty()) {
						msgList.addAll(alertList);
					}
					break;
				}
			} else {
				if (result != null) {

					// The code "40102" sends the user to login, and no handler message is posted
					// for it here.
					if ("40102".equals(result
							.getCode())) {
						ToastUtil.show(MessageActivity.this, getResources()
								.getString(R.string.invalid_token));
						App.exitToLogin(MessageActivity.this);
					} else {
						ToastUtil.show(MessageActivity.this, result.getMessage());
						// The error text becomes the handler's obj, which ends the refresh or load
						// without a success message. The code after this block still runs.
						sendMessageToHandler(result.getMessage());
					}
				} else {
					ToastUtil.show(MessageActivity.this, R.string.timeout);
					sendMessageToHandler(R.string.timeout);
				}
			}

			// With no holder shown, nothing is marked read, sorted or posted.
			if (currentHolder == null) {
				return;
			}
			if (apiEnum == ApiEnum.GET_ALERT_MSG) {
				mLoadingSysHandler = null;
			} else {
				mLoadingPushHandler = null;
			}
			// Returns while the other request is still pending, so that only the last one to
			// finish sorts the list and posts the result.
			if (mLoadingSysHandler != null || mLoadingPushHandler != null) {
				return;
			}
			resetUnreadFlag(holderId);
			// Sorts by PushMessageData's natural ordering, the same ordering getSystemMessage
			// uses.
			Collections.sort(msgList);

			sendMessageToHandler(Boolean.TRUE);

		}

	}

	private void sendMessageToHandler(Object obj) {
		// Code 0 is the only one handleMessage acts on, and a null obj is ignored there.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void setViewsVisibility() {
		// The empty state shows the no-data text in place of the list. The spinner and the image
		// stay hidden in both branches.
		if (msgList == null || msgList.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			mProgBar.setVisibility(View.INVISIBLE);
			mNoMsgImage.setVisibility(View.INVISIBLE);
			mMsgTip.setText(R.string.message_nodata);
			mRecyclerView.setVisibility(View.INVISIBLE);
		} else {
			noDataLayout.setVisibility(View.INVISIBLE);
			mProgBar.setVisibility(View.INVISIBLE);
			mNoMsgImage.setVisibility(View.INVISIBLE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

}
