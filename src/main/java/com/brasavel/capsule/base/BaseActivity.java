/*
 * Wraps each screen's own layout in a shared title bar, routes API callbacks into one onApiResult
 * hook, and forwards runtime-permission requests to PermissionUtils. onCreate registers the
 * activity with App and tints the status bar, and onDestroy dismisses any progress HUD and
 * unregisters it; onResume and onPause report to MobclickAgent. Subclasses call one of the
 * setContentView variants, which inflate act_abstract, bind the title-bar views into fields,
 * append the subclass layout and set up the right-hand button by mode. Until that call the
 * title-bar fields are null, so the null-checking setters do nothing. Touch dispatch can also hide
 * the soft keyboard when a tap lands outside registered EditTexts.
 */
package com.brasavel.capsule.base;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.utils.PermissionUtils;
import com.brasavel.utils.SystemBarTintManager;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.StatusBarColorUtils;
import com.brasavel.widget.SwipeBackLayout;

public abstract class BaseActivity extends FragmentActivity implements BaseApi.AdvancedCallback,
        SwipeBackLayout.SwipeBackListener, ActivityCompat.OnRequestPermissionsResultCallback,
        PermissionUtils.PermissionGrant {

    /**
     * Right-button modes read by setTitleRightMode: MODE_HEAD shows the head-image layout,
     * MODE_IMAGE the image button and MODE_TEXT the text button. MODE_NONE makes the whole right
     * area INVISIBLE, so it keeps its space in the layout.
     */
    protected static final int MODE_HEAD = 1;
    protected static final int MODE_IMAGE = 2;
    protected static final int MODE_TEXT = 3;
    protected static final int MODE_NONE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.onActivityCreate(this);
        // The status bar takes theme_color on every screen built on this class.
        StatusBarColorUtils.setBaseActivityStatusBarColor(this, ContextCompat.getColor(this, R.color.theme_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Title-bar views stay null until initContentView runs. The setters below null-check them, but
     * hideLeftBtn, showUserImg, showLeftText and goMainacivityImageview use mRootView directly, so
     * they need a setContentView variant to have run first.
     */
    protected LinearLayout mRootView;
    protected TextView mTitleTv;
    protected ImageView userImg;
    protected TextView mLeftTv;
    protected View mRightView;
    /**
     * Private, so subclasses change the head layout only through setTitleRightMode.
     */
    private View mRightHeadView;
    public TextView mRightTextBtn;

    protected ImageView mIv_back;
    protected ImageView mRightImgBtn;
    protected ImageView mRightHeadImg;
    protected View mRightHeadTag;

    protected SwipeBackLayout mSwipeRootView;

    /**
     * Only initWindow assigns this, and only on API 19 and up; onRestoreInstanceState checks it
     * for null.
     */
    protected SystemBarTintManager mTintManager;

    @Override
    protected void onDestroy() {
        // The progress HUD is dismissed and App told of the destroy before the framework tears the
        // activity down.
        ProgressHUD.dismissProgress(this);
        App.onActivityDestory(this);
        super.onDestroy();
    }

    /**
     * On API 19 and up, makes the status bar translucent and has SystemBarTintManager draw
     * theme_color behind it. On older versions nothing happens and mTintManager stays null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintColor(getResources().getColor(R.color.theme_color));
            mTintManager.setStatusBarTintEnabled(true);
        }
    }

    private int mTitleColor;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The tint is set again only when initWindow has created the manager.
        if (mTintManager != null) {
            mTintManager.setTintColor(mTitleColor);
        }
    }

    /**
     * Final, so subclasses never see the HttpException. They get success=false, the generic
     * unknownNetworkError string and a null ReturnBean, and the error itself is dropped.
     */
    @Override
    public final void onFailure(HttpException error, ApiEnum what, Object tag) {
        onApiResult(false, getString(R.string.unknownNetworkError), what, null, tag);
    }

    @Override
    public final void onSuccess(Object result, ApiEnum what, Object tag) {
        // Any other ReturnBean is a failure with its own message. A null result, or one that is
        // no ReturnBean, is a failure with the message "Json Error".
        if (BaseApi.isSuccessResult(result)) {
            ReturnBean<?> rb = (ReturnBean<?>) result;
            onApiResult(true, rb.getMessage(), what, rb, tag);
        } else if (result instanceof ReturnBean) {
            ReturnBean<?> rb = (ReturnBean<?>) result;
            // A failed bean with code "40102" never reaches onApiResult. A toast shows the
            // invalidToken text and App.exitToLogin runs, so the subclass gets no callback for
            // that request. Because the literal is the receiver of equals, a null code falls
            // through to the else branch.
            if ("40102".equals(rb.getCode())) {
                ToastUtil.show(this, getResources().getString(R.string.invalidToken));
                App.exitToLogin(this);
            } else {
                onApiResult(false, rb.getMessage(), what, rb, tag);
            }
        } else {
            // A null result, or one that is no ReturnBean, ends up here. onApiResult gets the
            // literal "Json Error" and a null ReturnBean.
            onApiResult(false, "Json Error", what, null, tag);
        }
    }

    /**
     * 请求联系人权限
     * 
     * @param permissionGrant
     */
    public void requestContactsPermission(PermissionUtils.PermissionGrant permissionGrant) {
        // Each request method hands PermissionUtils a fixed request code and the caller's
        // callback. The codes used across these methods, 0 to 8, are all distinct. That matters
        // because onRequestPermissionsResult passes the returned code back to PermissionUtils.
        PermissionUtils.requestPermission(this, 1,
                permissionGrant);
    }

    /**
     * 请求拨打电话权限
     * 
     * @param permissionGrant
     */
    public void requestCallPhonePermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 3,
                permissionGrant);
    }

    /**
     * 请求相机权限
     * 
     * @param permissionGrant
     */
    public void requestCameraPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 4,
                permissionGrant);
    }

    /**
     * 请求读取手机权限
     * 
     * @param permissionGrant
     */
    public void requestReadPhonePermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 2,
                permissionGrant);
    }

    /**
     * 请求访问GPS权限
     * 
     * @param permissionGrant
     */
    public void requestAccessFinelocationPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 5,
                permissionGrant);
    }

    /**
     * 请求访问基站权限，即网络定位
     * 
     * @param permissionGrant
     */
    public void requestAccessCoarselocationPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 6,
                permissionGrant);
    }

    /**
     * 请求读取sd卡权限
     * 
     * @param permissionGrant
     */
    public void requestReadStoragePermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 7,
                permissionGrant);
    }

    /**
     * 请求写入sd卡权限
     * 
     * @param permissionGrant
     */
    public void requestWriteStoragePermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 8,
                permissionGrant);
    }

    /**
     * 请求录音权限
     * 
     * @param permissionGrant
     */
    public void requestRecordAudioPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionUtils.requestPermission(this, 0,
                permissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The system's answer goes to PermissionUtils with this activity as the PermissionGrant,
        // and the request code is left unchanged.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
                grantResults, this);
    }

    /**
     * Empty default; subclasses override it to act on a granted request code.
     */
    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Empty defaults for the start and progress callbacks of BaseApi.AdvancedCallback.
     */
    @Override
    public void onStart(ApiEnum what, Object tag) {

    }

    @Override
    public void onLoading(long total, long current, ApiEnum what, Object tag) {

    }

    /**
     * Single hook for every API outcome from onSuccess and onFailure. It receives the success
     * flag, a message, the request enum, the ReturnBean and the caller's tag. The bean is null
     * after a network failure or a result that is no ReturnBean. The default does nothing.
     */
    public void onApiResult(boolean success, String msg, ApiEnum what, ReturnBean<?> result,
            Object tag) {
    }

    private void initContentView(int resId, boolean swipeBackEnabled) {
        // Inflating with a null parent drops the resource's root layout params; the FILL_PARENT
        // params given when the view is added take their place.
        initContentView(getLayoutInflater().inflate(resId, null), swipeBackEnabled);
    }

    private void initContentView(View view, boolean swipeBackEnabled) {
        // act_abstract is the shared frame: its title bar views are looked up by id, and the
        // subclass content is added to it as the last child.
        mRootView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.act_abstract, null);
        mTitleTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_title);
        userImg = (ImageView) mRootView.findViewById(R.id.act_abs_user_img);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);
        mIv_back = (ImageView) mRootView.findViewById(R.id.act_abs_btn_left);
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips onBackPressed once the activity is already finishing, so a second tap
                // during the exit does not trigger it again.
                if (isFinishing()) {
                    return;
                }
                onBackPressed();
            }
        });
        mLeftTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_left);
        // The left text view acts as a back button in the same way as the arrow.
        mLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                onBackPressed();
            }
        });

        mRightHeadView = mRootView.findViewById(R.id.act_abs_tr_layout_head);
        mRightHeadImg = (ImageView) mRootView.findViewById(R.id.act_abs_tr_head_img);
        mRightHeadTag = mRootView.findViewById(R.id.act_abs_tr_head_tag);
        mRightImgBtn = (ImageView) mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = (TextView) mRootView.findViewById(R.id.act_abs_tr_tv);
        mRootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // This resolves to the framework's setContentView(View), not to an overload of this class,
        // so there is no recursion.
        setContentView(mRootView);

    }


    /**
     * alpha is the part of the screen still covered: fractionScreen 0 gives alpha 1, which is
     * above 0.99, so the background is plain gray. fractionScreen 0.5 gives alpha 0.5 and
     * argb(127,0,0,0), a half-transparent black. fractionScreen 0.01 gives alpha 0.99, which is
     * not above 0.99, so the result is argb(252,0,0,0).
     */
    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        float alpha = 1 - fractionScreen;
        if (alpha > 0.99) {
            getWindow().getDecorView().setBackgroundColor(
                    getResources().getColor(R.color.gray));
        } else {
            getWindow().getDecorView().setBackgroundColor(
                    Color.argb((int) (alpha * 255), 0, 0, 0));
        }
    }

    /**
     * Core builder that the other setContentView overloads and the WithRight variants delegate to.
     * A title id of 0 keeps the layout's default title text. The right button is then set up by
     * setTitleRightMode.
     */
    protected final void setContentView(int resId, int titleResId, int rightButtonMode,
            int rightButtonIconOrTextId, View.OnClickListener listener, boolean swipeBackEnabled) {
        initContentView(resId, swipeBackEnabled);
        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }
        setTitleRightMode(rightButtonMode, rightButtonIconOrTextId, listener);
    }

    protected final void setContentView(View view, int titleResId, int rightButtonMode,
            int rightButtonIconOrTextId, View.OnClickListener listener, boolean swipeBackEnabled) {
        initContentView(view, swipeBackEnabled);
        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }
        setTitleRightMode(rightButtonMode, rightButtonIconOrTextId, listener);

    }

    /**
     * The short forms pass MODE_NONE, id 0 and a null listener, and turn swipe-back off unless
     * they are told otherwise.
     */
    protected final void setContentView(int resId, int titleResId) {
        setContentView(resId, titleResId, false);
    }

    protected final void setContentView(View view, int titleResId) {
        setContentView(view, titleResId, MODE_NONE, 0, null, false);
    }

    protected final void setContentView(int resId, int titleResId, boolean swipeBackEnabled) {
        setContentView(resId, titleResId, MODE_NONE, 0, null, swipeBackEnabled);

    }

    protected final void setContentViewWithRightImg(int resId, int titleResId,
            int rightButtonIconResId, View.OnClickListener listener) {
        setContentViewWithRightImg(resId, titleResId, rightButtonIconResId, listener, false);
    }

    protected final void setContentViewWithRightImg(int resId, int titleResId,
            int rightButtonIconResId, View.OnClickListener listener, boolean swipeBackEnabled) {
        setContentView(resId, titleResId, MODE_IMAGE, rightButtonIconResId, listener,
                swipeBackEnabled);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId,
            int rightButtonTextId, View.OnClickListener listener) {
        setContentViewWithRightText(resId, titleResId, rightButtonTextId, listener, false);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId,
            int rightButtonTextId, View.OnClickListener listener, boolean swipeBackEnabled) {
        setContentView(resId, titleResId, MODE_TEXT, rightButtonTextId, listener,
                swipeBackEnabled);
    }

    protected final void setContentViewWithRightHead(int resId, int titleResId,
            int rightButtonHeadId, View.OnClickListener listener) {
        setContentViewWithRightHead(resId, titleResId, rightButtonHeadId, listener, false);
    }

    protected final void setContentViewWithRightHead(int resId, int titleResId,
            int rightButtonHeadId, View.OnClickListener listener, boolean swipeBackEnabled) {
        setContentView(resId, titleResId, MODE_HEAD, rightButtonHeadId, listener,
                swipeBackEnabled);
    }

    /**
     * A null title, or a call made before the title bar exists, is ignored.
     */
    protected final void setTitle(String title) {
        if (title != null) {
            if (mTitleTv != null) {
                mTitleTv.setText(title);
            }
        }
    }

    /**
     * Overrides Activity.setTitle(int) and is final, so the text goes to the custom title bar
     * view. An id of 0 is ignored.
     */
    @Override
    public final void setTitle(int titleResId) {
        if (titleResId != 0) {
            if (mTitleTv != null) {
                mTitleTv.setText(titleResId);
            }
        }
    }

    /**
     * Changes only the text, not visibility, so the text is seen only once MODE_TEXT has been
     * applied.
     */
    protected final void setRightBtnText(int textResId) {
        if (textResId != 0) {
            if (mRightTextBtn != null) {
                mRightTextBtn.setText(textResId);
            }
        }
    }

    protected final void setRightBtnText(String text) {
        if (text != null) {
            if (mRightTextBtn != null) {
                mRightTextBtn.setText(text);
            }
        }
    }

    /**
     * The listener goes on the whole right container, and a null listener leaves any earlier one
     * in place. Each mode shows exactly one of the three children, and an id of 0 keeps the
     * layout's default image or text. A non-zero mode outside the three constants makes the
     * container visible without touching its children.
     */
    protected void setTitleRightMode(int rightButtonMode, int rightButtonIconOrTextId,
            View.OnClickListener listener) {
        if (rightButtonMode != MODE_NONE) {
            if (listener != null) {
                mRightView.setOnClickListener(listener);
            }
            mRightView.setVisibility(View.VISIBLE);
            switch (rightButtonMode) {
                case MODE_HEAD:
                    mRightHeadView.setVisibility(View.VISIBLE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (rightButtonIconOrTextId != 0) {
                        mRightHeadImg.setImageResource(rightButtonIconOrTextId);
                    }
                    break;
                case MODE_IMAGE:
                    mRightHeadView.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.VISIBLE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (rightButtonIconOrTextId != 0) {
                        mRightImgBtn.setImageResource(rightButtonIconOrTextId);
                    }
                    break;
                case MODE_TEXT:
                    mRightHeadView.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.VISIBLE);
                    if (rightButtonIconOrTextId != 0) {
                        mRightTextBtn.setText(rightButtonIconOrTextId);
                    }
                    break;
            }

        } else {
            mRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the arrow is hidden; mLeftTv keeps its back-press listener.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
    }

    /**
     * Swaps the back arrow for userImg; no click listener is attached to userImg here.
     */
    protected void showUserImg() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.act_abs_user_img).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the back arrow for mLeftTv, which also calls onBackPressed when tapped.
     */
    protected void showLeftText() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.act_abs_tv_left).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the same view as mIv_back, fetched again by id.
     */
    protected ImageView goMainacivityImageview() {
        return (ImageView) mRootView.findViewById(R.id.act_abs_btn_left);
    }

    /**
     * Set only through activateHideInputMethod; once true it stays true.
     */
    private boolean isActivate = false;

    private EditText[] viewList;

    /**
     * 激活隐藏输入法功能，在dispatchTouchEvent方法中隐藏输入法
     * 
     * @param views
     */
    protected void activateHideInputMethod(EditText... views) {
        // A null array is ignored. An empty array still turns on the feature, but
        // dispatchTouchEvent then finds nothing to check. Calling again replaces the earlier list.
        if (views != null) {
            isActivate = true;
            viewList = views;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Acts only on ACTION_DOWN while focus is in any EditText, registered or not. The keyboard
        // is hidden with the window token of each registered field that the touch falls outside
        // of. The event always goes on to super, so the touch still reaches its target.
        if (isActivate) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    if (viewList != null && viewList.length > 0) {
                        for (EditText view : viewList) {
                            if (isShouldHideInput(view, ev)) {
                                hideSoftInput(view.getWindowToken());
                            }
                        }
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch with the view's bounds from getLocationInWindow. The inequalities are
     * strict, so a touch exactly on an edge counts as outside. Example: a view at (10,100) sized
     * 200x50 gives left 10, right 210, top 100 and bottom 150. A touch at (50,120) returns false,
     * and one at (50,160) returns true. A null view or a non-EditText returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view that is not attached has no token, so nothing is hidden for it.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
