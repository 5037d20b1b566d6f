/*
 * Holds one collected shop as read from data: its id, display name and logo address, all read
 * through getters only.
 */
package cn.galsalia.client.activity.collcetion.bean;

/**
 * 收藏的店铺
 */
public class BeCollection {

    private String id;// 店铺id
    private String name;// 店铺名称
    private String thumbUrl;// 店铺logo

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
