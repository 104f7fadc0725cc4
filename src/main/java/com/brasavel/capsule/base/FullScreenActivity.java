/*
 * Base activity that runs fullscreen, wraps each screen's content under a shared title bar, and
 * turns network callbacks into a single result hook. Subclasses call one of the final
 * setContentView variants, which inflates act_abstract, wires the left back controls and title,
 * appends the screen's own view, and sets up the right-hand button in one of the MODE_ constants.
 * Title setters and the show helpers use the views found during that step. BaseApi success and
 * failure callbacks are both routed to onApiResult, so subclasses override that one method.
 * Swipe-back progress dims the window background.
 */
package com.brasavel.capsule.base;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.utils.SystemBarTintManager;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.SwipeBackLayout;

public abstract class FullScreenActivity extends FragmentActivity implements
        BaseApi.AdvancedCallback, SwipeBackLayout.SwipeBackListener {

    /**
     * Right-side title modes used by setTitleRightMode: MODE_NONE hides the right area, and the
     * other three pick which single child is shown.
     */
    protected static final int MODE_NONE = 0;
    protected static final int MODE_HEAD = 1;
    protected static final int MODE_IMAGE = 2;
    protected static final int MODE_TEXT = 3;
    protected LinearLayout mRootView;
    protected SwipeBackLayout mSwipeRootView;
    protected TextView mTitleTv;
    protected View mRightView;
    protected ImageView userImg;
    private View mRightHeadView;
    protected ImageView mRightHeadImg;
    protected View mRightHeadTag;
    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected TextView mLeftTv;
    private int mTitleColor;
    private View mTitleLayout;
    protected SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate, so the window already has it when the
        // subclass inflates content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registers the activity with App; it is paired with App.onActivityDestory in onDestroy.
        App.onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs matching onResume/onPause calls on every activity for its session
        // tracking, hence both lifecycle hooks.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // ProgressHUD is called for this activity before App is notified and before
        // super.onDestroy runs.
        ProgressHUD.dismissProgress(this);
        App.onActivityDestory(this);
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintColor(getResources().getColor(R.color.menu_top_color));
            mTintManager.setStatusBarTintEnabled(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Tinting is applied only when mTintManager exists; it is created only in initWindow.
        if (mTintManager != null)
            mTintManager.setTintColor(mTitleColor);
    }

    private void initContentView(int innerView, boolean enableSwipeBack) {
        // Inflated with a null parent, so the layout's own root params are ignored;
        // initContentView supplies MATCH_PARENT params when it adds the view.
        initContentView(getLayoutInflater().inflate(innerView, null), enableSwipeBack);
    }

    private void initContentView(View innerView, boolean enableSwipeBack) {
        // The cast requires the root of act_abstract to be a LinearLayout. The title fields are
        // all null until this method runs, so setTitleRightMode, showUserImg and showLeftText must
        // be called only after a setContentView variant.
        mRootView = (LinearLayout) getLayoutInflater().inflate(R.layout.act_abstract, null);
        mTitleTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_title);
        userImg = (ImageView) mRootView.findViewById(R.id.act_abs_user_img);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);
        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isFinishing check keeps a repeated tap from calling onBackPressed
                        // again once the activity is already closing.
                        if (!isFinishing())
                            onBackPressed();
                    }
                });
        mLeftTv=(TextView)mRootView.findViewById(R.id.act_abs_tv_left);
        // The left text, shown by showLeftText in place of the back button, gets the same guarded
        // back action.
        mLeftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing())
                    onBackPressed();
            }
        });

        mRightHeadView = mRootView.findViewById(R.id.act_abs_tr_layout_head);
        mRightHeadImg = (ImageView) mRootView.findViewById(R.id.act_abs_tr_head_img);
        mRightHeadTag = mRootView.findViewById(R.id.act_abs_tr_head_tag);
        mRightImgBtn = (ImageView) mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = (TextView) mRootView.findViewById(R.id.act_abs_tr_tv);
        mTitleLayout=mRootView.findViewById(R.id.act_abs_layout_title);
        // The screen's view is appended as the last child of the wrapper, after the title bar
        // views, and fills the remaining space.
        mRootView.addView(innerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // The swipe offset drives a dimmed backdrop through alpha = 1 - fractionScreen. For example,
        // fractionScreen 0.25 gives alpha 0.75, and (int) (255 * 0.75) = 191, so the backdrop is
        // black at alpha 191. Above 0.99 (fractionScreen under 0.01) the plain gray background is
        // used instead.
        float alpha = 1 - fractionScreen;
        if (alpha > 0.99) {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            getWindow().getDecorView().setBackgroundColor(
                    Color.argb((int) (255 * alpha), 0, 0, 0));
        }
    }

    /**
     * Core variant that the others delegate to. A titleRid of 0 leaves the layout's default title
     * text, and the right area is always configured, even for MODE_NONE.
     */
    protected final void setContentView(int contentViewId, int titleRid,
                                        int rightViewMode, int rightViewTagRid,
                                        OnClickListener rightListener, boolean enableSwipeBack) {
        initContentView(contentViewId, enableSwipeBack);
        if (titleRid != 0) mTitleTv.setText(titleRid);
        setTitleRightMode(rightViewMode, rightViewTagRid, rightListener);
    }

    protected final void setContentView(View v, int titleRid,
                                        int rightViewMode, int rightViewTagRid,
                                        OnClickListener rightListener, boolean enableSwipeBack) {
        initContentView(v, enableSwipeBack);
        if (titleRid != 0) mTitleTv.setText(titleRid);
        setTitleRightMode(rightViewMode, rightViewTagRid, rightListener);
    }

    /**
     * The short variants default to MODE_NONE, no listener and swipe-back false, so the right area
     * ends up invisible.
     */
    protected final void setContentView(int contentViewId, int titleRid) {
        this.setContentView(contentViewId, titleRid, false);
    }

    protected final void setContentView(View v, int titleRid) {
        setContentView(v, titleRid, MODE_NONE, 0, null, false);
    }

    protected final void setContentView(int contentViewId, int titleRid, boolean enableSwipeBack) {
        setContentView(contentViewId, titleRid, MODE_NONE, 0, null, enableSwipeBack);
    }

    /**
     * The WithRightImg, WithRightText and WithRightHead pairs differ only in the mode they pass;
     * the four-argument forms use swipe-back false.
     */
    protected final void setContentViewWithRightImg(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener) {
        this.setContentViewWithRightImg(contentViewId, titleRid, rightViewTagRid, rightListener, false);
    }

    protected final void setContentViewWithRightImg(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener, boolean enableSwipeBack) {
        setContentView(contentViewId, titleRid, MODE_IMAGE, rightViewTagRid, rightListener, enableSwipeBack);
    }

    protected final void setContentViewWithRightText(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener) {
        this.setContentViewWithRightText(contentViewId, titleRid, rightViewTagRid, rightListener, false);
    }

    protected final void setContentViewWithRightText(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener, boolean enableSwipeBack) {
        setContentView(contentViewId, titleRid, MODE_TEXT, rightViewTagRid, rightListener, enableSwipeBack);
    }

    protected final void setContentViewWithRightHead(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener) {
        this.setContentViewWithRightHead(contentViewId, titleRid, rightViewTagRid, rightListener, false);
    }

    protected final void setContentViewWithRightHead(int contentViewId, int titleRid, int rightViewTagRid, OnClickListener rightListener, boolean enableSwipeBack) {
        setContentView(contentViewId, titleRid, MODE_HEAD, rightViewTagRid, rightListener, enableSwipeBack);
    }


    /**
     * A null text, or a call made before the content is built, is ignored.
     */
    protected final void setTitle(String txt) {
        if (txt != null && mTitleTv != null) {
            mTitleTv.setText(txt);
        }
    }

    /**
     * Overrides Activity.setTitle without calling super, so only the title bar text changes; a
     * resid of 0 is ignored.
     */
    @Override
    public final void setTitle(int resid) {
        if (resid != 0 && mTitleTv != null) {
            mTitleTv.setText(resid);
        }
    }


    protected final void setRightBtnText(int resId) {
        if (resId != 0 && mRightTextBtn != null) {
            mRightTextBtn.setText(resId);
        }
    }

    protected final void setRightBtnText(String text) {
        if (text != null && mRightTextBtn != null) {
            mRightTextBtn.setText(text);
        }
    }


    /**
     * The listener is replaced only when one is given, so passing null keeps an earlier one. An
     * rid of 0 keeps the current image or text. For example, MODE_TEXT with a string id shows only
     * mRightTextBtn with that string, and the head and image views become GONE. A mode outside the
     * three cases makes the right area visible but changes no child. The method is not final and
     * can be called again to switch modes.
     */
    protected void setTitleRightMode(int mode, int rid, OnClickListener clickListener) {
        if (mode != MODE_NONE) {
            if (clickListener != null)
                mRightView.setOnClickListener(clickListener);
            mRightView.setVisibility(View.VISIBLE);
            switch (mode) {
                case MODE_IMAGE:
                    mRightHeadView.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.VISIBLE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (rid != 0)
                        mRightImgBtn.setImageResource(rid);
                    break;
                case MODE_TEXT:
                    mRightHeadView.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.VISIBLE);
                    if (rid != 0)
                        mRightTextBtn.setText(rid);
                    break;
                case MODE_HEAD:
                    mRightHeadView.setVisibility(View.VISIBLE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (rid != 0)
                        mRightHeadImg.setImageResource(rid);
                    break;
                default:
                    break;
            }
        } else {
            // INVISIBLE rather than GONE, so the right area still takes up its space in the title
            // bar.
            mRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the back button and shows the user image. The left text view is not touched.
     */
    protected  void showUserImg(){
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.act_abs_user_img).setVisibility(View.VISIBLE);
    }

    protected void showLeftText(){
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.act_abs_tv_left).setVisibility(View.VISIBLE);
    }


    /**
     * Default does nothing; subclasses override it to get both successful and failed API calls.
     * data is null whenever no ReturnBean was received.
     */
    public void onApiResult(boolean success, String message, ApiEnum api,
                            ReturnBean<?> data, Object tag) {
    }

    @Override
    public final void onFailure(HttpException error, ApiEnum api, Object tag) {
        // Every HttpException is reduced to the generic unknownNetworkError string, and the
        // exception itself is not passed on.
        onApiResult(false, getString(R.string.unknownNetworkError), api, null, tag);
    }

    @Override
    public void onLoading(long total, long current, ApiEnum api, Object tag) {
    }

    @Override
    public void onStart(ApiEnum api, Object tag) {
    }

    @Override
    public final void onSuccess(Object result, ApiEnum api, Object tag) {
        // There are three outcomes. A result that BaseApi accepts arrives as success true. Any
        // other ReturnBean is passed on as a failure with its own message. A null result, or one
        // that is no ReturnBean, becomes a failure with the message "Json Error" and null data.
        if (BaseApi.isSuccessResult(result)) {
            ReturnBean<?> data = (ReturnBean<?>) result;
            onApiResult(true, data.getMessage(), api, data, tag);
        } else if (result instanceof ReturnBean) {
            Log.i("test", "onSuccess里除了问题");
            ReturnBean<?> data = (ReturnBean<?>) result;
            onApiResult(false, data.getMessage(), api, data, tag);
        } else {
            Log.i("test", "result==null");
            onApiResult(false, "Json Error", api, null, tag);
        }
    }


}
