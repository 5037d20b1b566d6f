/*
 * Serializable detail record for one goods item: the goods itself, gallery image strings, stock
 * rows, the price range, single-choice attributes, the shop as a BeStore and the unselected
 * attributes, all exposed only through getters.
 */
package cn.galsalia.client.activity.goods.bean;

import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */
public class BeGoodsBase implements Serializable {

    private BeGoods goods;

    private List<String> goodsGallery;

    /**
     * 库存
     */
    private List<BeStock> stock;

    /**
     * 最大价格
     */
    private String maxPrice;

    /**
     * 最小价格
     */
    private String minPrice;

    /**
     * 单选属性
     */
    private List<BeAttribute> singleAttribute;

    /**
     * 商家信息
     */
    private BeStore company;

    /**
     * 未勾选的属性
     */
    private List<BeUnPay> unPayAttrList;

    public List<BeStock> getStock() {
        return stock;
    }

    public List<BeUnPay> getUnPayAttrList() {
        return unPayAttrList;
    }

    public List<String> getGoodsGallery() {
        return goodsGallery;
    }

    /**
     * Returns the same field as getStock, so both names give the same list reference.
     */
    public List<BeStock> getStocks() {
        return stock;
    }

    public List<BeAttribute> getSingleAttribute() {
        return singleAttribute;
    }

    /**
     * Both price bounds are strings, so callers must parse them before comparing.
     */
    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public BeStore getCompany() {
        return company;
    }

    public BeGoods getGoods() {
        return goods;
    }

}
