/*
 * Builds a single input row as a RelativeLayout that creates all its children in code: divider
 * lines at the top, bottom or both, an optional left icon and left label, the central EditText, an
 * optional clear button and an optional right TextView, Button or image. The constructor reads
 * every cet_* styled attribute into fields, then init adds the children in a fixed order, because
 * later children choose their RelativeLayout anchors by checking which earlier children exist. The
 * EditText passes key and text events to one stored listener of each kind. Its focus changes
 * thicken the dividers and show or hide the clear button. Public fluent setters change the text,
 * hint, input type, divider type and divider margins after construction.
 */
package com.brasavel.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sizes, margins and paddings held in the fields below are pixels; among the public methods only
 * the line-margin setters take dp.
 */
public class CommonEditText extends RelativeLayout {

    // 右侧View类型
    private static final int RIGHTVIEW_TYPE_DEFAULT = 0;
    // 分割线类型
    private static final int TOP = 1;
    /**
     * Divider codes compared with cet_dividerLineType in initLineView and setLineType; NONE below
     * has the same value 0 and is also the divider "no line" code.
     */
    private static final int BOTTOM = 2;
    private static final int BOTH = 3;
    // 输入类型
    private static final int INPUT_TYPE_TEXT = 0;
    /**
     * Codes read from cet_inputType and turned into android.text.InputType flags by
     * setTextInputType; when the attribute is absent getAttr picks INPUT_TYPE_TEXTEMAILADDRESS.
     */
    private static final int INPUT_TYPE_TEXTEMAILADDRESS = 1;
    private static final int INPUT_TYPE_TEXTPASSWORD = 2;
    private static final int INPUT_TYPE_NUMBER = 3;
    private static final int INPUT_TYPE_NUMBERPASSWORD = 4;
    private static final int INPUT_TYPE_PHONE = 5;
    // 文本居左、居中、居右
    private static final int DEFAULT = 2;
    /**
     * Codes read from cet_textGravity; setTextViewGravity turns each into a horizontal gravity,
     * combined with vertical centring for left and right.
     */
    private static final int Gravity_Left_Center = 0;
    private static final int Gravity_Center = 1;
    private static final int Gravity_Right_Center = 2;
    // 无、TextView、Button、ImageView
    private static final int NONE = 0;
    /**
     * Right-view codes read from cet_rightViewType; only TEXTVIEW, BUTTON and IMAGEVIEW create a
     * view, while clear-button and EditText placement only test whether the code is positive.
     */
    private static final int TEXTVIEW = 1;
    private static final int BUTTON = 2;
    private static final int IMAGEVIEW = 3;
    private static final int DEFAULT_Gravity = 0;

    // ***************************** 属性定义
    private CircleImageView rightImageView;
    /**
     * Each child field stays null until its init method runs, and which ones run depends on the
     * attributes; the getters return these fields as they are.
     */
    private ImageView clearButton;
    private ImageView leftIconImage;
    private TextView leftTextView;
    private EditText editText;
    private TextView rightTextView;
    private Button rightButton;
    private View topLineView;
    private View bottomLineView;

    // ***************************** 自定义属性定义
    private Context mContext;
    private int defaultColor = 0xFF2D2D2D;// 默认字体颜色
    /**
     * Set in the constructor to 16 sp in pixels and used as the fallback for every text size
     * attribute.
     */
    private int defaultSize; // 默认大小
    private int defaultMargin; // 默认外边距
    /**
     * Set in the constructor to 5 dp in pixels; it is the fallback for the left icon's inset and
     * for the right view's padding.
     */
    private int defaultPadding; // 默认内边距
    private int defaultDividerLineColor = 0xFFA9A9A9;// 默认分割线颜色

    private int mBackgroundColor = 0xFFFFFFFF;
    private int mRightViewPadding;
    private int mTextColor;
    private int mTextSize;
    private int mHintColor;
    private CharSequence mTextString;
    private CharSequence mHintString;
    private int mDividerLineColor;// 分割线颜色
    private int mDividerLineType;// 分割线类型

    private boolean mSingleLine = true;// 是否单行
    private int mMaxLength = 30;// EditText最大输入字符长度
    private int mLines = 1;// EditText是真正的多行或者是模拟多行
    /**
     * Passed to setMaxEms on the EditText; the cet_maxMems attribute replaces it.
     */
    private int mMaxEms = 10;
    /**
     * Characters that make the EditText reject an insertion; null or empty means only the length
     * filter is installed.
     */
    private String mEditTextFilter;

    private boolean mTextCenterInParent = false;// 文本居中

    private Drawable mLeftIconDrawable;// 左边图片
    private Drawable mClearButtonDrawable;// 清除按钮
    private Drawable mBackgroundDrawable;
    /**
     * Holds one of the INPUT_TYPE_ codes above, not raw InputType flags.
     */
    private int mInputType;
    private boolean enableClearButton = false;// 是否开启清除按钮
    private int mTextGravity; // 文本内容布局参数
    private int mLeftIconDrawablePadding; // 左边图片空隙
    /**
     * Each per-side padding and margin below falls back to its shared value when its own attribute
     * is absent.
     */
    private int mLeftTextViewPadding;
    private int mLeftTextViewPaddingLeft;
    private int mLeftTextViewPaddingTop;
    private int mLeftTextViewPaddingRight;
    private int mLeftTextViewPaddingBottom;
    private int mEditTextPadding;
    private int mEditTextPaddingLeft;
    private int mEditTextPaddingTop;
    private int mEditTextPaddingRight;
    private int mEditTextPaddingBottom;
    private int mRightViewMargins;
    private int mRightViewMarginLeft;
    private int mRightViewMarginTop;
    private int mRightViewMarginRight;
    private int mRightViewMarginBottom;
    private int mRightViewPaddingLeft;
    private int mRightViewPaddingTop;
    private int mRightViewPaddingRight;
    private int mRightViewPaddingBottom;

    private int mLeftTextViewMargins;
    private int mLeftTextViewMarginLeft;
    private int mLeftTextViewMarginTop;
    private int mLeftTextViewMarginRight;
    private int mLeftTextViewMarginBottom;
    private int mEditTextMargins;
    private int mEditTextMarginLeft;
    private int mEditTextMarginTop;
    private int mEditTextMarginRight;
    private int mEditTextMarginBottom;

    /**
     * Shared left and right inset for both dividers, used only when the divider type is BOTH and
     * the value is positive; otherwise the top and bottom insets apply.
     */
    private int mDividerLineMarginLR;
    private int mBottomDividerLineMarginLR;
    private int mTopDividerLineMarginLR;

    /**
     * Divider thickness in pixels; the focus listener adds 1 pixel while the EditText has focus
     * and takes it off again on focus loss.
     */
    private int mDividerLineHeight;
    private boolean mRightViewIsClickable = false;// 是否可以点击
    /**
     * Child sizes in pixels, or the negative LayoutParams constants; the constructor defaults are
     * passed back in as attribute fallbacks, so an absent attribute keeps them.
     */
    private int mLeftIconWidth;
    private int mLeftIconHeight;
    private int mLeftTextViewWidth;
    private int mLeftTextViewHeight;
    private int mEditTextWidth;
    private int mEditTextHeight;
    private int mClearButtonWidth;
    private int mClearButtonHeight;
    private int mRightViewWidth;
    private int mRightViewHeight;

    /**
     * Overloads View.setOnKeyListener with the nested interface. The key handler reads this field
     * on every event, so it can be set after construction, and a second call replaces the first.
     */
    public void setOnKeyListener(OnCommonEditTextKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    private OnCommonEditTextKeyListener onKeyListener;

    /**
     * Keeps one watcher only: a second call replaces the first instead of adding to it. The
     * internal TextWatcher calls it before it updates the clear button.
     */
    public void addTextChangedListener(CommonTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    private CommonTextWatcher textWatcher;

    /**
     * Read at click time, but only reached when cet_rightViewIsClickable was true at construction,
     * since otherwise no click handler is attached to the right view.
     */
    public void setOnRightViewClickListener(OnCommonRightViewClickListener onRightViewClick) {
        this.onRightViewClick = onRightViewClick;
    }

    private OnCommonRightViewClickListener onRightViewClick;


    private int mRightViewType; // 右侧view类型
    private CharSequence mRightTextViewString;
    private CharSequence mLeftTextViewString;
    private CharSequence mRightButtonString;
    private int mLeftTextSize; // 字体大小
    private int mRightTextColor; // 字体颜色
    private int mRightTextSize; // 字体大小
    private int mLeftTextColor; // 字体颜色
    private int mRightButtonTextColor; // 右侧Button字体颜色
    private int mRightButtonTextSize; // 右侧Button字体大小
    private Drawable mRightButtonBackgroundDrawable;// 右侧buttonBackground
    private Drawable mRightImageViewDrawable; // 右侧添加图片
    private Drawable mRightTextViewBackgroundDrawable;// 右侧textViewBackground

    // ****************************** 构造
    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, passing null attributes and a zero style.
     */
    public CommonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Defaults are turned into pixels before getAttr runs, because getAttr passes them as
        // fallbacks. With scaledDensity 2.0, the 16 sp text default becomes 32 px.
        defaultSize = sp2px(context, 16f);
        defaultMargin = 0;
        defaultPadding = dip2px(context, 5f);
        // getAttr replaces this with cet_rightViewPadding, and its fallback there is
        // defaultPadding rather than this value.
        mRightViewPadding = dip2px(context, 10f);
        // The rounding in dip2px makes 0.5 dp at least 1 px: at density 1.0 it is 0.5 + 0.5 = 1.0,
        // and at density 3.0 it is 2 px.
        mDividerLineHeight = dip2px(context, 0.5f) ;
        mLeftIconWidth = mLeftIconHeight = dip2px(this.mContext, 35f);
        // These negative LayoutParams constants survive as sizes when the matching attribute is
        // absent, because getDimensionPixelSize then returns the default unchanged.
        mLeftTextViewWidth = mLeftTextViewHeight = LayoutParams.WRAP_CONTENT;
        mEditTextWidth = mEditTextHeight = LayoutParams.MATCH_PARENT;
        mClearButtonWidth = mClearButtonHeight = dip2px(this.mContext, 35f);
        mRightViewWidth = mRightViewHeight = LayoutParams.WRAP_CONTENT;

        // 获取自定义属性
        getAttr(attrs);
        // init must follow getAttr, since every child is built from the fields getAttr fills.
        init();
    }

    /**
     * 获取属性
     *
     * @param attrs
     */
    private void getAttr(AttributeSet attrs) {
        // attrs is null when the one-argument constructor is used; the reads below then return
        // their fallbacks unless the theme supplies a value.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
        // 图片
        mLeftIconDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_leftIconDrawable);
        // Drawables are null when their attribute is absent. The init methods test for null and
        // then keep the child's default, or use a built-in resource for the clear button and the
        // right button.
        mClearButtonDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_clearButtonDrawable);
        mBackgroundDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_background_drawable);
        mRightTextViewBackgroundDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_rightTextViewBackgroundDrawable);
        mRightButtonBackgroundDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_rightButtonBackgroundDrawable);
        mRightImageViewDrawable = typedArray.getDrawable(R.styleable.CommonEditText_cet_rightImageDrawable);

        // 文字
        mTextString = typedArray.getString(R.styleable.CommonEditText_cet_text);
        // Strings are null when absent; a null left text means init creates no left TextView.
        mLeftTextViewString = typedArray.getString(R.styleable.CommonEditText_cet_leftText);
        mHintString = typedArray.getString(R.styleable.CommonEditText_cet_hint);
        mRightTextViewString = typedArray
                .getString(R.styleable.CommonEditText_cet_rightTextViewText);
        mRightButtonString = typedArray.getString(R.styleable.CommonEditText_cet_rightButtonText);
        // Sizes are read as pixels and later applied with COMPLEX_UNIT_PX, so sp or dp values from
        // XML are converted only once, here.
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.CommonEditText_cet_textSize,
                defaultSize);
        mLeftTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextSize, defaultSize);
        mRightTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightTextViewTextSize, defaultSize);
        mRightButtonTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightButtonTextSize, defaultSize);
        mTextColor = typedArray.getColor(R.styleable.CommonEditText_cet_textColor, defaultColor);
        mLeftTextColor = typedArray.getColor(R.styleable.CommonEditText_cet_leftTextColor,
                defaultColor);
        mHintColor = typedArray.getColor(R.styleable.CommonEditText_cet_hintColor, defaultColor);
        mRightTextColor = typedArray.getColor(
                R.styleable.CommonEditText_cet_rightTextViewTextColor, defaultColor);
        mRightButtonTextColor = typedArray.getColor(
                R.styleable.CommonEditText_cet_rightButtonTextColor, defaultColor);

        //分割线颜色
        mDividerLineColor = typedArray.getColor(R.styleable.CommonEditText_cet_dividerLineColor,
                defaultDividerLineColor);

        // View之间的边距
        mLeftIconDrawablePadding = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftIconDrawablePadding, defaultPadding);

        // LeftTextView Padding
        mLeftTextViewPadding = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextPadding, 0);
        // Example: cet_editTextPadding of 8 px with cet_editTextPadding_left of 12 px gives 12 on
        // the left and 8 on the other three sides; with no shared value the unset sides are 0.
        mLeftTextViewPaddingLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextPadding_left, mLeftTextViewPadding);
        mLeftTextViewPaddingTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextPadding_top, mLeftTextViewPadding);
        mLeftTextViewPaddingRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextPadding_right, mLeftTextViewPadding);
        mLeftTextViewPaddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextPadding_bottom, mLeftTextViewPadding);
        // EditText Padding
        mEditTextPadding = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextPadding, 0);
        mEditTextPaddingLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextPadding_left, mEditTextPadding);
        mEditTextPaddingTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextPadding_top, mEditTextPadding);
        mEditTextPaddingRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextPadding_right, mEditTextPadding);
        mEditTextPaddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextPadding_bottom, mEditTextPadding);
        // RightView Padding
        mRightViewPadding = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewPadding, defaultPadding);
        // Unlike the left label and the EditText, the right view's shared padding falls back to
        // defaultPadding, so every side is 5 dp unless set.
        mRightViewPaddingLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewPadding_left, mRightViewPadding);
        mRightViewPaddingTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewPadding_top, mRightViewPadding);
        mRightViewPaddingRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewPadding_right, mRightViewPadding);
        mRightViewPaddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewPadding_bottom, mRightViewPadding);

        // LeftTextView Margin
        mLeftTextViewMargins = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextMargin, 0);
        mLeftTextViewMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextMargin_left, mLeftTextViewMargins);
        mLeftTextViewMarginTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextMargin_top, mLeftTextViewMargins);
        mLeftTextViewMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextMargin_right, mLeftTextViewMargins);
        mLeftTextViewMarginBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextMargin_bottom, mLeftTextViewMargins);
        // EditText Margin
        mEditTextMargins = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextMargin, 0);
        mEditTextMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextMargin_left, mEditTextMargins);
        mEditTextMarginTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextMargin_top, mEditTextMargins);
        mEditTextMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextMargin_right, mEditTextMargins);
        mEditTextMarginBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextMargin_bottom, mEditTextMargins);
        // RightView Margin
        mRightViewMargins = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewMargin, defaultMargin);
        // The shared right-view margin falls back to defaultMargin, which the constructor sets to
        // 0.
        mRightViewMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewMargin_left, mRightViewMargins);
        mRightViewMarginTop = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewMargin_top, mRightViewMargins);
        mRightViewMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewMargin_right, mRightViewMargins);
        mRightViewMarginBottom = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewMargin_bottom, mRightViewMargins);

        //分割线
        mDividerLineMarginLR = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_dividerLineMarginLR, 0);
        // Read with a fallback of 0, apart from cet_dividerLineMarginLR; initLineView decides
        // which value applies.
        mTopDividerLineMarginLR = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_topDividerLineMarginLR, 0);
        mBottomDividerLineMarginLR = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_bottomDividerLineMarginLR, 0);


        // 控件的宽和高
        // LeftImageView
        mLeftIconWidth = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftIconViewWidth, mLeftIconWidth);
        // Each width and height falls back to the constructor value: 35 dp for the icon and the
        // clear button, wrap_content for the side views and match_parent for the EditText.
        mLeftIconHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftIconViewHeight, mLeftIconHeight);
        // LeftTextView
        mLeftTextViewWidth = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextViewWidth, mLeftTextViewWidth);
        mLeftTextViewHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_leftTextViewHeight, mLeftTextViewHeight);
        // CenterEditText
        mEditTextWidth = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextWidth, mEditTextWidth);
        mEditTextHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_editTextHeight, mEditTextHeight);
        // CleanButton
        mClearButtonWidth = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_clearButtonWidth, mClearButtonWidth);
        mClearButtonHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_clearButtonHeight, mClearButtonHeight);
        // RightView
        mRightViewWidth = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewWidth, mRightViewWidth);
        mRightViewHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_rightViewHeight, mRightViewHeight);
        // 分割线
        mDividerLineHeight = typedArray.getDimensionPixelSize(
                R.styleable.CommonEditText_cet_dividerLineHeight, mDividerLineHeight);

        // 其它
        mInputType = typedArray.getInt(R.styleable.CommonEditText_cet_inputType, INPUT_TYPE_TEXTEMAILADDRESS);
        // Enum attributes are read as plain ints and compared with the constants above; values
        // outside their ranges fall through every switch and change nothing.
        mRightViewType = typedArray.getInt(R.styleable.CommonEditText_cet_rightViewType, RIGHTVIEW_TYPE_DEFAULT);
        mTextGravity = typedArray.getInt(R.styleable.CommonEditText_cet_textGravity, Gravity_Left_Center);
        mDividerLineType = typedArray.getInt(R.styleable.CommonEditText_cet_dividerLineType, BOTTOM);// 分割线类型
        mSingleLine = typedArray.getBoolean(R.styleable.CommonEditText_cet_singleLine, true);// 是否单行
        mMaxEms = typedArray.getInt(R.styleable.CommonEditText_cet_maxMems, mMaxEms);
        mMaxLength = typedArray.getInt(R.styleable.CommonEditText_cet_maxLength, mMaxLength);
        // Read with its own fallback of 1, apart from the field's initial value; initText applies
        // it with setLines before setSingleLine.
        mLines = typedArray.getInt(R.styleable.CommonEditText_cet_lines, 1);
        enableClearButton = typedArray.getBoolean(
                R.styleable.CommonEditText_cet_enableClearButton, enableClearButton);
        mRightViewIsClickable = typedArray.getBoolean(
                R.styleable.CommonEditText_cet_rightViewIsClickable, mRightViewIsClickable);
        mTextCenterInParent = typedArray.getBoolean(
                R.styleable.CommonEditText_cet_textCenterInParent, mTextCenterInParent);
        // Kept as raw text and compiled into a regex character class in initText.
        mEditTextFilter = typedArray.getString(R.styleable.CommonEditText_cet_editTextFilter);

        // Recycled only after the last read, because a TypedArray must not be used after recycle.
        typedArray.recycle();
    }

    /**
     * Edits the margins on this view's current layout params in place, in pixels. The cast needs
     * LinearLayout.LayoutParams, so the view must already sit in a LinearLayout or the call
     * throws.
     */
    public CommonEditText setMargin(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        return this;
    }

    /**
     * 初始化
     */
    private void init() {
        // Children are created in dependency order: the left label checks for the icon, and the
        // EditText, built last, checks which side views exist to pick its anchors.
        initCommonView();
        // 设置初始的分割线显示类型
        initLineView();
        // 左边的View是图片还是文字
        if (mLeftIconDrawable != null) {
            // The icon exists only when cet_leftIconDrawable was given.
            initLeftImageView();
        }
        // 左侧是否加文字
        if (mLeftTextViewString != null) {
            initLeftText();
        }
        // 是否开启清除功能
        if (enableClearButton) {
            // The clear button exists only when cet_enableClearButton is true; all later
            // visibility changes test clearButton for null.
            initClearButtonView();
        }

        // 右侧View 的类型
        switch (mRightViewType) {
            // Each right-view variant gets the same id, so the clear button and the EditText
            // anchor to whichever one was created.
            case TEXTVIEW: {
                initRightText();
                break;
            }
            case BUTTON: {
                initRightButton();
                break;
            }
            case IMAGEVIEW: {
                initRightImageView();
                break;
            }
            default:
                break;
        }

        // Built last so leftIconImage and leftTextView are already set when it picks its anchors.
        initCenterText();

    }

    /**
     * Shared by the line init methods, the focus listener and the margin setters; once a line
     * exists, its field is the same object as that line's layout params.
     */
    private RelativeLayout.LayoutParams topLineParams;
    private RelativeLayout.LayoutParams bottomLineParams;

    private void initCommonView() {
        // Without the attribute, the background from the theme or style is left as is.
        if (mBackgroundDrawable != null) {
            this.setBackgroundDrawable(mBackgroundDrawable);
        }
    }


    private void initLineView() {
        // Codes other than these four create no line, as NONE does; setLineType or the margin
        // setters can still create the lines later.
        switch (mDividerLineType) {
            case NONE:
                break;
            case TOP:
                // TOP and BOTTOM use only their own inset and ignore the shared one.
                initTopLineView(mTopDividerLineMarginLR);
                break;
            case BOTTOM:
                initBottomLineView(mBottomDividerLineMarginLR);
                break;
            case BOTH:
                // The shared inset overrides both lines only when positive. Example: shared 16 px,
                // top 4 px and bottom 0 give 16 and 16; shared 0 keeps 4 and 0.
                if (mDividerLineMarginLR > 0) {
                    mTopDividerLineMarginLR = mBottomDividerLineMarginLR = mDividerLineMarginLR;
                }
                initTopLineView(mTopDividerLineMarginLR);
                initBottomLineView(mBottomDividerLineMarginLR);
                break;
        }
    }


    /**
     * Creates the top line once and adds it. addView sits outside the null check, so it may only
     * be called while topLineView is null or detached; a line that already has a parent cannot be
     * added again.
     */
    private void initTopLineView(int lineMargin) {
        if (topLineView == null) {
            if (topLineParams == null) {
                topLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mDividerLineHeight);
            }
            topLineParams.addRule(ALIGN_PARENT_TOP, TRUE);
            // Insets are in pixels: lineMargin on the left and right, plus a fixed 2 px top
            // margin.
            topLineParams.setMargins(lineMargin, 2, lineMargin, 0);
            topLineView = new View(mContext);
            topLineView.setLayoutParams(topLineParams);
            topLineView.setBackgroundColor(mDividerLineColor);
        }
        this.addView(topLineView);
    }

    /**
     * Works like initTopLineView but anchors to the parent's bottom; it keeps the same 2 px top
     * margin and a zero bottom margin.
     */
    private void initBottomLineView(int lineMargin) {
        if (bottomLineView == null) {
            if (bottomLineParams == null) {
                bottomLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mDividerLineHeight);
            }
            bottomLineParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            bottomLineParams.setMargins(lineMargin, 2, lineMargin, 0);
            bottomLineView = new View(mContext);
            bottomLineView.setLayoutParams(bottomLineParams);
            bottomLineView.setBackgroundColor(mDividerLineColor);
        }

        this.addView(bottomLineView);
    }


    /**
     * @desc 最左侧的ImageView（可自定义）
     */
    private RelativeLayout.LayoutParams leftIconParams;

    /**
     * Anchored to the parent's left edge and centred vertically, with cet_leftIconDrawablePadding
     * (5 dp by default) as its left inset. ScaleType.CENTER draws the drawable at its own size
     * inside the box, so a larger image is cropped.
     */
    private void initLeftImageView() {
        leftIconImage = new ImageView(mContext);
        leftIconParams = new RelativeLayout.LayoutParams(mLeftIconWidth, mLeftIconHeight);
        leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftIconParams.setMargins(mLeftIconDrawablePadding, 0, 0, 0);
        leftIconImage.setScaleType(ImageView.ScaleType.CENTER);
        // This id is the RIGHT_OF anchor used by the left label and by the EditText.
        leftIconImage.setId(com.wherecom.ika.R.id.cetLeftIconViewId);
        leftIconImage.setLayoutParams(leftIconParams);
        if (mLeftIconDrawable != null) {
            leftIconImage.setImageDrawable(mLeftIconDrawable);
        }
        this.addView(leftIconImage);
    }

    private RelativeLayout.LayoutParams leftTVParams;
    /**
     * Placed right of the icon if initLeftImageView already ran; otherwise at the parent's left
     * edge.
     */
    private void initLeftText() {
        leftTextView = new TextView(mContext);
        leftTVParams = new RelativeLayout.LayoutParams(mLeftTextViewWidth,mLeftTextViewHeight);
        leftTVParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (leftIconImage != null) {
            leftTVParams.addRule(RelativeLayout.RIGHT_OF, com.wherecom.ika.R.id.cetLeftIconViewId);
        } else {
            leftTVParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        leftTVParams.setMargins(mLeftTextViewMarginLeft, mLeftTextViewMarginTop, mLeftTextViewMarginRight, mLeftTextViewMarginBottom);
        leftTextView.setId(com.wherecom.ika.R.id.cetLeftTextViewId);
        leftTextView.setLayoutParams(leftTVParams);
        leftTextView.setText(mLeftTextViewString);
        leftTextView.setTextColor(mLeftTextColor);
        // The size is already in pixels from getAttr, so it is applied without another scale.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLeftTextSize);
        leftTextView.setPadding(mLeftTextViewPaddingLeft, mLeftTextViewPaddingTop, mLeftTextViewPaddingRight, mLeftTextViewPaddingBottom);
        leftTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Centred, one line, at most 10 ems, and long labels end in an ellipsis.
        this.setTextViewParams(leftTextView, true, 1, 10);
        this.addView(leftTextView);
    }


    /**
     * @desc 当内容不为空，显示的ImageView（可自定义）
     */
    private RelativeLayout.LayoutParams clearButtonParams;

    /**
     * The button starts visible until the first focus change or text change updates it. It sits at
     * the parent's right edge, or left of the right view when there is one, with a fixed 10 dp
     * padding on every side.
     */
    private void initClearButtonView() {
        clearButton = new ImageView(mContext);
        clearButtonParams = new RelativeLayout.LayoutParams(mClearButtonWidth, mClearButtonHeight);
        // The right view is added after this button, but RelativeLayout resolves id anchors at
        // layout time, so the order of addView does not matter for this rule.
        if (mRightViewType > 0) {
            clearButtonParams.addRule(RelativeLayout.LEFT_OF, com.wherecom.ika.R.id.cetRightViewId);
        } else {
            clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        clearButton.setId(com.wherecom.ika.R.id.cetClearViewId);
        clearButton.setLayoutParams(clearButtonParams);
        // The padding comes out of the button's box. Example at density 2.0: a 70 px default box
        // with 20 px on each side leaves 40 px for the image.
        int padding = dip2px(mContext,10f);
        clearButton.setPadding(padding, padding,padding,padding);
        if (mClearButtonDrawable != null) {
            clearButton.setImageDrawable(mClearButtonDrawable);
        } else {
            // A built-in image is used when no cet_clearButtonDrawable was given.
            clearButton.setImageResource(com.wherecom.ika.R.drawable.icon_edit_delete);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the text watchers fire: the external watcher
                // sees the change, then afterTextChanged hides this button because the length is
                // 0.
                setText("");

            }
        });
        this.addView(clearButton);
    }


    /**
     * 右侧Text
     */
    private RelativeLayout.LayoutParams rightTVParams;

    /**
     * Right-aligned, centred vertically and given the shared right-view id.
     */
    private void initRightText() {
        rightTextView = new TextView(mContext);
        rightTVParams = new RelativeLayout.LayoutParams(mRightViewWidth,mRightViewHeight);
        rightTVParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightTVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightTVParams.setMargins(mRightViewMarginLeft, mRightViewMarginTop, mRightViewMarginRight, mRightViewMarginBottom);
        rightTextView.setId(com.wherecom.ika.R.id.cetRightViewId);
        rightTextView.setLayoutParams(rightTVParams);
        rightTextView.setText(mRightTextViewString);
        rightTextView.setTextColor(mRightTextColor);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextSize);
        // Takes its padding from the cet_leftTextPadding values, while the Button and image
        // variants use the cet_rightViewPadding values.
        rightTextView.setPadding(mLeftTextViewPaddingLeft, mLeftTextViewPaddingTop, mLeftTextViewPaddingRight, mLeftTextViewPaddingBottom);
        rightTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The click handler is attached only when clickable; onRightViewClick is read inside the
        // click, so it can be set after construction.
        if (mRightViewIsClickable) {
            rightTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightViewClick != null) {
                        onRightViewClick.onClick(v);
                    }
                }
            });
        }
        // Same single-line, 10 em, centred format as the left label.
        this.setTextViewParams(rightTextView, true, 1, 10);
        this.addView(rightTextView);
    }


    /**
     * 右侧Button
     */
    private RelativeLayout.LayoutParams rightBTParams;

    /**
     * Unlike the text variant, this uses the cet_rightViewPadding values, gets a built-in
     * background resource when none is given, and skips setTextViewParams.
     */
    private void initRightButton() {
        rightButton = new Button(mContext);
        rightBTParams = new RelativeLayout.LayoutParams(mRightViewWidth,mRightViewHeight);
        rightBTParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightBTParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightBTParams.setMargins(mRightViewMarginLeft, mRightViewMarginTop, mRightViewMarginRight, mRightViewMarginBottom);
        rightButton.setId(com.wherecom.ika.R.id.cetRightViewId);
        rightButton.setLayoutParams(rightBTParams);
        rightButton.setPadding(mRightViewPaddingLeft, mRightViewPaddingTop, mRightViewPaddingRight, mRightViewPaddingBottom);
        rightButton.setText(mRightButtonString);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightButtonTextSize);
        rightButton.setTextColor(mRightButtonTextColor);
        if (mRightButtonBackgroundDrawable != null) {
            rightButton.setBackgroundDrawable(mRightButtonBackgroundDrawable);
        } else {
            rightButton.setBackgroundResource(com.wherecom.ika.R.drawable.bg_corner_verification_click);
        }
        if (mRightViewIsClickable) {
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightViewClick != null) {
                        onRightViewClick.onClick(v);
                    }

                }
            });
        }
        this.addView(rightButton);
    }

    /**
     * 最右侧的ImageView（可自定义）
     */
    private RelativeLayout.LayoutParams rightIVParams;
    /**
     * The image fills its box with CENTER_CROP and uses the cet_rightViewPadding values; the
     * drawable stays unset when none was given.
     */
    private void initRightImageView() {
        rightImageView = new CircleImageView(mContext);
        rightIVParams = new RelativeLayout.LayoutParams(mRightViewWidth, mRightViewHeight);
        rightIVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightIVParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightIVParams.setMargins(mRightViewMarginLeft, mRightViewMarginTop, mRightViewMarginRight, mRightViewMarginBottom);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightImageView.setBorderWidth(0);
        rightImageView.setId(com.wherecom.ika.R.id.cetRightViewId);
        rightImageView.setLayoutParams(rightIVParams);
        rightImageView.setPadding(mRightViewPaddingLeft, mRightViewPaddingTop, mRightViewPaddingRight, mRightViewPaddingBottom);
        if (mRightImageViewDrawable != null) {
            rightImageView.setImageDrawable(mRightImageViewDrawable);
        }
        if (mRightViewIsClickable) {
            rightImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightViewClick != null) {
                        onRightViewClick.onClick(v);
                    }
                }
            });
        }
        this.addView(rightImageView);
    }


    /**
     * 中间的EditText
     */
    private RelativeLayout.LayoutParams editTextParams;
    /**
     * Builds the EditText only once; later calls do nothing because editText is then non-null.
     */
    private void initCenterText() {
        // 中间EditText
        if (editText == null) {
            if (editTextParams == null) {
                editTextParams = new RelativeLayout.LayoutParams(mEditTextWidth, mEditTextHeight);
            }
            editTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            // Centring in the parent forces wrap_content width and height, overriding
            // cet_editTextWidth and cet_editTextHeight. It also skips the side-view anchors, so
            // the field can overlap the side views.
            if (mTextCenterInParent) {
                editTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                editTextParams.width = LayoutParams.WRAP_CONTENT;
                editTextParams.height = LayoutParams.WRAP_CONTENT;
            } else {
                // 左边的控件
                if (leftIconImage != null && leftTextView == null) {
                    // Anchors to the nearest left child: the label when it exists, since the label
                    // already sits right of the icon, else the icon. With neither, the field
                    // starts at the parent's left edge.
                    editTextParams.addRule(RelativeLayout.RIGHT_OF, com.wherecom.ika.R.id.cetLeftIconViewId);
                } else if (leftTextView != null) {
                    editTextParams.addRule(RelativeLayout.RIGHT_OF, com.wherecom.ika.R.id.cetLeftTextViewId);
                }

                // 右侧控件
                if (enableClearButton) {
                    // The clear button wins because it already sits left of the right view, giving
                    // the row EditText, clear button, right view; with neither, a match_parent
                    // field reaches the right edge.
                    editTextParams.addRule(RelativeLayout.LEFT_OF, com.wherecom.ika.R.id.cetClearViewId);
                } else if (mRightViewType > 0) {
                    editTextParams.addRule(RelativeLayout.LEFT_OF, com.wherecom.ika.R.id.cetRightViewId);
                }
            }

            editTextParams.setMargins(mEditTextMarginLeft, mEditTextMarginTop,
                    mEditTextMarginRight, mEditTextMarginBottom);


            // initText creates, styles and adds the EditText; the zero padding it sets is replaced
            // just below by the cet_editTextPadding values.
            editText = initText(editText, editTextParams, com.wherecom.ika.R.id.cetEditTextId, mTextColor, mTextSize);
            editText.setPadding(mEditTextPaddingLeft, mEditTextPaddingTop,
                    mEditTextPaddingRight, mEditTextPaddingBottom);
            setTextViewGravity(editText, mTextGravity);
            // The initial text is set before the watcher is attached, so neither the external
            // watcher nor the clear-button update sees it.
            if (mTextString != null) {
                editText.setText(mTextString);
            }
            // A null hint leaves the field with no hint.
            editText.setHint(mHintString);
            editText.setHintTextColor(mHintColor);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v.getId() == com.wherecom.ika.R.id.cetEditTextId) {
                        // On focus, the clear button shows only when there is text, and each
                        // existing line grows by 1 px. Example: 0.5 dp at density 3.0 is 2 px, so
                        // the line is 3 px while focused.
                        if (hasFocus) {
                            if (clearButton != null) {
                                clearButton.setVisibility(editText != null && editText.length() > 0 ? VISIBLE : GONE);
                            }

                            // 当有焦点的时候，加粗分割线
                            if (topLineView != null) {
                                // Re-reading the params keeps topLineParams pointing at the view's
                                // current params object, which setTopLineMargin later edits.
                                topLineParams = (RelativeLayout.LayoutParams) topLineView.getLayoutParams();
                                topLineParams.height = mDividerLineHeight+1;
                                topLineView.setLayoutParams(topLineParams);
                            }
                            if (bottomLineView != null) {
                                bottomLineParams = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();
                                bottomLineParams.height = mDividerLineHeight+1;
                                bottomLineView.setLayoutParams(bottomLineParams);
                            }

                        } else {
                            // On focus loss the clear button is hidden whatever the text, and the
                            // lines go back to mDividerLineHeight.
                            if (clearButton != null) {
                                clearButton.setVisibility(GONE);
                            }
                            // 当无焦点的时候，恢复分割线的高度
                            if (topLineView != null) {
                                topLineParams = (RelativeLayout.LayoutParams) topLineView.getLayoutParams();
                                topLineParams.height = mDividerLineHeight;
                                topLineView.setLayoutParams(topLineParams);
                            }
                            if (bottomLineView != null) {
                                bottomLineParams = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();
                                bottomLineParams.height = mDividerLineHeight;
                                bottomLineView.setLayoutParams(bottomLineParams);
                            }
                        }
                    }
                }
            });
            editText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    // With no external listener this returns false, so the EditText handles the
                    // key as usual; a true result from the listener consumes the event.
                    if (onKeyListener != null) {
                        return onKeyListener.onKey(v, keyCode, keyEvent);
                    }
                    return false;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    if (textWatcher != null) {
                        textWatcher.beforeTextChanged(s, start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (textWatcher != null) {
                        textWatcher.onTextChanged(s, start, before, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The external watcher runs first, then the clear button follows the new
                    // length: visible after typing one character, gone after deleting the last,
                    // even without focus.
                    if (textWatcher != null) {
                        textWatcher.afterTextChanged(s);
                    }
                    if (clearButton != null) {
                        clearButton.setVisibility(s != null && s.length() > 0 ? VISIBLE : GONE);
                    }
                }
            });
        }
    }

    /**
     * Returns the given params, or new wrap_content RelativeLayout params when given null.
     */
    private LayoutParams getParams(LayoutParams params) {
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * Returns the argument unchanged when it is non-null. Otherwise it creates and styles a new
     * EditText from the fields, adds it as a child and returns it, so the caller must store the
     * result.
     */
    private EditText initText(EditText editText, LayoutParams layoutparams, int id, int color, int size) {
        if (editText == null) {
            editText = new EditText(mContext);
            editText.setId(id);
            editText.setFocusable(true);
            editText.setLayoutParams(layoutparams);
            editText.setTextColor(color);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            editText.setLines(mLines);
            editText.setSingleLine(mSingleLine);
            editText.setMaxEms(mMaxEms);
            // Limits the total length to mMaxLength chars, 30 unless cet_maxLength is set.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(mMaxLength);
            // The attribute text goes unescaped inside square brackets, so it is read as the
            // content of a regex character class; characters such as ], ^ or - keep their regex
            // meaning.
            if (!TextUtils.isEmpty(mEditTextFilter)) {
                // 过滤掉包含指定字符的输入
                final Pattern pattern = Pattern.compile("[" + mEditTextFilter + "]");
                editText.setFilters(new InputFilter[]{lengthFilter, new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Any inserted chunk that contains one listed character is dropped whole,
                        // not only that character. Example with filter "@#": typing "a" returns
                        // null and is kept; pasting "a@b" returns "" and inserts nothing.
                        Matcher matcher = pattern.matcher(source.toString());
                        return matcher.find() ? "" : null;
                    }
                }});
            } else {
                editText.setFilters(new InputFilter[]{lengthFilter});
            }

            // A transparent background replaces the EditText's default one, so the divider views
            // are the only lines drawn.
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setBackgroundResource(com.wherecom.ika.R.color.transparent);
            editText.setPadding(0, 0, 0, 0);
            // The cet_inputType code is turned into InputType flags here, after the rest of the
            // styling.
            setTextInputType(editText, mInputType);
            // Added as a child here; in init this makes the EditText the last child added.
            this.addView(editText);
        }
        return editText;
    }

    /**
     * 设置text的基本属性
     *
     * @param textView
     * @param singleLine
     * @param maxLines
     * @param maxEms
     */
    private void setTextViewParams(TextView textView, boolean singleLine, int maxLines, int maxEms) {
        // Used for the left and right labels only; the EditText gets its gravity from
        // setTextViewGravity.
        textView.setGravity(Gravity.CENTER);

        /**
         * @desc 单行还是多行
         */
        textView.setSingleLine(singleLine);
        textView.setMaxLines(maxLines);
        textView.setMaxEms(maxEms);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }


    /**
     * Codes other than the three listed leave the EditText's default gravity.
     */
    private void setTextViewGravity(EditText editText, int textGravity) {
        switch (textGravity) {
            case Gravity_Left_Center:
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case Gravity_Center:
                editText.setGravity(Gravity.CENTER);
                break;
            case Gravity_Right_Center:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;

        }
    }

    /**
     * 设置输入类型的属性
     *
     * @param editText
     * @param inputType
     */
    private void setTextInputType(EditText editText, int inputType) {
        // Codes outside 0 to 5 leave the EditText's default input type. The two password variants
        // mask the shown characters.
        switch (inputType) {
            case INPUT_TYPE_TEXT: // 输入文本（如：姓名、地址等等）
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_TYPE_TEXTEMAILADDRESS: // 输入电子邮箱
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case INPUT_TYPE_TEXTPASSWORD: // 输入文本密码
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case INPUT_TYPE_NUMBER: // 输入纯数字（如：电话、年龄等等）
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_NUMBERPASSWORD: // 输入数字密码（即带点号的）
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case INPUT_TYPE_PHONE: // 输入电话号码
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
    }

    /**
     * 设置分割线的类型
     *
     * @param dividerLineType
     * @return
     */
    public CommonEditText setLineType(int dividerLineType) {
        // Lines are hidden, not removed, so the views stay in the layout and are shown again by a
        // later TOP, BOTTOM or BOTH. Values other than NONE, TOP, BOTTOM and BOTH do nothing.
        switch (dividerLineType) {
            case NONE:
                if (topLineView != null) {
                    topLineView.setVisibility(View.GONE);
                }
                if (bottomLineView != null) {
                    bottomLineView.setVisibility(View.GONE);
                }
                break;
            case TOP:
                // Creates the line on demand when construction used a divider type that skipped
                // it; the new line uses the inset read from the attributes.
                if (topLineView == null) {
                    initTopLineView(mTopDividerLineMarginLR);
                }
                topLineView.setVisibility(View.VISIBLE);
                if (bottomLineView != null) {
                    bottomLineView.setVisibility(View.GONE);
                }
                break;
            case BOTTOM:
                if (topLineView != null) {
                    topLineView.setVisibility(View.GONE);
                }
                if (bottomLineView == null) {
                    initBottomLineView(mBottomDividerLineMarginLR);
                }
                bottomLineView.setVisibility(View.VISIBLE);
                break;
            case BOTH:
                if (topLineView == null) {
                    initTopLineView(mTopDividerLineMarginLR);
                }
                topLineView.setVisibility(View.VISIBLE);
                if (bottomLineView == null) {
                    initBottomLineView(mBottomDividerLineMarginLR);
                }
                bottomLineView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 上下两条线设置相同的margin
     *
     * @param margin
     * @return
     */
    public CommonEditText setBothLineMargin(int margin) {
        // margin is in dp, and each setter converts it. A missing line is created and shown, while
        // an existing line keeps its current visibility.
        setTopLineMargin(margin);
        setBottomLineMargin(margin);
        return this;
    }

    public CommonEditText setTopLineMargin(int margin) {
        // Example: margin 8 at density 2.0 gives 16 px on the left and right, and the fixed 2 px
        // top margin stays.
        int lineMargin = dip2px(this.mContext,margin);
        if (topLineView == null) {
            initTopLineView(lineMargin);
        } else {
            // topLineParams is set whenever topLineView exists, because initTopLineView fills it
            // before creating the view; setLayoutParams applies the change.
            topLineParams.setMargins(lineMargin, 2, lineMargin, 0);
            topLineView.setLayoutParams(topLineParams);
        }
        return this;
    }

    public CommonEditText setBottomLineMargin(int margin) {
        int lineMargin =  dip2px(this.mContext,margin);
        if (bottomLineView == null) {
            initBottomLineView(lineMargin);
        } else {
            bottomLineParams.setMargins(lineMargin, 2, lineMargin, 0);
            bottomLineView.setLayoutParams(bottomLineParams);
        }
        return this;
    }


    /**
     * 设置CenterEditText的Drawables
     *
     * @param centerEditText
     * @param drawableLeft
     * @param drawableTop
     * @param drawableRight
     * @param drawableBottom
     * @param padding
     */
    public void setDrawable(EditText centerEditText, Drawable drawableLeft, Drawable drawableTop,
                            Drawable drawableRight, Drawable drawableBottom, int padding) {
        // Works on whichever EditText is passed, such as getEditText(). Drawables use their
        // intrinsic sizes, a null one leaves that side empty, and padding is the pixel gap between
        // drawables and text.
        centerEditText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop,
                drawableRight, drawableBottom);
        centerEditText.setCompoundDrawablePadding(padding);
    }


    /**
     * Setting text fires the text watchers, so the external watcher runs and the clear button
     * follows the new length.
     */
    public CommonEditText setText(CharSequence text) {
        if (editText == null) {
            this.initCenterText();
        }
        editText.setText(text);
        return this;
    }

    public CommonEditText setHint(CharSequence text) {
        if (editText == null) {
            this.initCenterText();
        }
        editText.setHint(text);
        return this;
    }

    /**
     * resid is a string resource id.
     */
    public CommonEditText setHint(int resid) {
        if (editText == null) {
            this.initCenterText();
        }
        editText.setHint(resid);
        return this;
    }

    /**
     * Takes raw android.text.InputType flags, not the INPUT_TYPE_ codes. For example, passing 3
     * for INPUT_TYPE_NUMBER selects TYPE_CLASS_PHONE; pass InputType.TYPE_CLASS_NUMBER instead.
     */
    public CommonEditText setInputType(int inputType) {
        if (editText == null) {
            this.initCenterText();
        }
        editText.setInputType(inputType);
        return this;
    }

    /**
     * Enables or disables only the inner EditText and makes this container focusable or not; the
     * container's own enabled flag is not changed.
     */
    @Override
    //去更改文本的是否可获取焦点可编辑,或不可获取焦点不可编辑
    public void setEnabled( boolean enabled) {
        if(editText == null){
            this.initCenterText();
        }
        editText.setEnabled(enabled);
        if (enabled) {
            setFocusableInTouchMode(true);
            setFocusable(true);
        } else {
            setFocusableInTouchMode(false);
            setFocusable(false);
        }
    }
    /**
     * Returns the EditText's live Editable, so later edits show through it; call toString to keep
     * a snapshot. The empty string is returned only when no EditText exists.
     */
    public CharSequence getText() {
        return editText != null ? editText.getText() : "";
    }

    /**
     * The getters return null for children the attributes did not create; for example,
     * getRightButton is null unless the right-view type is BUTTON.
     */
    public EditText getEditText() {
        return this.editText;
    }

    public ImageView getLeftImageView() {
        return this.leftIconImage;
    }

    public TextView getRightTextView() {
        return this.rightTextView;
    }

    public ImageView getRightImageView() {
        return this.rightImageView;
    }

    public Button getRightButton() {
        return this.rightButton;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel for positive input by adding 0.5 before truncating: 35 dp at
        // density 2.0 gives 70.5, so 70 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public  int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 70 px at density 2.0 gives 35.5, so 35 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public int sp2px(Context context, float spValue) {
        // Uses scaledDensity, which includes the user's font scale, so sp sizes follow that
        // setting: 16 sp at scaledDensity 2.0 gives 32 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Receives the clicked right view; it only fires when cet_rightViewIsClickable was true at
     * construction.
     */
    public interface OnCommonRightViewClickListener {
        public void onClick(View v);
    }

    /**
     * Receives every key event from the inner EditText; returning true consumes the event.
     */
    public interface OnCommonEditTextKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent);
    }

    /**
     * Same callbacks as TextWatcher, called from the EditText's own watcher before it updates the
     * clear button.
     */
    public interface CommonTextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after);

        public void onTextChanged(CharSequence s, int start, int before, int count);

        public void afterTextChanged(Editable s);
    }


}
