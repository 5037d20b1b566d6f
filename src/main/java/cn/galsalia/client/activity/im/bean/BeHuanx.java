/*
 * Holds a chat user's avatar, id, nickname and phone through read-only getters; getIcon returns
 * the avator field.
 */
package cn.galsalia.client.activity.im.bean;

public class BeHuanx {
    
    private String avator;
    private String hxId;
    private String nickName;
    private String phone;
    public String getPhone() {
        return phone;
    }
    public String getHxId() {
        return hxId;
    }
    public String getIcon() {
        return avator;
    }
    public String getNickName() {
        return nickName;
    }

}
