/*
 * Registers a new account. The code label requests an SMS code and locks itself for one minute
 * through TimeCount. The submit button checks five fields before sending name, password, phone and
 * code. Two checkboxes each switch one password field between plain and masked text. A flag-1
 * response logs the new user in with remembering turned on, closes any open LoginActivity and then
 * this screen. Any failure keeps the form and shows a toast, and the SMS failure paths also end
 * the countdown early.
 */
package cn.galsalia.client.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.ActivityUtil;
import com.squareup.okhttp.Request;

public class RegisterAactivity extends FxActivity implements View.OnClickListener {


    /**
     * mPassword1 is the confirmation field. isEdit compares it with mPassword, but it is not sent
     * with the request.
     */
    private EditText mUserName, mPassword, mPassword1, mPhone, mCheckcode;
    private TextView mTvcode;
    private TimeCount time;
    private CheckBox rbYan1, rbYan2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.register);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        mUserName = getView(R.id.user_name);
        mPassword = getView(R.id.password);
        mPassword1 = getView(R.id.password1);
        mPhone = getView(R.id.ed_phone);
        mCheckcode = getView(R.id.ed_checkcode);
        mTvcode = getView(R.id.tv_code);
        mTvcode.setOnClickListener(this);
        rbYan1 = getView(R.id.rb_yan1);
        rbYan2 = getView(R.id.rb_yan2);
        getView(R.id.btn_register).setOnClickListener(this);
        // 60000 ms in total with 1000 ms ticks. Each code request restarts this same instance, and
        // onDestroy cancels it.
        time = new TimeCount(60000, 1000);
        // The two listeners apply the same toggle to different fields; after either change the
        // cursor moves to the end of that field.
        rbYan1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示为可见的密码
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //隐藏密码
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //将光标移至最后
                Selection.setSelection(mPassword.getText(), mPassword.getText().length());
            }
        });

        rbYan2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示为可见的密码
                    mPassword1.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //隐藏密码
                    mPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //将光标移至最后
                Selection.setSelection(mPassword1.getText(), mPassword1.getText().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                if (isEdit()) {
                    httpRegister();
                }

                break;
            case R.id.tv_code:
                // The label is locked before the request goes out, and httpCode unlocks it if the
                // request fails. Only the phone sent for the code is trimmed.
                if (!StringUtil.isEmptyTv(mPhone)) {
                    time.start();
                    httpCode(mPhone.getText().toString().trim());
                } else {
                    ToastUtil.showToast(context, getString(R.string.input_phone));
                }
                break;
        }
    }

    /**
     * On an error or a flag other than 1, cancel stops the ticks and the call to onFinish restores
     * the clickable retry label, which cancel alone does not do.
     */
    private void httpCode(String phone) {
        RequestUtill.getInstance().getSmsCode(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
                time.cancel();
                time.onFinish();
            }

            @Override
            public void onResponse(String text) {
                HeadJson json = new HeadJson(text);
                if (json.getFlag() != 1) {
                    ToastUtil.showToast(context, "获取验证码失败");
                    time.cancel();
                    time.onFinish();
                }
            }

        }, phone);
    }

    /**
     * Field texts are read when the request is built, in the order name, password, phone, code.
     */
    private void httpRegister() {
        showfxDialog();
        RequestUtill.getInstance().getRegister(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String text) {
                // The dialog is dismissed first so that both the success and failure branches
                // leave it closed.
                dismissfxDialog();
                HeadJson headJson = new HeadJson(text);

                if (headJson.getFlag() == 1) {
                    BeUser user = headJson.parsingObject("userEntity", BeUser.class);
                    UserInfo userInfo = UserInfo.getInstance(context);
                    // The literal true means a newly registered account is always remembered; no
                    // checkbox on this screen affects it.
                    userInfo.loginUser(user, true);
                    // LoginActivity is closed before this screen, so finishing here returns to the
                    // screen that was below login rather than to the login form.
                    ActivityUtil.getInstance().finishActivity(LoginActivity.class);
                    finishActivity();
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }

        }, mUserName.getText().toString(), mPassword.getText().toString(), mPhone.getText().toString(), mCheckcode.getText().toString());
    }

    /**
     * Checks run in order and stop at the first failure: name present, password present, password
     * at least 6 characters, confirmation present, the two passwords equal, phone present, code
     * present. For example, "12345" fails the length check before the confirmation is read, and
     * "123456" against "123457" fails the match check.
     */
    public boolean isEdit() {

        if (StringUtil.isEmptyTv(mUserName)) {
            ToastUtil.showToast(context, getString(R.string.input_username));
            return false;
        } else if (StringUtil.isEmptyTv(mPassword)) {
            ToastUtil.showToast(context, getString(R.string.input_pwd));
            return false;
        }else if(mPassword.length()<6){
            ToastUtil.showToast(this,R.string.hint_password_long);
            return false;
        }else if (StringUtil.isEmptyTv(mPassword1)) {
            ToastUtil.showToast(context, getString(R.string.input_pwd1));
            return false;
        } else if (!mPassword.getText().toString().equals(mPassword1.getText().toString())) {
            ToastUtil.showToast(context, getString(R.string.input_pwd2));
            return false;
        } else if (StringUtil.isEmptyTv(mPhone)) {
            ToastUtil.showToast(context, getString(R.string.input_phone));
            return false;
        } else if (StringUtil.isEmptyTv(mCheckcode)) {
            ToastUtil.showToast(context, getString(R.string.input_code));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The countdown must not outlive the screen whose button it updates.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Same lockout timer as the reset screen: each tick disables the code label and shows the
     * whole seconds left (30999 ms shows 30), and the end re-enables it with the retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            mTvcode.setText("再次获取");
            mTvcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTvcode.setClickable(false);
            mTvcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
