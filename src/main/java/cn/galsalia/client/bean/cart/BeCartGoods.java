/*
 * Holds one cart line item as read from data: goods, chosen attribute, discount, quantity, and the
 * owning company and user. Price, send price and discount value are kept as strings. They are
 * turned into doubles through ParseUtil.parseDouble each time they are read.
 */
package cn.galsalia.client.bean.cart;

import com.valbevik.framework.text.ParseUtil;

public class BeCartGoods {
    private String id;
    private String companyId;
    private String goodsId;
    private String goodsName;
    private String goodsImg;
    private String goodsAttrId;
    private String goodsAttrName;
    private int discountType;
    private String discountValue;
    private int goodsNum;
    private String price;
    private String sendPrice;
    private String userId;
    private String companyName;
    private String saleFlag;


    public String getSaleFlag() {
        return saleFlag;
    }

    /**
     * Parsed on every call. ShopCartInfo.CartListChange adds these values up per store to form the
     * store's send price.
     */
    public double getSendPrice() {
        return ParseUtil.parseDouble(sendPrice);
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getPrice() {
        return ParseUtil.parseDouble(price);
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public String getGoodsAttrId() {
        return goodsAttrId;
    }

    public String getGoodsAttrName() {
        return goodsAttrName;
    }

    public int getDiscountType() {
        return discountType;
    }

    public double getDiscountValue() {
        return ParseUtil.parseDouble(discountValue);
    }
}
