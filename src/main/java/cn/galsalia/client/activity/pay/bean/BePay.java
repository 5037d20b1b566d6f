/*
 * Carries one order's payment data between screens. It is Serializable so it can travel as an
 * Intent extra under "_object". The amounts are fixed in the constructor; only the cancel flag can
 * change later.
 */
package cn.galsalia.client.activity.pay.bean;

import java.io.Serializable;

/**
 * 支付信息
 */
public class BePay implements Serializable {

    private String id;//订单id
    private String sn;//订单号
    private double totalPrice;//配送费
    private double sumMoney;//需支付金额
    /**
     * Set only through setIsCancle; this class has no getter for it.
     */
    private boolean isCancle;

    public BePay(String id, String sn, double totalPrice, double sumMoney) {
        this.id = id;
        this.sn = sn;
        this.totalPrice = totalPrice;
        this.sumMoney = sumMoney;
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getSumMoney() {
        return sumMoney;
    }

    public void setIsCancle(boolean isCancle) {
        this.isCancle = isCancle;
    }
}
