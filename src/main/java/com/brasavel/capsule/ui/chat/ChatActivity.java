/*
 * Shows the chat with one holder, picked by the "holderId" intent extra, and sends text,
 * expression codes and press-to-record AMR voice clips through the AmrManager singleton. The
 * message list re-queries a per-user, per-holder database for the newest LOAD_SIZE rows whenever
 * it changes; that limit is shared state, raised by pull-to-refresh, sends and incoming messages
 * and lowered by adapter updates. Voice capture is a small state machine over mState, mVoiceLength
 * and mCurrentFilePath, driven by touches on the voice button, a one-second tick in run() and the
 * recorder's callbacks, and reset by onPause. initData must succeed before initView, because list
 * and recorder setup read mUser and mHolder.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.listview2.PullToRefreshLayout;
import com.brasavel.widget.listview2.PullableListView;
import com.welvelix.util.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the Runnable posted on mRecordRootView as the one-second recording tick,
 * and the listener for recorder, send, refresh and adapter callbacks.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener, AmrRecorder.RecordListener, Runnable, AmrManager.SendMessageListener,
        PullToRefreshLayout.OnRefreshListener, ChatListAdapter.UpdateListListener {

    @ViewInject(R.id.msg_list)
    private ListView chatListView;

    @ViewInject(R.id.text_edit_content)
    private EditText mInputEdt;

    @ViewInject(R.id.tv_chat_voice)
    private TextView mVoiceBtn;

    @ViewInject(R.id.cb_text_voice)
    private CheckBox mTextVoiceCB;

    @ViewInject(R.id.chat_layout_record)
    private View mRecordRootView;

    @ViewInject(R.id.AudioRecord_AudioLevel)
    private ImageView mLevelImg;

    @ViewInject(R.id.AudioRecord_Cancel)
    private View mCancelImg;

    @ViewInject(R.id.AudioRecord_Text)
    private TextView mRecordTv;

    @ViewInject(R.id.AudioRecord_Text_Bg)
    private View mTextBg;

    @ViewInject(R.id.cb_express)
    private Button mExpressCB;

    @ViewInject(R.id.vp_chat_face_icons)
    private ViewPager mViewPager;

    @ViewInject(R.id.chat_point_1)
    private View mPoint1;

    @ViewInject(R.id.chat_point_2)
    private View mPoint2;

    @ViewInject(R.id.chat_point_3)
    private View mPoint3;

    @ViewInject(R.id.rl_express)
    private View faceView;

    /**
     * Drawable ids of the 18 expressions, filled in initViewPager; slot i-1 holds
     * chat_expression_bigi, or 0 when no drawable has that name.
     */
    private List<Integer> expre_list;

    /**
     * Record and Cancel both mean a press is in progress (finger inside or outside the voice
     * button); Idle means touch UP and MOVE on that button are ignored.
     */
    enum State {
        Idle, Record, Cancel
    };

    /**
     * Starts null, becomes Record on press and Idle after release, the 60-second auto-send,
     * onPause or a non-recording recorder state.
     */
    private State mState;

    /**
     * Created lazily on the first touch of the voice button, reused for every clip and released in
     * onDestroy.
     */
    private AmrRecorder mRecorder;

    private User mUser;

    private HolderBean mHolder;

    /**
     * Read from the intent, where a missing extra gives 0; replaced by onNewIntent when it
     * switches chats.
     */
    private long holderId;

    /**
     * Path of the clip just stopped, captured by updateVoiceViews for the send or delete that
     * follows; null between presses.
     */
    private String mCurrentFilePath;

    private String mUserId;

    /**
     * Whole seconds recorded: -1 when no press is recording, 0 at press, then +1 per tick of
     * run(). A release at 0.8 s still sees 0 and the clip is dropped as too short.
     */
    private int mVoiceLength = -1;

    /**
     * True between onResume and onPause; read through chtActivityIsLoaded.
     */
    private boolean mChatActivityIsLoaded;

    private Handler mHandler;

    private PullToRefreshLayout pullToRefreshLayout;

    private PullableListView msgList;

    private ChatListAdapter mChatAdapter;

    private WindowManager.LayoutParams mLayoutParams;

    private InputMethodManager mInputMethodManager;

    /**
     * Whether the expression panel is showing; setFaceViewState keeps it in step with the panel
     * and the button icon.
     */
    private boolean isFaceShow;

    private boolean isVisible;

    /**
     * Set true by the express button just before it checks the text/voice box, so onCheckedChanged
     * leaves the panel it is opening; a touch on the checkbox sets it false again.
     */
    private boolean clickFromExpress;

    private List<View> mGridViewList;

    /**
     * Page last selected in the expression pager; separate from the field of the same name in
     * MyGridAdapter.
     */
    private int pageNumber;

    /**
     * Row limit for every list query. Starts at 10, +PER_SIZE per pull, +1 per successful send or
     * received message, -1 per adapter update: two pulls then one send give 10, 20, 30, 31.
     */
    public int LOAD_SIZE = 10;
    public int PER_SIZE = 10;

    public boolean chtActivityIsLoaded() {
        return mChatActivityIsLoaded;
    }

    private int[] expression;

    /**
     * initView runs only when a holder was found; otherwise initData has already called finish and
     * the views are left without listeners or adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat, R.string.chatForChat);
        ViewUtils.inject(this);
        initData();
        if (mHolder != null) {
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long newHolderId = intent.getLongExtra("holderId", 0);
        Log.e("test", String.valueOf(newHolderId));
        // A missing extra reads as 0 and is ignored. The same holder id is also ignored, so
        // reopening the current chat does not reload it; an id with no stored holder keeps the
        // current chat.
        if (newHolderId != holderId && newHolderId > 0) {
            // The holder and adapter are both checked before switching; the adapter exists only
            // after initView ran.
            HolderBean holder = DBAdapter.getHolderById(this, newHolderId);
            if (holder != null && mChatAdapter != null) {
                this.holderId = newHolderId;
                this.mHolder = holder;
                updateHolderChatList();
            }
        }
    }

    /**
     * Points App and the adapter at the new holder, releases the adapter's current resources,
     * loads a fixed 10 newest rows and scrolls to the end. LOAD_SIZE is not changed here, so the
     * next refresh queries with its old value.
     */
    private void updateHolderChatList() {
        App.setChatHolderId(holderId);
        mChatAdapter.release();
        mChatAdapter.refreshHolder(mHolder);
        mChatAdapter.refreshList(getCursor(10));
        mChatAdapter.notifyDataSetChanged();
        msgList.setSelection(msgList.getCount() - 1);
    }

    private void initData() {
        // A missing or non-positive id finishes the activity; an id with no stored holder leaves
        // mHolder null, which finishes and returns before the title, user and handler are set.
        holderId = getIntent().getLongExtra("holderId", 0);
        if (holderId > 0) {
            mHolder = DBAdapter.getHolderById(this, holderId);
        } else {
            finish();
        }
        if (mHolder == null) {
            finish();
            return;
        }
        TextView tv = (TextView) findViewById(R.id.act_abs_tv_title);
        tv.setText(mHolder.getName());
        App.setChatHolderId(holderId);
        mUser = App.getUser(this);
        // String form of the user id, passed to every send and to the recorder path.
        mUserId = String.valueOf(mUser.getId());
        mHandler = new Handler();
    }

    private void initView() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mLayoutParams = getWindow().getAttributes();
        // Checked means text mode: the input field shows and the voice button is hidden, matching
        // onCheckedChanged.
        mTextVoiceCB.setChecked(true);
        mVoiceBtn.setVisibility(View.GONE);
        mInputEdt.setVisibility(View.VISIBLE);
        mTextVoiceCB.setOnCheckedChangeListener(this);
        // Every touch listener registered here routes into onTouch, which switches on the view id.
        mInputEdt.setOnTouchListener(this);
        chatListView.setOnTouchListener(this);
        mTextVoiceCB.setOnTouchListener(this);
        mVoiceBtn.setOnTouchListener(this);
        initViewPager();
        initListView();
    }

    private void initListView() {
        // The same view as chatListView, looked up by the same id and cast to the pull-to-refresh
        // list type.
        msgList = (PullableListView) findViewById(R.id.msg_list);
        mChatAdapter = new ChatListAdapter(this, String.valueOf(mUser.getId()),
                String.valueOf(mHolder.getHolderId()), mUser.getMobile(), getCursor(LOAD_SIZE), mHolder);
        mChatAdapter.setUpdateListListener(this);
        // Registers this activity on the shared manager so each finished upload calls
        // onSendMessage, which re-queries the list.
        AmrManager.getManager(App.appContext).setSendMessageListener(this);
        msgList.setOnTouchListener(this);
        msgList.setAdapter(mChatAdapter);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Bound by xUtils for these two ids after ViewUtils.inject in onCreate.
     */
    @OnClick({ R.id.cb_express, R.id.tv_chat_send })
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
        case R.id.cb_express:
            // clickFromExpress is set before setChecked, because setChecked fires onCheckedChanged
            // when the box was unchecked and that would otherwise hide the panel being toggled.
            clickFromExpress = true;
            mTextVoiceCB.setChecked(true);
            mInputEdt.setText("");
            faceView.setVisibility(isFaceShow ? View.GONE : View.VISIBLE);
            isFaceShow = !isFaceShow;
            mExpressCB.setBackgroundResource(isFaceShow ? R.drawable.icon_face_press : R.drawable.icon_express);
            mInputMethodManager.hideSoftInputFromWindow(mInputEdt.getWindowToken(), 0); // 强制隐藏键盘
            // The list is scrolled to its last row 100 ms later, after the keyboard is hidden and
            // the panel toggled.
            mHandler.postDelayed(showKeyBoardRunnable, 100);
            break;
        case R.id.tv_chat_send:
            long currentTimeMillis = System.currentTimeMillis();
            String text = mInputEdt.getText().toString();
            // Sends the field's text with message type 7 and the current time, then clears the
            // field; the list refresh comes back through onSendMessage.
            AmrManager.getManager(App.appContext).uploadExpre(mUserId, String.valueOf(mHolder.getHolderId()),
                    currentTimeMillis, text, 7, false);
            mInputEdt.setText("");
            break;
        }
    }

    /**
     * The parameter shadows the isVisible field; only the panel, isFaceShow and the button icon
     * change.
     */
    private void setFaceViewState(boolean isVisible) {
        if (isVisible) {
            faceView.setVisibility(View.VISIBLE);
            isFaceShow = true;
            mExpressCB.setBackgroundResource(R.drawable.icon_face_press);
        } else {
            faceView.setVisibility(View.GONE);
            isFaceShow = false;
            mExpressCB.setBackgroundResource(R.drawable.icon_express);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_text_voice) {
            // In text mode the voice button is hidden; unchecking swaps to the voice button.
            if (isChecked) {
                mVoiceBtn.setVisibility(View.GONE);
                mInputEdt.setVisibility(View.VISIBLE);
            } else {
                mVoiceBtn.setVisibility(View.VISIBLE);
                mInputEdt.setVisibility(View.GONE);
            }
            // A switch made by touching the checkbox hides the panel; a switch made by the express
            // button keeps it.
            if (!clickFromExpress) {
                setFaceViewState(false);
            }
        }
    }

    /**
     * Timestamp of the last voice or editor-action send, used as the message time and, for voice,
     * in the file name.
     */
    private long currentTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int vId = v.getId();
        switch (vId) {
        case R.id.cb_text_voice:
            // The touch arrives before the checkbox toggles on click, so the onCheckedChanged that
            // follows sees false and hides the panel.
            clickFromExpress = false;
            break;
        case R.id.text_edit_content:
            // Runs on each touch event on the field: shows the keyboard, scrolls to the end after
            // 100 ms and hides the panel.
            mInputMethodManager.showSoftInput(mInputEdt, 0);
            mHandler.postDelayed(showKeyBoardRunnable, 100);
            setFaceViewState(false);
            break;
        case R.id.tv_chat_voice:
            // On every event of a voice-button gesture, playback in the list is stopped and the
            // recorder ensured; without a user or holder no recorder exists and the gesture is not
            // consumed.
            stopPlayer();
            initRecorder();
            if (mRecorder == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Press starts a fresh clip, sets the second count to 0 and schedules the first
                // tick of run() one second later.
                mState = State.Record;
                mRecorder.reset();
                mRecorder.startRecord();
                mVoiceLength = 0;
                mRecordRootView.postDelayed(this, 1000);
                mVoiceBtn.setText(R.string.chatSend);
                mVoiceBtn.setBackgroundResource(R.drawable.btn_voice_enter);
                mVoiceBtn.setPadding(0, 0, 0, 0);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release while Idle follows an auto-send at 60 seconds, a pause or a
                // non-recording recorder state; that clip is already handled.
                if (mState == State.Idle) {
                    return false;
                }
                updateVoiceViews();

                if (mVoiceLength < 1) {
                    deleteVoice(mCurrentFilePath);
                    ToastUtil.show(this, getResources().getString(R.string.chatTimeShort));
                } else if (mCurrentFilePath != null) {
                    // Coordinates are relative to the button, so any release outside its bounds,
                    // such as x < 0 or x > width, discards the clip. Released inside after 1.5 s,
                    // mVoiceLength is 1 and the clip is sent.
                    if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0
                            || event.getY() > v.getHeight()) {
                        Log.i("test", mCurrentFilePath);
                        deleteVoice(mCurrentFilePath);
                        ToastUtil.show(this, getResources().getString(R.string.chatRelease));
                    } else {
                        uploadAmr(mCurrentFilePath);
                        msgList.setSelection(msgList.getCount() - 1);
                    }
                }
                // Back to no recording, so onPause and run see nothing pending.
                mCurrentFilePath = null;
                mVoiceLength = -1;
                mState = State.Idle;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mState == State.Idle) {
                    return false;
                }
                if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0
                        || event.getY() > v.getHeight()) {
                    // setRecordViewState also writes mState, so a finger dragged out is Cancel,
                    // not Idle, and the release is still processed.
                    setRecordViewState(State.Cancel);
                } else {
                    setRecordViewState(State.Record);
                }
            }
            return true;
        case R.id.msg_list:
            // Touching the list hides both the keyboard and the expression panel.
            mInputMethodManager.hideSoftInputFromWindow(mInputEdt.getWindowToken(), 0);
            setFaceViewState(false);
            break;
        default:
            break;
        }

        return false;
    }

    private void updateVoiceViews() {
        // Captures the clip path for the caller, restores the button's idle look, stops recording
        // and removes any pending tick so run() cannot fire after the stop.
        mCurrentFilePath = mRecorder.getRecordPath();
        mVoiceBtn.setText(R.string.chatPress);
        mVoiceBtn.setBackgroundResource(R.drawable.bg_text_login);
        mVoiceBtn.setPadding(0, 0, 0, 0);
        mRecorder.stopRecord();
        mRecordRootView.removeCallbacks(this);
    }

    private void stopPlayer() {
        if (mChatAdapter != null) {
            mChatAdapter.stopPlayVoice();
        }
    }

    /**
     * Null or empty paths and missing files are ignored; the result of delete is not checked.
     */
    public static void deleteVoice(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void initRecorder() {
        // One recorder per activity, built once with the path from ChatDbFactory for the user and
        // holder at that time and with this activity as its listener.
        if (mRecorder == null && mUser != null && mHolder != null) {
            mRecorder = new AmrRecorder(ChatDbFactory.generateFilePath(mUserId, String.valueOf(mHolder.getHolderId())),
                    this);
        }
    }

    private void uploadAmr(String path) {
        if (mUser != null && mHolder != null) {
            currentTime = System.currentTimeMillis();
            // Name is the user's mobile, an underscore, the send time as a 12-digit yyMMddHHmmss
            // stamp and ".amr", e.g. mobile 555 gives 555_ followed by those 12 digits and .amr.
            String fileName = mUser.getMobile() + "_" + CommonUtils.time2Date(currentTime, "yyMMddHHmmss") + ".amr";
            Log.i("test", "voice_length," + mVoiceLength);
            // The clip length is sent in whole seconds as counted by run().
            AmrManager.getManager(App.appContext).uploadAmr(mUserId, String.valueOf(mHolder.getHolderId()), path,
                    currentTime, fileName, mVoiceLength, false);
        } else {
            // Without a user or holder nothing is sent and the pair is written to the file log.
            FileLogger.e("user:" + mUser + ",holder:" + mHolder);
        }
    }

    /**
     * Idle hides the overlay; Record shows the level image with black text; Cancel shows the
     * cancel image and white text on its background.
     */
    private void setRecordViewState(State state) {
        switch (state) {
        case Idle:
            mRecordRootView.setVisibility(View.GONE);
            break;
        case Record:
            mRecordRootView.setVisibility(View.VISIBLE);

            mLevelImg.setVisibility(View.VISIBLE);
            mCancelImg.setVisibility(View.INVISIBLE);

            mRecordTv.setText(R.string.chatSend);
            mRecordTv.setTextColor(getResources().getColor(R.color.black));

            mTextBg.setVisibility(View.GONE);
            break;
        case Cancel:
            mRecordRootView.setVisibility(View.VISIBLE);
            mLevelImg.setVisibility(View.INVISIBLE);
            mCancelImg.setVisibility(View.VISIBLE);

            mRecordTv.setText(R.string.chatRelease);
            mRecordTv.setTextColor(getResources().getColor(R.color.white));
            mTextBg.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // Written for every call, so recorder callbacks that reach here also decide whether
        // onTouch still handles UP and MOVE.
        mState = state;
    }

    private Cursor getCursor(int load_size) {
        // Opens the database for this user and holder and reads the newest load_size rows by
        // descending _id; returns null when no wrapper is available.
        ChatDatabase dbWrapper = ChatDbFactory.createDbWrapper(this, String.valueOf(mUser.getId()),
                String.valueOf(mHolder.getHolderId()));
        Cursor cursor = null;
        if (dbWrapper != null) {
            cursor = dbWrapper.query(null, null, null, "_id DESC", String.valueOf(load_size));
        }
        return cursor;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Each pull widens the limit by PER_SIZE and re-reads everything, so 10 rows become 20
        // with the older ten added; the query is synchronous, so the refresh is closed at once.
        LOAD_SIZE = LOAD_SIZE + PER_SIZE;
        mChatAdapter.refreshList(getCursor(LOAD_SIZE));
        closeRefreshView();
    }

    public void closeRefreshView() {
        // 千万别忘了告诉控件刷新完毕了哦！
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onUpdateList() {
        // Called by the adapter through UpdateListListener; the limit drops by one but never below
        // zero, e.g. 15 becomes 14 and the list re-reads 14 rows.
        if (LOAD_SIZE > 0) {
            LOAD_SIZE--;
        }
        if (mChatAdapter != null) {
            mChatAdapter.refreshList(getCursor(LOAD_SIZE));
        }
    }

    @Override
    public void onSendMessage(boolean success) {
        // 消息上传完之后 列表多增加一项消息
        if (success) {
            // A failed send keeps the limit, yet the list is still re-read and scrolled to the
            // end.
            LOAD_SIZE += 1;
        }
        if (mChatAdapter != null) {
            mChatAdapter.refreshList(getCursor(LOAD_SIZE));
            msgList.setSelection(msgList.getCount() - 1);
        }
    }

    @Override
    public void onGetMessage() {
        // Each incoming message widens the limit by one, so the rows already shown stay in view
        // beside the new one.
        LOAD_SIZE += 1;
        if (mChatAdapter != null) {
            mChatAdapter.refreshList(getCursor(LOAD_SIZE));
            msgList.setSelection(msgList.getCount() - 1);
        }
    }

    /**
     * Resets the voice button and overlay, so leaving mid-press does not come back showing a
     * recording; a recording still held is stopped, its timer removed and its file deleted. With
     * mState Idle, a late UP or MOVE is ignored.
     */
    @Override
    public void onPause() {
        // A value of 0 or more means a press is still recording, since DOWN sets 0 and every
        // finish sets -1.
        if (mVoiceLength >= 0) {
            updateVoiceViews();
            deleteVoice(mCurrentFilePath);
            mCurrentFilePath = null;
            mVoiceLength = -1;
        }
        mVoiceBtn.setText(R.string.chatPress);
        mVoiceBtn.setBackgroundResource(R.drawable.bg_text_login);
        mVoiceBtn.setPadding(0, 0, 0, 0);
        mState = State.Idle;
        setRecordViewState(mState);
        // -1 clears the holder id App holds for the open chat.
        App.setChatHolderId(-1);
        if (mChatAdapter != null) {
            mChatAdapter.release();
        }
        super.onPause();
        mChatActivityIsLoaded = false;
    }

    @Override
    public void run() {
        // One tick per second while pressed; when the count reaches 60 the clip is stopped and
        // sent with length 60, and Idle makes the later release do nothing.
        mVoiceLength++;
        if (mVoiceLength >= 60) {
            updateVoiceViews();
            uploadAmr(mCurrentFilePath);
            mCurrentFilePath = null;
            mVoiceLength = -1;
            mState = State.Idle;
        } else {
            // Below 60 the next tick is scheduled on the same view, whose callbacks
            // updateVoiceViews removes.
            mRecordRootView.postDelayed(this, 1000);
        }
    }

    @Override
    public void onRecordStateChanged(int oldState, int newState) {
        // Only STATE_RECORDING shows the recording overlay. Any other state hides it.
        if (newState == AmrRecorder.STATE_RECORDING) {
            setRecordViewState(State.Record);
        } else {
            // This also sets mState to Idle, so a finger still on the button is then ignored by
            // onTouch.
            setRecordViewState(State.Idle);
        }
    }

    @Override
    public void onRecordMicStatusUpdate(int micStatus) {
        // Integer division picks the icon: 13 / 5 = 2 shows icon_vol_3; 25 and above fall to the
        // default, the same icon as level 4.
        int level = micStatus / 5;

        switch (level) {
        case 0:
            mLevelImg.setImageResource(R.drawable.icon_vol_1);
            break;
        case 1:
            mLevelImg.setImageResource(R.drawable.icon_vol_2);
            break;
        case 2:
            mLevelImg.setImageResource(R.drawable.icon_vol_3);
            break;
        case 3:
            mLevelImg.setImageResource(R.drawable.icon_vol_4);
            break;
        case 4:
            mLevelImg.setImageResource(R.drawable.icon_vol_5);
            break;

        default:
            mLevelImg.setImageResource(R.drawable.icon_vol_5);
        }
    }

    private void initViewPager() {
        mGridViewList = new ArrayList<View>();
        expre_list = new ArrayList<Integer>();
        // i runs 1 to 18, giving 18 ids.
        for (int i = 1; i < 19; i++) {
            int resId = getResources().getIdentifier(String.format("chat_expression_big%d", i), "drawable",
                    getPackageName());
            expre_list.add(resId);
        }
        // Three pages, each a 4-column grid whose adapter is also its click handler and knows its
        // own page number.
        MyGridView gridView = new MyGridView(this);
        gridView.setNumColumns(4);
        MyGridAdapter adapter = new MyGridAdapter(0);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        mGridViewList.add(gridView);

        MyGridView gridView1 = new MyGridView(this);
        gridView1.setNumColumns(4);
        MyGridAdapter adapter1 = new MyGridAdapter(1);
        gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(adapter1);
        mGridViewList.add(gridView1);

        MyGridView gridView2 = new MyGridView(this);
        gridView2.setNumColumns(4);
        MyGridAdapter adapter2 = new MyGridAdapter(2);
        gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView2.setAdapter(adapter2);
        gridView2.setOnItemClickListener(adapter2);
        mGridViewList.add(gridView2);

        MyPagerAdapter pagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(pagerAdapter);
    }

    /**
     * Posted with a 100 ms delay from the express button and the input field; scrolls the list to
     * its last row.
     */
    private Runnable showKeyBoardRunnable = new Runnable() {
        public void run() {
            msgList.setSelection(msgList.getCount() - 1);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mChatActivityIsLoaded = true;
        if (mHolder != null) {
            // Clears the new-message mark of the chat type for this holder.
            NotificationCenter.setTabNew(this, NotificationCenter.TYPE_CHAT, false, mHolder.getHolderId());
        }
        msgList.setSelection(msgList.getCount() - 1);

        // Set again on each resume, replacing the previous listener; any editor action sends the
        // text as MSG_TYPE_TEXT unless empty, and is always reported as handled.
        mInputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                currentTime = System.currentTimeMillis();
                String text = mInputEdt.getText().toString();
                if (!StringUtil.isEmpty(text)) {
                    AmrManager.getManager(App.appContext).uploadExpre(mUserId,
                            String.valueOf(mHolder.getHolderId()), currentTime, text, AmrManager.MSG_TYPE_TEXT, false);
                    mInputEdt.setText("");
                }
                return true;
            }
        });

    }

    class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public int getCount() {
            // The count follows the grid list, which holds three pages once initViewPager has run.
            return mGridViewList == null ? 0 : mGridViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions already run 0 to 2, so the modulo leaves them unchanged; views are added
            // to mViewPager, the container passed in.
            position = position % mGridViewList.size();
            View view = mGridViewList.get(position);
            mViewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position = position % mGridViewList.size();
            View view = mGridViewList.get(position);
            mViewPager.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageNumber = position % mGridViewList.size();
            // The dot of the selected page gets point_normal and the other two point_yellow.
            mPoint1.setBackgroundDrawable(getResources().getDrawable(
                    pageNumber == 0 ? R.drawable.point_normal : R.drawable.point_yellow));
            mPoint2.setBackgroundDrawable(getResources().getDrawable(
                    pageNumber == 1 ? R.drawable.point_normal : R.drawable.point_yellow));
            mPoint3.setBackgroundDrawable(getResources().getDrawable(
                    pageNumber == 2 ? R.drawable.point_normal : R.drawable.point_yellow));
        }
    }

    /**
     * Each page shows 8 cells, two rows of 4, with cell position mapping to expression index page
     * * 8 + position.
     */
    class MyGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        int pageNumber;

        public MyGridAdapter(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        @Override
        public int getCount() {
            // 8 cells on every page once the list exists; page 2 has only two expressions to fill
            // them.
            return expre_list == null ? 0 : 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_face_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.face_iv);
            if (pageNumber < 2) {
                img.setImageResource(expre_list.get(pageNumber * 8 + position));
            } else {
                // On page 2 only cells 0 and 1 have images (slots 16 and 17); cells 2 to 7 are
                // white blanks.
                if (position <= 1) {
                    img.setImageResource(expre_list.get(pageNumber * 8 + position));
                } else {
                    img.setBackgroundColor(Color.WHITE);
                }
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The 1-based index must not pass 18, so the blank cells are ignored: page 2, cell 2
            // gives 19.
            if (pageNumber * 8 + 1 + position <= expre_list.size()) {
                long currentTimeMillis = System.currentTimeMillis();
                int index = pageNumber * 8 + 1 + position;
                // Builds a three-digit code: index 3 becomes "203", index 12 becomes "212"; it is
                // sent as message type 5.
                String expressionCode = (index > 9 ? "2" : "20") + index;
                AmrManager.getManager(App.appContext).uploadExpre(mUserId, String.valueOf(mHolder.getHolderId()),
                        currentTimeMillis, expressionCode, 5, false);
                msgList.setSelection(msgList.getCount() - 1);
            }

        }

    }

    /**
     * 释放资源 1.移除根View的子View; 2.本地录音对象;
     */
    @Override
    protected void onDestroy() {
        // 从父容器中移除当前View
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // Listeners are detached only when the root view was still attached to a parent and the
        // list was set up (a screen with no holder finishes before that).
        if (parent != null && mChatAdapter != null) {
            // Detaching the view and clearing the adapter and refresh listeners stops later
            // callbacks from reaching this activity.
            parent.removeView(mRootView);
            mChatAdapter.setUpdateListListener(null);
            pullToRefreshLayout.setOnRefreshListener(null);
        }

        // 释放本地录音对象
        if (mRecorder != null) {
            // Nulling after release keeps the recorder from being used again.
            mRecorder.release();
            mRecorder = null;
        }

        if (mChatAdapter != null) {
            mChatAdapter = null;
        }
        super.onDestroy();
    }

}
