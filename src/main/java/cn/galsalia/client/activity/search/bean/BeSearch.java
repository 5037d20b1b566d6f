/*
 * Pairs a search's paging info with the list of goods found; both stay null unless something
 * outside this class sets them.
 */
package cn.galsalia.client.activity.search.bean;

import cn.galsalia.client.bean.BeGoods;

import java.util.List;

public class BeSearch {

    private BePageInfo goodsSearch;
    private List<BeGoods> list;

    public BePageInfo getGoodsSearch() {
        return goodsSearch;
    }

    public List<BeGoods> getList() {
        return list;
    }
}
