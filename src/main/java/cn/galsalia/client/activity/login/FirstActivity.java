/*
 * Launch screen: it hides the title bar and goes full screen, checks for an app update in
 * handlerUpdate, and in handlerWelcome chooses the next screen and then finishes.
 */
package cn.galsalia.client.activity.login;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.constant.AppInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.UpdateApp;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpUtil;

import com.valbevik.framework.ui.base.FxFirstActivity;

/**
 * 启动页
 * 
 */
public class FirstActivity extends FxFirstActivity {

	@Override
	protected void handlerUpdate() {
		UpdateApp manager=new UpdateApp(FirstActivity.this, onUpdate);
		manager.checkUpdateOrNotAuto();
	}

	@Override
	protected void initView() {

	}
	
	@Override
	public void setStatusBar() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void handlerWelcome() {
		SpUtil spUtil=new SpUtil(FirstActivity.this);
		// The welcome screen shows once per AppInfo.welcome value: a stored 1 against a constant
		// of 2 shows it and stores 2, so later launches skip it.
		if(spUtil.getWelcomeNum()<AppInfo.welcome){
			spUtil.setWelcomeNum(AppInfo.welcome);
			MJumpUtil.getInstance().startBaseActivity(context, WelcomeActivity.class);
		}else {
			BeUser beUser=spUtil.getUser();
			// An empty saved user id means no earlier login, so the session is cleared instead of
			// restored.
			if(!"".equals(beUser.getUserId())){
			    UserInfo.getInstance(context).loginUser(beUser,true);
			}else{
			    UserInfo.getInstance(context).exitLogin();
			}
			MJumpUtil.getInstance().startBaseActivity(context, MainActivity.class);
		}
		// Finishing keeps Back from returning to this screen.
		finishActivity();
	}

}
