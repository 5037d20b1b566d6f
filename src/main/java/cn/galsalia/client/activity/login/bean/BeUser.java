package cn.galsalia.client.activity.login.bean;

/**
 * 登录用户: filled by Gson from the server's "userEntity" / "entity" and stored by SpUtil.
 * The avatar is one value, "img"; getAvator/setAvator read and write the same field.
 */
public class BeUser {
    private String userId;
    private String companyId;
    private String userName;
    private String password;
    private String mobile;
    private String img;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAvator() {
        return img;
    }

    public void setAvator(String avator) {
        this.img = avator;
    }
}
