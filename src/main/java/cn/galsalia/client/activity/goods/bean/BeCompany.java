/*
 * Shop summary with name, logo, ratings and goods counts, all held as strings, including the
 * scores and counts, so callers must parse them before any arithmetic. Unlike the other beans here
 * it does not implement Serializable, so it cannot be passed as a serializable intent extra.
 */
package cn.galsalia.client.activity.goods.bean;

/**
 * 商家
 */
public class BeCompany {

    // 店铺id
    private String id;

    // 店铺名称
    private String name;

    // 店铺logo
    private String thumbUrl;

    // 描述评分
    private String descScore;

    // 物流评分
    private String logScore;

    // 服务评分
    private String serviceScore;

    // 关注人数
    private String focusNum;

    // 全部商品数量
    private String allGoods;

    // 新品数量
    private String newGoods;

    public String getAllGoods() {
        return allGoods;
    }

    public String getDescScore() {
        return descScore;
    }

    public String getFocusNum() {
        return focusNum;
    }

    public String getId() {
        return id;
    }

    public String getLogScore() {
        return logScore;
    }

    public String getName() {
        return name;
    }

    public String getNewGoods() {
        return newGoods;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

}
