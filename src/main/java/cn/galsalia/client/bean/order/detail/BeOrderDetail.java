/*
 * Holds the full detail of one order: amounts, timestamps, payment method, delivery address, goods
 * and the store's BeHuanx contact. The status is stored as text. getOrderStatus parses it to an
 * int. getOrderStatusName builds an HTML heading from it and, for codes 1, 2, 3 and 5, appends the
 * payment label from getPayId.
 */
package cn.galsalia.client.bean.order.detail;

import cn.galsalia.client.activity.im.bean.BeHuanx;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.adds.BeAddress;

import com.valbevik.framework.text.ParseUtil;

import java.util.List;

public class BeOrderDetail {
    private String id;
    private String orderSn;
    private String orderAmount;
    private String orderStatus;
    private String companyId;
    private String companyName;
    private String addTime;
    private int payId;
    private String payNameStr;
    private String cancelTime;
    private String confirmTime;
    private String finishTime;
    private String shippingFee;
    private String discount;
    private String consumeCode;
    private String shippingTime;
    private String orderStatusName;

    private BeAddress userAddress;
    private List<BeGoods> orderGoodsList;

    private BeHuanx company;

    public String getCompanyName() {
        return companyName;
    }

    public String getOrderSn() {
        return orderSn;
    }

    /**
     * The result contains big, br and font tags, so it must be shown through an HTML-aware text
     * view. The comparisons are written as "0".equals(orderStatus), so a null status falls through
     * to the plain fallback title. Example: status "2" with payId 3 gives the seller-shipped
     * heading, a line break, and the label for code 3 in grey #999999.
     */
    public String getOrderStatusName() {
        return "0".equals(orderStatus) ? "<big>待确认</big>" :
                "1".equals(orderStatus) ? "<big>买家已付款</big><br><font color='#999999'>" + getPayId() + "</font>" :
                        "2".equals(orderStatus) ? "<big>卖家已发货</big><br><font color='#999999'>" + getPayId() + "</font>" :
                                "3".equals(orderStatus) ? "<big>买家已收货</big><br><font color='#999999'>" + getPayId() + "</font>" :
                                        "4".equals(orderStatus) ? "<big>已取消</big>" :
                                                "5".equals(orderStatus) ? "<big>买家已评价</big><br><font color='#999999'>" + getPayId() + "</font>" :
                                                        "6".equals(orderStatus) ? "<big>买家未付款</big>" : "订单详情";
    }

    /**
     * Returns a text label, not the numeric id. Codes 0 to 3 each have a label, and any other
     * value gives an empty string. The result is unrelated to the payNameStr field.
     */
    public String getPayId() {

        return payId == 0 ? "银联支付" : payId == 1 ? "货到付款" : payId == 2 ? "微信支付" : payId == 3 ? "支付宝支付" : "";
    }

    public String getConsumeCode() {
        return consumeCode;
    }

    public String getAddTime() {
        return addTime;
    }


    public String getCancelTime() {
        return cancelTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public BeHuanx getCompany() {
        return company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }


    /**
     * Returned as raw text, unlike BeOrderList, which parses its order amount to a double.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Parses the text status through ParseUtil.parseInt on every call.
     */
    public int getOrderStatus() {
        return ParseUtil.parseInt(orderStatus);
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public List<BeGoods> getOrderGoodsList() {
        return orderGoodsList;
    }

    public BeAddress getUserAddress() {
        return userAddress;
    }

    public String getPayNameStr() {
        return payNameStr;
    }

    public String getShippingTime() {
        return shippingTime;
    }
}
