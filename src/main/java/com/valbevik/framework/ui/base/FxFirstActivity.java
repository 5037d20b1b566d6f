/*
 * Base for a launch screen. handlerUpdate is posted to run once after onCreate. The onUpdate
 * listener moves on to handlerWelcome after success, an error or cancel flag 0, and for flag 1
 * finishes every activity ActivityUtil tracks.
 */
package com.valbevik.framework.ui.base;

import android.os.Bundle;
import android.os.Handler;

import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.updata.OnUpdateListener;
import com.valbevik.framework.util.ActivityUtil;

/**
 * Des: 启动页基类：先检查更新（handlerUpdate），更新步骤结束后进入 handlerWelcome
 */
public abstract class FxFirstActivity extends FxActivity {

    /**
     * 更新检查的回调：除拒绝强制更新外都继续启动
     */
    protected OnUpdateListener onUpdate = new OnUpdateListener() {
        @Override
        public void onUpdateSuccess() {
            handlerWelcome();
        }

        @Override
        public void onUpdateError(String msg) {
            handlerWelcome();
        }

        @Override
        public void onUpdateCancel(int flag) {
            // Flag 1 comes from showUpdateDialog when a forced update is refused, so the app
            // closes instead of continuing.
            if (flag == 1) {
                ActivityUtil.getInstance().finishAllActivity();
            } else {
                handlerWelcome();
            }
        }
    };

    protected abstract void handlerUpdate();

    protected abstract void handlerWelcome();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting delays handlerUpdate until onCreate has returned, so a subclass's own setup
        // after super.onCreate runs first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                handlerUpdate();
            }
        });
    }
}
