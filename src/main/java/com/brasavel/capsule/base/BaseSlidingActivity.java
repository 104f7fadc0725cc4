/*
 * Base for screens built on a sliding-menu activity, sharing the act_abstract title bar and the
 * same onApiResult routing for API callbacks. The activity registers with App before
 * super.onCreate, reports to MobclickAgent in onResume and onPause, and dismisses its progress HUD
 * and unregisters in onDestroy. The setContentView variants inflate act_abstract, bind the
 * right-button views, append the subclass layout, then set the title and the right button by mode.
 * The title and right-text setters do not null-check, so they need setContentView to have run
 * first.
 */
package com.brasavel.capsule.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingActivity extends SlidingFragmentActivity implements BaseApi.AdvancedCallback {

    /**
     * Same mode values as used in setContentView below. MODE_NONE leaves the right area exactly as
     * inflated.
     */
    protected static final int MODE_HEAD = 1;
    protected static final int MODE_IMAGE = 2;
    protected static final int MODE_TEXT = 3;
    protected static final int MODE_NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // App is told of the new activity before the superclass's onCreate runs.
        App.onActivityCreate(this);
        super.onCreate(savedInstanceState);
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
     * Private, so subclasses reach the root and title only through the setters; initContentView
     * assigns all of these.
     */
    private LinearLayout mRootView;
    private TextView mTitleTv;
    protected View mRightView;
    private View mRightHeadView;

    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected ImageView mRightHeadImg;
    protected View mRightHeadTag;

    @Override
    protected void onDestroy() {
        ProgressHUD.dismissProgress(this);
        App.onActivityDestory(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(HttpException error, ApiEnum what, Object tag) {
        onApiResult(false, error.getMessage(), what, null, tag);
    }

    @Override
    public void onSuccess(Object result, ApiEnum what, Object tag) {
        // A success goes on as true with the bean's message. Any other non-null result is treated
        // as a ReturnBean and passed on as a failure with its message. A null result becomes "Json
        // Error" with a null bean. There is no special token-code handling here.
        if (BaseApi.isSuccessResult(result)) {
            ReturnBean<?> rb = (ReturnBean<?>) result;
            onApiResult(true, rb.getMessage(), what, rb, tag);
        } else if (result != null) {
            ReturnBean<?> rb = (ReturnBean<?>) result;
            onApiResult(false, rb.getMessage(), what, rb, tag);
        } else {
            onApiResult(false, "Json Error", what, null, tag);
        }
    }

    @Override
    public void onStart(ApiEnum what, Object tag) {

    }

    @Override
    public void onLoading(long total, long current, ApiEnum what, Object tag) {

    }

    /**
     * Single result hook for subclasses; the default does nothing.
     */
    public void onApiResult(boolean success, String msg, ApiEnum what, ReturnBean<?> result,
            Object tag) {
    }

    private void initContentView(int resId) {
        mRootView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.act_abstract, null);
        mTitleTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_title);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);
        // The back button calls onBackPressed on every tap.
        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRightHeadView = mRootView.findViewById(R.id.act_abs_tr_layout_head);
        mRightHeadImg = (ImageView) mRootView.findViewById(R.id.act_abs_tr_head_img);
        mRightHeadTag = mRootView.findViewById(R.id.act_abs_tr_head_tag);
        mRightImgBtn = (ImageView) mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = (TextView) mRootView.findViewById(R.id.act_abs_tr_tv);
        // Inflated with a null parent, so the FILL_PARENT params below replace the resource's root
        // layout params.
        View view = getLayoutInflater().inflate(resId, null);
        mRootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Resolves to the framework's setContentView(View); the overloads here take different
        // arguments, so there is no recursion.
        setContentView(mRootView);
    }

    /**
     * Builds the frame, sets the title when its id is non-zero, and applies the right-button mode
     * inline. The listener goes on the whole right container, and each mode shows one child. An id
     * of 0 keeps the default image or text, and an unknown mode leaves the children untouched.
     */
    protected final void setContentView(int resId, int titleResId, int rightButtonMode,
            int rightButtonIconOrTextId, View.OnClickListener listener) {
        initContentView(resId);
        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }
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
        }

    }

    protected final void setContentView(int resId, int titleResId) {
        setContentView(resId, titleResId, MODE_NONE, 0, null);
    }

    protected final void setContentViewWithRightImg(int resId, int titleResId,
            int rightButtonIconResId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_IMAGE, rightButtonIconResId, listener);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId,
            int rightButtonTextId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_TEXT, rightButtonTextId, listener);
    }

    protected final void setContentViewWithRightHead(int resId, int titleResId,
            int rightButtonHeadId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_HEAD, rightButtonHeadId, listener);
    }

    /**
     * mTitleTv is used without a null check, so this must come after setContentView.
     */
    protected final void setTitle(String title) {
        if (title != null) {
            mTitleTv.setText(title);
        }
    }

    /**
     * Overrides Activity.setTitle(int) and is final, so the text goes to the custom title bar; an
     * id of 0 is ignored.
     */
    @Override
    public final void setTitle(int titleResId) {
        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }
    }

    /**
     * Changes text only; it is seen only when MODE_TEXT is showing the text button.
     */
    protected final void setRightBtnText(int textResId) {
        if (textResId != 0) {
            mRightTextBtn.setText(textResId);
        }
    }

    protected final void setRightBtnText(String text) {
        if (text != null) {
            mRightTextBtn.setText(text);
        }
    }

    /**
     * Hides the back button; it needs the frame built by setContentView first.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.GONE);
    }

}
