/*
 * Checks the server's latest app version, then prompts an update, reports success or shows an
 * up-to-date toast. Both public entry points share checkUpdate and differ only in isAuto: the
 * automatic check tells the listener there is nothing to do, and the manual check shows a toast
 * instead. A network error, a flag other than 1 or a missing entity goes to onUpdateError. The
 * installed version code comes from the package manager and falls back to 0.
 */
package cn.galsalia.client.http;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.FxApplication;

import com.squareup.okhttp.Request;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.updata.OnUpdateListener;
import com.valbevik.framework.updata.UpdateManager;

/**
 * 类说明：检查服务器版本，有新版本时提示下载安装
 */
public class UpdateApp extends UpdateManager {

    public UpdateApp(Activity activity, OnUpdateListener onUpdate) {
        super(activity, onUpdate);
    }

    /**
     * 启动时自动检查：无新版本或出错都回调，启动流程继续
     */
    public void checkUpdateOrNotAuto() {
        checkUpdate(true);
    }

    /**
     * 手动检查（设置页）：已是最新版本时提示
     */
    public void checkUpdateOrNot() {
        checkUpdate(false);
    }

    private void checkUpdate(final boolean isAuto) {
        RequestUtill.getInstance().getUpdateApp(activity, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                onUpdate.onUpdateError(ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson headJson = new HeadJson(response);
                // A flag other than 1 yields null here, so a failed request and a missing entity
                // share one error path carrying the server message.
                BeVersion version = headJson.getFlag() == 1 ? headJson.parsingObject("entity", BeVersion.class) : null;
                if (version == null) {
                    onUpdate.onUpdateError(headJson.getMsg());
                } else if (version.versionCode > getVersionCode()) {
                    // An isForce of 1 makes the dialog a forced update and any other value an
                    // optional one; the download is saved in the application's directory path.
                    showUpdateDialog(version.versionName, version.content, version.downloadUrl,
                            FxApplication.getInstance().getDirPath(), version.isForce == 1);
                } else if (isAuto) {
                    onUpdate.onUpdateSuccess();
                } else {
                    ToastUtil.showToast(activity, R.string.toast_new_version);
                }
            }
        });
    }

    private int getVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package reads as version 0.
            return 0;
        }
    }

    /**
     * 服务器版本信息（entity）
     */
    public static class BeVersion {
        /**
         * Compared with the installed versionCode to decide whether to prompt.
         */
        int versionCode;
        String versionName;
        String content;
        String downloadUrl;
        /**
         * Only the value 1 counts as forced.
         */
        int isForce;
    }
}
