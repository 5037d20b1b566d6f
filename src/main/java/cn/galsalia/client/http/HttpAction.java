/*
 * Maps each numeric endpoint key to a relative API path and puts a base address in front of it, so
 * callers can get a full request URL from a key alone. The key constants index the static listUrl
 * table, which is filled once when the class loads. getHttpPath joins the base from getUrl with
 * the table entry, and the compile-time ENVIRONMENT constant picks which base is used. Callers
 * share one lazily created instance. The table and the environment are static, so any instance
 * would resolve keys the same way.
 */
package cn.galsalia.client.http;

import android.util.SparseArray;

public class HttpAction {

	//基本接口
	public static final int key_version = 0;//更新版本
	//首页接口
	public static final int key_index = 3;//首页
	//分类接口
	public static final int key_category = 1;//分类列表
	/**
	 * Key values are grouped by feature, not by number. Each value must be unique, because listUrl
	 * holds one path per key and a repeated key in the static block would replace the earlier
	 * path.
	 */
	public static final int key_goods = 2;//商品数据
	public static final int key_goods_detail = 11;//商品详情
	public static final int key_selectCategory = 45;//首页分类
	//购物车接口
	public static final int key_cartList = 25;//购物车列表
	public static final int key_saveOrUpdate = 26; //加入购物车
	//用户-管理接口
	public static final int key_myInfo = 36; //我的信息
	public static final int key_user_register = 9;//注册接口
	public static final int key_user_sms = 7; //发送短信验证码
	public static final int key_user_login = 6; //登陸
	public static final int key_forgetPassword = 32;//忘记密碼
	public static final int key_user_changpwd = 5;//修改密码
	public static final int key_updateUser = 43; //上传修该头像
	//订单-管理接口
	public static final int key_orderInfo = 30; //查询订单详情
	public static final int key_orderInfoSearch = 41;//查询订单列表
	public static final int key_order_list = 4;//订单列表
	/**
	 * This key and key_updateOrder are registered to the same path, so either one yields the same
	 * URL.
	 */
	public static final int key_order_update = 8;
	public static final int key_order_delete = 10;
	public static final int key_getCoupons = 42; //获取优惠券
	//在线支付
	public static final int key_zfbpay = 40;//支付宝在线支付结果
	public static final int key_ylpay = 22;//获取银联支付流水号
	//地址相关
	public static final int key_addr = 13;//地址列表
	public static final int key_addr_delete = 12;//地址删除
	public static final int key_addr_create = 14;//地址新增
	public static final int key_addr_update = 15;//地址更新
	public static final int key_addr_default = 16;//获取默认地址
	public static final int key_addr_city = 17; //查询市
	public static final int key_addr_province = 18;//查询省份
	public static final int key_userAddress = 19; //获取地址的默认收地址
	//提交订单
	public static final int key_saveOrder = 20; //提交order 订单
	public static final int key_updateOrder = 21; //修改订单
	public static final int key_getProvince = 23; //获取省
	public static final int key_getCity = 24;//获取市
	public static final int key_getSendPrice = 27; //获取配送费用 和是否有活动
	public static final int key_getSendsCompany = 28;//获取关注公司--列表
	public static final int key_sendCompany = 29;//关注公司
	public static final int key_selectCompany = 31; //获取公司Id 查询公司 信息
	public static final int key_getCartSendPrice = 34; //购物车选择公司 查询配送费用
	public static final int key_getHotKeyWord = 38; //查询热门关键字
	public static final int key_goodsSearch = 39; //商品查询
	public static final int key_clearCart = 44;//清空购物车
	//-APP信息
	public static final int key_about = 35;//关于
	public static final int key_create = 37; //意见反馈
	public static final int key_CancelCompany = 33;//取消关注
	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static HttpAction instance;
	/**
	 * getUrl uses this field only in its default branch. The online case builds its base from a
	 * system property instead.
	 */
	private String online = "http://www.shop-api.example/api/";

	private String dev = "http://www.shop-api.example:8130/api/";
	/**
	 * This base ends at the server root with no api segment, so endpoint paths are appended
	 * straight after the port.
	 */
	private String person = "http://192.168.1.108:8885/";

	/**
	 * Fixed at compile time. getUrl and getURLEnvironment both read it, so switching environments
	 * means editing this constant and rebuilding.
	 */
	private static final Environment ENVIRONMENT = Environment.online;// 设置当前环境


	/**
	 * Holds one relative path per key. SparseArray stores int keys without boxing them.
	 */
	private static SparseArray<String> listUrl = new SparseArray<String>();

	static {
		// append is fastest for keys above the current largest, but otherwise it falls back to a
		// sorted insert. Keys registered out of numeric order, as here, can therefore still be
		// found by get.
		listUrl.append(key_index,"v1/product/selectProduct.json"); //首页
		listUrl.append(key_user_sms, "v1/login/sendSmsCode.json"); // 发送验证码
		listUrl.append(key_user_register, "v1/login/register.json"); // 注册
		listUrl.append(key_user_login, "v1/login/doLogin.json"); //登陸
		listUrl.append(key_order_list, "v1/orderInfo/myOrderList.json");//订单列表
		listUrl.append(key_order_update, "v1/orderInfo/updateOrder.json");//订单列表更新
		listUrl.append(key_order_delete, "v1/orderInfo/delete.json");//订单列表删除
		listUrl.append(key_version, "v1/version/update.json"); //版本更新
		listUrl.append(key_user_changpwd, "v1/login/changPassword.json");//修改密码
		listUrl.append(key_category, "v1/goods/categoryList.json"); //分类信息
		listUrl.append(key_addr, "v1/userAddress/list.json");//地址查询
		listUrl.append(key_goods, "v1/goods/goodsPage.json"); //商品数据
		listUrl.append(key_goods_detail, "v1/goods/goodsDetail.json");//商品详情
		listUrl.append(key_addr_delete, "v1/userAddress/delete.json");//地址删除
		listUrl.append(key_addr_create, "v1/userAddress/create.json");//地址新增
		listUrl.append(key_addr_update, "v1/userAddress/update.json");//地址更新
		listUrl.append(key_addr_city, "v1/region/selectCity.json");//查询市
		listUrl.append(key_addr_default, "v1/userAddress/getUserAddressDefault.json");//获取收货地址
		listUrl.append(key_addr_province, "v1/region/selectProvince.json");//查询省
		listUrl.append(key_saveOrder, "v1/orderInfo/saveOrder.json");//提交订单
		listUrl.append(key_updateOrder, "v1/orderInfo/updateOrder.json");//修改订单状态
		listUrl.append(key_getProvince, "v1/region/selectProvince.json");//获取省
		listUrl.append(key_getCity, "v1/region/selectCity.json");//获取市
		listUrl.append(key_cartList, "v1/cart/list.json");//查询购物车列表
		listUrl.append(key_saveOrUpdate, "v1/cart/saveOrUpdate.json");//购物车 更新
		listUrl.append(key_getSendPrice, "v1/goods/getSendPrice.json");//获取配送费用 是否有活动
		listUrl.append(key_getSendsCompany, "v1/attentionCompany/getSendsCompany.json");//获取关注公司---列表
		listUrl.append(key_sendCompany, "v1/attentionCompany/sendCompany.json");//关注公司
		listUrl.append(key_orderInfo, "v1/orderInfo/orderInfo.json");//查询订单详情
		listUrl.append(key_selectCompany, "v1/company/selectCompany.json");//查询公司 信息
		listUrl.append(key_forgetPassword, "v1/login/forgetPassword.json");//忘记密碼
		listUrl.append(key_CancelCompany, "v1/attentionCompany/CancelCompany.json");//取消关注
		listUrl.append(key_getCartSendPrice, "v1/cart/getCartSendPrice.json");//购物车选择公司查询配送费用
		listUrl.append(key_about, "v1/login/about.json");//关于
		listUrl.append(key_ylpay, "v1/yinLianPay/getTnNumber.json");//获取银联支付流水号
		listUrl.append(key_zfbpay, "v1/aliPay/payBack.json");//支付宝结果返
		listUrl.append(key_myInfo, "v1/orderInfo/myInfo.json");
		listUrl.append(key_create, "v1/suggest/create.json");//意见反馈
		listUrl.append(key_getHotKeyWord, "v1/system/getHotKeyWord.json");//热门搜索
		listUrl.append(key_goodsSearch, "v1/goods/goodsSearch.json");//商品查询
		listUrl.append(key_orderInfoSearch, "v1/orderInfo/orderInfoSearch.json");//查询 本地订单列表
		listUrl.append(key_getCoupons, "v1/orderInfo/getCoupons.json");//获取 优惠券
		listUrl.append(key_updateUser, "v1/userInfo/updateUser.json");//上传图片到服务端
		listUrl.append(key_clearCart, "v1/cart/clearCart.json");//服务器器端 清空购物车
		listUrl.append(key_selectCategory, "v1/goods/selectCategory.json");//首页分类
	}
	/**
	 * For online, the host is read from the shop.host system property on every call, falling back
	 * to the built-in host, and then /api/ is appended. The property must hold only the scheme and
	 * host with no trailing slash, or the URL gets a doubled slash.
	 */
	public String getUrl(){
		String result =null;
		switch (ENVIRONMENT) {
			case online:
				result = System.getProperty("shop.host", "http://www.shop-api.example") + "/api/";
				break;
			case dev:
				result =dev;
				break;
			case person:
				result =person;
				break;
			// Reached only by an Environment constant not listed above. All three current
			// constants have their own case.
			default:
				result =online;
				break;
		}
		return result;
	}
	
	/**
	 * Returns empty text under online and the constant's name otherwise, for example dev under the
	 * dev environment.
	 */
	public String getURLEnvironment(){
    	return ENVIRONMENT==Environment.online?"":ENVIRONMENT.name();
    }
	
	/**
	 * The second null check, made inside the lock, stops a second construction when two threads
	 * both saw null before either entered the block.
	 */
	public static HttpAction getInstance() {
		if (instance == null) {
			synchronized (HttpAction.class) {
				if (instance == null) {
					instance = new HttpAction();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Example: with key_goods, online, and no shop.host property set, the result is the built-in
	 * host followed by /api/v1/goods/goodsPage.json. A key with no registered path makes get
	 * return null, and string concatenation then appends the text null.
	 */
	public String getHttpPath(int key){
		return getUrl() + listUrl.get(key);
	}

	/**
	 * getURLEnvironment returns these names through name(), so renaming a constant changes the
	 * string it reports.
	 */
	private enum Environment {
		online,dev,person
	}
}
