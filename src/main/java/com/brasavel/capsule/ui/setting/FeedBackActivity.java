/*
 * Sends user feedback: the typed text, a category code from the checked radio button, the current
 * holder's IMEI and the phone's OS version and model. Tapping submit checks the text, then calls
 * SWHttpApi.sendFeedBack and shows a spinner. onApiResult closes the screen after a success
 * message, or shows the server's message or a generic network error.
 */
package com.brasavel.capsule.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.et_content)
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before ViewUtils.inject, so the injected
        // fields and the submit handler bind to views that already exist.
        setContentView(R.layout.act_feedback, R.string.myFeedback, true);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }

    @ViewInject(R.id.radiogroup)
    private RadioGroup mRadioGroup;

    @OnClick(R.id.btn_submit)
    public void onClick(View v) {


        if (v.getId() == R.id.btn_submit) {

            // Empty text is ignored with no message; text of only spaces passes this check and is
            // sent trimmed to an empty string.
            if (!(et_content.getText().toString()).equals("")) {

                // The limit counts the untrimmed text, so 248 characters plus 5 trailing spaces
                // (253) are rejected although 248 would be sent.
                if ((et_content.getText().toString()).length() > 250) {
                    Toast.makeText(this, R.string.inputTooMuch, Toast.LENGTH_SHORT).show();
                } else {
                    User user = App.getUser(this);
                    // With no stored user nothing is sent and no spinner is shown.
                    if (user != null) {

                        HolderBean mHolder = DBAdapter.getCurrentHolder(this);
                        String deviceImei = mHolder == null ? "" : mHolder.getImei();// 设备IMEI, none without a watch
                        String feedbackType = getFeedbackType();// 暂时存放意见类型
                        String userType = "Android";// 手机系统类型
                        String userSystemVersion = Build.VERSION.RELEASE + "";// 手机系统版本
                        SWHttpApi.sendFeedBack(this, user.getMobile(), deviceImei, feedbackType, et_content.getText().toString().trim(), userType, userSystemVersion, Build.MODEL + "");
                        ProgressHUD.showProgress(this, R.string.submitting);

                    }
                }
            }

        }
    }

    private String getFeedbackType() {

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // default code.
        int checkId = mRadioGroup.getCheckedRadioButtonId();
        switch (checkId) {
            case R.id.feedback_about_locate:
                return "2";

            case R.id.feedback_about_chat:
                return "7";

            case R.id.feedback_about_phone:
                return "8";

            case R.id.feedback_about_alarm:
                return "10";

            case R.id.feedback_about_sport:
                return "9";
            case R.id.feedback_about_other:
                return "4";

        }

        // Used for no selection or any id not listed above.
        return "6";
    }

    @Override
    public void onApiResult(boolean result, String message, ApiEnum api,
                            ReturnBean<?> returnBean, Object object) {

        if (result) {
            // On success the spinner shows the success text and the screen finishes only once the
            // spinner has been dismissed.
            ProgressHUD.dismissProgress(this, true, R.string.submitSuccess, new ProgressHUD.OnProgressDismissListener() {
                @Override
                public void onProgressDismiss(ProgressHUD hud) {

                    finish();
                }
            });

        } else {
            ProgressHUD.dismissProgress(this);
            // A failure with no reply body, for example when the request never completed, gets the
            // generic network-error text.
            if (returnBean != null) {
                ToastUtil.show(this, returnBean.getMessage());
            } else {

                ToastUtil.show(this, R.string.unknownNetworkError);
            }
        }
    }
}
