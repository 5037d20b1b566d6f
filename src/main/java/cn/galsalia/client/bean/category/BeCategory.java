/*
 * Describes one category node with its id, icon, display name, show flag and parent id. It is
 * Serializable, so instances can be written with Java serialization, and BeCategoryParent extends
 * it to carry child categories.
 */
package cn.galsalia.client.bean.category;

import java.io.Serializable;

public class BeCategory implements Serializable {

    private String id;
    private String icon;
    private String parentId;
    private String catName;
    private String showFlag;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getParentId() {
        return parentId;
    }

    public String getShowFlag() {
        return showFlag;
    }

    public String getCatName() {
        return catName;
    }
}
