/*
 * Builds the settings list, then loads the about-page URL and the service phone from the server so
 * later taps can use them. onClick routes taps on about, password, feedback, service, update and
 * logout; password and feedback send guests to login instead. The call dialog is built once in
 * initView and reused, while the logout confirmation and the update checker are made fresh on each
 * tap. Update outcomes come back through onUpdate.
 */
package cn.galsalia.client.activity.setting;

import android.os.Bundle;
import android.view.View;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.AlertPwdActivity;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.HttpAction;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.http.UpdateApp;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.updata.OnUpdateListener;
import com.valbevik.framework.updata.UpdateManager;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.util.BaseUtil;
import com.valbevik.framework.widgets.ItemView;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;

/**
 * @Description: 设置
 */

public class SettingActivity extends FxActivity implements View.OnClickListener {

    private boolean isLogin = false;
    private FxDialog fxdialog;
    /**
     * The service phone number. httpData fills it, and it stays null until that request succeeds,
     * which keeps the call dialog from opening.
     */
    private String tel;
    private ItemView setService;
    private ItemView setUpdata;
    private String aboutUrl;

    /**
     * 自动升级
     */
    private UpdateManager manager;
    /**
     * 回调借口
     */
    protected OnUpdateListener onUpdate = new OnUpdateListener() {
        // Passed to UpdateApp when the version row is tapped. A successful update finishes only
        // this screen.
        @Override
        public void onUpdateSuccess() {
            finish();
        }

        @Override
        public void onUpdateError(String msg) {
            ToastUtil.showToast(SettingActivity.this, msg);
        }

        // Cancel flag 1 closes every activity tracked by ActivityUtil; any other flag, not just 0,
        // leaves the app running.
        @Override
        public void onUpdateCancel(int flag) {
            if (flag == 0) {// 不做任何操作

            } else if (flag == 1) {// 关闭程序
                ActivityUtil.getInstance().finishAllActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.action_settings);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        View btn_exitapp = getView(R.id.btn_exitapp);
        btn_exitapp.setOnClickListener(this);
        // The logout button is shown only to a logged-in user.
        if (UserInfo.getInstance(context).isUser()) {
            isLogin = true;
            btn_exitapp.setVisibility(View.VISIBLE);
        } else {
            isLogin = false;
            btn_exitapp.setVisibility(View.GONE);
        }

        getView(R.id.set_about).setOnClickListener(this);
        getView(R.id.set_opinion).setOnClickListener(this);
        setService = getView(R.id.set_service);
        setUpdata = getView(R.id.set_updata);
        setService.setOnClickListener(this);
        setUpdata.setOnClickListener(this);
        // The version row shows the app's version name followed by the environment string from
        // HttpAction.
        setUpdata.setRightText(new BaseUtil().getVersionName(this) + HttpAction.getInstance().getURLEnvironment());

        getView(R.id.alert_pwd).setOnClickListener(this);//修改密码
        // Built once and reused for the service call. Flag 1 marks the call action, so onRightBtn
        // dials tel only in that case and dismisses the dialog either way.
        fxdialog = new FxDialog(context) {
            @Override
            public void onRightBtn(int flag) {
                if (flag == 1) {//拨打店铺电话
                    BaseUtil.callPhone(SettingActivity.this, tel);
                }
                fxdialog.dismiss();
            }

            @Override
            public void onLeftBtn(int flag) {
                fxdialog.dismiss();
            }
        };

        // Called last, after setService has been assigned, because onResponse writes the phone
        // number into that row.
        httpData();
    }

    @Override
    public void httpData() {
        RequestUtill.getInstance().getAbout(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson h = new HeadJson(response);
                if (h.getFlag() == 1) {
                    // Both values are updated only on flag 1. On failure they keep whatever they
                    // held before.
                    aboutUrl = h.parsingString("aboutUrl");
                    tel = h.parsingString("tel");
                    setService.setRightText(tel);
                } else {
                    ToastUtil.showToast(context, h.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_about:
                // aboutUrl may still be null if the about request has failed or not yet returned.
                MJumpUtil.getInstance().startWebActivity(context, aboutUrl, "关于我们");
                break;
            case R.id.alert_pwd:
                // Changing the password and sending feedback both need a logged-in user; a guest
                // is sent to the login screen instead.
                if (UserInfo.getInstance(context).isUser()) {
                    MJumpUtil.getInstance().startBaseActivity(context, AlertPwdActivity.class);
                } else {
                    MJumpUtil.getInstance().startBaseActivity(context, LoginActivity.class);
                }

                break;
            case R.id.set_opinion:
                if (UserInfo.getInstance(context).isUser()) {
                    MJumpUtil.getInstance().startBaseActivity(context, OpinionActivity.class);
                } else {
                    MJumpUtil.getInstance().startBaseActivity(context, LoginActivity.class);
                }

                break;
            case R.id.set_service:
                // The tap does nothing until the about request has supplied a phone number.
                if (!StringUtil.isEmpty(tel)) {
                    fxdialog.setTitle(tel);
                    fxdialog.setRightBtnText(R.string.btn_call);
                    fxdialog.setMessageHide(View.GONE);
                    // Flag 1 is what makes onRightBtn dial the number instead of only dismissing.
                    fxdialog.setFlag(1);
                    fxdialog.show();
                }
                break;
            case R.id.set_updata:
                // A new UpdateApp is created on each tap and reports its result through onUpdate.
                UpdateApp manager = new UpdateApp(this, onUpdate);
                manager.checkUpdateOrNot();
                break;
            case R.id.btn_exitapp:
                //退出登录
                FxDialog fxDialog = new FxDialog(context) {
                    @Override
                    public void onRightBtn(int flag) {
                        UserInfo.getInstance(SettingActivity.this.context).exitLogin();
                        SettingActivity.this.finishActivity();
                    }

                    @Override
                    public void onLeftBtn(int flag) {
                        SettingActivity.this.dismissfxDialog();
                    }
                };
                fxDialog.setTitle(R.string.dia_exit_login);
                fxDialog.show();
                break;
        }
    }

}
