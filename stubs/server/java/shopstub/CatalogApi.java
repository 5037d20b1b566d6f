package shopstub;

import static shopstub.ShopServer.dec;
import static shopstub.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stub shop API: home, categories, goods pages, search, hot keywords.
 *
 * Data (catalog.json): "products" (product lines: id int, name, indexCatLogo, icon, advertising,
 * cateAdvertising), "categories" (id, parentId "0" for a parent, catName, icon, showFlag "1" for a
 * recommended parent, productId on parents), "banners" (title, url), "hotKeywords" (keyword),
 * "stores" (BeStore fields) and "goods" (BeGoods listing fields: id, catId, companyId, goodsName,
 * originalImg, actualPrice, shopPrice, discountType, discountValue, salesNum, stock, spec).
 */
final class CatalogApi {

    private static final int HOME_GOODS = 6;

    private CatalogApi() {
    }

    static void register(ShopServer s) {
        s.on("/api/v1/product/selectProduct.json", req -> {
            JsonObject entity = new JsonObject();
            entity.add("banners", s.table("banners"));
            JsonArray products = new JsonArray();
            for (JsonElement e : s.table("products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                List<JsonElement> goods = new ArrayList<>();
                for (JsonElement g : s.table("goods")) {
                    if (productOf(s, str(g, "catId")).equals(str(p, "id"))) {
                        goods.add(g);
                    }
                }
                p.add("recomGoods", top(goods));
                products.add(p);
            }
            entity.add("products", products);
            entity.add("companies", s.table("stores"));
            entity.add("recomGoods", top(ShopServer.rows(s.table("goods"))));
            JsonObject o = ShopServer.ok();
            o.add("productEntity", entity);
            return o;
        });

        s.on("/api/v1/goods/categoryList.json", req -> {
            JsonArray lines = new JsonArray();
            for (JsonElement e : s.table("products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.add("category", parents(s, str(p, "id"), false));
                lines.add(p);
            }
            JsonObject entity = new JsonObject();
            entity.add("productCategories", lines);
            entity.add("reComCategories", parents(s, null, true));
            JsonObject o = ShopServer.ok();
            o.add("entity", entity);
            return o;
        });

        s.on("/api/v1/goods/selectCategory.json", req -> {
            if (s.find("products", "id", req.p("id")) == null) {
                return ShopServer.fail("产品线不存在");
            }
            JsonObject o = ShopServer.ok();
            o.add("list", parents(s, req.p("id"), false));
            return o;
        });

        s.on("/api/v1/goods/goodsPage.json", req -> {
            String catId = req.p("catId");
            if (s.find("categories", "id", catId) == null) {
                return ShopServer.fail("分类不存在");
            }
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement g : s.table("goods")) {
                if (inCategory(s, g, catId)) {
                    rows.add(g);
                }
            }
            String sortName = req.p("sortName");
            if ("salesNum".equals(sortName) || "actualPrice".equals(sortName)) {
                Comparator<JsonElement> by = Comparator.comparing(g -> dec(str(g, sortName)));
                rows.sort("DESC".equalsIgnoreCase(req.p("sortType")) ? by.reversed() : by);
            } else if (!sortName.isEmpty()) {
                return ShopServer.fail("排序字段有误");
            }
            JsonObject o = ShopServer.page(rows, req.i("pageNum", 1));
            o.add("goodsList", o.remove("list"));
            return o;
        });

        s.on("/api/v1/goods/goodsSearch.json", req -> {
            String name = req.p("goodsName").trim().toLowerCase();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement g : s.table("goods")) {
                if (str(g, "goodsName").toLowerCase().contains(name)
                        && (req.p("companyId").isEmpty() || str(g, "companyId").equals(req.p("companyId")))
                        && (req.p("catId").isEmpty() || inCategory(s, g, req.p("catId")))) {
                    rows.add(g);
                }
            }
            // A search without a page number (the app's own) gets all its matches as the last page.
            return req.p("pageNum").isEmpty() ? ShopServer.page(rows, 1, rows.size())
                    : ShopServer.page(rows, req.i("pageNum", 1));
        });

        s.on("/api/v1/system/getHotKeyWord.json", req -> {
            List<String> words = new ArrayList<>();
            for (JsonElement e : s.table("hotKeywords")) {
                words.add(str(e, "keyword"));
            }
            JsonObject o = ShopServer.ok();
            o.addProperty("entity", String.join(",", words));
            return o;
        });
    }

    /** Parent categories of a product line (or the recommended ones), each with listCategory. */
    private static JsonArray parents(ShopServer s, String productId, boolean recommended) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!"0".equals(str(c, "parentId"))
                    || (recommended ? !"1".equals(str(c, "showFlag")) : !str(c, "productId").equals(productId))) {
                continue;
            }
            JsonObject parent = c.deepCopy();
            JsonArray children = new JsonArray();
            for (JsonElement child : s.table("categories")) {
                if (str(child, "parentId").equals(str(c, "id"))) {
                    children.add(child);
                }
            }
            parent.add("listCategory", children);
            list.add(parent);
        }
        return list;
    }

    /** A goods row of the category or of one of its children. */
    private static boolean inCategory(ShopServer s, JsonElement goods, String catId) {
        String own = str(goods, "catId");
        JsonObject c = s.find("categories", "id", own);
        return own.equals(catId) || (c != null && str(c, "parentId").equals(catId));
    }

    /** The product line a (child) category belongs to, through its parent. */
    private static String productOf(ShopServer s, String catId) {
        JsonObject c = s.find("categories", "id", catId);
        while (c != null && !"0".equals(str(c, "parentId"))) {
            c = s.find("categories", "id", str(c, "parentId"));
        }
        return c == null ? "" : str(c, "productId");
    }

    /** The best sellers first, at most HOME_GOODS. */
    private static JsonArray top(List<JsonElement> goods) {
        List<JsonElement> rows = new ArrayList<>(goods);
        rows.sort(Comparator.comparing((JsonElement g) -> dec(str(g, "salesNum"))).reversed());
        JsonArray list = new JsonArray();
        rows.stream().limit(HOME_GOODS).forEach(list::add);
        return list;
    }
}
