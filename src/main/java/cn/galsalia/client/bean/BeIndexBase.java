package cn.galsalia.client.bean;

import java.util.List;

/**
 * Home payload: stores, banners, products and recommended goods. There are no setters, so it is
 * read-only.
 */
public class BeIndexBase {

    private List<BeStore> companies;
    private List<BeBanner> banners;
    private List<BeProduct> products;
    private List<BeGoods> recomGoods;

    public List<BeStore> getCompanies(){
        return companies;
    }

    public List<BeBanner> getBanners(){
        return banners;
    }

    public List<BeProduct> getProducts(){
        return products;
    }

    public List<BeGoods> getRecomGoods(){
        return recomGoods;
    }
}
