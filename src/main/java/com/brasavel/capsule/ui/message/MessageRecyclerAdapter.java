/*
 * Binds message records to list rows and handles taps on them. Each row shows the current holder's
 * avatar and name, a short date, and content picked by message type: text, an address looked up
 * from coordinates, or a play button for a voice clip. Taps open a web page, an apply dialog or
 * the map, and a long press asks to delete the message on the server. One MediaPlayer and one icon
 * animation are shared by all rows, and currentPlayFlag marks the playing position so that a
 * rebind redraws its icon. ApiCallback applies server replies to the local database, the list and
 * the progress indicator.
 */
package com.brasavel.capsule.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.recyclerloadandrefresh.library.CommonRecyclerAdapter;
import com.recyclerloadandrefresh.library.MultiTypeSupport;
import com.recyclerloadandrefresh.library.ViewHolder;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.FileApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.LocationFrequenyDialog;
import com.brasavel.widget.ProgressHUD;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over PushMessageData. setHolder must be called before any row is bound, because convert
 * reads mHolder without a null check.
 */
public class MessageRecyclerAdapter extends CommonRecyclerAdapter<PushMessageData> {

    /**
     * Milliseconds. A row tap within this time of the last accepted tap is ignored. For example,
     * taps at 5000, 5600 and 6100 ms: the second is dropped (600 < 1000) and the third is
     * accepted.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private BaseApi.Callback mApiCallback;
    private Context mContext;
    /**
     * Single player shared by every row; playRecord resets it before each new clip, which also
     * stops any clip already playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holder whose avatar and name appear on every row; its holderId also decides which server
     * callbacks update this list.
     */
    private HolderBean mHolder;
    /**
     * Adapter position of the row whose clip is selected, or -1 when none. It is cleared on
     * completion, on a failed start, in ToastFileEorrer and by resetCurrentPlayFlag.
     */
    private int currentPlayFlag = -1;
    /**
     * Cache path of the clip requested most recently; a finished download plays only if its file
     * matches this path.
     */
    private String localPath;
    private User user;
    /**
     * Time of the last accepted row tap; rejected taps leave it unchanged.
     */
    private long lastClickTime = 0;
    /**
     * Owner's handler; it receives an empty message with id 0 each time a clip finishes.
     */
    private Handler mHandler;
    /**
     * Animation of the play icon on the row started last. It is shared, so a tap on any play
     * button stops it before starting another.
     */
    private AnimationDrawable adPlaying;

    /**
     * All rows use the one layout given; the player and the callback are created here once for the
     * adapter's lifetime.
     */
    public MessageRecyclerAdapter(Context context, int layoutId, List<PushMessageData> datas, Handler handler) {
        super(context, layoutId, datas);
        this.mContext = context;
        user = App.getUser(context);
        mediaPlayer = new MediaPlayer();
        this.mHandler = handler;
        mApiCallback = new ApiCallback();
    }

    /**
     * Same setup as the other constructor, but the row layout comes from multiTypeSupport.
     */
    public MessageRecyclerAdapter(Context context, MultiTypeSupport<PushMessageData> multiTypeSupport,
            List<PushMessageData> datas, Handler handler) {
        super(context, multiTypeSupport, datas);
        this.mContext = context;
        user = App.getUser(context);
        mediaPlayer = new MediaPlayer();
        this.mHandler = handler;
        mApiCallback = new ApiCallback();
    }

    /**
     * Later callbacks compare their item's holderId with this holder, so replies for items of a
     * previous holder no longer touch the list.
     */
    public void setHolder(HolderBean holder) {
        this.mHolder = holder;
    }

    @Override
    public void convert(ViewHolder holder, final PushMessageData pushMessageData, final int position, int itemType) {
        //设置图标
        CircleImageView holderPic = (CircleImageView) holder.findViewById(R.id.user_head_image);
        final TextView holderName = (TextView) holder.findViewById(R.id.item_baby_name);
        // setShowAdress compares this tag when its background lookup finishes, to tell whether the
        // row now shows a different item.
        holder.itemView.setTag(pushMessageData);

        if (mHolder.getAvatar() != null) {
            GlideUtil.showImage(mContext, mHolder.getAvatar(), holderPic, R.drawable.default_holder_face);
        } else {
            holderPic.setImageResource(R.drawable.default_holder_face);
        }
        // A null or empty holder name falls back to a fixed placeholder name.
        if (mHolder.getName() == null || mHolder.getName().isEmpty()) {
            holderName.setText("Ika");
        } else {
            holderName.setText(mHolder.getName());
        }

        // When date is null or empty, datatime is used instead; if both are null, formatDate shows
        // the app name.
        String date = pushMessageData.getDate();
        if (TextUtils.isEmpty(date)) {
            date = pushMessageData.getDatatime();
        }
        //设置日期
        TextView changeData = (TextView) holder.findViewById(R.id.item_date);
        changeData.setText(formatDate(date));

        holder.setOnClickListener(R.id.item_play_sos_record, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerViewHodlerOnClick(view.getId(), position, holder);
            }
        });
        //设置 item 的 OnClickListener 简单处理一些方法
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerItemOnClick(position, pushMessageData.getType());
            }
        });

        holder.setItemOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(position);
                return true;
            }
        });

        //根据类型显示view 文字还是语音
        setViewByType(holder, pushMessageData.getType());

        //item内容显示区分显示语音文字或者其他信息
        setIconByType(holder, pushMessageData.getType(), pushMessageData);

        // notifyDataSetChanged rebinds every row, so the playing row gets its animated drawable
        // back here. The animation runs only while the player is playing, so a paused clip shows a
        // still frame. Every other row, including a recycled one, gets the static icon.
        if (currentPlayFlag == position) {
            holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.play_sos_arm_background);
            adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.item_play_sos_record);
            if (mediaPlayer.isPlaying()) {
                adPlaying.start();
            } else {
                adPlaying.stop();
            }
        } else {
            holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.icon_lvl_left_3);
        }

    }

    /**
     * Debounces taps, then routes on the type of the item at position. Type 52 does nothing. Type
     * 1 opens the web page when a URL exists. Type 4 shows the apply dialog only while the state
     * is 0. Any other type opens the map when the coordinates are usable. Afterwards an unread
     * item is marked read.
     */
    private void handlerItemOnClick(int position, int messageType) {
        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = time;
        PushMessageData msg = getItemData(position);

        if (msg.getType() == 52) {
            // no action for this type

        } else if (msg.getType() == 1) {
            if (!StringUtil.isEmpty(msg.getFullTapUrl())) {
                Intent i = new Intent();
                i.setClass(mContext, WebViewActivity.class);
                i.putExtra("web_url", msg.getFullTapUrl());
                mContext.startActivity(i);
            }
        } else if (msg.getType() == 4) {
            if (msg.getState() == 0) {
                showApplyDialog(msg);
            }
        } else {
            // Scales degrees to millionths and truncates to int, e.g. "22.5431" becomes 22543100.
            // Text that does not parse becomes 0, as does any value smaller in size than 0.000001.
            int lon = (int) (StringUtil.toDouble(msg.getLongitude(), 0) * 1E6);
            int lat = (int) (StringUtil.toDouble(msg.getLatitude(), 0) * 1E6);
            // If either coordinate is 0, this early return also skips marking the item read.
            if (lon == 0 || lat == 0) {
                // no location to show
                return;
            } else {
                Intent mapIntent = new Intent(mContext, MapActivity.class);
                mapIntent.putExtra("GET_PUSH_DATA", msg);
                mapIntent.putExtra("holderId", msg.getHolderId());
                mContext.startActivity(mapIntent);
            }
        }
        //如果是未读消息，置为已读
        if (msg.getIsRead() == 0) {
            DBAdapter.updateIsRead(mContext, msg);
            msg.setIsRead(1);
            notifyDataSetChanged();
        }
    }

    /**
     * Fills tv_content. Types 12, 25 and 26 show their stored text when getAddress is non-null;
     * otherwise they start an address lookup. Type 13 sets no text, since its text view is hidden.
     * Types 15 and 17 build text from string resources and the holder name. Unlisted types go to
     * handlerSystemMsg.
     */
    private void setIconByType(ViewHolder hodler, int messageType, PushMessageData msgData) {
        switch (messageType) {
            case 12:
                if (msgData.getAddress() != null) {
                    hodler.setText(R.id.tv_content, checkMsg(msgData));
                } else {
                    setShowAdress(hodler, msgData, messageType);
                }
                break;
            //SOS语音
            case 13:
                break;
            case 14:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            //表示围栏
            case 15:
                // The server's msg, when non-null, replaces the built fence text entirely.
                String fenceMessage = String.format(mContext.getResources().getString(R.string.message_Beyond_the_fence), mHolder != null ? mHolder.getName() : "");
                hodler.setText(R.id.tv_content, msgData.getMsg() != null ? msgData.getMsg() : fenceMessage);
                break;

            case 24:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            //关注申请：申请人，及管理员的答复
            case 4:
                // State 0 appends nothing, a positive state appends the passed text and a negative
                // one the refused text. For example, state -1 gives the message, a line break,
                // then the refused string.
                String state = msgData.getState() == 0 ? "" : "\n" + mContext.getString(msgData.getState() > 0
                        ? R.string.message_apply_passed : R.string.message_apply_refused);
                hodler.setText(R.id.tv_content, checkMsg(msgData) + state);
                break;
            case 25:
                if (msgData.getAddress() != null) {
                    hodler.setText(R.id.tv_content, checkMsg(msgData));
                } else {
                    setShowAdress(hodler, msgData, messageType);
                }
                break;
            //低电消息
            case 17:
                String message = String.format(Locale.getDefault(), mContext.getString(R.string.message_electricity_shortage), mHolder != null ? mHolder.getName() : "");
                // With a server msg, the result is that msg on the first line and the low-battery
                // text below it.
                String msg = msgData.getMsg() != null ? msgData.getMsg() + "\n" + message : message;
                hodler.setText(R.id.tv_content, msg);
                break;
            case 26:
                if (msgData.getAddress() != null) {
                    hodler.setText(R.id.tv_content, checkMsg(msgData));
                } else {
                    setShowAdress(hodler, msgData, messageType);
                }
                break;
            case 28:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            case 27:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            case 21:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            case 53:
                hodler.setText(R.id.tv_content, checkMsg(msgData));
                break;
            default:
                handlerSystemMsg(hodler, msgData);
                break;
        }

    }

    /**
     * Looks up an address for the item's coordinates on a new thread and hands the text to a
     * Handler, which sets it on the row. Nothing is started when getAddress is non-null or the
     * coordinates fall outside range.
     */
    private void setShowAdress(final ViewHolder holder, PushMessageData data, final int type) {
        // A recycled row drops the text of the item it showed before.
        holder.setText(R.id.tv_content, "");

        // One-element array, so the worker thread can pass its text to the handler callback;
        // captured locals must be effectively final.
        final String[] mFinalAddressText = {""};

        //用于设置view的handler
        final Handler setTextHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message id is the item type (12, 25 or 26 from setIconByType), so it is
                // never 0 on the paths shown. A row recycled for another item meanwhile is left as
                // it is.
                if (msg.what != 0 && holder.itemView.getTag() == data) {
                    // An address with no lines leaves the text empty, so the row shows the loading
                    // string instead.
                    if (!"".equals(mFinalAddressText[0])) {
                        holder.setText(R.id.tv_content, mFinalAddressText[0]);
                    } else {
                        holder.setText(R.id.tv_content, R.string.adress_loading);
                    }
                }
                return true;
            }
        });

        if (data.getAddress() == null) {
            // Missing or non-numeric coordinates read as 90 and 180. Bounds are exclusive, so
            // those, like exactly ±90 or ±180, are not geocoded.
            if (StringUtil.toDouble(data.getLatitude(), 90) > -90 && StringUtil.toDouble(data.getLatitude(), 90) < 90 && StringUtil.toDouble(data.getLongitude(), 180) > -180 && StringUtil.toDouble(data.getLongitude(), 180) < 180) {
                //纬度data.getLatitude()小于-90或大于90是无效值
                //经度data.getLongitude()小于-180或大于180是无效值
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getFromLocation blocks on a lookup, which is why it runs off the binding
                        // thread; only one result is requested.
                        Geocoder gc = new Geocoder(mContext);
                        String addressText = "";
                        List<Address> ad = null;
                        try {
                            // Both strings passed the range check above, so they parse here. Any
                            // exception, such as the lookup service failing, is swallowed and the
                            // row stays blank.
                            ad = gc.getFromLocation(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()), 1);
                            if (ad != null && !ad.isEmpty()) {
                                Address address = ad.get(0);

                                // Joins every address line with a newline, e.g. lines "A" and "B"
                                // give "A\nB". The index bound is inclusive, and a maximum index
                                // of -1 adds no lines.
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    addressText += i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i);
                                }

                                mFinalAddressText[0] = addressText;
                                // Sends the item type as the message id; the callback reads the
                                // text from the array.
                                setTextHandler.sendEmptyMessage(type);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Reached only for types without a case in setIconByType, so type 4 never gets here. Type 5
     * sets no text; every other type shows checkMsg.
     */
    private void handlerSystemMsg(ViewHolder holder, PushMessageData msgData) {
        switch (msgData.getType()) {
            case 4:
            case 5:
                break;
            default:
                holder.setText(R.id.tv_content, checkMsg(msgData));
                break;
        }
    }

    /**
     * Only type 13 hides the text and shows the play button and seconds; the listed cases and the
     * default all do the opposite.
     */
    private void setViewByType(ViewHolder holder, int messageType) {
        switch (messageType) {
            case 17:
            case 14:
            case 12:
            case 15:
            case 24:
            case 25:
            case 26:
                holder.setViewVisibility(R.id.tv_content, View.VISIBLE);
                holder.setViewVisibility(R.id.item_play_sos_record, View.GONE);
                holder.setViewVisibility(R.id.item_seconds, View.GONE);
                break;

            case 13:
                holder.setViewVisibility(R.id.tv_content, View.GONE);
                holder.setViewVisibility(R.id.item_play_sos_record, View.VISIBLE);
                holder.setViewVisibility(R.id.item_seconds, View.VISIBLE);

                break;
            default:
                holder.setViewVisibility(R.id.tv_content, View.VISIBLE);
                holder.setViewVisibility(R.id.item_play_sos_record, View.GONE);
                holder.setViewVisibility(R.id.item_seconds, View.GONE);
        }
    }

    /**
     * 格式化日期
     */
    public String formatDate(String date) {
        if (date == null) {
            return mContext.getString(R.string.app_name);
        }
        String[] s = date.split(" ");
        if (s.length > 1) {
            String timeStr = "";
            long day = CommonUtils.getDay(s[0]);
            // Trims only when the last colon is at index 2 or later, e.g. "08:15:30" has its last
            // colon at 5 and gives "08:15". A time without a colon gives an empty string.
            if (s[1].lastIndexOf(":") - 1 > 0) {
                timeStr = s[1].substring(0, s[1].lastIndexOf(":"));
            }
            if (day == 0) {
                return " " + mContext.getString(R.string.today) + "\r\n" + timeStr;
            } else if (day == 1) {
                return " " + mContext.getString(R.string.yesterday) + "\r\n" + timeStr;
            } else {
                // With three or more '-' fields, the first is dropped and the second and third are
                // joined. With fewer fields, the whole day part is kept.
                String[] ss = s[0].split("-");
                if (ss.length > 2) {
                    return ss[1] + "-" + ss[2] + "\r\n" + timeStr;
                } else {
                    return s[0] + "\r\n" + timeStr;
                }
            }
        } else {
            return " ";
        }
    }

    /**
     * Prefers remark over msg, and treats the literal text "null" like an empty value; returns ""
     * when neither has text.
     */
    private String checkMsg(PushMessageData pushData) {
        if (!StringUtil.isEmpty(pushData.getRemark()) && !pushData.getRemark().equals("null")) {
            return pushData.getRemark();
        } else if (!StringUtil.isEmpty(pushData.getMsg()) && !pushData.getMsg().equals("null")) {
            return pushData.getMsg();
        }
        return "";
    }

    /**
     * Any running icon animation is stopped first. A tap on the selected row pauses or resumes it,
     * and resuming restarts the animation and sets the completion listener again. A tap on another
     * row selects it, starts its animation and calls playRecord. If playRecord reports failure,
     * the selection is cleared and a toast is shown.
     */
    private void handlerViewHodlerOnClick(int viewId, int position, ViewHolder holder) {
        PushMessageData msg = getItemData(position);
        if (viewId == R.id.item_play_sos_record) {
            LogUtils.e("isPlay:" + adPlaying);
            if (adPlaying != null) {
                adPlaying.stop();
            }
            if (this.currentPlayFlag == position) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.play_sos_arm_background);
                    adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.item_play_sos_record);
                    adPlaying.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Clears the selection and stops the animation, then tells the owner
                            // through message 0, which is not a redraw of the list by itself.
                            currentPlayFlag = -1;
                            adPlaying.stop();
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }
            } else {
                this.currentPlayFlag = position;
                holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.play_sos_arm_background);
                adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.item_play_sos_record);
                adPlaying.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        currentPlayFlag = -1;
                        adPlaying.stop();
                        mHandler.sendEmptyMessage(0);
                    }
                });
                // playRecord also returns true when it has only started a download, so no toast
                // appears in that case.
                if (!playRecord(msg, holder)) {
                    this.currentPlayFlag = -1;
                    ToastUtil.show(mContext, mContext.getString(R.string.message_download_failed));
                }
            }
        }
    }

    /**
     * The file name is the last '/' segment of the URL, e.g. ".../v/clip.amr" gives "clip.amr"
     * under the app folder plus "Voice/". A cached file is prepared synchronously and played;
     * otherwise a download starts. An empty URL or any exception puts the static icon back and
     * returns false.
     */
    private boolean playRecord(final PushMessageData data, ViewHolder holder) {
        try {
            String recordData = data.getFullTapUrl();
            if (StringUtil.isEmpty(recordData)) {
                adPlaying.stop();
                holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.icon_lvl_left_3);
                return false;
            }
            String fileName = recordData.substring(recordData.lastIndexOf("/") + 1, recordData.length());
            localPath = CommonUtils.getDir(mContext) + "Voice/" + fileName;
            // A used MediaPlayer must be reset before setDataSource; this also stops whatever clip
            // was playing.
            mediaPlayer.reset();
            if (new File(localPath).exists()) {
                mediaPlayer.setDataSource(localPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                // Plays later in ApiCallback.onSuccess if localPath still names this file. This
                // method still returns true, so no failure toast is shown while the download is
                // pending.
                FileApi.downloadFile(mApiCallback, recordData, localPath, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.setImagetSrc(R.id.item_play_sos_record, R.drawable.icon_lvl_left_3);
            return false;
        }
        return true;
    }

    /**
     * Runs when a downloaded clip cannot be played: shows a toast, clears the selection and stops
     * the animation.
     */
    private void ToastFileEorrer() {
        ToastUtil.show(mContext, mContext.getString(R.string.paly_erreor));
        Log.e("ToastFileEorrer", "628 ");
        currentPlayFlag = -1;
        adPlaying.stop();
    }

    /**
     * Only stops the player; currentPlayFlag stays set until resetCurrentPlayFlag is called.
     */
    public void stopPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void resetCurrentPlayFlag() {
        currentPlayFlag = -1;
    }

    /**
     * 显示删除dialog
     */
    private void showDeleteDialog(final int position) {
        View contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_message_delete, null);
        Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button del = (Button) contentView.findViewById(R.id.btn_ok);
        final LocationFrequenyDialog dialog = new LocationFrequenyDialog(mContext, R.style.dw_dialog, contentView);

        final PushMessageData data = getItemData(position);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProgressHUD.showProgress(mContext, R.string.zzsc);

                if (data.isPushMsg()) {
                    SWHttpApi.delPushMessage(mApiCallback, data);
                } else {
                    SWHttpApi.delSystemMsgList(mApiCallback, data);
                }

            }
        });
        dialog.show();
    }

    /**
     * The watch's admin answers a bind request: agree (PASS_APPLY) or refuse (AGREE_REFUSE).
     */
    private void showApplyDialog(final PushMessageData data) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {
            @Override
            public void onLeftBtnClick() {
                ProgressHUD.showProgress(mContext, R.string.loading);
                SWHttpApi.refuseApply(mApiCallback, data);
            }

            @Override
            public void onRightBtnClick() {
                ProgressHUD.showProgress(mContext, R.string.loading);
                SWHttpApi.passApply(mApiCallback, data);
            }
        };
        dialog.setCusTitle(R.string.message_apply_title).setMsg(checkMsg(data))
                .setLeftBtnText(R.string.message_apply_refuse).setRightBtnText(R.string.message_apply_pass);
        dialog.show();
    }

    /**
     * Each request passes its PushMessageData as obj, and the replies below use it to find the
     * item and its holder.
     */
    class ApiCallback extends BaseApi.SampleCallback {

        @Override
        public void onSuccess(Object result, ApiEnum apiType, Object obj) {
            // Any success, download or other, is ignored when the item belongs to a different
            // holder than the one shown now.
            if (((PushMessageData) obj).getHolderId() == mHolder.getHolderId()) {
                switch (apiType) {
                    case DOWNLOAD_FILE:
                        // Only the download of the last tapped item plays; an earlier one stays in
                        // the cache.
                        if (!new File(localPath).equals(result)) {
                            break;
                        }
                        try {
                            mediaPlayer.setDataSource(localPath);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastFileEorrer();
                        }
                        break;
                    default:
                        super.onSuccess(result, apiType, obj);
                        break;
                }
            }
        }

        @Override
        public void onApiResult(boolean suc, String message, ApiEnum apiType, ReturnBean<?> result, Object obj) {
            LogUtils.e("suc:" + suc + ",result:" + result);
            switch (apiType) {
                //审核通过、拒绝
                case PASS_APPLY:
                case AGREE_REFUSE:
                    PushMessageData pushData = (PushMessageData) obj;
                    // The database and the item are updated whatever holder is shown now: 1 for
                    // pass and -1 for refuse. A non-zero state keeps handlerItemOnClick from
                    // opening the dialog again and sets the text appended by setIconByType.
                    if (suc) {
                        DBAdapter.updatePushDataState(mContext, pushData.getMessageId(), apiType == ApiEnum.PASS_APPLY ? 1 : -1);
                        pushData.setState(apiType == ApiEnum.PASS_APPLY ? 1 : -1);
                    }
                    if (pushData.getHolderId() == mHolder.getHolderId()) {
                        if (suc) {
                            notifyDataSetChanged();
                            ProgressHUD.dismissProgress(mContext, true, R.string.message_operation_success);
                        } else {
                            ProgressHUD.dismissProgress(mContext, false, R.string.message_operation_failed);
                        }
                    }
                    break;
                case DEL_SYSMSG:
                case DEL_PUSH_MESSAGE:
                    PushMessageData deletedData = (PushMessageData) obj;
                    // The database row is deleted whatever holder is shown now; the item leaves
                    // the list only when it belongs to the current holder. On failure, the
                    // server's message is shown when a result exists, and a default text
                    // otherwise.
                    if (suc) {
                        DBAdapter.deletePushData(mContext, deletedData.getMessageId());
                        if (deletedData.getHolderId() == mHolder.getHolderId()) {
                            removeData(deletedData);
                            notifyDataSetChanged();
                            ProgressHUD.dismissProgress(mContext);
                        }
                    } else {
                        if (deletedData.getHolderId() == mHolder.getHolderId()) {
                            if (result != null) {
                                ProgressHUD.dismissProgress(mContext, false, result.getMessage());
                            } else {
                                ProgressHUD.dismissProgress(mContext, false, R.string.progress_dialog_msg_failed_default);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
