/*
 * Lets a user reset a password by phone verification. The code label requests an SMS code and
 * locks itself for one minute through the TimeCount inner timer. The submit button checks four
 * fields and sends user name, phone, code and new password in one request. The request callbacks
 * share the timer and the label with TimeCount, and they end the lockout early when the SMS
 * request fails. A checkbox switches the new-password field between plain and masked text. A
 * response whose flag is 1 closes the screen; any other flag shows the server message.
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
import cn.galsalia.client.http.RequestUtill;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

public class ForgetActivity extends FxActivity implements View.OnClickListener {


    private EditText mUser_name, mEd_phone, mEd_checkcode, mPassword;
    private TextView mTv_code;
    /**
     * Created once in initView. Each code request restarts this same timer, so onDestroy can
     * cancel whichever run is active.
     */
    private TimeCount time;
    private CheckBox rbYan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.tit_forget);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget);
        mUser_name = getView(R.id.user_name);
        mEd_phone = getView(R.id.ed_phone);
        mEd_checkcode = getView(R.id.ed_checkcode);
        mPassword = getView(R.id.password1);
        mTv_code = getView(R.id.tv_code);
        mTv_code.setOnClickListener(this);
        getView(R.id.btn_register).setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms gives about sixty ticks, and the code label
        // cannot be clicked during them.
        time = new TimeCount(60000, 1000);
        rbYan = getView(R.id.rb_yan);

        rbYan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Whichever branch runs, the cursor is then placed at the end of the field so
                // typing continues after the existing text.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                if (isEdit()) {
                    httpForgetPassword();
                }
                break;
            case R.id.tv_code:
                // The countdown starts before the request is sent, so the label is locked at once;
                // httpCode unlocks it again if the request fails. Only the phone sent for the code
                // is trimmed; the reset request sends the untrimmed field texts.
                if (!StringUtil.isEmptyTv(mEd_phone)) {
                    time.start();
                    httpCode(mEd_phone.getText().toString().trim());
                } else {
                    ToastUtil.showToast(context, getString(R.string.input_phone));
                }
                break;
        }
    }

    /**
     * Field texts are read when the request is built and are passed in the order user name, phone,
     * code, new password.
     */
    private void httpForgetPassword() {
        RequestUtill.getInstance().getForgetPassword(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String text) {
                HeadJson headJson = new HeadJson(text);

                // Only flag 1 counts as success. Any other value leaves the form filled in so the
                // user can correct it and submit again.
                if (headJson.getFlag() == 1) {
                    finishActivity();
                    ToastUtil.showToast(context, "修改成功");
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }

        }, mUser_name.getText().toString(), mEd_phone.getText().toString(), mEd_checkcode.getText().toString(), mPassword.getText().toString());
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so only one toast
     * appears. For example, with name and password filled but both phone and code empty, only the
     * phone prompt is shown.
     */
    public boolean isEdit() {

        if (StringUtil.isEmptyTv(mUser_name)) {
            ToastUtil.showToast(context, getString(R.string.input_username));
            return false;
        } else if (StringUtil.isEmptyTv(mPassword)) {
            ToastUtil.showToast(context, getString(R.string.input_pwd));
            return false;
        } else if (StringUtil.isEmptyTv(mEd_phone)) {
            ToastUtil.showToast(context, getString(R.string.input_phone));
            return false;
        } else if (StringUtil.isEmptyTv(mEd_checkcode)) {
            ToastUtil.showToast(context, getString(R.string.input_code));
            return false;
        }
        return true;
    }

    /**
     * Both failure paths call cancel and then call onFinish by hand. Cancelling alone would leave
     * the label unclickable and showing the last seconds count. A flag-1 answer leaves the
     * countdown running.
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

    @Override
    protected void onDestroy() {
        // The countdown must not outlive the screen whose button it updates.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Drives the lockout on the code label: each tick disables it and shows the whole seconds
     * left, and the end re-enables it with the retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            mTv_code.setText("再次获取");
            mTv_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTv_code.setClickable(false);
            // Integer division drops the remainder, so 45300 ms left shows 45.
            mTv_code.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
