/*
 * Serializable stock row that pairs a stock count with attrIds, both held as strings; unlike the
 * other beans here, each field has a setter.
 */
package cn.galsalia.client.activity.goods.bean;

import java.io.Serializable;

public class BeStock implements Serializable {
    private String stock;
    private String attrIds;

    public String getAttrIds() {
        return attrIds;
    }

    public void setAttrIds(String attrIds) {
        this.attrIds = attrIds;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

}
