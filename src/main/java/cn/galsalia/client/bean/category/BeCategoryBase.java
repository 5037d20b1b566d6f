/*
 * Pairs a list of products with a list of BeCategoryParent entries, each of which carries its own
 * child categories. Both lists are returned exactly as stored.
 */
package cn.galsalia.client.bean.category;

import cn.galsalia.client.bean.BeProduct;

import java.util.List;

public class BeCategoryBase {
    private List<BeProduct> productCategories;
    private List<BeCategoryParent> reComCategories;

    public List<BeProduct> getProductCategories() {
        return productCategories;
    }

    public List<BeCategoryParent> getReComCategories() {
        return reComCategories;
    }
}
