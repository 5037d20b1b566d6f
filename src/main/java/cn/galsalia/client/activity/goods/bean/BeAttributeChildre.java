/*
 * Serializable attribute value that a TagGroup can display, because getTag returns attrValue as
 * the tag text.
 */
package cn.galsalia.client.activity.goods.bean;

import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.widgets.tag.TagGroup;

import java.io.Serializable;

/**
 * 属性info
 */
public class BeAttributeChildre implements Serializable, TagGroup.BeTag {

    private String attrId;

    /**
     * news is the only field with a setter, so it can change after the object exists.
     */
    public void setNews(String news) {
        this.news = news;
    }

    /**
     * 价格
     */
    private String attrPrice;

    /**
     * 显示名称/内容
     */
    private String attrValue;

    private String goodsAttrId;

    private String news;

    public String getAttrId() {
        return attrId;
    }

    /**
     * Price is stored as text and converted through ParseUtil.parseDouble on every call.
     */
    public double getAttrPrice() {
        return ParseUtil.parseDouble(attrPrice);
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getGoodsAttrId() {
        return goodsAttrId;
    }

    public String getNews() {
        return news;
    }

    @Override
    public String getTag() {
        return attrValue;
    }
}
