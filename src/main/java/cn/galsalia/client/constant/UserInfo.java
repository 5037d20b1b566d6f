/*
 * Keeps the logged-in user as a process-wide singleton backed by SpUtil storage. The constructor
 * loads the user from storage at once. isUser is set false when the stored company id is empty or
 * null. loginUser and exitLogin update storage, the cached user and the JPush alias together, and
 * close drops the instance so the next getInstance reloads from storage.
 */
package cn.galsalia.client.constant;

import android.content.Context;

import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.util.SpUtil;

import com.valbevik.framework.platforms.jpush.JpushUtil;
import com.valbevik.framework.text.StringUtil;

public class UserInfo {
    private static UserInfo userinfo;
    private Context context;
    private BeUser user;
    private String companyId;
    private boolean isUser;

    public void close() {
        context = null;
        user = null;
        isUser = false;
        userinfo = null;
    }

    /**
     * Reads from the cached user, not the companyId field. It needs a cached user because, unlike
     * getUserId, it does not reload from storage first.
     */
    public String getCompanyId() {
        return user.getCompanyId();
    }

    private UserInfo(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity or
        // service that created it.
        this.context = context.getApplicationContext();
        getUser();
    }

    public static UserInfo getInstance(Context c) {
        if (userinfo == null) {
            synchronized (UserInfo.class) {
                userinfo = new UserInfo(c);
            }
        }
        return userinfo;

    }

    public BeUser getUser() {
        if (user == null) {
            SpUtil sp = new SpUtil(context);
            user = sp.getUser();
            // This flag is only recomputed when the user has to be reloaded. loginUser and
            // exitLogin set it directly.
            if (StringUtil.sameStr(user.getCompanyId(),"")|| user.getCompanyId() == null)
                isUser = false;
            else isUser = true;
        }
        return user;
    }

    public void loginUser(BeUser userinfo, boolean isRemember) {
        SpUtil sp = new SpUtil(context);
        // With isRemember false the stored user is cleared, so the login is held only in this
        // in-memory instance.
        if (isRemember)
            sp.setUser(userinfo);
        else
            sp.cleanUser(false);

        isUser = true;
        user = userinfo;

        JpushUtil.startJpushAlias(context, userinfo.getUserId());
    }

    public void exitLogin() {
        isUser = false;

        SpUtil sp = new SpUtil(context);
        sp.cleanUser(false);
        user = null;
        JpushUtil.stopJpushAlias(context);
    }

    public String getUserId() {
        // Goes through getUser, so a null cached user is reloaded from storage first.
        return getUser().getUserId();
    }

    public boolean isUser() {
        return isUser;
    }

    /**
     * Changes only the cached user object. Storage is not written here.
     */
    public void setUser(String nickName, String avator) {
        user.setUserName(nickName);
        user.setAvator(avator);
    }
}
