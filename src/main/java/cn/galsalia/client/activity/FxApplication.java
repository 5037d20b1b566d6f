/*
 * Application subclass that, on creation, sets the shared OkHttp client's connect timeout, stores
 * itself in static fields and picks a working directory. The directory is "/Tbyg/" under external
 * storage when that is mounted, and under the app cache directory otherwise. getInstance returns
 * the stored object and builds a bare one only if onCreate has not yet assigned it.
 */
package cn.galsalia.client.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.valbevik.framework.http.OkHttpClientManager;
import com.valbevik.framework.text.StringUtil;

import java.util.concurrent.TimeUnit;

/**
 * 程序初始化
 */
public class FxApplication extends Application {

    public static Context applicationContext;
    private static FxApplication instance;
    private String dirPath;

    public static FxApplication getInstance() {
        if (instance == null) {
            synchronized (FxApplication.class) {
                if (instance == null) {
                    instance = new FxApplication();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 100000 ms is a 100-second connect timeout for every request made through the shared
        // client.
        OkHttpClientManager.getInstance().getOkHttpClient().setConnectTimeout(100000, TimeUnit.MILLISECONDS);
        applicationContext = this;
        // Assigned here so that getInstance hands out the system-created application, whose
        // dirPath is set.
        instance = this;
        if (StringUtil.sameStr(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tbyg/";
        } else {
            dirPath = getCacheDir().getAbsolutePath() + "/Tbyg/";
        }
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

}
