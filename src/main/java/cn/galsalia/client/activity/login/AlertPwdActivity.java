/*
 * Lets a signed-in user change their password with old, new and confirm fields, each having a
 * checkbox that shows or hides its text. The submit button runs isEdit, and only when every check
 * passes does httpData send the request. A successful change logs the user out and closes the
 * screen.
 */
package cn.galsalia.client.activity.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.galsalia.client.R;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

/**
 * 修改密码
 * 
 */
public class AlertPwdActivity extends FxActivity implements View.OnClickListener {

	private EditText mOld_pwd;
	private EditText mNew_pwd;
	private EditText mNew_pwd1;
	private CheckBox rbYan1;
	private CheckBox rbYan2;
	private CheckBox rbYan3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
		setfxTitle(R.string.tit_alert);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_alert);
		mOld_pwd=getView(R.id.old_pwd);
		mNew_pwd=getView(R.id.new_pwd);
		mNew_pwd1=getView(R.id.new_pwd1);
		rbYan1=getView(R.id.rb_yan1);
		rbYan2=getView(R.id.rb_yan2);
		rbYan3=getView(R.id.rb_yan3);
		// Checked shows the text plainly; unchecked restores the password variation that masks it.
		rbYan1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mOld_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					mOld_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Keeps the cursor at the end of the typed text after the input type changes.
				Selection.setSelection(mOld_pwd.getText(), mOld_pwd.getText().length());
			}
		});
		
		rbYan2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mNew_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    mNew_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Selection.setSelection(mNew_pwd.getText(), mNew_pwd.getText().length());
			}
		});
		
		rbYan3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mNew_pwd1.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    mNew_pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Selection.setSelection(mNew_pwd1.getText(), mNew_pwd1.getText().length());
			}
		});
		
		getView(R.id.btn_register).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			if(isEdit()){
				httpData();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 数据验证
	 */
	public boolean isEdit() {
		// Checks run in order and only the first failure is toasted; e.g. old "abc" and new
		// "12345" stops at the length rule, because 5 is below 6, before the confirm field is
		// looked at.
		boolean b = false;
		if (StringUtil.isEmpty(mOld_pwd.getText().toString())) {
			ToastUtil.showToast(context, getString(R.string.toast_old));
		} else if (StringUtil.isEmpty(mNew_pwd.getText().toString())) {
			ToastUtil.showToast(context, getString(R.string.toast_new));
		} else if(mNew_pwd.length()<6){
			ToastUtil.showToast(this, R.string.hint_password_long);
		} 
		else if (StringUtil.isEmpty(mNew_pwd1.getText().toString())) {
			ToastUtil.showToast(context, getString(R.string.toast_new1));
		}else if(!mNew_pwd.getText().toString().equals(mNew_pwd1.getText().toString())){
			ToastUtil.showToast(context, getString(R.string.toast_pwd));
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * 验证成功获取数据
	 */
	@Override
	public void httpData() {
		showfxDialog();
		// Arguments after the callback go in the order user id, new password, old password.
		RequestUtill.getInstance().getChangPassword(context, new ResultCallback() {
			
			@Override
			public void onResponse(String response) {
				dismissfxDialog();
				HeadJson headJson=new HeadJson(response);
				if(headJson.getFlag()==1){
					// The stored login is cleared after success, so the user must sign in again
					// with the new password.
					UserInfo.getInstance(context).exitLogin();
					ToastUtil.showToast(context, "密码修改成功！");
					finishActivity();
				}else{
					ToastUtil.showToast(context, headJson.getMsg());
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, ErrorCode.error(e));
				dismissfxDialog();
			}
		}, UserInfo.getInstance(context).getUserId(),mNew_pwd.getText().toString(),mOld_pwd.getText().toString());
		
	}
	
}
