/*
 * Groups the cart items of one company. ShopCartInfo.CartListChange turns each instance into a
 * BeStore built from its child list.
 */
package cn.galsalia.client.bean.cart;

import java.util.List;

public class BeCartStore {
    private String companyId;
    private String companyName;

    private List<BeCartGoods> child;

    public List<BeCartGoods> getChild() {
        return child;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
