/*
 * Adds a replaceable list of child categories to a category, giving a two-level tree in which the
 * parent keeps all BeCategory fields.
 */
package cn.galsalia.client.bean.category;

import java.util.List;

public class BeCategoryParent extends BeCategory {
    private List<BeCategory> listCategory;

    public List<BeCategory> getListCategory() {
        return listCategory;
    }
    public void setListCategory(List<BeCategory> listCategory) {
        this.listCategory = listCategory;
    }
}
