/*
 * Purchase sheet for one goods item: the user picks attribute values and sets a quantity, then
 * adds the item to the cart or goes on to order confirmation. initView unpacks the goods, its
 * stock entries and its store from the intent, and initData builds one tag group per attribute.
 * Each tag click updates two maps, one keyed by group and one by picked value, and then rebuilds
 * the goods' chosen ids, names and price from them. refreshGoods writes quantity, attribute text
 * and price to the screen and looks up the stock for the chosen id string. Buying needs a
 * logged-in user and a pick in every group.
 */
package cn.galsalia.client.activity.goods;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.bean.BeAttribute;
import cn.galsalia.client.activity.goods.bean.BeAttributeChildre;
import cn.galsalia.client.activity.goods.bean.BeGoodsBase;
import cn.galsalia.client.activity.goods.bean.BeStock;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpannedPrice;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.PriceUtil;
import com.valbevik.framework.widgets.tag.TagGroup;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Desc: 商品详情-选择商品属性 -购买
 * 
 */
public class CopyGoodsDetailsActivity extends FxActivity implements
		View.OnClickListener {
	// +++++++++++++++++++++++++++++++++:Goods Param:+++++++++++++++++++++++++++++++++++++++
	private BeStore store; // 当前操作的商家
	private BeGoods goods;// 当前操作的商品
	/**
	 * Stock entries per attribute combination, matched against the goods' chosen attribute ids in
	 * refreshGoods.
	 */
	private List<BeStock> stock;

	private ArrayList<BeAttribute> attribute;// 商品可选属性
	/**
	 * Maps each attribute group id to the number of values picked in it; 0 means the group still
	 * has no pick.
	 */
	private TreeMap<String, Integer> isAttrs; // 记录是否选择
	/**
	 * Picked values keyed by their goods attribute id; the TreeMap keeps them sorted, which fixes
	 * the order of the ids and names built from it.
	 */
	private TreeMap<String, BeAttributeChildre> attrs; // 记录选中的属性值

	private TextView mStock;// 库存提示
	/**
	 * Base price before the attribute surcharges are added in the tag listener.
	 */
	private double shopPrice; // 原价
	private TextView mShopPrice, SelectAttr;// 商品价格+已选属性
	private LinearLayout mGoodsAttrsColor; // 商品属性

	private LinearLayout mGoodsAttrsChima; // 商品属性-尺码
	private TextView mTvNum;// 显示属性数量
	private ImageView mIm_add, mIm_reduction; // 增 减按钮
	private TextView tv_addCart, tv_shop; // 加入 购买按钮
	private int attrNum;// 属性总数
	private int isCart;
	/**
	 * True when stock can be shown: either there are no attributes at all, or every group has a
	 * pick.
	 */
	private boolean isShowStock;

	private Object sendPrice;

	@Override
	protected void initView() {
		setContentView(R.layout.dialog_goods_details_copy);
		BeGoodsBase obj = (BeGoodsBase) this.getIntent().getSerializableExtra("_object");
		// Without the goods bundle nothing is wired up and the sheet stays empty.
		if (obj == null) {
			return;
		}
		goods = obj.getGoods();
		stock = obj.getStocks();
		store = obj.getCompany();
		attribute = (ArrayList<BeAttribute>) obj.getSingleAttribute();
		// A goods may come with no attribute list; it has no attributes then.
		if (attribute == null) {
			attribute = new ArrayList<BeAttribute>();
		}
		attrNum = attribute.size();
		getView(R.id.close_dialog).setOnClickListener(this);
		mShopPrice = getView(R.id.shop_price);
		mStock = getView(R.id.stock);
		// Stock only applies once a full attribute combination is chosen, so it starts hidden when
		// attributes exist.
		if (attribute != null && attribute.size() > 0) {
			isShowStock = false;
			mStock.setVisibility(View.INVISIBLE);
		} else {
			isShowStock = true;
			mStock.setVisibility(View.VISIBLE);
		}
		mTvNum = getView(R.id.tv_num);
		tv_addCart = getView(R.id.tv_addCart);
		tv_shop = getView(R.id.tv_shop);
		tv_addCart.setOnClickListener(this);
		tv_shop.setOnClickListener(this);

		getView(R.id.im_jian).setOnClickListener(this);
		getView(R.id.im_jia).setOnClickListener(this);

		SelectAttr = getView(R.id.select_attr);
		mGoodsAttrsColor = getView(R.id.goods_attrs_color);
		mGoodsAttrsChima = getView(R.id.goods_attrs_chima);
		isCart = getIntent().getIntExtra("_type", -1);

		// The count is raised to one, and the attribute tags are built, only when the goods
		// arrives with a count of 0.
		if (goods.getGoodsNum() == 0) {
			goods.addGoodsNumber();
			refreshGoods();
			initData();
		}

	}

	@Override
	public void setStatusBar() {
	}

	@Override
	public void cancelHttp() {
	}

	private void initData() {
		shopPrice = goods.getInitialPrice();// 得到原价格
		mShopPrice.setText(getString(R.string.html_goods_detali,
				ParseUtil.format(String.valueOf(goods.getActualPrice()))));
		mStock.setText(getString(R.string.text_stock, goods.getStock()));

		if (attribute.size() > 0) {
			// The maps exist only when there are attributes; getAttrs, which writes to them, is
			// only called once per attribute.
			isAttrs = new TreeMap<String, Integer>();
			attrs = new TreeMap<String, BeAttributeChildre>();
		}

		for (BeAttribute a : attribute) {
			for (BeAttributeChildre childre : a.getChildren()) {
				// Each value carries its group name so that the tag listener can label the chosen
				// names.
				childre.setNews(a.getAttrName());
			}
			mGoodsAttrsColor.addView(getAttrs(a));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog:
			finishActivity();
			break;
		case R.id.tv_addCart:
		case R.id.tv_shop:
			if (!UserInfo.getInstance(context).isUser()) {
				// 未登录
				MJumpUtil.getInstance().startBaseActivity(context,
						LoginActivity.class);
			} else {
				// Every attribute group needs a pick. For example, two groups with only "12"
				// selected leave the second group without one, so the toast is shown.
				if (!isShowStock && attrNum > 0) {
					// 选择的属性为空
					if (goods.getGoodsAttrId() == null || "".equals(goods.getGoodsAttrId())
							|| isAttrs.containsValue(0)) {
						ToastUtil.showToast(context, R.string.toast_goods_attr);
						return;
					}
				}

				// Reached only after the login and attribute checks pass, so a rejected tap leaves
				// the store as it was.
				store.clean();
				if (v.getId() == R.id.tv_addCart) {
					addCartGoods();
				} else {
					// 获取配送价格后进入确认订单
					getSendPrice(goods.getId(), String.valueOf(goods.getGoodsNum()));
				}
			}
			break;
		case R.id.im_jian:// 数量-
			// The quantity never drops below 1.
			if (goods.getGoodsNum() > 1) {
				goods.reduceGoodsNumber();
			}
			refreshGoods();
			break;
		case R.id.im_jia:// 数量+
			goods.addGoodsNumber();
			refreshGoods();
			break;

		default:
			break;
		}
	}

	private void addCartGoods() {
		// The progress dialog is dismissed in both callbacks.
		showfxDialog();
		BeGoods clone = goods.clone();
		clone.addGoodsNumber();
		RequestUtill.getInstance().getAddCartGoods(context,
				new ResultCallback() {

					@Override
					public void onError(Request request, Exception e) {
						dismissfxDialog();
						ToastUtil.showToast(context, ErrorCode.error(e));
					}

					@Override
					public void onResponse(String response) {
						dismissfxDialog();
						HeadJson headJson = new HeadJson(response);
						if (headJson.getFlag() == 1) {
							// Only after the server confirms with flag 1 is ShopCartInfo updated
							// and the sheet closed.
							ShopCartInfo.getInstance(context).addNumGoods(
							store, goods);
							ToastUtil.showToast(context,
									R.string.str_success_add);
							finishActivity();
						} else {
							ToastUtil.showToast(context, headJson.getMsg());
						}

					}
				}, goods, store);
	}

	private View getAttrs(BeAttribute attr) {
		// Every group starts with no pick; the taps handled below move this count up or down.
		isAttrs.put(attr.getId(), 0);// 表示没有选择
		View view = getLayoutInflater().inflate(R.layout.tag_view, null);
		TextView text = view.findViewById(R.id.tag_title);
		text.setText(attr.getAttrName()); // 设置title文本
		TagGroup tagGroup = view.findViewById(R.id.tag_group);
		// Type 1 allows one value per group; any other type allows several.
		if (attr.getAttrType() == 1) {
			tagGroup.setStatus(TagGroup.TagStatus.radio);
		} else {
			tagGroup.setStatus(TagGroup.TagStatus.multi);
		}
		tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			@Override
			public void onTagClick(boolean isAttr, TagGroup.BeTag tag) {
				BeAttributeChildre child = (BeAttributeChildre) tag;
				// The child's attrId must match a key registered for its group above, or unboxing
				// a missing count fails.
				int num = isAttrs.get(child.getAttrId());
				if (isAttr) {
					attrs.put(child.getGoodsAttrId(), child);
					isAttrs.put(child.getAttrId(), ++num);
				} else {
					attrs.remove(child.getGoodsAttrId());
					isAttrs.put(child.getAttrId(), --num);
				}
				// Totals are recomputed from scratch on every tap. For example, base 100 with
				// picks priced 5 and 10 gives 115, and the names join as ",Color:Red,Size:M", with
				// a group label added only when it differs from the previous entry's.
				double money = shopPrice;
				String attrIds = "";
				String attrNames = "";
				String name = "";// 追加属性名称间隔置符
				for (String key : attrs.keySet()) {
					BeAttributeChildre childre = attrs.get(key);
					money = PriceUtil.amountAdd(money, childre.getAttrPrice()).doubleValue();
					attrIds = attrIds + "," + childre.getGoodsAttrId();
					if (!StringUtil.sameStr(name, childre.getNews())) {
						attrNames = attrNames + "," + childre.getNews() + ":"
								+ childre.getAttrValue();
						name = childre.getNews();
					} else {
						attrNames = attrNames + "," + childre.getAttrValue();
					}
				}
				goods.setGoodsAttrId(StringUtil.getStrIndexOfSplitter(attrIds));
				goods.setGoodsAttrName(StringUtil.getStrIndexOfSplitter(attrNames));
				goods.setShopPriceDiscount(money);

				// Counts groups, not picks, so a multi-select group with two values counts once.
				if (isAttrs.containsValue(0)) {
					isShowStock = false;
				} else {
					isShowStock = true;
				}

				// With every group picked, the count is set to at least one and refreshGoods finds
				// the stock for the full combination.
				if (isShowStock) {
					mStock.setVisibility(View.VISIBLE);
					// 库存按钮
					if (goods.getGoodsNum() == 0) {
						goods.addGoodsNumber();// 默认是一件
					}
					refreshGoods();
				} else {
					mStock.setVisibility(View.INVISIBLE);
				}

			}
		});
		tagGroup.setTags(attr.getChildren());
		return view;
	}

	/**
	 * 刷新数量、已选属性、价格和库存
	 */
	private void refreshGoods() {
		mTvNum.setText(goods.getGoodsNum() + ""); // 修改数量
		SelectAttr.setText("已选：" + goods.getGoodsAttrName()); // 修该属性名称
		mShopPrice.setText(SpannedPrice.getAnewString(goods.getShopPrice(),
				"元")); // 修改价格

		if (stock != null) {
			for (BeStock st : stock) {
				// The first entry whose attribute id string equals the goods' chosen ids wins;
				// with no match, the stock text is left as it was.
				if (st.getAttrIds().equals(goods.getGoodsAttrId())) {
					goods.setStock(st.getStock());
					mStock.setText(getString(R.string.text_stock,
							goods.getStock()));
					return;
				}
			}
		}
	}

	/**
	 * 获得传递的价格
	 */
	public String getSendPrice(String goodsId, String goodsNum) {
		// The request runs asynchronously; on success the store is cut down to this single goods
		// with its delivery price, and the confirm screen opens.
		RequestUtill.getInstance().getSendPrice(this.context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(CopyGoodsDetailsActivity.this.context, ErrorCode.error(e));
			}
			@Override
			public void onResponse(String response) {
				HeadJson headJson = new HeadJson(response);
				if (headJson.getFlag() == 1) {
					store.getGoodsList().clear();
					store.addGoodsNum(goods);
					store.setSendPrice(headJson.parsingString("sendPrice"));
					
					MJumpUtil.getInstance().startConfirmActivity(context, store);
				} else {
					ToastUtil.showToast(context, headJson.getMsg());
				}
			}
		}, goodsId, goodsNum);

		// The return value is set before the request answers and carries nothing from the
		// response.
		return "";
	}
}
