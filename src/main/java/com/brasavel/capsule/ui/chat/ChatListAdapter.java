/*
 * Shows one chat conversation from a database Cursor in a ListView, drawing the cursor's rows in
 * reverse so list position 0 shows the last row. getView inflates a left or right bubble for each
 * row by direction, styles it by message type, and compares each row with its neighbour to decide
 * whether to show a timestamp. The adapter owns one MediaPlayer for voice messages. A tap in a
 * ViewHolder starts playback, onPrepared starts the player and posts the adapter itself as a
 * Runnable that cycles the icon's image level, and onCompletion or stopPlayVoice resets the icon
 * and the playing id. A long press deletes through AmrManager and then calls the
 * UpdateListListener.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Also serves as the player's completion and prepared listener and as the Runnable that animates
 * the voice icon, so all playback state lives in the adapter's fields rather than in rows.
 */
public class ChatListAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener, Runnable,
        MediaPlayer.OnPreparedListener {

    /**
     * Hawk key under which the computed width factor is stored, so it is calculated once and read
     * back afterwards.
     */
    private final static String WIGHT_FACTOR = "wight_factor";

    private Context mContext;
    private String mFriendId;
    private String mMobile;
    private String mUserId;

    private Handler mHandler;
    private MediaPlayer mPlayer;

    private Cursor cursor;

    /**
     * Holds the holder created by the most recent getView call and is reassigned for every row.
     */
    ViewHolder holder;

    private UpdateListListener updateListener;

    //播放语音的消息ID
    private int mPlayMsgId;
    //播放图片
    private ImageView mPlayImg;

    /**
     * playVoice sets PLAYING before preparing, so a stop issued while preparation is still pending
     * still resets the player.
     */
    private PlayerState mPlayState;

    /**
     * The constructor's min and max widths last only until resetMsgLayoutByLength first runs with
     * a positive length, which replaces them with 150 dp and 250 dp in pixels.
     */
    private int mWightFactor;
    private int mMinViewWight;
    private int mMaxViewWight;

    /**
     * Maps a voice message's _id to the icon view being animated, so stopping or completing
     * playback can set that view's level back to 0; entries are removed at that point.
     */
    private Map<Integer, ImageView> idIvMap;

    private HolderBean mHolderbean;

    /**
     * Indexed by the big-expression code minus 201, so code 201 is index 0 and code 218 is index
     * 17.
     */
    int[] expression_big = new int[]{R.drawable.chat_expression_big1, R.drawable.chat_expression_big2,
            R.drawable.chat_expression_big3, R.drawable.chat_expression_big4, R.drawable.chat_expression_big5,
            R.drawable.chat_expression_big6, R.drawable.chat_expression_big7, R.drawable.chat_expression_big8,
            R.drawable.chat_expression_big9, R.drawable.chat_expression_big10, R.drawable.chat_expression_big11,
            R.drawable.chat_expression_big12, R.drawable.chat_expression_big13, R.drawable.chat_expression_big14,
            R.drawable.chat_expression_big15, R.drawable.chat_expression_big16, R.drawable.chat_expression_big17,
            R.drawable.chat_expression_big18};

    /**
     * Filled by initFaceMap with keys "[101]" to "[118]", each mapped to a small_express drawable
     * id.
     */
    private Map<String, Integer> faceMap;

    /**
     * Matches the shortest bracketed run of non-whitespace characters, e.g. "[103]" inside a
     * longer message.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    public ChatListAdapter(Context context, String userId, String
            friendId, String mobile, Cursor cursor, HolderBean bean) {
        this.cursor = cursor;
        mContext = context;
        mUserId = userId;
        mFriendId = friendId;
        mMobile = mobile;
        mHolderbean = bean;

        // With a factor of 10, the minimum width is 200 and the maximum is 550.
        mWightFactor = getWightFactor();
        mMinViewWight = mWightFactor * 20;
        mMaxViewWight = mWightFactor * 55;

        // Bound to the main looper, so the run() ticks that change ImageView levels happen on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mPlayState = PlayerState.IDLE;

        idIvMap = new HashMap<Integer, ImageView>();

        // Creating the player here means the first tap only needs reset and prepare; playVoice
        // calls initPlayer again in case release() has cleared it.
        initPlayer();
        initFaceMap();

        AmrManager.getManager(context).getChatMsgList(mFriendId);
    }

    private void initFaceMap() {
        faceMap = new HashMap<String, Integer>();
        // For i = 3 the key is "[103]" and the drawable name is "small_express3"; getIdentifier
        // yields 0 for a name it cannot find.
        for (int i = 1; i <= 18; i++) {
            faceMap.put("[1" + String.format("%02d", i) + "]", mContext.getResources().getIdentifier(String
                    .format("small_express%d", i), "drawable", mContext.getPackageName()));
        }
    }

    /**
     * Replaces the cursor outright; getView reads the new rows on the next layout pass.
     */
    public void refreshList(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Changes the friend id used later by deletes, resends and read marking to the holder's id as
     * a string.
     */
    public void refreshHolder(HolderBean bean) {
        mHolderbean = bean;
        mFriendId = String.valueOf(bean.getHolderId());
    }

    @Override
    public int getCount() {
        // A null cursor gives an empty list.
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Rows are read directly from the cursor in getView, so no item object or stable id is
     * exposed.
     */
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


        int count = cursor.getCount();
        // Reverses the order: with 10 rows, position 0 reads row 9 and position 9 reads row 0.
        cursor.moveToPosition(count - position - 1);
        int direction = cursor.getInt(cursor.getColumnIndex("direction"));
        int msgType = cursor.getInt(cursor.getColumnIndex("type"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int length = cursor.getInt(cursor.getColumnIndex("length"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        long msgTime = cursor.getLong(cursor.getColumnIndex("time"));
        long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String msg = cursor.getString(cursor.getColumnIndex("msg"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        cursor.getInt(cursor.getColumnIndex("target"));
        String avatarUrl = App.getUser(mContext).getAvatar();


        boolean read = cursor.getInt(cursor.getColumnIndex("read")) == 1;

        // A fresh view is inflated for every row instead of reusing convertView, so each holder
        // always belongs to a view for the matching side; direction 1 uses the right layout.
        View view = View.inflate(mContext, isOut(direction) ? R.layout.listitem_chat_right : R.layout
                .listitem_chat_left, null);
        holder = new ViewHolder(view, direction, msgType);
        view.setTag(holder);

        // The read icon visibility set in this branch is replaced after the type switch by the
        // state check below.
        if (isOut(direction)) {
            ImageUtils.displayImage(mContext, holder.mHeadIv, avatarUrl);
            holder.mReadIv.setVisibility(View.GONE);
        } else {
            holder.mReadIv.setVisibility(read ? View.VISIBLE : View.GONE);
            mHolderbean.showHeadOnImageView(mContext, holder.mHeadIv);
        }

        // Turns a null msg into an empty string, so bindData and setText get a non-null value.
        msg = msg == null ? "" : msg;
        holder.bindData(path, msgId, msgTime, length, url, msg, msgType, id, read);

        holder.mAmrLengthTv.setVisibility(1 == msgType || 3 == msgType ?
                View.VISIBLE : View.GONE);

        // Icons are 100 dp for types 5 and 6, 30 dp for voice types 1 and 3, and 50 dp for
        // everything else.
        if (msgType == 5 || msgType == 6) {
            resetMsgLayoutForImg(holder.mPlayOrMessageIcon, 100);
        } else if (msgType == 1 || msgType == 3) {
            resetMsgLayoutForImg(holder.mPlayOrMessageIcon, 30);
        } else {
            resetMsgLayoutForImg(holder.mPlayOrMessageIcon, 50);
        }

        resetMsgLayoutByLength(holder.mContentView, length);

        if (isOut(direction)) {
            holder.mContentView.setBackgroundResource(R.drawable.bg_chat_out_blue);
            holder.mContentTv.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            // Incoming types 10, 4 and 8 are the alert rows that show an icon plus an address;
            // they get a red bubble with white text.
            if (msgType == 10 || msgType == 4 || msgType == 8) {
                holder.mContentView.setBackgroundResource(R.drawable.chat_bg_in_red);
                holder.mContentTv.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.mContentView.setBackgroundResource(R.drawable.chat_bg_in_white);
                holder.mContentTv.setTextColor(mContext.getResources().getColor(R.color.chat_text_color));
            }
        }
        switch (msgType) {
            case 1:
            case 3:
                // When the currently playing voice row is redrawn, the map entry and mPlayImg are
                // pointed at the new icon view, so the level animation continues on the visible
                // view.
                if (isNotNullEqual(mPlayMsgId, id)) {
                    idIvMap.put(id, holder.mPlayOrMessageIcon);
                    mPlayImg = holder.mPlayOrMessageIcon;
                }

                // Shows the duration in seconds followed by a double quote, e.g. 7 becomes 7".
                holder.mAmrLengthTv.setText(length + "\"");
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setImageResource(isOut(direction) ? R.drawable
                        .image_level_chat_right : R.drawable.image_level_chat_left);
                holder.mContentTv.setVisibility(View.GONE);
                break;

            case 6:
                ImageUtils.displayImage(mContext, holder.mPlayOrMessageIcon, path);
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mContentTv.setVisibility(View.GONE);
                break;

            case 5:
                // 大表情编号从201开始
                int index = Integer.parseInt(msg) - 201;
                // msg must be a numeric code from 201 to 218: "205" gives index 4, while a
                // non-numeric msg makes parseInt throw and a code outside the range makes the
                // array access throw.
                holder.mPlayOrMessageIcon.setImageResource(expression_big[index]);
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mContentTv.setVisibility(View.GONE);
                break;

            case 11:
            case 12:
            case 13:
                holder.mContentTv.setText(msg);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setVisibility(View.GONE);
                break;
            // Types 7 and 0 are drawn as plain text, just like 11 to 13.
            case 7:
            case 0:
                holder.mContentTv.setText(msg);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setVisibility(View.GONE);
                break;

            // Types 8, 4 and 10 differ only in their icon; each shows the address column as text.
            case 8:
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setImageResource(R.drawable.chat_out_safe_zone);
                holder.mContentTv.setText(address);
                break;
            case 4:
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setImageResource(R.drawable.chat_sos);
                holder.mContentTv.setText(address);
                break;
            case 10:
                holder.mPlayOrMessageIcon.setVisibility(View.VISIBLE);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setImageResource(R.drawable.chat_power_off);
                holder.mContentTv.setText(address);
                break;
            // Joins title and content with a newline; Java string concatenation shows a null
            // column as "null".
            case 20:
                holder.mContentTv.setText(title + "\n" + content);
                holder.mContentTv.setVisibility(View.VISIBLE);
                holder.mPlayOrMessageIcon.setVisibility(View.GONE);
                break;
        }

        // Only outgoing rows show the read icon (state 6) or the progress bar (state 4). On
        // outgoing rows the same icon also works as the resend button in onClick.
        holder.mReadIv.setVisibility(isOut(direction) && state == 6 ? View.VISIBLE : View.GONE);
        holder.mProgress.setVisibility(isOut(direction) && state == 4 ? View.VISIBLE : View.GONE);

        boolean isShoTime = false;
        // A timestamp is always shown for _id 1 and for types 4, 8, 10, 11, 12 and 13.
        if (id == 1 || msgType == 8 || msgType == 10 || msgType ==
                4 || msgType == 11 || msgType == 12 || msgType == 13) {
            isShoTime = true;
        } else if (cursor.moveToNext()) {
            isShoTime = isShowTime(msgTime, cursor.getLong(cursor.getColumnIndex("time")));
            cursor.moveToPrevious();
        }

        if (isShoTime) {
            holder.mTimeTv.setVisibility(View.VISIBLE);
            holder.mTimeTv.setText(CommonUtils.formatDate(mContext, msgTime));
        } else {
            holder.mTimeTv.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reads direction at the raw cursor position, and returns 0 when there is no cursor or the
     * position cannot be reached.
     */
    @Override
    public int getItemViewType(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getInt(cursor.getColumnIndex("direction"));
        }
        return 0;
    }

    /**
     * An empty path does nothing. Otherwise the player is reset and the id and icon are recorded
     * before the asynchronous prepare, so onPrepared and stopPlayVoice know which view to animate
     * or restore. An IOException is logged and passed through stopPlayVoice, which undoes the
     * PLAYING state.
     */
    private void playVoice(String path, int id, ImageView iv) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        initPlayer();
        mPlayer.reset();
        mPlayImg = iv;
        mPlayMsgId = id;
        idIvMap.put(mPlayMsgId, iv);
        try {
            mPlayState = PlayerState.PLAYING;
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtils.e("play error:" + e.getMessage());
            stopPlayVoice();
        }
    }

    /**
     * Removes the pending animation ticks first, so no tick changes the icon after it is reset.
     * The rest runs only while PLAYING: the icon level goes back to 0, its map entry is dropped,
     * and the id becomes -1.
     */
    public void stopPlayVoice() {
        mHandler.removeCallbacks(this);
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            mPlayer.stop();
            Log.i("test", mPlayMsgId + "----" + (idIvMap.get(mPlayMsgId) == null));
            if (idIvMap.get(mPlayMsgId) != null) {
                idIvMap.get(mPlayMsgId).setImageLevel(0);
                idIvMap.remove(mPlayMsgId);
            }
            mPlayMsgId = -1;
            mPlayer.reset();
            mPlayState = PlayerState.IDLE;
        }
    }

    /**
     * Leaves mPlayer null; a later playVoice recreates it through initPlayer.
     */
    public void release() {
        stopPlayVoice();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Does the same reset as stopPlayVoice, but without calling stop(), since playback has already
     * ended on its own.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayState = PlayerState.IDLE;
        mp.reset();
        mHandler.removeCallbacks(this);
        if (idIvMap.get(mPlayMsgId) != null) {
            idIvMap.get(mPlayMsgId).setImageLevel(0);
            idIvMap.remove(mPlayMsgId);
        }
        mPlayMsgId = -1;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Starts the icon animation immediately; run() then reschedules itself.
        mHandler.post(this);
    }

    @Override
    public void run() {
        if (mPlayImg != null) {
            Drawable drawable = mPlayImg.getDrawable();
            // Steps the level down in a cycle: 2 becomes 1, 1 becomes 0, and 0 becomes -1, plus 3
            // gives 2, and 2 modulo 3 is 2.
            int level = drawable.getLevel() - 1;
            if (level < 0)
                level += 3;
            level %= 3;
            mPlayImg.setImageLevel(level);
        }
        // Ticks every 500 ms only while the player reports playing, so the loop ends by itself
        // after playback finishes.
        if (mPlayer != null && mPlayer.isPlaying())
            mHandler.postDelayed(this, 500);
    }

    /**
     * 75 gives "1′15″", while 60 gives "60″", because minutes are split off only above 60.
     */
    private String convertAmrLength(int second) {
        if (second > 60)
            return String.format("%s′%s″", second / 60, second % 60);
        else
            return String.format("%s″", second);
    }

    private void initPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
        }
    }

    /**
     * The millisecond difference is cut to whole minutes; 7,200,000 ms is 120 minutes and gives
     * true. A negative difference gives false.
     */
    private boolean isShowTime(long thisTime, long preTime) {
        long offset = thisTime - preTime;
        offset = offset / 1000 / 60;
        return offset >= 120;
    }

    /**
     * For length 10 the width is (10-3)*8+150 = 206 dp, which lies between the bounds. Length 1
     * gives 134 dp, clamped to 150 dp, and length 20 gives 286 dp, clamped to 250 dp. A length of
     * zero or less falls back to wrap_content.
     */
    private void resetMsgLayoutByLength(View view, int length) {

        if (length > 0) {
            // The bubble's parent must be a RelativeLayout, otherwise this cast throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int wight = (length - 3) * 8 + 150;
            int curWight = CommonUtils.dip2px(mContext, wight);
            mMinViewWight = CommonUtils.dip2px(mContext, 150);
            mMaxViewWight = CommonUtils.dip2px(mContext, 250);
            if (curWight < mMinViewWight) {
                params.width = mMinViewWight;
            } else if (curWight > mMaxViewWight) {
                params.width = mMaxViewWight;
            } else {
                params.width = curWight;
            }

            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    private void resetMsgLayoutForImg(View view, int size) {
        // The icon's parent must be a LinearLayout; width and height are set to the same dp value,
        // so the icon is square.
        LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        editParams.width = CommonUtils.dip2px(mContext, size);
        editParams.height = CommonUtils.dip2px(mContext, size);
        view.setLayoutParams(editParams);
    }

    private int getWightFactor() {
        int spValue = Hawk.get(WIGHT_FACTOR, 0);
        // A stored value of 0 means the factor has not been computed yet, so a calculation that
        // itself gives 0 is repeated on every call.
        if (spValue == 0) {
            spValue = calculateWightFactor();
            Hawk.put(WIGHT_FACTOR, spValue);
        }
        return spValue;
    }

    private int calculateWightFactor() {
        // On a 1080 px wide screen at density 3, 35 dp plus 70 dp is 315 px, and (1080-315)/60 is
        // 12 with integer division.
        int minWight = ScreenUtils.dpToPxInt(mContext, 35) + ScreenUtils.dpToPxInt(mContext, 70);
        int screenWight = ScreenUtils.getScreenWidth(mContext);
        return (screenWight - minWight) / 60;
    }

    public void setUpdateListListener(UpdateListListener listener) {
        updateListener = listener;
    }

    /**
     * Treats 0 as "no id", so a 0 argument never matches; this differs from the -1 that
     * stopPlayVoice uses.
     */
    private boolean isNotNullEqual(int id0, int id1) {
        return id0 != 0 && id0 == id1;
    }


    /**
     * Direction 1 is outgoing; every other value is drawn as incoming.
     */
    private boolean isOut(int direction) {
        return direction == 1;
    }

    enum PlayerState {
        IDLE, PLAYING, ERROR,
    }

    /**
     * Called after a successful delete, so the owner can query again and pass the new cursor to
     * refreshList.
     */
    public interface UpdateListListener {
        public void onUpdateList();
    }

    /**
     * Created for each row, holding the row's views and a copy of its columns from bindData, so
     * click handlers use the row's values rather than the shared cursor.
     */
    class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final LinearLayout mContentView;
        final ImageView mPlayOrMessageIcon;
        final TextView mAmrLengthTv;
        final CircleImageView mHeadIv;
        final ProgressBar mProgress;
        final ImageView mReadIv;
        final TextView mTimeTv;
        final TextView mContentTv;
        final int direction;
        String path;
        long msgId;
        long msgTime;
        int length;
        String url;
        String msg;
        int msgType;
        int id;
        boolean read;

        public ViewHolder(View view, int direction, int msgType) {
            mTimeTv = (TextView) view.findViewById(R.id.item_chat_tv_time);
            mContentView = (LinearLayout) view.findViewById(R.id.item_chat_img_bg);
            mHeadIv = (CircleImageView) view.findViewById(R.id.item_chat_img_head);
            mPlayOrMessageIcon = (ImageView) view.findViewById(R.id.iv_chat_play_and_message_icon);
            mProgress = (ProgressBar) view.findViewById(R.id.item_chat_progress);
            mContentTv = (TextView) view.findViewById(R.id.tv_chat_message_text);
            mAmrLengthTv = (TextView) view.findViewById(R.id.item_chat_tv_amr_length);
            mReadIv = (ImageView) view.findViewById(R.id.item_chat_not_read);
            mContentView.setOnClickListener(this);
            mReadIv.setOnClickListener(this);
            mPlayOrMessageIcon.setOnClickListener(this);
            mContentView.setOnLongClickListener(this);
            mPlayOrMessageIcon.setOnLongClickListener(this);
            this.direction = direction;
            this.msgType = msgType;
        }

        @Override
        public void onClick(View v) {
            // Taps on the bubble and on its icon are handled the same way.
            switch (v.getId()) {
                case R.id.item_chat_img_bg:
                case R.id.iv_chat_play_and_message_icon:
                    switch (msgType) {
                        case 1:
                        case 3:
                            Log.i("test", id + "=" + mPlayMsgId);
                            // Tapping the voice message that is already recorded as playing
                            // toggles it: it stops if the player is running, otherwise it plays
                            // again.
                            if (isNotNullEqual(id, mPlayMsgId)) {
                                if (mPlayer.isPlaying()) {
                                    stopPlayVoice();
                                } else {
                                    playVoice(path, id, mPlayOrMessageIcon);
                                }
                            } else {
                                // Another voice message that is playing is stopped first. If read
                                // is set, the icon is hidden and AmrManager marks the message
                                // read, and then the new one plays.
                                if (mPlayMsgId > 0) {
                                    stopPlayVoice();
                                }
                                if (read) {
                                    mReadIv.setVisibility(View.GONE);
                                    AmrManager.handleAmrRead(mUserId, mFriendId, id);
                                }
                                playVoice(path, id, mPlayOrMessageIcon);
                            }
                            break;
                        case 6:
                            // Type 6 opens the image in a full-screen dialog.
                            new ViewLagerImage(mContext, R.style.Dialog_Fullscreen, path, msgId).show();
                            break;
                        // Alert types open MapActivity for the current holder.
                        case 4:
                        case 8:
                        case 10:
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.putExtra("holderId", mHolderbean.getHolderId());
                            mContext.startActivity(intent);
                            break;
                    }
                    break;
                case R.id.item_chat_not_read:
                    // Only outgoing rows resend: the icon is swapped for the progress bar while
                    // the upload runs.
                    if (direction == 1) {
                        mReadIv.setVisibility(View.GONE);
                        mProgress.setVisibility(View.VISIBLE);
                        reSendMsg();
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the press, so no click follows the long press.
            showDeleteDialog(msgId);
            return true;
        }

        /**
         * The right button deletes by the row's _id. Only when that succeeds is the local file
         * removed, the listener notified, the list redrawn and a toast shown. A listener must
         * therefore be set before any delete is confirmed.
         */
        private void showDeleteDialog(final long msgId) {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext) {
                @Override
                public void onRightBtnClick() {
                    if (AmrManager.getManager(ChatListAdapter.this.mContext).deleteMessage(mUserId, mFriendId,
                            ViewHolder.this.id)) {
                        if (!TextUtils.isEmpty(path)) {
                            deleteFile(path);
                        }
                        updateListener.onUpdateList();
                        notifyDataSetChanged();
                        Toast.makeText(ChatListAdapter.this.mContext, R.string.deleteSuccess,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            dialog.setCusTitle(R.string.chatDelete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
            dialog.show();
        }

        /**
         * Returns false for an empty path or a file that does not exist; otherwise it returns the
         * result of File.delete.
         */
        private boolean deleteFile(String path) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    return file.delete();
                }
            }
            return false;
        }

        private void reSendMsg() {
            // Voice messages are uploaded again with their path and length, and all other types
            // through uploadExpre with their type. Both calls pass true as the last argument.
            if (msgType == AmrManager.MSG_TYPE_AMR) {
                AmrManager.getManager(mContext).uploadAmr(mUserId, mFriendId, path, msgTime, msg, length, true);
            } else {
                AmrManager.getManager(mContext).uploadExpre(mUserId, mFriendId, msgTime, msg, msgType, true);
            }
        }

        /**
         * Overwrites msgType with the same value the constructor received, along with the rest of
         * the row's columns.
         */
        public void bindData(String path, long msgId, long msgTime, int length, String url,
                             String msg, int msgType, int id, boolean read) {
            this.path = path;
            this.msgId = msgId;
            this.msgTime = msgTime;
            this.length = length;
            this.url = url;
            this.msg = msg;
            this.msgType = msgType;
            this.id = id;
            this.read = read;
        }
    }
}
