/*
 * Shows a watch friend passed in the launching intent under "mWatchFriend" and lets the user
 * rename it or delete it. onCreate fills the nickname field, avatar and gender display from that
 * friend, or finishes when no friend was passed. The save click and the delete dialog's confirm
 * button each show a progress HUD and start a request. onApiResult then dismisses that HUD with a
 * success or failure message and, on success, finishes the screen. Only a successful rename sets a
 * result intent, which carries the updated friend under "back_friendbean".
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

/**
 * 设置手表的新增好友的昵称
 *
 */
public class HolderAddFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Gender values the friend record carries; the switch in onCreate compares getGender() with
     * these two, and any other value falls to the default branch.
     */
    private static final String MALE = "male";
    private static final String FEMALE = "woman";

    /**
     * Rebuilt on every call to showDeleteDialog, so each confirmation gets a fresh dialog.
     */
    private CustomAlertDialog dialog;
    /**
     * Set only when the intent carries the extra; the save and delete handlers read its IDs and
     * photo flag.
     */
    private WatchFriendBean friend;

    @ViewInject(R.id.holder_friend_image)
    private CircleImageView friendImage;

    @ViewInject(R.id.holder_friend_modify_name)
    private EditText nameET;

    @ViewInject(R.id.holder_friend_gender_image)
    private ImageView friendGenderImage;

    @ViewInject(R.id.holder_friend_gender_tv)
    private TextView friendGenderTv;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's right image opens the delete confirmation instead of acting at once.
        setContentViewWithRightImg(R.layout.act_holder_add_friend, R.string.modifyFriendName, R.drawable.icon_del_right, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Binds the @ViewInject fields and the @OnClick handler; the views are read just below, so
        // this must come before them.
        ViewUtils.inject(this);

        // 获取intent里传递过来的好友信息
        if (getIntent().hasExtra("mWatchFriend")) {
            friend = (WatchFriendBean) getIntent().getSerializableExtra("mWatchFriend");
            nameET.setText(friend.getNick());
            ImageUtils.displayImage(this, friendImage, friend.getPhotoUrl());
            // The default branch shows the male icon but the R.string.male label, not the infoBoy
            // label used for an explicit male value.
            switch (friend.getGender()) {
                case MALE:
                    friendGenderImage.setBackgroundResource(R.drawable.icon_male);
                    friendGenderTv.setText(R.string.infoBoy);
                    break;
                case FEMALE:
                    friendGenderImage.setBackgroundResource(R.drawable.icon_female);
                    friendGenderTv.setText(R.string.infoGirl);
                    break;
                default:
                    friendGenderImage.setBackgroundResource(R.drawable.icon_male);
                    friendGenderTv.setText(R.string.male);
                    break;

            }
        } else {
            // Without a friend, the save and delete handlers have no IDs to send, so the screen
            // closes.
            finish();
        }
    }

    @OnClick(R.id.holder_friend_modify_save)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holder_friend_modify_save:
                String newFriendName = nameET.getText().toString();
                // The name is not trimmed here, so only what StringUtil.isEmpty rejects stops the
                // request; a toast then asks for input.
                if (StringUtil.isEmpty(newFriendName)) {
                    ToastUtil.show(this, R.string.signInput);
                    return;
                }
                ProgressHUD.showProgress(this, R.string.loading);
                // Only the nickname changes; the friend's current photo flag is sent back
                // unchanged.
                SWHttpApi.updateWatchFriend(this, friend.getImUserID(), friend.getImFriendID(), newFriendName, friend.getPhotoFlag());
                break;

        }
    }

    /**
     * 显示好友删除确认提示框
     */
    private void showDeleteDialog() {
        dialog = new CustomAlertDialog(this) {

            @Override
            public void onRightBtnClick() {
                ProgressHUD.showProgress(HolderAddFriendActivity.this, R.string.loading);
                // Only the right (OK) button is overridden; the left button just reads cancel.
                SWHttpApi.deleteWatchFriend(HolderAddFriendActivity.this, friend.getImUserID(), friend.getImFriendID());
            }

        };
        // The message format takes the friend's nick twice and then the current holder's name from
        // DBAdapter.
        dialog.setMsg(getString(R.string.inviteDeleteFriendConfirm, friend.getNick(), friend.getNick(),
                DBAdapter.getCurrentHolder(this).getName())).setTitleVisible(false) //
                .setLeftBtnText(R.string.cancel) //
                .setRightBtnText(R.string.ok);
        dialog.show();
    }

    @Override
    public void onApiResult(boolean success, String errorMessage, ApiEnum api, ReturnBean<?> returnBean, Object tag) {
        if (success) {
            switch (api) {
                case UPDATE_WATCH_FRIEND:
                    // The list screen takes the renamed friend back.
                    friend.setNick(nameET.getText().toString());
                    // The caller receives WatchFriendActivity.FRIEND_RESULT_CODE rather than
                    // RESULT_OK, so it must check for that code.
                    setResult(WatchFriendActivity.FRIEND_RESULT_CODE, new Intent().putExtra("back_friendbean", friend));
                    // finish runs from the dismiss callback, so the success message is shown
                    // before the screen closes.
                    ProgressHUD.dismissProgress(this, true, R.string.succeed, new ProgressHUD.OnProgressDismissListener() {

                        @Override
                        public void onProgressDismiss(ProgressHUD hud) {
                            finish();
                        }
                    });
                    break;
                // A successful delete sets no result intent; it only shows the message and
                // finishes.
                case DETELE_WATCH_FRIEND:
                    ProgressHUD.dismissProgress(this, true, R.string.deleteSuccess, new ProgressHUD.OnProgressDismissListener() {

                        @Override
                        public void onProgressDismiss(ProgressHUD hud) {
                            finish();
                        }
                    });
                    break;

                default:
                    break;
            }
        } else {
            // On failure the HUD shows the error and the screen stays open, so the user can retry.
            switch (api) {
                case UPDATE_WATCH_FRIEND:
                    ProgressHUD.dismissProgress(this, false, R.string.updateFailed);
                    break;
                case DETELE_WATCH_FRIEND:
                    ProgressHUD.dismissProgress(this, false, R.string.deleteFailed);
                    break;

                default:
                    break;
            }
        }
    }
}
