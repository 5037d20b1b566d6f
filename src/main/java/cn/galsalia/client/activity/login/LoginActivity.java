/*
 * Logs a user in with a phone number and a password field (edCheckCode), then loads that user's
 * cart before closing. initView fills both fields from the stored user. The remember checkbox sets
 * isRemember, which is passed to UserInfo.loginUser on success. httpLogin and initCart run as a
 * chain: a flag-1 login stores the user, and only then is the cart requested with the stored user
 * id and its result pushed into ShopCartInfo. The progress dialog that httpLogin opens stays up
 * across both requests. The menu item opens registration and the forget link opens the reset
 * screen.
 */
package cn.galsalia.client.activity.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.bean.cart.BeCartStore;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

import java.util.List;

public class LoginActivity extends FxActivity implements View.OnClickListener {
    private final int REQUEST_PROTOCOL = 1000;
    private EditText edPhone;

    /**
     * initView attaches this listener only to the login button and the forget link, so the default
     * branch handles the login button. It validates the fields and then sends the phone and
     * password field texts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                MJumpUtil.getInstance().startBaseActivity(context, ForgetActivity.class);
                break;
            default:
                if (isEdit()) {
                    httpLogin(edPhone.getText().toString(), edCheckCode.getText().toString());
                }
                break;
        }
    }

    /**
     * Reuses a shared text menu and renames its item as the register action. setFxOnMenuItemClick
     * below opens registration for any item click.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_meun, menu);
        menu.findItem(R.id.sendContent).setTitle(R.string.register);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setFxOnMenuItemClick(MenuItem item) {
        MJumpUtil.getInstance().startBaseActivity(context, RegisterAactivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.btn_login);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        setfxTitle(R.string.btn_login);
        btn_login = getView(R.id.btn_login);
        btn_login.setOnClickListener(this);
        edPhone = getView(R.id.ed_phone);
        getView(R.id.forget_pwd).setOnClickListener(this);
        edCheckCode = getView(R.id.ed_checkcode);
        rbYan = getView(R.id.rb_yan);
        rb_pwd = getView(R.id.rb_pwd);


        // Two SpUtil instances each read the stored user. An empty stored name or password leaves
        // that field blank, and a field that does get filled has its cursor placed at the end.
        String name = new SpUtil(this).getUser().getUserName();
        String pwd = new SpUtil(this).getUser().getPassword();
        if (!TextUtils.isEmpty(name)) {
            edPhone.setText(name);
            edPhone.setSelection(edPhone.getText().length());
        }
        if (!TextUtils.isEmpty(pwd)) {
            edCheckCode.setText(pwd);
            edCheckCode.setSelection(edCheckCode.getText().length());
        }

        // Keeps isRemember in step with the checkbox. It starts true, so a login where the box is
        // never toggled is remembered.
        rb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRemember = true;
                } else {
                    isRemember = false;
                }
            }
        });

        // Same show/hide toggle as on the other screens, applied to the password field edCheckCode
        // and followed by moving the cursor to its end.
        rbYan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示为可见的密码
                    edCheckCode.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //隐藏密码
                    edCheckCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //将光标移至最后
                Selection.setSelection(edCheckCode.getText(), edCheckCode.getText().length());
            }
        });
    }

    /**
     * 登录
     *
     * @param username
     * @param code
     */
    public void httpLogin(final String username, final String code) {
        // The dialog is dismissed here only when the login fails; on success it stays open while
        // initCart runs.
        showfxDialog();
        RequestUtill.getInstance().getLogin(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(LoginActivity.this, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String text) {
                HeadJson headJson = new HeadJson(text);
                if (headJson.getFlag() == 1) {
                    // Before loginUser stores the parsed user with the remember choice, the typed
                    // name and the current text of the password field are set on it.
                    BeUser user = headJson.parsingObject("userEntity", BeUser.class);
                    UserInfo userInfo = UserInfo.getInstance(context);
                    user.setUserName(username);
                    user.setPassword(edCheckCode.getText().toString());
                    userInfo.loginUser(user, isRemember);
                    initCart();
                } else {
                    dismissfxDialog();
                    ToastUtil.showToast(LoginActivity.this, headJson.getMsg());
                }
            }
        }, username, code);
    }

    /**
     * Must run after loginUser has stored the user, because the request reads the user id from
     * UserInfo.
     */
    private void initCart() {
        RequestUtill.getInstance().getCartList(context, new ResultCallback() {

            // The user is logged in whatever the cart answers, so every answer closes the screen.
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
                finishActivity();
            }

            @Override
            public void onResponse(String text) {
                HeadJson headJson = new HeadJson(text);
                // A flag-1 answer replaces the shared cart with the store list parsed from the
                // "list" key, and then the screen closes.
                if (headJson.getFlag() == 1) {
                    List<BeCartStore> storeList = headJson.parsingListArray("list", new GsonType<List<BeCartStore>>() {
                    });
                    ShopCartInfo.getInstance(context).CartListChange(storeList);
                    finishActivity();
                } else {
                    dismissfxDialog();
                    ToastUtil.showToast(context, headJson.getMsg());
                    finishActivity();
                }
            }

        }, UserInfo.getInstance(context).getUserId());
    }


    Button btn_login;
    private EditText edCheckCode;
    private CheckBox rbYan, rb_pwd;
    /**
     * Changed only by the rb_pwd listener; read when a successful login is stored.
     */
    private boolean isRemember = true;

    /**
     * 判断是否为空
     *
     * @return
     */
    private boolean isEdit() {
        // The phone is checked before the password, and only the first empty field is reported.
        // Returns true only when both fields have text.
        String phone = edPhone.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, R.string.hind_phone);
        } else {
            String checkcode = edCheckCode.getText().toString();
            if (StringUtil.isEmpty(checkcode)) {
                ToastUtil.showToast(this, R.string.hint_checkcode);
            } else {
                return true;
            }
        }
        return false;
    }
}
