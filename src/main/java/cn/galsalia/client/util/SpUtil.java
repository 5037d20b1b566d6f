/*
 * Keeps the logged-in user's fields and a welcome counter in one private SharedPreferences file.
 * getUser rebuilds a user key by key with empty-string defaults, setUser writes the same six keys,
 * and cleanUser removes them, with the option to keep the name and password. Every write uses
 * apply, so it returns at once and reaches disk in the background.
 */
package cn.galsalia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galsalia.client.activity.login.bean.BeUser;

/**
 * 类说明：本地保存的登录用户与欢迎页次数（SharedPreferences）
 */
public class SpUtil {

    private static final String NAME = "galsalia_user";
    private SharedPreferences sp;

    public SpUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的用户，没有时各字段为 ""（从不返回 null）
     */
    public BeUser getUser() {
        BeUser user = new BeUser();
        // Each key falls back to "", so a logged-out state appears as an empty userId rather than
        // a null user.
        user.setUserId(sp.getString("userId", ""));
        user.setCompanyId(sp.getString("companyId", ""));
        user.setUserName(sp.getString("userName", ""));
        user.setPassword(sp.getString("password", ""));
        user.setMobile(sp.getString("mobile", ""));
        user.setImg(sp.getString("img", ""));
        return user;
    }

    public void setUser(BeUser user) {
        // These key names must match those read in getUser and removed in cleanUser.
        sp.edit().putString("userId", user.getUserId())
                .putString("companyId", user.getCompanyId())
                .putString("userName", user.getUserName())
                .putString("password", user.getPassword())
                .putString("mobile", user.getMobile())
                .putString("img", user.getImg())
                .apply();
    }

    /**
     * 清除登录用户；keepAccount 为 true 时保留用户名和密码（登录页预填）
     */
    public void cleanUser(boolean keepAccount) {
        // userId, companyId, mobile and img are removed in every case, so a later getUser returns
        // "" for them.
        SharedPreferences.Editor editor = sp.edit().remove("userId").remove("companyId").remove("mobile").remove("img");
        if (!keepAccount) {
            editor.remove("userName").remove("password");
        }
        editor.apply();
    }

    public int getWelcomeNum() {
        // Returns 0 until setWelcomeNum has been called.
        return sp.getInt("welcomeNum", 0);
    }

    public void setWelcomeNum(int num) {
        sp.edit().putInt("welcomeNum", num).apply();
    }
}
