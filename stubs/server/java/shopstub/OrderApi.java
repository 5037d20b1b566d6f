package shopstub;

import static shopstub.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stub shop API: orders, order counts, addresses, regions.
 *
 * Collection "orders" (seed/orders.json; CartApi's saveOrder.json adds rows), one JSON object per
 * order, keys named after the app's BeOrderList / BeOrderDetail fields:
 *   id (String), orderSn (String), userId (String), companyId, companyName,
 *   company {phone, nickName} (read as BeHuanx),
 *   orderStatus (number: 0 待确认, 1 待发货, 2 待收货, 3 待评价, 4 已取消, 5 已完成, 6 待支付),
 *   orderAmount, shippingFee, discount (money as Strings, e.g. "87.80"; orderAmount includes the fee),
 *   payId (number: 0 银联支付, 1 货到付款, 2 微信支付, 3 支付宝支付), payNameStr (that name),
 *   consumeCode (String),
 *   addTime, confirmTime (paid / confirmed), shippingTime, finishTime, cancelTime: epoch milliseconds
 *   as Strings (what TimeUtil.timeFormat reads), "" while not reached,
 *   userAddress (a row of "addresses"), orderGoodsList [{id, companyId, goodsName, goodsAttrName,
 *   originalImg, goodsNumber (number), shopPrice, actualPrice (numbers)}],
 *   delFlag (1 once deleted by the user; absent otherwise). Extra keys (bestTime, message...) are kept.
 *
 * Collection "addresses": BeAddress fields (id, userId, consignee, mobile, address, provinceId,
 * provinceName, cityId, cityName, districtId, districtName, defaultFlag "1"/"0").
 * Collection "regions" (seed/regions.json): {id, keyName, parentId}; provinces have parentId "0".
 */
final class OrderApi {

    private OrderApi() {
    }

    static void register(ShopServer s) {
        s.on("/api/v1/orderInfo/myOrderList.json", req -> {
            String status = req.p("orderStatus");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject o : orders(s, req.p("userId"))) {
                if (status.isEmpty() || "null".equals(status) || status.equals(o.get("orderStatus").getAsString())) {
                    rows.add(o);
                }
            }
            return resultList(ShopServer.page(rows, req.i("pageNum", 1)));
        });
        s.on("/api/v1/orderInfo/orderInfoSearch.json", req -> {
            String name = req.p("name").trim();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject o : orders(s, req.p("userId"))) {
                boolean hit = str(o, "companyName").contains(name);
                for (JsonElement g : o.getAsJsonArray("orderGoodsList")) {
                    hit |= str(g.getAsJsonObject(), "goodsName").contains(name);
                }
                if (hit) {
                    rows.add(o);
                }
            }
            JsonObject answer = ShopServer.ok();
            answer.add("resultList", list(rows));
            return answer;
        });
        s.on("/api/v1/orderInfo/updateOrder.json", req -> {
            JsonObject o = order(s, req.p("id"));
            if (o == null) {
                return ShopServer.fail("订单不存在");
            }
            int from = o.get("orderStatus").getAsInt();
            int to = req.i("orderStatus", -1);
            String stamp;
            if (to == 4 && (from == 0 || from == 6)) {
                stamp = "cancelTime";
            } else if (to == 1 && (from == 0 || from == 6)) {
                stamp = "confirmTime";
            } else if (to == 2 && from == 1) {
                stamp = "shippingTime";
            } else if (to == 3 && from == 2) {
                stamp = "finishTime";
            } else if (to == 5 && from == 3) {
                stamp = null;
            } else {
                return ShopServer.fail("当前订单状态不能执行此操作");
            }
            o.addProperty("orderStatus", to);
            if (stamp != null) {
                o.addProperty(stamp, String.valueOf(System.currentTimeMillis()));
            }
            return ShopServer.ok();
        });
        s.on("/api/v1/orderInfo/delete.json", req -> {
            JsonObject o = order(s, req.p("id"));
            if (o == null) {
                return ShopServer.fail("订单不存在");
            }
            int status = o.get("orderStatus").getAsInt();
            if (status != 3 && status != 4 && status != 5) {
                return ShopServer.fail("该订单不能删除");
            }
            o.addProperty("delFlag", 1);
            return ShopServer.ok();
        });
        s.on("/api/v1/orderInfo/orderInfo.json", req -> {
            JsonObject o = order(s, req.p("orderId"));
            if (o == null) {
                return ShopServer.fail("订单不存在");
            }
            JsonObject answer = ShopServer.ok();
            answer.add("result", o);
            return answer;
        });
        s.on("/api/v1/orderInfo/myInfo.json", req -> {
            int[] counts = new int[7];
            for (JsonObject o : orders(s, req.p("userId"))) {
                int status = o.get("orderStatus").getAsInt();
                if (status >= 0 && status < counts.length) {
                    counts[status]++;
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("bePay", String.valueOf(counts[6]));
            status.addProperty("confirm", String.valueOf(counts[1]));
            status.addProperty("beSend", String.valueOf(counts[2]));
            status.addProperty("beEvaluation", String.valueOf(counts[3]));
            status.addProperty("beConfirm", String.valueOf(counts[0]));
            JsonObject answer = ShopServer.ok();
            answer.add("status", status);
            return answer;
        });

        s.on("/api/v1/userAddress/list.json", req -> {
            JsonObject answer = ShopServer.ok();
            answer.add("list", list(addresses(s, req.p("userId"))));
            answer.addProperty("isLastPage", 1);
            return answer;
        });
        s.on("/api/v1/userAddress/create.json", req -> {
            if (req.json == null) {
                return ShopServer.fail("地址信息不能为空");
            }
            String missing = missing(req.json);
            if (missing != null) {
                return ShopServer.fail(missing);
            }
            JsonObject row = req.json.deepCopy();
            row.addProperty("id", s.nextId());
            if (!row.has("defaultFlag")) {
                row.addProperty("defaultFlag", "0");
            }
            s.table("addresses").add(row);
            keepOneDefault(s, row);
            return ShopServer.ok();
        });
        s.on("/api/v1/userAddress/update.json", req -> {
            JsonObject row = req.json == null ? null : s.find("addresses", "id", str(req.json, "id"));
            if (row == null) {
                return ShopServer.fail("地址不存在");
            }
            JsonObject merged = row.deepCopy();
            for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
            String missing = missing(merged);
            if (missing != null) {
                return ShopServer.fail(missing);
            }
            for (Map.Entry<String, JsonElement> e : merged.entrySet()) {
                row.add(e.getKey(), e.getValue());
            }
            keepOneDefault(s, row);
            return ShopServer.ok();
        });
        s.on("/api/v1/userAddress/delete.json", req -> {
            for (Iterator<JsonElement> it = s.table("addresses").iterator(); it.hasNext(); ) {
                if (str(it.next().getAsJsonObject(), "id").equals(req.p("id"))) {
                    it.remove();
                    return ShopServer.ok();
                }
            }
            return ShopServer.fail("地址不存在");
        });
        s.on("/api/v1/userAddress/getUserAddressDefault.json", req -> {
            JsonObject answer = ShopServer.ok();
            for (JsonObject a : addresses(s, req.p("userId"))) {
                if ("1".equals(str(a, "defaultFlag"))) {
                    answer.add("userAddress", a);
                }
            }
            return answer;
        });

        s.on("/api/v1/region/selectProvince.json", req -> regions(s, "0"));
        s.on("/api/v1/region/selectCity.json", req -> regions(s, req.p("id")));
    }

    /** The user's orders not deleted, newest first. */
    private static List<JsonObject> orders(ShopServer s, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "userId").equals(userId) && !o.has("delFlag")) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> Long.compare(time(b, "addTime"), time(a, "addTime")));
        return rows;
    }

    private static JsonObject order(ShopServer s, String id) {
        JsonObject o = s.find("orders", "id", id);
        return o == null || o.has("delFlag") ? null : o;
    }

    private static List<JsonObject> addresses(ShopServer s, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("addresses")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first empty field's message, or null when the address is complete. */
    private static String missing(JsonObject a) {
        String[][] fields = {{"userId", "用户不能为空"}, {"consignee", "收货人不能为空"}, {"mobile", "联系电话不能为空"},
                {"provinceId", "所在地区不能为空"}, {"cityId", "所在地区不能为空"}, {"address", "详细地址不能为空"}};
        for (String[] f : fields) {
            if (str(a, f[0]).trim().isEmpty()) {
                return f[1];
            }
        }
        return null;
    }

    /** A new default address takes the flag from the user's other addresses. */
    private static void keepOneDefault(ShopServer s, JsonObject row) {
        if (!"1".equals(str(row, "defaultFlag"))) {
            return;
        }
        for (JsonObject a : addresses(s, str(row, "userId"))) {
            if (a != row) {
                a.addProperty("defaultFlag", "0");
            }
        }
    }

    private static JsonObject regions(ShopServer s, String parentId) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : s.table("regions")) {
            if (str(e.getAsJsonObject(), "parentId").equals(parentId)) {
                rows.add(e);
            }
        }
        JsonObject answer = ShopServer.ok();
        answer.add("list", list(rows));
        return answer;
    }

    /** ShopServer.page's envelope with the rows under "resultList", the key the order list reads. */
    private static JsonObject resultList(JsonObject page) {
        page.add("resultList", page.remove("list"));
        return page;
    }

    private static JsonArray list(List<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static long time(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
