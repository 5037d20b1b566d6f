package shopstub;

import static shopstub.ShopServer.dec;
import static shopstub.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stub shop API: goods detail, send price, follows, store pages.
 *
 * Data: the listing rows "goods" and base store rows "stores" (catalog.json), this API's own
 * "goodsDetails" (by goodsId: goodsGallery, goodsAppDesc, singleAttribute, stock, unPayAttrList,
 * isNew) and "storeDetails" (by companyId: backgroundImg, freeSendAmount) from goods.json, and
 * the follows it keeps in "attentions" ({userId, companyId}).
 */
final class GoodsApi {

    private GoodsApi() {
    }

    static void register(ShopServer s) {
        s.on("/api/v1/goods/goodsDetail.json", req -> {
            JsonObject row = s.find("goods", "id", req.p("id"));
            if (row == null) {
                return ShopServer.fail("商品不存在");
            }
            JsonObject detail = s.find("goodsDetails", "goodsId", req.p("id"));
            JsonObject goods = row.deepCopy();
            goods.remove("goodsNum");
            if (!goods.has("discountValue") || goods.get("discountValue").isJsonNull()) {
                goods.addProperty("discountValue", 0);
            }
            JsonObject entity = new JsonObject();
            JsonArray gallery = new JsonArray();
            if (detail != null && detail.has("goodsGallery")) {
                gallery = detail.getAsJsonArray("goodsGallery");
            } else if (row.has("originalImg")) {
                gallery.add(row.get("originalImg"));
            }
            if (detail != null && detail.has("goodsAppDesc")) {
                goods.add("goodsAppDesc", detail.get("goodsAppDesc"));
            }
            entity.add("goods", goods);
            entity.add("goodsGallery", gallery);
            entity.add("stock", array(detail, "stock"));
            entity.add("singleAttribute", array(detail, "singleAttribute"));
            entity.add("unPayAttrList", array(detail, "unPayAttrList"));
            entity.add("company", store(s, str(row, "companyId"), req.p("userId")));
            JsonObject o = ShopServer.ok();
            o.add("companyEntity", entity);
            return o;
        });

        s.on("/api/v1/goods/getSendPrice.json", req -> {
            JsonObject row = s.find("goods", "id", req.p("id"));
            int num = req.i("goodsNum", 0);
            if (row == null) {
                return ShopServer.fail("商品不存在");
            }
            if (num < 1) {
                return ShopServer.fail("购买数量有误");
            }
            JsonObject base = s.find("stores", "id", str(row, "companyId"));
            JsonObject more = s.find("storeDetails", "companyId", str(row, "companyId"));
            BigDecimal fee = dec(base == null ? "" : str(base, "fee"));
            String free = more == null ? "" : str(more, "freeSendAmount");
            BigDecimal amount = price(row).multiply(BigDecimal.valueOf(num));
            if (!free.isEmpty() && amount.compareTo(dec(free)) >= 0) {
                fee = BigDecimal.ZERO;
            }
            JsonObject o = ShopServer.ok();
            o.addProperty("sendPrice", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
            return o;
        });

        s.on("/api/v1/attentionCompany/sendCompany.json", req -> {
            String userId = req.p("userId");
            String companyId = req.p("companyId");
            if (userId.isEmpty()) {
                return ShopServer.fail("请先登录");
            }
            if (s.find("stores", "id", companyId) == null) {
                return ShopServer.fail("店铺不存在");
            }
            if (follow(s, userId, companyId) != null) {
                return ShopServer.fail("已收藏该店铺");
            }
            JsonObject f = new JsonObject();
            f.addProperty("userId", userId);
            f.addProperty("companyId", companyId);
            s.table("attentions").add(f);
            return ShopServer.ok();
        });

        s.on("/api/v1/attentionCompany/CancelCompany.json", req -> {
            JsonObject f = follow(s, req.p("userId"), req.p("companyId"));
            if (f == null) {
                return ShopServer.fail("未收藏该店铺");
            }
            s.table("attentions").remove(f);
            return ShopServer.ok();
        });

        s.on("/api/v1/attentionCompany/getSendsCompany.json", req -> {
            if (req.p("userId").isEmpty()) {
                return ShopServer.fail("请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("attentions")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject st = s.find("stores", "id", str(f, "companyId"));
                if (st != null && str(f, "userId").equals(req.p("userId"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", str(st, "id"));
                    c.addProperty("name", str(st, "name"));
                    c.addProperty("thumbUrl", str(st, "thumbUrl"));
                    list.add(c);
                }
            }
            JsonObject o = ShopServer.ok();
            o.add("list", list);
            return o;
        });

        s.on("/api/v1/company/selectCompany.json", req -> {
            String companyId = req.p("companyId");
            if (s.find("stores", "id", companyId) == null) {
                return ShopServer.fail("店铺不存在");
            }
            JsonObject entity = new JsonObject();
            JsonObject o;
            String state = req.p("state");
            if (state.isEmpty()) {
                // Store header.
                o = ShopServer.ok();
                entity.add("company", store(s, companyId, req.p("userId")));
            } else {
                // One page of the store's goods for a tab: 1 best sellers, 2 all, 3 new.
                List<JsonElement> rows = storeGoods(s, companyId);
                if ("1".equals(state)) {
                    rows.sort(Comparator.comparing((JsonElement e) -> dec(str(e.getAsJsonObject(), "salesNum"))).reversed());
                } else if ("3".equals(state)) {
                    rows.removeIf(e -> !isNew(s, e.getAsJsonObject()));
                } else if (!"2".equals(state)) {
                    return ShopServer.fail("参数错误");
                }
                JsonObject page = ShopServer.page(rows, req.i("pageNum", 1));
                o = ShopServer.ok();
                o.addProperty("isLastPage", page.get("isLastPage").getAsInt());
                entity.add("goodsList", page.get("list"));
            }
            o.add("goodsEntity", entity);
            return o;
        });
    }

    /** A store as the goods page and the store header read it, with live counts and follow flag. */
    static JsonObject store(ShopServer s, String companyId, String userId) {
        JsonObject base = s.find("stores", "id", companyId);
        JsonObject c = base == null ? new JsonObject() : base.deepCopy();
        c.addProperty("id", companyId);
        JsonObject more = s.find("storeDetails", "companyId", companyId);
        if (more != null && more.has("backgroundImg")) {
            c.add("backgroundImg", more.get("backgroundImg"));
        }
        List<JsonElement> goods = storeGoods(s, companyId);
        c.addProperty("allGoods", String.valueOf(goods.size()));
        goods.removeIf(e -> !isNew(s, e.getAsJsonObject()));
        c.addProperty("newGoods", String.valueOf(goods.size()));
        int fans = dec(str(c, "focusNum")).intValue();
        for (JsonElement e : s.table("attentions")) {
            if (str(e.getAsJsonObject(), "companyId").equals(companyId)) {
                fans++;
            }
        }
        c.addProperty("focusNum", String.valueOf(fans));
        boolean followed = !userId.isEmpty() && follow(s, userId, companyId) != null;
        c.addProperty("attentionFlag", followed ? "1" : "0");
        return c;
    }

    private static List<JsonElement> storeGoods(ShopServer s, String companyId) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : s.table("goods")) {
            if (str(e.getAsJsonObject(), "companyId").equals(companyId)) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** New goods: marked "isNew" in the listing row or in the goods' detail row. */
    private static boolean isNew(ShopServer s, JsonObject goods) {
        JsonObject detail = s.find("goodsDetails", "goodsId", str(goods, "id"));
        return truthy(goods, "isNew") || (detail != null && truthy(detail, "isNew"));
    }

    private static boolean truthy(JsonObject o, String key) {
        String v = str(o, key);
        return "1".equals(v) || "true".equals(v);
    }

    private static JsonObject follow(ShopServer s, String userId, String companyId) {
        for (JsonElement e : s.table("attentions")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "userId").equals(userId) && str(f, "companyId").equals(companyId)) {
                return f;
            }
        }
        return null;
    }

    /** The goods' unit price after its discount, as BeGoods.getActualPrice works it out. */
    private static BigDecimal price(JsonObject goods) {
        BigDecimal base = dec(str(goods, "actualPrice"));
        BigDecimal value = dec(str(goods, "discountValue"));
        String type = str(goods, "discountType");
        if (type.isEmpty() || "0".equals(type)) {
            return base.add(value);
        }
        return "1".equals(type) ? base.multiply(value) : base;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
