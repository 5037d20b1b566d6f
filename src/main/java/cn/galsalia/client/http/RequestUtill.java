/*
 * Builds and sends the client's shop API requests, with one public method per server operation.
 * Each method gets a builder from getHttpBuilder, which tags it with the caller's Context and
 * resolves the URL from an HttpAction key. The method then attaches either a form parameter map or
 * a JSON body and sends it with get, post or upload, passing the caller's ResultCallback on to the
 * framework. Several methods read the current user id from UserInfo instead of taking it as an
 * argument. The image upload alone builds its own URL.
 */
package cn.galsalia.client.http;

import android.content.Context;
import android.util.Pair;

import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.constant.UserInfo;

import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.http.request.OkHttpRequest;
import com.valbevik.framework.json.GsonUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.IdentityHashMap;

/**
 * 访问网络的工具类
 */
public class RequestUtill {

    private static RequestUtill util;
    private Object orderNum;
    private Object hotList;
    private Object storeInfo;
    private Object about;
    private Object cartSendPrice;
    private Object sendPrice;
    private Object updateUser;
    private Object vouchers;
    private Object updateImage;

    /**
     * Lazily creates the shared instance. The second check inside the lock prevents a duplicate
     * when two threads pass the first check at once.
     */
    public static RequestUtill getInstance() {
        if (util == null) {
            synchronized (RequestUtill.class) {
                if (util == null) {
                    util = new RequestUtill();
                }
            }
        }
        return util;
    }

    /**
     * Every request except the image upload starts here, so the base address is resolved again on
     * each call through HttpAction.getUrl. The key passed in must have a path registered in
     * HttpAction's table.
     */
    public OkHttpRequest.Builder getHttpBuilder(Context context, int key) {
        return new OkHttpRequest.Builder().tag(context).url(HttpAction.getInstance().getHttpPath(key));
    }

    public void getIndexHttp(Context context, ResultCallback callback) {
        // Sent as GET with no parameters, so the endpoint alone decides the response.
        getHttpBuilder(context, HttpAction.key_index).get(callback);
    }

    //app 升级
    public void getUpdateApp(Context context, ResultCallback callback) {
        // IdentityHashMap compares keys by reference, not by equals. Literal keys are interned, so
        // putting the same literal twice replaces its value, but a key built at runtime with equal
        // text would become a second entry.
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("versionType", "0");
        atyMap.put("type", "1");
        // Both values are fixed strings, sent unchanged on every update check.
        getHttpBuilder(context, HttpAction.key_version).params(atyMap).post(callback);
    }

    //获取分类信息
    public void getCategoryList(Context context, ResultCallback callback) {
        getHttpBuilder(context, HttpAction.key_category).get(callback);
    }

    //获取分类详情
    public void getGoodsPage(Context context, int num, String catId, String sortName, String sortType, ResultCallback callback) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("catId", catId);
        atyMap.put("sortName", sortName);
        atyMap.put("sortType", sortType);
        // num + "" renders the page number in decimal, so 3 becomes "3". The value is sent as
        // given, with no range check.
        atyMap.put("pageNum", num + "");
        getHttpBuilder(context, HttpAction.key_goods).params(atyMap).post(callback);
    }

    // 获取订单列表
    public void getOrderList(Context context, ResultCallback callback, String userId, String orderStatus, int num) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        atyMap.put("orderStatus", orderStatus);
        // Same paging encoding as getGoodsPage. userId and orderStatus pass through unchanged.
        atyMap.put("pageNum", num + "");
        getHttpBuilder(context, HttpAction.key_order_list).params(atyMap).post(callback);
    }

    //修改密碼
    public void getChangPassword(Context context, ResultCallback callback, String userId, String password, String oldPwd) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        atyMap.put("password", password);
        // The new password goes under password and the previous one under oldPassword, so the two
        // String arguments must not be swapped.
        atyMap.put("oldPassword", oldPwd);

        getHttpBuilder(context, HttpAction.key_user_changpwd).params(atyMap).post(callback);
    }

    //登陸請求
    public void getLogin(Context context, ResultCallback callback, String userName, String userPwd) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // Credentials are sent as form fields named username and password, the same names
        // getRegister uses.
        atyMap.put("username", userName);
        atyMap.put("password", userPwd);

        getHttpBuilder(context, HttpAction.key_user_login).params(atyMap).post(callback);
    }

    //发送验证码
    public void getSmsCode(Context context, ResultCallback callback, String phone) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("phone", phone);
        getHttpBuilder(context, HttpAction.key_user_sms).params(atyMap).post(callback);
    }

    //订单支付状态修改
    public void getOrderUpdate(Context context, ResultCallback callback, String orderId, String status) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The order id goes under id, so this request has the same shape as getUpdateOrder, and
        // both keys resolve to the same path.
        atyMap.put("id", orderId);
        atyMap.put("orderStatus", status);
        getHttpBuilder(context, HttpAction.key_order_update).params(atyMap).post(callback);
    }

    //注册
    public void getRegister(Context context, ResultCallback callback, String userName, String userPwd, String phone, String code) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("username", userName);
        atyMap.put("password", userPwd);
        atyMap.put("phone", phone);
        // code carries the verification code sent earlier through getSmsCode to the same phone.
        atyMap.put("code", code);
        getHttpBuilder(context, HttpAction.key_user_register).params(atyMap).post(callback);
    }

    //逻辑删除订单
    public void getOrderDelete(Context context, ResultCallback callback, String orderId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // Only the id is sent. What deletion means is decided on the server.
        atyMap.put("id", orderId);
        getHttpBuilder(context, HttpAction.key_order_delete).params(atyMap).post(callback);
    }

    //获取订单详情
    public void getOrderDetail(Context context, ResultCallback callback, String orderId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("orderId", orderId);
        getHttpBuilder(context, HttpAction.key_orderInfo).params(atyMap).post(callback);
    }

    //获取商品详情
    public void getGoodsDetail(Context context, ResultCallback callback, String goodsId, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The goods id goes under id, and userId is sent alongside it.
        atyMap.put("id", goodsId);
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_goods_detail).params(atyMap).post(callback);
    }

    //删除地址
    public void getAddrDelete(Context context, ResultCallback callback, String addrId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("id", addrId);
        getHttpBuilder(context, HttpAction.key_addr_delete).params(atyMap).post(callback);
    }

    //获取地址列表
    public void getAddress(Context context, String userId, ResultCallback callback) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_addr).params(atyMap).post(callback);
    }

    //地址新增
    public void getAddrCreate(Context context, ResultCallback callback, BeAddress address) {
        GsonUtil jsonBuilder = new GsonUtil();
        // The whole address bean is turned into JSON text by GsonUtil and sent as the request
        // body, not as form parameters.
        getHttpBuilder(context, HttpAction.key_addr_create).json(jsonBuilder.getJsonElement(address).toString()).post(callback);
    }

    //地址修改
    public void getAddrUpdate(Context context, ResultCallback callback, BeAddress address) {
        GsonUtil jsonBuilder = new GsonUtil();
        // Same serialization as getAddrCreate. Only the endpoint key differs.
        getHttpBuilder(context, HttpAction.key_addr_update).json(jsonBuilder.getJsonElement(address).toString()).post(callback);
    }

    //获取默认地址
    public void getAddrDefault(Context context, ResultCallback callback, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_addr_default).params(atyMap).post(callback);
    }

    //查询 市
    public void getAddrCity(Context context, ResultCallback callback, String parentId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The parent province id is sent under the parameter name id.
        atyMap.put("id", parentId);
        getHttpBuilder(context, HttpAction.key_addr_city).params(atyMap).post(callback);
    }

    //查询省份
    public void getAddrProvince(Context context, ResultCallback callback) {
        // Sent as GET with no parameters, because the province list needs no input.
        getHttpBuilder(context, HttpAction.key_addr_province).get(callback);
    }

    //关注公司
    public void getAttentionCompany(Context context, ResultCallback callback, String userId, String comId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        // comId is sent under companyId. getCancelCompany sends the same two fields to its own
        // key.
        atyMap.put("companyId", comId);
        getHttpBuilder(context, HttpAction.key_sendCompany).params(atyMap).post(callback);
    }

    //取消关注
    public void getCancelCompany(Context context, ResultCallback callback, String userId, String comId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        atyMap.put("companyId", comId);
        getHttpBuilder(context, HttpAction.key_CancelCompany).params(atyMap).post(callback);
    }

    //关注列表
    public void getAttentionList(Context context, ResultCallback callback, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_getSendsCompany).params(atyMap).post(callback);
    }

    //反馈
    public void getSuggest(Context context, ResultCallback callback, String userId, String content) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The user id goes under addUserId, not under userId as in most other requests.
        atyMap.put("addUserId", userId);
        atyMap.put("content", content);
        getHttpBuilder(context, HttpAction.key_create).params(atyMap).post(callback);
    }

    //忘记密码
    public void getForgetPassword(Context context, ResultCallback callback, String userName, String phone, String code, String password) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("username", userName);
        atyMap.put("phone", phone);
        atyMap.put("code", code);
        // All four values are required by the same call, which sends the verification code
        // together with the new password.
        atyMap.put("password", password);
        getHttpBuilder(context, HttpAction.key_forgetPassword).params(atyMap).post(callback);
    }

    //获取默认收货地址
    public void getUserAddressDefault(Context context, ResultCallback callback, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_userAddress).params(atyMap).post(callback);
    }

    //提交订单
    public void saveOrder(Context context, ResultCallback callback, String json) {
        // The caller supplies ready JSON text, which is sent unchanged as the body.
        getHttpBuilder(context, HttpAction.key_saveOrder).json(json).post(callback);
    }

    //获取购物车列表
    public void getCartList(Context context, ResultCallback callback, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        getHttpBuilder(context, HttpAction.key_cartList).params(atyMap).post(callback);
    }

    //更新购物车
    public void getAddCartGoods(Context context, ResultCallback callback, BeGoods beGoods, BeStore beStore) {
        // The body is built field by field, not by serializing a bean, so only these thirteen
        // properties are sent. userId comes from UserInfo, not from beGoods.
        JsonObject jObj = new JsonObject();
        // The cart entry id goes under id and the product id under goodsId, one endpoint serving
        // both adding and updating a cart line.
        jObj.addProperty("id", beGoods.getCartId());
        jObj.addProperty("goodsId", beGoods.getId());
        jObj.addProperty("companyId", beStore.getId());
        jObj.addProperty("userId", UserInfo.getInstance(context).getUserId());
        jObj.addProperty("goodsName", beGoods.getGoodsName());
        jObj.addProperty("companyName", beStore.getName());
        jObj.addProperty("price", beGoods.getShopPrice());
        jObj.addProperty("goodsImg", beGoods.getOriginalImg());
        jObj.addProperty("goodsNum", beGoods.getGoodsNum());
        jObj.addProperty("goodsAttrId", beGoods.getGoodsAttrId());
        jObj.addProperty("goodsAttrName", beGoods.getGoodsAttrName());
        jObj.addProperty("discountType", beGoods.getDiscountType());
        jObj.addProperty("discountValue", beGoods.getDiscountValue());
        getHttpBuilder(context, HttpAction.key_saveOrUpdate).json(jObj.toString()).post(callback);
    }

    /**
     * 获取配送金额
     */
    public void getSendPrice(Context context, ResultCallback callback, String goodsId, String goodsNum) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("id", goodsId);
        // goodsNum is passed through as text. The goods id goes under id.
        atyMap.put("goodsNum", goodsNum);
        getHttpBuilder(context, HttpAction.key_getSendPrice).params(atyMap).post(callback);
    }

    /**
     * 更新订单
     */
    public void getUpdateOrder(Context context, ResultCallback callback, String orderId, String orderStatus) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("id", orderId);
        atyMap.put("orderStatus", orderStatus);
        // Resolves to the same path as getOrderUpdate because key_updateOrder and key_order_update
        // share it.
        getHttpBuilder(context, HttpAction.key_updateOrder).params(atyMap).post(callback);
    }

    //店铺信息
    public void getStoreInfo(Context context, ResultCallback callback, String comId, String state, int num) {
        // This paged overload sends the given state and pageNum without a userId. The overload
        // below calls the same key with the current user id and no pageNum.
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("companyId", comId);
        atyMap.put("state", state);
        atyMap.put("pageNum", num + "");
        getHttpBuilder(context, HttpAction.key_selectCompany).params(atyMap).post(callback);
    }

    public void getStoreInfo(Context context, ResultCallback callback, String comId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("companyId", comId);
        // The user id is read from UserInfo at call time.
        atyMap.put("userId", UserInfo.getInstance(context).getUserId());
        // state is sent as empty text rather than left out.
        atyMap.put("state", "");
        getHttpBuilder(context, HttpAction.key_selectCompany).params(atyMap).post(callback);
    }

    //关于
    public void getAbout(Context context, ResultCallback callback) {
        // Sent as GET with no parameters.
        getHttpBuilder(context, HttpAction.key_about).get(callback);
    }

    /*
     * 获取每单 配送费相关及满减比例
     * */
    public void getCartSendPrice(Context context, ResultCallback callback, String comIds, String productIds) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The third argument goes under ids and the second under companyIds, in the reverse of the
        // parameter order. Both are passed as single strings, so joining several ids is left to
        // the caller.
        atyMap.put("ids", productIds);
        atyMap.put("companyIds", comIds);
        getHttpBuilder(context, HttpAction.key_getCartSendPrice).params(atyMap).post(callback);
    }

    //我的 订单类型
    public void getOrderNum(Context context, ResultCallback callback, String userId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        // Sent to the key_myInfo endpoint even though the method is named for order counts.
        getHttpBuilder(context, HttpAction.key_myInfo).params(atyMap).post(callback);
    }

    //热门年关键字
    public void getHotList(Context context, ResultCallback callback) {
        // Sent as GET with no parameters.
        getHttpBuilder(context, HttpAction.key_getHotKeyWord).get(callback);
    }

    //关键字搜索
    //1 公司id   2 分类id
    public void getGoodsSearch(Context context, ResultCallback callback, String keyTitle,
                               String comId, String categoryId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // goodsName is always put, even when keyTitle is null or empty.
        atyMap.put("goodsName", keyTitle);
        // companyId and catId are added only when non-null and non-empty. Example: comId "" and
        // categoryId "7" send only goodsName and catId.
        if (comId != null && !"".equals(comId)) {
            atyMap.put("companyId", comId);
        }
        if (categoryId != null && !"".equals(categoryId)) {
            atyMap.put("catId", categoryId);
        }
        getHttpBuilder(context, HttpAction.key_goodsSearch).params(atyMap).post(callback);
    }

    //订单多关键字
    public void getOrderInfoSearch(Context context, ResultCallback callback, String userId, String name) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        atyMap.put("name", name);
        getHttpBuilder(context, HttpAction.key_orderInfoSearch).params(atyMap).post(callback);
    }

    //上传图片
    public void getUpdateImage(Context context, ResultCallback callback, File img) {
        // The URL is built here from the shop.host system property plus a manager upload path
        // rather than through HttpAction, so ENVIRONMENT does not affect it. The file is sent as
        // one part named file through upload instead of post.
        new OkHttpRequest.Builder().tag(context)
                .url(System.getProperty("shop.host", "http://www.shop-api.example") + "/manager/manage/FileUpload/uploadImg.json")
                .files(new Pair<String, File>("file", img))
                .upload(callback);
    }

    //查询优惠券 companyId totalPrice
    public void getVouchers(Context context, ResultCallback callback,
                            String companyId, String totalPrice, String categoryPrice) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // userId comes from UserInfo, and the categoryPrice argument is sent under the name
        // shopPrice.
        atyMap.put("userId", UserInfo.getInstance(context).getUserId());
        atyMap.put("companyId", companyId);
        atyMap.put("totalPrice", totalPrice);
        atyMap.put("shopPrice", categoryPrice);
        getHttpBuilder(context, HttpAction.key_getCoupons).params(atyMap).post(callback);
    }

    //修改用户信息
    public void getUpdateUser(Context context, ResultCallback callback, String userId, String imagePath) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        atyMap.put("userId", userId);
        // The image path goes under imgPath, with userId, to key_updateUser.
        atyMap.put("imgPath", imagePath);
        getHttpBuilder(context, HttpAction.key_updateUser).params(atyMap).post(callback);
    }

    //服务器端删除购物车商品
    public void getDeleteCartGoods(Context context, ResultCallback callback, String productIds) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // Sent to the key_clearCart endpoint. Only the listed ids are sent, as one string.
        atyMap.put("ids", productIds);
        getHttpBuilder(context, HttpAction.key_clearCart).params(atyMap).post(callback);
    }
    //首頁 分類
    public void getIndexCategory(Context context, ResultCallback callback, String categoryId) {
        IdentityHashMap<String, String> atyMap = new IdentityHashMap<>();
        // The category id is sent under the parameter name id.
        atyMap.put("id", categoryId);
        getHttpBuilder(context, HttpAction.key_selectCategory).params(atyMap).post(callback);
    }
}
