package shopstub;

import static shopstub.ShopServer.dec;
import static shopstub.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub shop API: cart, cart send prices, coupons, save order, payment paths.
 *
 * Data: cart lines in "cart" (id, userId, companyId, companyName, goodsId, goodsName, goodsImg,
 * goodsAttrId, goodsAttrName, discountType, discountValue, goodsNum, price, sendPrice), the
 * user's coupons in "coupons" (id, couponsUserId, userId, companyId, title, amount, type,
 * minAmount, used), both seeded from cart.json; store rows "stores" (catalog.json: fee, phone)
 * and "storeDetails" (goods.json: freeSendAmount) for the send price; "addresses" (orders.json)
 * for the order's address. saveOrder writes to "orders" in the fields of BeOrderList and
 * BeOrderDetail, which OrderApi serves.
 */
final class CartApi {

    /** Order states, as BeOrderList labels them. */
    private static final int STATUS_CONFIRM = 0;
    private static final int STATUS_UNPAID = 6;
    /** BeOrderDetail pay labels: 1 货到付款. */
    private static final int PAY_CASH = 1;

    private CartApi() {
    }

    static void register(ShopServer s) {
        s.on("/api/v1/cart/list.json", req -> {
            String userId = req.p("userId");
            if (userId.isEmpty()) {
                return ShopServer.fail("请先登录");
            }
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject line : lines(s, userId)) {
                String cid = str(line, "companyId");
                JsonObject g = groups.get(cid);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("companyId", cid);
                    g.addProperty("companyName", str(line, "companyName"));
                    g.add("child", new JsonArray());
                    groups.put(cid, g);
                }
                g.getAsJsonArray("child").add(line);
            }
            JsonArray list = new JsonArray();
            groups.values().forEach(list::add);
            JsonObject o = ShopServer.ok();
            o.add("list", list);
            return o;
        });

        s.on("/api/v1/cart/saveOrUpdate.json", req -> {
            JsonObject body = req.json == null ? new JsonObject() : req.json;
            String userId = str(body, "userId");
            if (userId.isEmpty()) {
                return ShopServer.fail("请先登录");
            }
            int num = dec(str(body, "goodsNum")).intValue();
            String id = str(body, "id");
            if (!id.isEmpty()) {
                // An existing line: the count sent is its new count; 0 removes it.
                JsonObject line = line(s, id);
                if (line == null || !str(line, "userId").equals(userId)) {
                    return ShopServer.fail("购物车中没有该商品");
                }
                if (num <= 0) {
                    s.table("cart").remove(line);
                } else {
                    line.addProperty("goodsNum", Math.min(num, 999));
                }
                return ShopServer.ok();
            }
            if (num < 1) {
                return ShopServer.fail("购买数量有误");
            }
            String goodsId = str(body, "goodsId");
            if (goodsId.isEmpty() || str(body, "companyId").isEmpty()) {
                return ShopServer.fail("商品不存在");
            }
            // The same goods with the same attributes adds up in one line.
            for (JsonObject line : lines(s, userId)) {
                if (str(line, "goodsId").equals(goodsId) && str(line, "goodsAttrId").equals(str(body, "goodsAttrId"))) {
                    line.addProperty("goodsNum", Math.min(line.get("goodsNum").getAsInt() + num, 999));
                    return ShopServer.ok();
                }
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", s.nextId());
            line.addProperty("userId", userId);
            line.addProperty("companyId", str(body, "companyId"));
            line.addProperty("companyName", str(body, "companyName"));
            line.addProperty("goodsId", goodsId);
            line.addProperty("goodsName", str(body, "goodsName"));
            line.addProperty("goodsImg", str(body, "goodsImg"));
            line.addProperty("goodsAttrId", str(body, "goodsAttrId"));
            line.addProperty("goodsAttrName", str(body, "goodsAttrName"));
            line.addProperty("discountType", dec(str(body, "discountType")).intValue());
            line.addProperty("discountValue", money(dec(str(body, "discountValue"))));
            line.addProperty("goodsNum", Math.min(num, 999));
            line.addProperty("price", money(dec(str(body, "price"))));
            line.addProperty("sendPrice", "0.00");
            s.table("cart").add(line);
            return ShopServer.ok();
        });

        s.on("/api/v1/cart/clearCart.json", req -> {
            Set<String> ids = split(req.p("ids"));
            if (ids.isEmpty()) {
                return ShopServer.fail("请选择要删除的商品");
            }
            for (String id : ids) {
                JsonObject line = line(s, id);
                if (line != null) {
                    s.table("cart").remove(line);
                }
            }
            return ShopServer.ok();
        });

        s.on("/api/v1/cart/getCartSendPrice.json", req -> {
            Set<String> ids = split(req.p("ids"));
            JsonArray list = new JsonArray();
            for (String cid : split(req.p("companyIds"))) {
                BigDecimal amount = BigDecimal.ZERO;
                for (String id : ids) {
                    JsonObject line = line(s, id);
                    if (line != null && str(line, "companyId").equals(cid)) {
                        amount = amount.add(lineAmount(line));
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("companyId", cid);
                row.addProperty("sendPrice", money(sendPrice(s, cid, amount)));
                list.add(row);
            }
            JsonObject o = ShopServer.ok();
            o.add("list", list);
            return o;
        });

        s.on("/api/v1/orderInfo/getCoupons.json", req -> {
            BigDecimal total = dec(req.p("totalPrice"));
            JsonArray list = new JsonArray();
            for (JsonObject c : coupons(s, req.p("userId"), req.p("companyId"))) {
                if (total.compareTo(dec(str(c, "minAmount"))) >= 0) {
                    list.add(c);
                }
            }
            JsonObject o = ShopServer.ok();
            o.add("couponsList", list);
            return o;
        });

        s.on("/api/v1/orderInfo/saveOrder.json", req -> saveOrder(s, req));

        s.on("/api/v1/yinLianPay/getTnNumber.json", req -> {
            String sn = req.p("orderSn");
            boolean unpaid = false;
            for (JsonElement e : s.table("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (str(order, "orderSn").equals(sn) && order.get("orderStatus").getAsInt() == STATUS_UNPAID) {
                    unpaid = true;
                }
            }
            if (sn.isEmpty() || !unpaid) {
                return ShopServer.fail("订单不存在或已支付");
            }
            JsonObject o = ShopServer.ok();
            // No UnionPay service is asked for this tn; it is made here from the current time and
            // a fresh id. A real merchant server gets its tn from UnionPay.
            o.addProperty("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId());
            return o;
        });

        // Alipay's payment notice. A real notice is signed with the merchant's key; this server
        // holds none, so it can verify no notice and marks nothing paid.
        s.on("/api/v1/aliPay/payBack.json", req -> ShopServer.fail("签名验证失败"));
    }

    private static JsonObject saveOrder(ShopServer s, ShopServer.Req req) {
        JsonObject body = req.json == null ? new JsonObject() : req.json;
        String userId = str(body, "userId");
        if (userId.isEmpty()) {
            return ShopServer.fail("请先登录");
        }
        JsonObject address = s.find("addresses", "id", str(body, "userAddressId"));
        if (address == null || !str(address, "userId").equals(userId)) {
            return ShopServer.fail("请选择收货地址");
        }
        JsonArray company = body.has("company") && body.get("company").isJsonArray()
                ? body.getAsJsonArray("company") : new JsonArray();
        if (company.size() == 0) {
            return ShopServer.fail("请选择商品");
        }
        int payName = dec(str(body, "payName")).intValue();
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + s.nextId();
        String now = String.valueOf(System.currentTimeMillis());
        List<JsonObject> orders = new ArrayList<>();
        List<JsonObject> ordered = new ArrayList<>();
        List<JsonObject> usedCoupons = new ArrayList<>();
        BigDecimal all = BigDecimal.ZERO;
        for (JsonElement e : company) {
            JsonObject store = e.getAsJsonObject();
            String cid = str(store, "id");
            JsonArray goodsList = store.has("goodsList") && store.get("goodsList").isJsonArray()
                    ? store.getAsJsonArray("goodsList") : new JsonArray();
            if (cid.isEmpty() || goodsList.size() == 0) {
                return ShopServer.fail("请选择商品");
            }
            JsonArray orderGoods = new JsonArray();
            BigDecimal amount = BigDecimal.ZERO;
            for (JsonElement ge : goodsList) {
                JsonObject g = ge.getAsJsonObject();
                // A cart line gives its own count and price; "buy now" goods come as sent.
                JsonObject line = line(s, str(g, "cartId"));
                if (line != null && !str(line, "userId").equals(userId)) {
                    line = null;
                }
                JsonObject og = new JsonObject();
                og.addProperty("id", line != null ? str(line, "goodsId") : str(g, "id"));
                og.addProperty("companyId", cid);
                og.addProperty("goodsName", line != null ? str(line, "goodsName") : str(g, "goodsName"));
                og.addProperty("goodsAttrName", line != null ? str(line, "goodsAttrName") : str(g, "goodsAttrName"));
                og.addProperty("originalImg", line != null ? str(line, "goodsImg") : str(g, "originalImg"));
                int num = line != null ? line.get("goodsNum").getAsInt() : dec(str(g, "goodsNum")).intValue();
                BigDecimal price = line != null ? dec(str(line, "price")) : dec(str(g, "shopPrice"));
                if (num < 1) {
                    return ShopServer.fail("购买数量有误");
                }
                og.addProperty("goodsNumber", num);
                og.addProperty("shopPrice", price.doubleValue());
                og.addProperty("actualPrice", price.doubleValue());
                orderGoods.add(og);
                amount = amount.add(price.multiply(BigDecimal.valueOf(num)));
                if (line != null) {
                    ordered.add(line);
                }
            }
            BigDecimal fee = sendPrice(s, cid, amount);
            BigDecimal discount = BigDecimal.ZERO;
            Set<String> couponIds = split(str(store, "couponsIds"));
            for (JsonObject c : coupons(s, userId, cid)) {
                if (couponIds.contains(str(c, "couponsUserId")) && amount.compareTo(dec(str(c, "minAmount"))) >= 0) {
                    discount = discount.add(dec(str(c, "amount")));
                    usedCoupons.add(c);
                }
            }
            BigDecimal total = amount.add(fee).subtract(discount).max(BigDecimal.ZERO);
            all = all.add(total);
            JsonObject base = s.find("stores", "id", cid);
            JsonObject phone = new JsonObject();
            phone.addProperty("phone", base == null ? "" : str(base, "phone"));
            phone.addProperty("nickName", base == null ? str(store, "name") : str(base, "name"));

            JsonObject order = new JsonObject();
            order.addProperty("id", s.nextId());
            order.addProperty("orderSn", sn);
            order.addProperty("userId", userId);
            order.addProperty("companyId", cid);
            order.addProperty("companyName", base == null ? str(store, "name") : str(base, "name"));
            order.add("company", phone);
            order.addProperty("orderStatus", payName == PAY_CASH ? STATUS_CONFIRM : STATUS_UNPAID);
            order.addProperty("orderAmount", money(total));
            order.addProperty("shippingFee", money(fee));
            order.addProperty("discount", money(discount));
            order.addProperty("payId", payName == PAY_CASH ? PAY_CASH : -1);
            order.addProperty("payNameStr", payName == PAY_CASH ? "货到付款" : "在线支付");
            order.addProperty("consumeCode", String.format("%08d", Math.abs((sn + cid).hashCode()) % 100000000));
            order.addProperty("addTime", now);
            order.addProperty("confirmTime", "");
            order.addProperty("shippingTime", "");
            order.addProperty("finishTime", "");
            order.addProperty("cancelTime", "");
            order.add("userAddress", address.deepCopy());
            order.add("orderGoodsList", orderGoods);
            order.addProperty("bestTime", str(body, "bestTime"));
            order.addProperty("message", str(store, "message"));
            orders.add(order);
        }
        orders.forEach(s.table("orders")::add);
        ordered.forEach(s.table("cart")::remove);
        usedCoupons.forEach(c -> c.addProperty("used", 1));
        JsonObject o = ShopServer.ok();
        o.addProperty("orderSn", sn);
        o.addProperty("orderAmount", money(all));
        return o;
    }

    /** The user's cart lines, in the order they were added. */
    private static List<JsonObject> lines(ShopServer s, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("cart")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject line(ShopServer s, String id) {
        return id.isEmpty() ? null : s.find("cart", "id", id);
    }

    /** The user's unused coupons for a store (a coupon with no companyId serves every store). */
    private static List<JsonObject> coupons(ShopServer s, String userId, String companyId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("coupons")) {
            JsonObject c = e.getAsJsonObject();
            String cid = str(c, "companyId");
            if (str(c, "userId").equals(userId) && !"1".equals(str(c, "used"))
                    && (cid.isEmpty() || cid.equals(companyId))) {
                rows.add(c);
            }
        }
        return rows;
    }

    private static BigDecimal lineAmount(JsonObject line) {
        return dec(str(line, "price")).multiply(BigDecimal.valueOf(line.get("goodsNum").getAsInt()));
    }

    /** The store's fee, free once the goods amount reaches its free-shipping amount. */
    private static BigDecimal sendPrice(ShopServer s, String companyId, BigDecimal amount) {
        JsonObject base = s.find("stores", "id", companyId);
        JsonObject more = s.find("storeDetails", "companyId", companyId);
        BigDecimal fee = base == null ? BigDecimal.ZERO : dec(str(base, "fee"));
        String free = more == null ? "" : str(more, "freeSendAmount");
        if (!free.isEmpty() && amount.compareTo(dec(free)) >= 0) {
            return BigDecimal.ZERO;
        }
        return fee;
    }

    private static Set<String> split(String ids) {
        Set<String> set = new LinkedHashSet<>();
        for (String id : Arrays.asList(ids.split(","))) {
            if (!id.trim().isEmpty() && !"null".equals(id.trim())) {
                set.add(id.trim());
            }
        }
        return set;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
