/*
 * Offers a new version and installs it. In showUpdateDialog the right button starts downloadApk,
 * and the left button reports a cancel with flag 1 for a forced update and 0 otherwise.
 * downloadApk shows a progress dialog that cannot be cancelled and streams the package into
 * dirPath on OkHttp's worker thread. On the main thread it then dismisses the dialog, opens the
 * system installer and reports success. A network or write failure instead dismisses the dialog
 * and reports onUpdateError. Every listener call therefore runs on the main thread.
 */
package com.valbevik.framework.updata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valbevik.framework.R;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.OkHttpClientManager;
import com.valbevik.framework.widgets.dialog.FxDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Des: 版本更新：新版本提示对话框，下载安装包并交给系统安装
 */
public class UpdateManager {

    protected Activity activity;
    protected OnUpdateListener onUpdate;
    /**
     * Shared between downloadApk and its callbacks, and replaced on each download.
     */
    private ProgressDialog progressDialog;

    public UpdateManager(Activity activity, OnUpdateListener onUpdate) {
        this.activity = activity;
        this.onUpdate = onUpdate;
    }

    /**
     * 提示有新版本；确定下载安装，取消回调 onUpdateCancel（强制更新时为 1）
     */
    protected void showUpdateDialog(String versionName, String content, final String url, final String dirPath,
                                    final boolean isForce) {
        FxDialog dialog = new FxDialog(activity) {
            @Override
            public void onRightBtn(int flag) {
                // Confirming starts the download; no further callback comes from the dialog.
                downloadApk(url, dirPath);
            }

            @Override
            public void onLeftBtn(int flag) {
                onUpdate.onUpdateCancel(isForce ? 1 : 0);
            }
        };
        dialog.setTitle(activity.getString(R.string.fx_update_title, versionName));
        dialog.setMessage(content);
        dialog.setRightBtnText(R.string.fx_update_now);
        // Not cancelable, so Back cannot close it without a choice; a forced update therefore ends
        // in flag 1 or a download.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 下载到 dirPath，完成后安装
     */
    protected void downloadApk(String url, String dirPath) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.fx_update_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        File dir = new File(dirPath);
        dir.mkdirs();
        // The file name is the URL's last path segment, so .../files/app.apk is saved as
        // dirPath/app.apk, replacing any file with that name.
        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
        // Bound to the main Looper because OkHttp calls back on a worker thread, while dialogs and
        // the listener need the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        onUpdate.onUpdateError(ErrorCode.error(e));
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A response other than 2xx becomes an IOException so that it takes the same
                    // error path. Its body is closed first because it will not be read.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    // Both streams are closed even when a read or write throws, before the
                    // exception reaches the catch below.
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // The installer is started before onUpdateSuccess, so the listener runs while
                    // the install screen is opening.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            installApk(file);
                            onUpdate.onUpdateSuccess();
                        }
                    });
                } catch (IOException e) {
                    // Reuses onFailure, so the dismissal and error report are posted to the main
                    // thread in the same way.
                    onFailure(response.request(), e);
                }
            }
        });
    }

    /**
     * 交给系统安装程序
     */
    protected void installApk(File file) {
        // The authority must match the app's declared FileProvider, and its paths must cover
        // dirPath; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
