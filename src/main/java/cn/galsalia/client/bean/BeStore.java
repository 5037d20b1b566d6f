/*
 * Models a store with its goods list and a running goods total, used both as store info and as a
 * cart group. addGoods, addGoodsNum, reduceGoods and setGoods change quantities in goodsList and
 * shift goodsAmount by the matching price. They find existing items through BeGoods.equals, that
 * is by goods id plus attribute id. getGoodsAmount sums the list only while the total is zero or
 * below, and getInitGoodsAmount always sums again. Selecting the store can carry through to each
 * goods item.
 */
package cn.galsalia.client.bean;

import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.util.PriceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店铺
 */
public class BeStore implements Serializable {

    private String allGoods;// "": "商品总数",
    private String attentionFlag;// "": "是否关注标志(0.未关注,1.已关注)",
    private String couponsIds; //红包ID
    private String descScore;//":"商品描述评分",
    private String fee;//":"运费",
    private String focusNum; //":"关注数量",
    private double goodsAmount; //":"商品总金额",
    private double goodsAmountTemp;
    private boolean isSelect;
    private String logScore;//":"物流 评分",
    private String message;
    private String newGoods;//":"新商品数量",
    private String productId;//":"产品线ID",
    private double selectPrice;//":"选购金额",
    private String serviceScore;//":"服务评分",
    private String thumbUrl;//":"缩略图URL",
    private String companyId = this.id;//":"公司ID",
    /**
     * Starts as the text "0.0", not null, so getSendPrice has text to parse when no value was
     * given.
     */
    private String sendPrice = "0.0";//":"运费",

    private String id;  //id
    private String name; //店铺名字
    private List<BeGoods> goodsList; //商品列表


    public BeStore() {
    }

    public BeStore(String id, String name, List<BeGoods> goodsList, String sendPrice) {
        this.id = id;
        this.name = name;
        this.goodsList = goodsList;
        this.sendPrice = sendPrice;
    }

    public void setCouponsIds(String couponsIds) {
        this.couponsIds = couponsIds;
    }


    public String getCouponsIds() {
        return couponsIds;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getAttentionFlag() {
        return ParseUtil.parseInt(attentionFlag);
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProductId() {
        return productId;
    }

    public double getServiceScore() {
        // A null or empty score reads as 0 without reaching the parser; any other value is parsed.
        return serviceScore == null || "".equals(serviceScore) ? 0 : ParseUtil.parseDouble(serviceScore);
    }

    public String getAllGoods() {
        return allGoods;
    }

    public double getDescScore() {
        return descScore == null || "".equals(descScore) ? 0 : ParseUtil.parseDouble(descScore);
    }

    public String getFocusNum() {
        return focusNum;
    }

    public double getLogScore() {
        return logScore == null || "".equals(logScore) ? 0 : ParseUtil.parseDouble(logScore);
    }

    public String getNewGoods() {
        return newGoods;
    }


    public double getSendPrice() {
        return ParseUtil.parseDouble(sendPrice);
    }


    public void setSendPrice(String sendPrice) {
        this.sendPrice = sendPrice;
    }


    public double getSelectPrice() {
        return selectPrice;
    }

    public void setSelectPrice(double selectPrice) {
        this.selectPrice = selectPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGoodsList(List<BeGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public double getGoodsAmount() {
        // A total of 0 or below counts as not yet computed: it is summed from the list and kept in
        // goodsAmount. Example: 2 × 5.0 plus 1 × 3.0 gives 13.0. An empty list leaves it at 0, so
        // it is summed again on each call.
        if (goodsAmount <= 0) {
            for (BeGoods g : getGoodsList()) {
                goodsAmount += PriceUtil.amountMultiply(g.getGoodsNumber(), g.getShopPrice()).doubleValue();
            }
        }
        return goodsAmount;
    }

    public double getInitGoodsAmount() {
        // Reset first so the sum replaces any earlier total instead of adding to it.
        goodsAmount = 0;
        for (BeGoods g : getGoodsList()) {
            goodsAmount += PriceUtil.amountMultiply(g.getGoodsNumber(), g.getShopPrice()).doubleValue();
        }
        return goodsAmount;
    }


    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public double getGoodsAmountTemp() {
        return goodsAmountTemp;
    }

    public void setGoodsAmountTemp(double goodsAmountTemp) {
        this.goodsAmountTemp = goodsAmountTemp;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect() {
        this.isSelect = !isSelect;
    }

    /**
     * isCompany sets the store's flag; when isGoods is true the same value is copied to each goods
     * item, otherwise items keep their own.
     */
    public void setSelect(boolean isCompany, boolean isGoods) {
        isSelect = isCompany;
        if (isGoods) {
            for (BeGoods gg : getGoodsList()) {
                gg.setSelect(isCompany);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFee() {
        return fee;
    }

    public double getDoubleFee() {
        return ParseUtil.parseDouble(fee);
    }

    public List<BeGoods> getGoodsList() {
        // Creates an empty list on first access when none was set, so the loops here and callers
        // can iterate without a null check.
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        return goodsList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeStore beStore = (BeStore) o;

        return !(id != null ? !id.equals(beStore.id) : beStore.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }


    public void addGoodsNum(BeGoods goods) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        int index = goodsList.indexOf(goods);
        if (index >= 0) {
            BeGoods goods1 = goodsList.get(index);
            // An existing entry keeps its object and gains the incoming quantity, so 2 in the list
            // plus 3 added gives 5; in both branches the total rises by incoming price × incoming
            // quantity.
            goods1.setGoodsNum(goods1.getGoodsNum() + goods.getGoodsNum());
            goodsList.set(index, goods1);
        } else {
            goodsList.add(goods);
        }
        goodsAmount = PriceUtil.amountAdd(goodsAmount,
                PriceUtil.amountMultiply(goods.getShopPrice(), goods.getGoodsNum()).doubleValue()).doubleValue();

    }

    public void addGoods(BeGoods goods) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        int index = goodsList.indexOf(goods);
        if (index >= 0) {
            BeGoods goods1 = goodsList.get(index);
            // An existing entry goes up by one, stopping at 999; a goods item not yet listed is
            // added as it is.
            goods1.addGoodsNumber();
            goodsList.set(index, goods1);
        } else {
            goodsList.add(goods);
        }
        // In both branches the total rises by one unit price of the passed goods.
        goodsAmount = PriceUtil.amountAdd(goodsAmount, goods.getShopPrice()).doubleValue();
    }

    public void reduceGoods(BeGoods goods) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        // Goods not in the list leave both the list and the total unchanged.
        int index = goodsList.indexOf(goods);
        if (index >= 0) {
            BeGoods goods1 = goodsList.get(index);
            goods1.reduceGoodsNumber();
            // One unit price comes off the total; once the count reaches 0 the entry is removed.
            goodsAmount = PriceUtil.amountAdd(goodsAmount, goods.getShopPrice() * -1).doubleValue();
            if (goods1.getGoodsNum() <= 0) {
                goodsList.remove(goods1);
            } else {
                goodsList.set(index, goods1);
            }
        }
    }

    public void clean() {
        // Drops all goods and the total; the list object is replaced rather than cleared, so any
        // holder of the old list keeps its contents.
        goodsAmount = 0;
        goodsList = new ArrayList<>();
    }

    public void setGoods(BeGoods goods) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        int index = goodsList.indexOf(goods);
        if (index >= 0) {
            BeGoods goods1 = goodsList.get(index);
            // Sets an absolute quantity and shifts the total by price × difference: 2 in the list
            // set to 5 at price 4.0 adds 12.0, while set to 0 it subtracts 8.0 and removes the
            // entry.
            int num = goods.getGoodsNum() - goods1.getGoodsNum();
            goodsAmount = PriceUtil.amountAdd(goodsAmount, goods.getShopPrice() * num).doubleValue();
            goods1.setGoodsNum(goods.getGoodsNum());
            if (goods1.getGoodsNum() == 0) {
                goodsList.remove(goods1);
            } else {
                goodsList.set(index, goods1);
            }
        } else {
            // A new item is added only when its quantity is above 0; otherwise nothing changes.
            if (goods.getGoodsNum() > 0) {
                goodsAmount = PriceUtil.amountAdd(goodsAmount, goods.getShopPrice() * goods.getGoodsNum()).doubleValue();
                goodsList.add(goods);
            }
        }
    }

}
