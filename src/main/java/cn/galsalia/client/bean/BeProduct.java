/*
 * Describes one product line with its icon and advertising images, recommended goods and
 * second-level categories, all read through getters. Fields missing from the data stay null, so
 * callers must check the lists before they iterate.
 */
package cn.galsalia.client.bean;

import cn.galsalia.client.bean.category.BeCategoryParent;

import java.util.List;

/**
 * 产品线：首页分类入口及分类页左侧一级目录
 */
public class BeProduct {

    private int id;
    private String name;//产品线名称
    private String indexCatLogo;//首页分类图标
    private String icon;//首页楼层头图
    private String advertising;//首页楼层底部广告图
    private String cateAdvertising;//分类页广告图
    private List<BeGoods> recomGoods;//推荐商品
    private List<BeCategoryParent> category;//二级品类

    /**
     * Leaves every field at its default, with both lists null until they are filled.
     */
    public BeProduct() {
    }

    /**
     * Builds an entry with only a name and an id; every image field and both lists stay null.
     */
    public BeProduct(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIndexCatLogo() {
        return indexCatLogo;
    }

    public String getIcon() {
        return icon;
    }

    public String getAdvertising() {
        return advertising;
    }

    public String getCateAdvertising() {
        return cateAdvertising;
    }

    public List<BeGoods> getRecomGoods() {
        return recomGoods;
    }

    public List<BeCategoryParent> getCategory() {
        return category;
    }
}
