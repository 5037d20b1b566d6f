/*
 * Holds one store response: the store's details plus the goods that StoreFr appends to its grid.
 */
package cn.galsalia.client.activity.store.bean;

import cn.galsalia.client.bean.BeGoods;

import java.util.List;

public class BeBaseStore {

    private BeStoreDeatil company;
    private List<BeGoods> goodsList;

    public BeStoreDeatil getCompany() {
        return company;
    }
    public List<BeGoods> getGoodsList() {
        return goodsList;
    }
}
