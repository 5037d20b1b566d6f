/*
 * Holds one order summary: store, order number, fees, status code and the ordered goods. The order
 * amount is parsed from text when read. getTotalPriceNum recomputes the goods total from each
 * item's unit price and quantity, and getStatusName maps the integer status to a display label.
 */
package cn.galsalia.client.bean.order;

import cn.galsalia.client.bean.BeGoods;

import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.util.PriceUtil;

import java.util.List;

public class BeOrderList {
    private String id;
    private String companyId;
    private String companyName;
    private String orderSn;
    private String spec;
    private String shippingFee;
    private String shoppingFee;
    private String discount;
    private int orderStatus;
    private String orderAmount;
    private String statusName;
    private List<BeGoods> orderGoodsList;

    public String getOrderSn() {
        return orderSn;
    }

    public double getOrderAmount() {
        return ParseUtil.parseDouble(orderAmount);
    }


    /**
     * Returns an empty string in place of null, so callers can show the value without a null
     * check.
     */
    public String getShippingFee() {
        return shippingFee == null ? "" : shippingFee;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Adds shopPrice × goodsNum for each item through PriceUtil and converts back to double after
     * each step. For example, items 2.5×2 and 1.2×3 give 5.0 + 3.6 = 8.6, and an empty list gives
     * 0.
     */
    public double getTotalPriceNum() {
        double sum = 0;
        for (BeGoods g : orderGoodsList) {
            sum = PriceUtil.amountAdd(sum,
                    PriceUtil.amountMultiply(g.getShopPrice(), g.getGoodsNum()).doubleValue()).doubleValue();
        }
        return sum;
    }

    public String getStatusName() {
        // Each code from 0 to 6 maps to a fixed label, and any other code gives an empty string.
        // The result is built from orderStatus alone.
        return orderStatus == 0 ? "待确认" : orderStatus == 1 ? "待发货" : orderStatus == 2 ? "待收货" : orderStatus == 3 ? "待评价" : orderStatus == 4 ? "已取消" : orderStatus == 5 ? "已完成" : orderStatus == 6 ? "待支付" : "";
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getId() {
        return id;
    }

    public String getShoppingFee() {
        return shoppingFee;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSpec() {
        return spec;
    }

    public List<BeGoods> getOrderGoodsList() {
        return orderGoodsList;
    }
}
