/*
 * Serializable read-only holder for one goods attribute, with its selectable values in children;
 * every field has a getter and none has a setter.
 */
package cn.galsalia.client.activity.goods.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性
 */
public class BeAttribute implements Serializable {

    private String id;

    private String attrInputType;

    private String attrName;

    private int attrType;

    private String attrValues;

    private String catId;

    /**
     * Null until something assigns it; each child is one value of this attribute.
     */
    private List<BeAttributeChildre> children;

    public String getNews() {
        return news;
    }

    private String news;

    public String getId() {
        return id;
    }

    public String getAttrInputType() {
        return attrInputType;
    }

    public String getAttrName() {
        return attrName;
    }

    public int getAttrType() {
        return attrType;
    }

    public String getAttrValues() {
        return attrValues;
    }

    public String getCatId() {
        return catId;
    }

    public List<BeAttributeChildre> getChildren() {
        return children;
    }
}
