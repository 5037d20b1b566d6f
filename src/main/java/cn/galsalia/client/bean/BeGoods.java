/*
 * Models one goods item as it arrives from the server and as it sits in a cart or order: ids,
 * names, prices, discount, stock, selection and a quantity. Discounted prices follow one rule:
 * discountType 0 adds discountValue to a base amount, 1 multiplies by it, and any other value
 * keeps the base; the result is stored in shopPrice. Equality uses the goods id and the attribute
 * id together. BeStore relies on this when it finds an item in its list to merge or adjust.
 */
package cn.galsalia.client.bean;

import com.valbevik.framework.util.PriceUtil;

import java.io.Serializable;

public class BeGoods implements Serializable, Cloneable {

    private String catId;//所属分类ID
    private String companyId;//公司ID
    private int discountType;//0.人民币，1.百分比
    private Double discountValue;//数值
    private String goodsName;//商品名称
    private String id;//商品ID
    private String originalImg;//原始图片
    private String salesNum;//销售量
    private String spec;//规格
    private String goodsAttrId;//商品属性ID
    private double actualPrice;//商品原价 初次购买的金额
    private double shopPrice;//销售最终价格
    private String stock;//库存
    private boolean isSelect;//是否选中
    private int goodsNum;//数量
    private String cartId;
    private String goodsAttrName;
    private String remark;
    private String goodsAttrStr;
    private String goodsAppDesc;
    /**
     * A second quantity field; getGoodsNumber prefers it over goodsNum whenever it is non-zero.
     */
    private int goodsNumber;

    public double getSendPrice() {
        return sendPrice;
    }

    public void setSendPrice(double sendPrice) {
        this.sendPrice = sendPrice;
    }

    private double sendPrice;

    public BeGoods() {

    }
    public String getGoodsAppDesc() {
        return goodsAppDesc;
    }

    public BeGoods(String cartId, String companyId, int discountType, double discountValue, String goodsName, String id, String originalImg, double shopPrice, String goodsAttrId, String goodsAttrName, int goodsNum, double sendPrice) {
        this.cartId = cartId;
        this.companyId = companyId;
        this.discountType = discountType;
        this.discountValue = discountValue;
        this.goodsName = goodsName;
        this.id = id;
        this.originalImg = originalImg;
        this.shopPrice = shopPrice;
        this.goodsAttrId = goodsAttrId;
        this.goodsAttrName = goodsAttrName;
        this.goodsNum = goodsNum;
        this.sendPrice = sendPrice;
    }

    public int getGoodsNumber() {
        // Example: goodsNumber 0 with goodsNum 3 gives 3; goodsNumber 2 gives 2 whatever goodsNum
        // holds.
        return goodsNumber ==0?goodsNum:goodsNumber;
    }

    public String getCartId() {
        return cartId;
    }

    public String getGoodsAttrStr() {
        return goodsAttrStr;
    }

    public void setGoodsAttrStr(String goodsAttrStr) {
        this.goodsAttrStr = goodsAttrStr;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public void setSalesNum(String salesNum) {
        this.salesNum = salesNum;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setGoodsAttrId(String goodsAttrId) {
        this.goodsAttrId = goodsAttrId;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getGoodsAttrId() {
        return goodsAttrId;
    }

    /**
     * Same effect as setGoodsNum.
     */
    public void setNumber(int number) {
        this.goodsNum = number;
    }

    public String getStock() {
        return stock;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShopPrice(double shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoodsAttrName() {
        // A null or empty attribute name falls back to the remark, and getRemark turns null into
        // "", so this never returns null.
        return goodsAttrName == null || "".equals(goodsAttrName) ? getRemark() : goodsAttrName;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setGoodsAttrName(String goodsAttrName) {
        this.goodsAttrName = goodsAttrName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Flips the flag on each call, unlike the setters that take a value.
     */
    public void setIsSelect() {
        this.isSelect = !isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getDiscountType() {
        return discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public double getShopPrice() {
        // A sale price of exactly 0.0 counts as unset, so the original price is returned.
        return shopPrice == 0.0 ? actualPrice : shopPrice;
    }

    public String getCatId() {
        return catId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getId() {
        return id;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public String getSalesNum() {
        return salesNum;
    }

    public String getSpec() {
        return spec;
    }

    /**
     * Sets shopPrice from money by the discount rule, exactly as setShopPriceDiscount does: with
     * money 100, type 0 and discountValue -10 gives 90, and type 1 with discountValue 0.8 gives
     * 80.
     */
    public void getNumber(double money) {
        if (discountType == 0) {
            shopPrice = PriceUtil.amountAdd(money, discountValue).doubleValue();
        } else if (discountType == 1) {
            shopPrice = PriceUtil.amountMultiply(money, discountValue).doubleValue();
        } else {
            shopPrice = money;
        }
    }
    public void setShopPriceDiscount(double money) {
        if (discountType == 0) {
            shopPrice = PriceUtil.amountAdd(money, discountValue).doubleValue();
        } else if (discountType == 1) {
            shopPrice = PriceUtil.amountMultiply(money, discountValue).doubleValue();
        } else {
            shopPrice = money;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two items match when both id and goodsAttrId match, with two nulls counted equal, so one
        // product in two attributes makes two entries in BeStore's list.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeGoods beGoods = (BeGoods) o;

        if (id != null ? !id.equals(beGoods.id) : beGoods.id != null) return false;
        return goodsAttrId != null ? goodsAttrId.equals(beGoods.goodsAttrId) : beGoods.goodsAttrId == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so hashed collections agree with it.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (goodsAttrId != null ? goodsAttrId.hashCode() : 0);
        return result;

    }

    //订单-初次购买的金额
    public double getInitialPrice() {
        return actualPrice;
    }

    public double getActualPrice() {
        // Applies the discount rule to actualPrice and stores the result in shopPrice before
        // returning it, so each call overwrites whatever shopPrice held.
        if (discountType == 0) {
            shopPrice = PriceUtil.amountAdd(actualPrice, discountValue).doubleValue();
        } else if (discountType == 1) {
            shopPrice = PriceUtil.amountMultiply(actualPrice, discountValue).doubleValue();
        } else {
            shopPrice = actualPrice;
        }
        return shopPrice;
    }

    public void addGoodsNumber() {
        // Quantity stops at 999; further calls do nothing.
        if (goodsNum < 999) goodsNum++;
    }

    public void reduceGoodsNumber() {
        // Quantity never goes below 0.
        if (goodsNum > 0) goodsNum--;
    }

    @Override
    public BeGoods clone() {
        BeGoods copy = null;
        try {
            // Every field is a primitive, String or Double, so the shallow copy shares no mutable
            // state; changing the copy's quantity leaves the original alone.
            copy = (BeGoods) super.clone();//浅复制
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
