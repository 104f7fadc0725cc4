/*
 * Lists the SMS messages of one holder in a recycler that supports pull-to-refresh and load-more.
 * The holder id comes from the launching intent, and the activity finishes without a positive id.
 * A refresh sends mFirstMessageId with isRefresh true, and a load sends mLastMessageId with false.
 * Each ApiCallback result is added to msgList, the two cursors move, the list is re-sorted, and a
 * message goes to mHandler. The handler notifies the adapter and stops whichever indicator is
 * active, and flags keep a refresh and a load from running together. A push intent can switch to
 * another holder, and admins can long-press a message to delete it.
 */
package com.brasavel.capsule.ui.sms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.recyclerloadandrefresh.library.RefreshRecyclerView;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SMSBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.message.ArrowLoadViewCreator;
import com.brasavel.capsule.ui.message.ArrowRefreshViewCreator;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.SMSRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SMSActivity extends BaseActivity implements
        LoadRecyclerView.onLoadListener, RefreshRecyclerView.onRefreshListener,
        SMSRecyclerViewAdapter.OnItemLongClickListener {

    /**
     * 短信
     */
    public static final int MSGTYPE = 57;

    private static String TAG = SMSActivity.class.getName();

    private ArrowLoadViewCreator mLoadCreator;

    private ArrowRefreshViewCreator mRefreshCreator;

    private SMSRecyclerViewAdapter mSmsAdapter;

    private HttpHandler mLoadingHandler, mFreshingHandler;

    /**
     * Receives every server response of this screen, including deletions.
     */
    private ApiCallback mCallback;

    // 宠物编号
    private long mHolderId;

    private User mUser;

    @ViewInject(R.id.refresh_load_recyclerView)
    private LoadRecyclerView mRecyclerView;

    private HolderBean mHolderBean;

    @ViewInject(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    // 存放后天请求的所有数据，从最新的开始
    private List<ChatMsgBean> mDataList = new ArrayList<ChatMsgBean>();

    // 拉时排序
    private List<ChatMsgBean> mSortList = new ArrayList<ChatMsgBean>();

    public int LOAD_SIZE = 10, PER_SIZE = 10;

    // 是否正在刷新 / 加载
    private boolean mRefreshing = false, mLoading = false;

    private boolean hasPermission = false;

    private String mMsgId;

    public boolean isFromPush = false;

    @ViewInject(R.id.no_message_image)
    private ImageView mNoMsgImage;

    @ViewInject(R.id.blank_refresh_progressbar)
    private ProgressBar mProgBar;

    @ViewInject(R.id.blank_tip)
    private TextView mMsgTip;

    // 到服务器拉历史数据时使用。
    private long mFirstMessageId = -1, mLastMessageId = -1;

    /**
     * Handed to the adapter at creation and only changed in place, never reassigned.
     */
    private List<SMSBean> msgList = new ArrayList<SMSBean>();


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set for every new intent, whether or not it switches holders.
        isFromPush = true;
        // A push intent switches holders only for a different positive id of a stored holder.
        // msgList and both message-id cursors then start over and the new holder's messages are
        // fetched.
        long holderId = intent.getLongExtra("holderId", 0);
        LogUtils.e(holderId + "--------------------->");
        HolderBean holder = holderId != mHolderId && holderId > 0 ? DBAdapter.getHolderById(this, holderId) : null;
        if (holder != null) {
            mHolderId = holderId;
            mHolderBean = holder;
            msgList.clear();
            mFirstMessageId = -1;
            mLastMessageId = -1;
            onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms, R.string.sms_activity_title);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        mUser = App.getUser(this);
        mHolderId = getIntent().getLongExtra("holderId", 0);
        // A missing or non-positive id ends the activity.
        if (mHolderId > 0) {
            mHolderBean = DBAdapter.getHolderById(this, mHolderId);
        } else {
            finish();
        }
        mCallback = new ApiCallback();
        mRefreshCreator = new ArrowRefreshViewCreator();
        mLoadCreator = new ArrowLoadViewCreator();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSmsAdapter = new SMSRecyclerViewAdapter(this, msgList);
        mRecyclerView.addLoadViewCreator(mLoadCreator);
        mRecyclerView.addRefreshViewCreator(mRefreshCreator);
        mRecyclerView.setLoadListener(this);
        mRecyclerView.setRefreshListener(this);
        mSmsAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mSmsAdapter);
        // 清除TITLE上的数字
        NotificationCenter.setUnreadSMS(this, NotificationCenter.TYPE_SHORT_MESSAGE, false, mHolderId);
        // 页面打开时直接刷新页面，获取新数据
        onRefresh();
    }

    /**
     * 进行选择操作，长按的是管理员才可以进行操作
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        LogUtils.e("选择了长按事件 position == " + position);
        if (mHolderBean.isAdmin()) {
            // Adapter positions are one ahead of msgList indexes, so position 1 is msgList index
            // 0. The index is stored because a successful deletion removes it later.
            deletePostion = position-1;
            showDeleteDialog(msgList.get(position - 1).getMessageId(), position - 1);
        }
    }

    @Override
    public void onRefresh() {
        // 上拉和下拉是同一时间只能进行一个
        if (mLoading) {
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != mUser && 0 != mHolderId) {
            // A refresh before any message has arrived sends 0 instead of the -1 cursor.
            requestDataFromServer(mUser.getMobile(), mHolderId, mFirstMessageId >= 0 ? mFirstMessageId : 0, true);
        }
        // Set even when no request is sent because the user or holder is missing.
        mRefreshing = true;
    }

    @Override
    public void onLoad() {
        if (mRefreshing) {
            Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != mUser && 0 != mHolderId) {
            // The load-more counterpart of onRefresh, which starts from the oldest known id, or 0
            // before any page.
            requestDataFromServer(mUser.getMobile(), mHolderId, mLastMessageId >= 0 ? mLastMessageId : 0, false);
        }
        mLoading = true;
    }

    /**
     * Built while the activity is constructed, so the handler runs on the main thread, and adapter
     * updates and indicator stops happen there whichever thread ApiCallback runs on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 0 and a non-null obj act; sendMessageToHandler always sends
            // true, which is then passed to onStopRefresh and onStopLoad.
            if (msg.what == 0 && null != msg.obj) {
                mSmsAdapter.notifyDataSetChanged();
                if (mRefreshing) {
                    mRefreshing = false;
                    mRecyclerView.onStopRefresh(msg.obj);
                }
                if (mLoading) {
                    mLoading = false;
                    mRecyclerView.onStopLoad(msg.obj);
                }
            }
            return true;
        }
    });

    private void sendMessageToHandler(Object obj) {
        Message msg = mHandler.obtainMessage(0);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * @Title: showDeleteDialog
     * @Description: 删除消息
     */
    private void showDeleteDialog(final long msgId, final int position) {
        CustomAlertDialog deleteDialog = new CustomAlertDialog(this) {

            @Override
            public void onRightBtnClick() {
                // Only sends the request; the row is removed in ApiCallback once the server
                // confirms.
                SWHttpApi.deleteSMSMessage(mCallback, mHolderId, msgId);
            }
        };
        deleteDialog.setCusTitle(R.string.chatDelete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
        deleteDialog.show();
    }

    class ApiCallback extends BaseApi.SampleCallback {

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object obj) {
            // obj carries the holder id of the request as a Long; 0 when absent.
            long holderId = 0;
            if (null != obj) {
                holderId = (Long) obj;
            }
            if (success) {
                switch (api) {
                    case GET_PUSH_SMS_NEW:
                        List<SMSBean> resultList = (List<SMSBean>) result.getObject();
                        // A result for another holder is dropped, for example one still in flight
                        // from before onNewIntent switched holders.
                        if (resultList != null && !resultList.isEmpty() && mHolderBean != null && mHolderBean.getHolderId() == holderId) {
                            // Only results for the current holder are appended and move the
                            // cursors.
                            msgList.addAll(resultList);
                            // The first element's id raises mFirstMessageId only if it is higher,
                            // and the last element's id lowers mLastMessageId, or sets it while it
                            // is still -1.
                            if (resultList.get(0).getMessageId() > mFirstMessageId) {
                                mFirstMessageId = resultList.get(0).getMessageId();
                            }
                            if (resultList.get(resultList.size() - 1).getMessageId() < mLastMessageId || mLastMessageId < 0) {
                                mLastMessageId = resultList.get(resultList.size() - 1).getMessageId();
                            }
                        }
                        break;
                    case DELETE_SMS_MESSAGE:
                        // Removes the index recorded in onItemLongClick.
                        msgList.remove(deletePostion);
                        sendMessageToHandler(true);
                        ToastUtil.show(SMSActivity.this, getResources().getString(R.string.succeed));
                        break;

                    default:
                        break;
                }
            } else {
                if (result != null) {
                    // Server code "40102" is handled as an invalid token: a toast, then
                    // App.exitToLogin.
                    if ("40102".equals(result.getCode())) {
                        ToastUtil.show(SMSActivity.this, getResources().getString(R.string.invalid_token));
                        App.exitToLogin(SMSActivity.this);
                    } else {
                        ToastUtil.show(SMSActivity.this, result.getMessage());
                    }
                } else {
                    // A failure without a result body is reported as a timeout.
                    ToastUtil.show(SMSActivity.this, R.string.timeout);
                }
            }
            // Sorting and notifying happen after every response, successful or not, but only while
            // a holder is loaded.
            if (null == mHolderBean) {
                return;
            }
            // Order comes from SMSBean's own comparison.
            Collections.sort(msgList);
            sendMessageToHandler(true);
        }
    }

    /**
     * Returns the holder's 20 newest stored messages, deduplicated with SMSBean's
     * equals and hashCode, then sorted. Returns null when there are none.
     */
    private List<SMSBean> getLocalSMSList() {
        List<SMSBean> localList = new ArrayList<SMSBean>();
        if (null != mUser) {
            // Needs mHolderBean to be non-null, and reads at most 20 stored messages.
            List<SMSBean> list = DBAdapter.getSMSMessageDatas(this, mHolderBean.getHolderId(), 20);
            if (list.size() > 0) {
                localList.addAll(list);
                mLastMessageId = localList.get(0).getMessageId();
                // Only the second assignment counts: mLastMessageId ends as the id of the last
                // stored row.
                mLastMessageId = localList.get(localList.size() - 1).getMessageId();
            }
        }
        // 除去重复的
        if (!localList.isEmpty()) {
            HashSet<SMSBean> hs = new HashSet<SMSBean>(localList);
            localList.clear();
            // HashSet loses the order, so the list is sorted again before the newest 20 are kept.
            localList.addAll(hs);
            Collections.sort(localList);
            if (localList.size() > 20) {
                // subList returns a view of the sorted list, which no other code holds.
                localList = localList.subList(0, 20);
            }
        }
        return localList.isEmpty() ? null : localList;
    }

    /**
     * @Title: requestDataFromServer
     * @Description: 从服务器请求数据
     */
    private void requestDataFromServer(String mobile, final long holderId, long lastMsgId, boolean isRefresh) {
        // Refreshes and loads both store their handle in mLoadingHandler and ask for pages of 20
        // messages of type MSGTYPE.
        mLoadingHandler = SWHttpApi.getSMSMessageList(mCallback, holderId, isRefresh, lastMsgId, 20, mobile, MSGTYPE);
    }

    /**
     * -1 until the first long press by an admin.
     */
    private int deletePostion = -1;
}
