/*
 * Serializable name, value and price of an unselected attribute; getAttrPrice returns the raw
 * string, not a parsed double as BeAttributeChildre does.
 */
package cn.galsalia.client.activity.goods.bean;

import java.io.Serializable;

/**
 * 未勾选属性 info
 */
public class BeUnPay implements Serializable {

    private String attrName;

    private String attrValue;

    private String attrPrice;

    public String getAttrName() {
        return attrName;
    }

    public String getAttrPrice() {
        return attrPrice;
    }

    public String getAttrValue() {
        return attrValue;
    }

}
