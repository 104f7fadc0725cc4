/*
 * Edits a watch holder's profile: avatar, name, phone, gender, birthday, height and weight.
 * initData chooses between first-time setup (a positive "HolderId" extra, admin rights, back
 * button hidden) and editing a HolderBean passed as "holderBean". initView fills the form from
 * that cached bean, and getHolderDetail fetches the server's details to redisplay them. Edits from
 * the pickers, the date window and the photo capture set isChanged. Save checks every field, fills
 * holderDetailBean and sends it. A successful save either opens the main screen (first setup) or
 * fetches the details again, copies them into the cached bean, stores it through DBAdapter and
 * finishes.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.DateWindow;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置宝贝档案信息 参数非空校验
 *
 *
 */
public class HolderBaseInfoActivity extends PictureActivity implements BaseApi.Callback, View.OnClickListener, View.OnTouchListener {
    /**
     * Bundle keys under which onSaveInstanceState stores monitorId, holderId and the picked photo
     * path.
     */
    public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id", SAVE_INSTANCE_MONITORID = "instance_monitor_id",
            SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
    public static final String EXTRA_HOLDERBEAN = "holderbean";
    public static final String EXTRA_HOLDERDETAIL_BEAN = "holder_detailbean";

    public static final int REQUEST_CHOOSE_SEX = 11, REQUEST_RELATION = 2001;

    @ViewInject(R.id.et_base_info_nickname)
    private EditText et_name;

    @ViewInject(R.id.et_base_info_phonenumber)
    private EditText et_phone;

    @ViewInject(R.id.tv_boy)
    private TextView boy;

    @ViewInject(R.id.tv_girl)
    private TextView girl;

    @ViewInject(R.id.iv_gender_boy)
    private ImageView iv_boy;

    @ViewInject(R.id.iv_gender_girl)
    private ImageView iv_girl;

    @ViewInject(R.id.relative_boy)
    private RelativeLayout mRelativeLayoutBoy;

    @ViewInject(R.id.relative_girl)
    private RelativeLayout mRelativeLayoutGirl;

    @ViewInject(R.id.tv_base_info_birthday)
    private TextView tv_birthday;

    @ViewInject(R.id.tv_base_info_height)
    private TextView tv_height;

    @ViewInject(R.id.tv_base_info_save)
    private TextView tv_save;

    @ViewInject(R.id.tv_base_info_weight)
    private TextView tv_weight;

    @ViewInject(R.id.iv_base_info_choose_pic)
    private ImageView iv_choose_pic;

    @ViewInject(R.id.view_baseinfo_name_line)
    private View line_name;

    @ViewInject(R.id.view_baseinfo_phonenum_line)
    private View line_phonenum;

    @ViewInject(R.id.iv_base_info_img)
    private ImageView avatarView;

    /**
     * Set after a successful save on the edit path, so the next GET_HOLDER_DETAIL result is
     * treated as confirmation (store and finish) rather than displayed.
     */
    private boolean isRefresh = false;

    private DateWindow dateWin;
    /**
     * Drives both gender icons through setGenderChoose; set from the loaded bean and changed by
     * the gender clicks.
     */
    private boolean isBoy;
    /**
     * Unit suffixes appended to the shown height and weight and stripped again before saving.
     */
    private String heightHint, weightHint;

    /**
     * Starts as an empty bean and is replaced by each fetched detail; save compares against it and
     * then sends it, with the form's values written in.
     */
    private HolderDetailBean holderDetailBean;

    private HolderBean bean = null;

    /**
     * memberId is the logged-in user's ID, sent with every update request.
     */
    private long holderId, monitorId, memberId;
    /**
     * isChanged records edits that the name, phone and gender check cannot see (photo, birthday,
     * height, weight), so save is not skipped after them.
     */
    private boolean isChanged, isAdmin, isFirstSet;
    /**
     * Stays null until handleTakePicture runs and is sent as the avatar as it stands.
     */
    private String mCurrentPhotoPath, deviceType;

    private MyChooseDialog myChooseDialog = null;
    private MessageDialog unboundDialog = null;

    // 表示空值的字符串
    private String nullValue = "null";
    /**
     * Underline views that switchToViewState highlights, matched by view ID.
     */
    private List<View> viewlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_holder_settings, R.string.infoBabyInfo);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // The order matters: initView reads isAdmin, isFirstSet and bean, and getHolderDetail
        // needs the IDs that initData sets.
        initData();
        initView();
        getHolderDetail();
    }

    private void initData() {
        holderId = getIntent().getLongExtra("HolderId", 0);
        // A positive HolderId means first setup; monitorId stays 0 here, so getHolderDetail sends
        // no request.
        if (holderId > 0) {
            hideLeftBtn();
            isFirstSet = true;
            isAdmin = true; // 首次设置为管理员
        } else {
            bean = (HolderBean) getIntent().getSerializableExtra("holderBean");
            if (bean == null) {
                // The return skips setting holderDetailBean and the unit hints, although onCreate
                // still runs initView and getHolderDetail; with holderId left at 0 no request is
                // sent.
                finish();
                return;
            }

            holderId = bean.getHolderId();
            monitorId = bean.getMonitorId();
            isAdmin = bean.getIsAdmin();
        }
        holderDetailBean = new HolderDetailBean();
        memberId = App.getUser(this).getId();

        heightHint = getResources().getString(R.string.infoHeightCm);
        weightHint = getResources().getString(R.string.infoWeightKg);
    }

    private void showCacheViewText(HolderBean bean) {
        if (bean == null) {
            return;
        }
        bean.showHeadOnImageView(this, avatarView);
        et_name.setText(bean.getName());
        et_phone.setText(bean.getSim());
        isBoy = bean.isBoy();
        // A non-admin sees only the row for the holder's gender, while an admin sees both rows and
        // can switch between them.
        if (!bean.isAdmin()) {
            mRelativeLayoutGirl.setVisibility(isBoy ? View.GONE : View.VISIBLE);
            mRelativeLayoutBoy.setVisibility(isBoy ? View.VISIBLE : View.GONE);
            // In this branch exactly one row is visible, so exactly one icon ends up selected.
            if (mRelativeLayoutGirl.getVisibility() == View.VISIBLE) {
                iv_girl.setSelected(true);
            }
            if (mRelativeLayoutBoy.getVisibility() == View.VISIBLE) {
                iv_boy.setSelected(true);
            }
        } else {
            if (isBoy) {
                iv_boy.setSelected(true);
            } else {
                iv_girl.setSelected(true);
            }
        }

        // 设置性别选中状态

        setGenderChoose();
    }

    /**
     * Height, weight and birthday only replace the cached text when the server value passes the
     * checks in the setters below.
     */
    private void showViewText(HolderDetailBean bean) {
        bean.showHeadOnImageView(this, avatarView);
        setHeightText(bean.getHeight());
        setWeightText(bean.getWeight());
        setBirthDayText(bean.getBirthday());
        // dateWin already exists because initView creates it before the detail request is made.
        dateWin.setDate(bean.getBirthday());
        isBoy = bean.isBoy();
        // Unlike showCacheViewText, this hides the other gender's icon and not its whole row.
        if (!bean.isAdmin()) {
            iv_girl.setVisibility(isBoy ? View.GONE : View.VISIBLE);
            iv_boy.setVisibility(isBoy ? View.VISIBLE : View.GONE);
        }
        // 设置性别选中状态
        setGenderChoose();

        et_name.setText(bean.getName());
        et_phone.setText(bean.getSim());
    }

    // 根据是否为管理员切换编辑权限
    private void switchToParticularPermission(boolean isAdmin) {
        // Turning off edits here only covers the text fields and the save and picture buttons;
        // onClick also checks isAdmin before opening the pickers.
        et_name.setEnabled(isAdmin);
        et_phone.setEnabled(isAdmin);
        et_name.setClickable(isAdmin);
        et_phone.setClickable(isAdmin);
        tv_birthday.setClickable(isAdmin);
        tv_height.setClickable(isAdmin);
        tv_weight.setClickable(isAdmin);
        iv_choose_pic.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        tv_save.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        iv_boy.setClickable(isAdmin);
        iv_girl.setClickable(isAdmin);
    }

    private void setGenderChoose() {
        // Exactly one of the two icons shows its chosen drawable, as given by isBoy.
        iv_boy.setImageResource(isBoy ? R.drawable.icon_gender_boy_choose : R.drawable.icon_gender_boy_normal);
        iv_girl.setImageResource(isBoy ? R.drawable.icon_gender_girl_normal : R.drawable.icon_gender_girl_choose);
    }

    private void setHeightText(String height) {
        // A value such as "150" is shown as "150" followed by heightHint; an invalid value or the
        // literal "null" leaves the previous text in place.
        if (StringUtil.isValid(height) && !nullValue.equals(height)) {
            tv_height.setText(height + heightHint);
        }
    }

    private void setWeightText(String weight) {
        if (StringUtil.isValid(weight) && !nullValue.equals(weight)) {
            tv_weight.setText(weight + weightHint);
        }
    }

    private void setBirthDayText(String birthday) {
        if (StringUtil.isValid(birthday) && !nullValue.equals(birthday)) {
            tv_birthday.setText(birthday);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the date window here stops it from staying attached to a window that is being
        // destroyed.
        if (dateWin.isShowing()) {
            dateWin.dismiss();
        }
        super.onDestroy();
    }

    // 点击事件
    @OnClick(value = {R.id.iv_base_info_choose_pic, R.id.tv_base_info_save, R.id.tv_base_info_height, R.id.tv_base_info_weight, R.id.tv_base_info_birthday,
            R.id.iv_gender_boy, R.id.iv_gender_girl})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_base_info_choose_pic:
                if (isAdmin) {
                    showPopupMenu();
                }
                break;
            case R.id.iv_gender_boy:
                isBoy = true;
                setGenderChoose();
                break;
            case R.id.iv_gender_girl:
                isBoy = false;
                setGenderChoose();
                break;
            case R.id.tv_base_info_save:
                String name = et_name.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String birthday = tv_birthday.getText().toString().trim();
                // Removing the unit suffix turns "150" plus heightHint back into "150" for the
                // request.
                String height = tv_height.getText().toString().replace(heightHint, "");
                String weight = tv_weight.getText().toString().replace(weightHint, "");

                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(this, R.string.infoInputName, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(this, R.string.infoInputNum, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(birthday)) {
                    Toast.makeText(this, R.string.infoSelectBirth, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(height)) {
                    Toast.makeText(this, R.string.infoSelectHeigh, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(weight)) {
                    Toast.makeText(this, R.string.infoSelectWeight, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Nothing is sent when no picker, date or photo edit happened and the name, phone
                // and gender match the last loaded details.
                if (!isChanged && name.equals(holderDetailBean.getName()) && phone.equals(holderDetailBean.getSim())
                        && isBoy == holderDetailBean.isBoy()) {
                    return;
                }

                holderDetailBean.setHolderId(holderId);
                holderDetailBean.setGender(isBoy ? "male" : "woman");
                holderDetailBean.setName(name);
                holderDetailBean.setSim(phone);
                holderDetailBean.setBirthday(birthday);
                holderDetailBean.setHeight(height);
                holderDetailBean.setWeight(weight);
                // This is null unless a picture was taken during this session.
                holderDetailBean.setAvatar(mCurrentPhotoPath);
                holderDetailBean.setSim(phone);
                Log.e("test", holderDetailBean.toString());

                // The loading HUD comes from the onStart callback below, and onApiResult handles
                // the response.
                SWHttpApi.updateHolderDetail(this, holderDetailBean, memberId);
                break;
            case R.id.tv_base_info_height:
                if (isAdmin) {
                    // 1: 身高选择
                    myChooseDialog = new MyChooseDialog(this, ChooseDialog.TYPE_HEIGHT);
                    myChooseDialog.show();
                    // The current text, unit suffix included, is passed in so the picker can start
                    // at the value already shown.
                    myChooseDialog.setCurrent(tv_height.getText().toString());
                }
                break;
            case R.id.tv_base_info_weight:
                if (isAdmin) {
                    // 2: 体重选择
                    myChooseDialog = new MyChooseDialog(this, ChooseDialog.TYPE_WEIGHT);
                    myChooseDialog.show();
                    myChooseDialog.setWeightCurrent(tv_weight.getText().toString());
                }
                break;
            case R.id.tv_base_info_birthday:
                if (isAdmin) {
                    // The window opens at the bean's birthday, which the date listener updates
                    // each time it accepts a pick.
                    dateWin.show(holderDetailBean.getBirthday());
                }
                break;
        }
    }

    @Override
    public void handleTakePicture(String imagePath) {
        // Called with the new image's path; the avatar updates at once, and the path is sent on
        // the next save.
        mCurrentPhotoPath = imagePath;
        ImageUtils.displayImage(this, avatarView, mCurrentPhotoPath);
        isChanged = true;
    }

    private void initView() {
        initLineView();
        switchToParticularPermission(isAdmin);
        if (!isFirstSet) {
            showCacheViewText(bean);
        }

        dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
        dateWin.setDataListener(new DateWindow.DataListener() {
            @Override
            public void setData(String data) {
                // An empty pick is ignored; a pick that fails to parse is only logged and then
                // still accepted.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        long mil = new SimpleDateFormat("yyyy-MM-dd").parse(data).getTime();
                        // For example, a pick of "2999-01-01" parses to a time after now, so a
                        // toast is shown and the field keeps its old value.
                        if (mil > System.currentTimeMillis()) {
                            ToastUtil.show(HolderBaseInfoActivity.this, R.string.infoBirthdayAfterToday);
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holderDetailBean.setBirthday(data);
                    tv_birthday.setText(data);
                    isChanged = true;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The IDs and the photo path are the state that is not kept in the views.
        outState.putLong(SAVE_INSTANCE_MONITORID, monitorId);
        outState.putLong(SAVE_INSTANCE_HOLDERID, holderId);
        outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
    }

    private void getHolderDetail() {
        // Also covers first setup (monitorId 0) and a missing bean (holderId 0).
        if (holderId == 0 || monitorId == 0) {
            return;
        }
        SWHttpApi.getHolderDetail(this, monitorId, holderId);
    }

    @Override
    public void onStart(ApiEnum message, Object tag) {
        // Every API call this screen starts shows the same loading HUD, and onApiResult dismisses
        // it on every path.
        switch (message) {
            default:
                ProgressHUD.showProgress(this, R.string.loading);
                break;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String errorMessage, ApiEnum message, ReturnBean<?> ret, Object tag) {
        if (!isSuccess) {
            // Only a failed SET_HOLDER_INFO shows a message; other failures just close the HUD.
            switch (message) {
                case SET_HOLDER_INFO:
                    ProgressHUD.dismissProgress(this, false, getResources().getString(R.string.infoSubmitFailed));
                    break;
                default:
                    ProgressHUD.dismissProgress(this);
                    break;
            }
            return;
        }
        ProgressHUD.dismissProgress(this);
        switch (message) {
            // 提交宝贝信息
            case SET_HOLDER_INFO:
                // isRefresh is set only on the edit path, where bean came from the intent, so the
                // later copyTo has a bean to fill.
                if (isFirstSet) {
                    App.startMain(this);
                } else {
                    isRefresh = true;

                    SWHttpApi.getHolderDetail(this, monitorId, holderId);
                }

                break;
            case GET_HOLDER_DETAIL:
                holderDetailBean = (HolderDetailBean) ret.getObject();
                // The HUD is already dismissed, so an empty response just leaves the form as it
                // is.
                if (holderDetailBean == null) {
                    return;
                }

                if (isRefresh) {
                    isRefresh = false;
                    // The fresh details overwrite the cached bean, which is then written to the
                    // local database before the screen closes.
                    holderDetailBean.copyTo(bean);
                    DBAdapter.updateHolder(this, bean);
                    ToastUtil.show(this, getResources().getString(R.string.submitSuccess));
                    finish();
                } else {
                    Log.e("GET_HOLDER_DETAIL", "GET_HOLDER_DETAIL ");
                    showViewText(holderDetailBean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the picker's text into the form's display text; for example, "150 cm" becomes "150",
     * and then "150" followed by heightHint.
     */
    class MyChooseDialog extends ChooseDialog {

        public MyChooseDialog(Context context, int type) {
            super(context, type);
        }

        @Override
        protected void onResult(int type, String result, int index) {
            String value = "";
            switch (type) {
                case ChooseDialog.TYPE_HEIGHT:
                    value = result.replace(" cm", "");
                    tv_height.setText(value + heightHint);
                    isChanged = true;
                    break;
                case ChooseDialog.TYPE_WEIGHT:
                    value = result.replace(" kg", "");
                    tv_weight.setText(value + weightHint);
                    isChanged = true;
                    break;
            }
        }
    }

    @OnTouch(value = {R.id.et_base_info_nickname, R.id.et_base_info_phonenumber})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_base_info_nickname:
                switchToViewState(R.id.view_baseinfo_name_line);

                break;
            case R.id.et_base_info_phonenumber:
                switchToViewState(R.id.view_baseinfo_phonenum_line);
                break;
        }
        return false;
    }

    private void initLineView() {
        viewlist = new ArrayList<View>();
        viewlist.add(line_name);
        viewlist.add(line_phonenum);
    }

    // 高亮显示
    private void switchToViewState(int id) {
        // The line whose ID matches gets the chosen color and every other line gets the normal
        // one, so only one is highlighted.
        for (int i = 0; i < viewlist.size(); i++) {
            if (id == viewlist.get(i).getId()) {
                viewlist.get(i).setBackgroundColor(getResources().getColor(R.color.login_line_choose));
            } else {
                viewlist.get(i).setBackgroundColor(getResources().getColor(R.color.login_line_normal));
            }
        }
    }
}
