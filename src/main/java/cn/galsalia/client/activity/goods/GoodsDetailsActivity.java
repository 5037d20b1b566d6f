/*
 * Dialog-style screen where the user picks attributes and a quantity for a goods item, then adds
 * it to the cart or goes on to order confirmation. initView unpacks the BeGoodsBase passed under
 * "_object" into goods, stocks, store and attributes, and reads the "_type" flag. When the count
 * is zero it raises it to one and builds one tag group per attribute. Each tag click updates
 * per-group pick counts and the chosen options, then rebuilds the goods attribute ids, names and
 * price, and shows the matching stock once every group has a pick. Confirm checks login and
 * completeness, calls store.clean(), then either posts to the cart or requests sendPrice and opens
 * confirmation.
 */
package cn.galsalia.client.activity.goods;

import android.view.View;
import android.widget.Button;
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
 * 购物详情页
 */
public class GoodsDetailsActivity extends FxActivity implements View.OnClickListener {
	private BeStore store ;
	private BeGoods goods;
	private Button mBtn_confirm;
	private TextView mShopPrice,SelectAttr;
	/**
	 * Stock entries, matched in refreshGoods to the goods by the exact attribute id string.
	 */
	private List<BeStock> stock;
	/**
	 * Base price from getInitialPrice. Each tag click recomputes the total from this base, so
	 * option prices are never added twice.
	 */
	private double shopPrice;
	/**
	 * Pick count per attribute id, where 0 means that group has no pick yet. Both maps are created
	 * only when the goods has attributes.
	 */
	private TreeMap<String, Integer> isAttrs;
	/**
	 * Chosen options keyed by goodsAttrId. The TreeMap iterates in sorted key order, so the id
	 * string built from it is the same whatever order the tags were clicked in.
	 */
	private TreeMap<String, BeAttributeChildre> attrs;
	private LinearLayout mGoodsAttrsColor,
			mGoodsAttrsChima;
	private int isCart; // 区分标识：添加购物车 ==1，购买 ==-1
	private ArrayList<BeAttribute> attribute;
	/**
	 * Number of attributes, taken once in initView.
	 */
	private int attrNum;
	/**
	 * True when there are no attributes or every group has a pick. Confirm lets the purchase
	 * through when this is true.
	 */
	private boolean isShowStock;
	private TextView mTvNum, mStock;
	private ImageView mIm_add, mIm_reduction;
	private Object sendPrice;
	@Override
	protected void initView() {
		setContentView(R.layout.dialog_goods_details);
		BeGoodsBase obj = (BeGoodsBase) getIntent().getSerializableExtra(
				"_object");
		// With no object nothing is bound and no listeners are set.
		if (obj != null) {
			goods = obj.getGoods();
			stock = obj.getStocks();
			store = obj.getCompany();
			attribute = (ArrayList<BeAttribute>)obj.getSingleAttribute();
			// A goods may come with no attribute list; it has no attributes then.
			if (attribute == null) {
				attribute = new ArrayList<BeAttribute>();
			}
			attrNum=attribute.size();
			getView(R.id.close_dialog).setOnClickListener(this);
			mShopPrice = getView(R.id.shop_price);
			mStock = getView(R.id.stock);
			
			// With attributes, stock stays hidden until every group has a pick.
			if (attribute!=null && attribute.size()>0) {
				isShowStock=false;
				mStock.setVisibility(View.INVISIBLE);
			}else {
				isShowStock=true;
				mStock.setVisibility(View.VISIBLE);
			}
			
			mTvNum = getView(R.id.tv_num);
			mBtn_confirm = getView(R.id.btn_confirm);
			mBtn_confirm.setOnClickListener(this);
			getView(R.id.im_jian).setOnClickListener(this);
			getView(R.id.im_jia).setOnClickListener(this);
			SelectAttr = getView(R.id.select_attr);
			mGoodsAttrsColor = getView(R.id.goods_attrs_color);
			mGoodsAttrsChima = getView(R.id.goods_attrs_chima);
			// Defaults to -1, the buy path, when no type is passed.
			isCart=this.getIntent().getIntExtra("_type", -1);
			// The count is raised to 1 before initData runs; a goods arriving with a nonzero count
			// gets no tags or price text here.
			if (goods.getGoodsNum()==0) {
				goods.addGoodsNumber();
				refreshGoods();
				initData();
			}
		}
	}
	
	@Override
	public void setStatusBar() {

	};
	
	@Override
	public void cancelHttp() {

	};
	
	private void initData() {
		// Kept as the base for tag-driven recomputation. The text set next shows the actual price
		// until the first refresh replaces it.
		shopPrice=goods.getInitialPrice();
		mShopPrice.setText( getString(
				R.string.html_goods_detali, ParseUtil.format(String.valueOf(goods.getActualPrice()))));
		mStock.setText(getString(R.string.text_stock,goods.getStock()));
		if (attribute.size()>0) {
			isAttrs=new TreeMap<String, Integer>();
			attrs=new TreeMap<String, BeAttributeChildre>();
		}
		for (BeAttribute a : attribute) {
			// Each child is tagged with its group's name, so the tag listener can tell where one
			// group ends and the next begins when it joins names.
			for (BeAttributeChildre attributeChildre : a.getChildren()) {
				attributeChildre.setNews(a.getAttrName());
			}
			mGoodsAttrsColor.addView(getAttrs(a));
		}
		if (isCart==1) {
			mBtn_confirm.setText(R.string.str_add_cart);
		}else {
			mBtn_confirm.setText(R.string.str_confirm_shop);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog:
			finishActivity();
			break;
		case R.id.btn_confirm:
			if (!UserInfo.getInstance(context).isUser()) {
				MJumpUtil.getInstance().startBaseActivity(context, LoginActivity.class);
				break;
			}
			// Every attribute group needs a pick. For example, with 2 attributes and only "12"
			// picked, the second group has none, so the toast shows.
			if (isShowStock==false && attrNum>0 && (goods.getGoodsAttrId()==null || "".equals(goods.getGoodsAttrId()) 
							|| isAttrs.containsValue(0))) {
				ToastUtil.showToast(context, R.string.toast_goods_attr);
				break;
			}
			store.clean();
			if (isCart==1) {
				addCartGoods();
			}else {
				// The quantity is sent as a string.
				getSendPrice(goods.getId(), String.valueOf(goods.getGoodsNum()));
			}
			break;
		case R.id.im_jian:
			// The minus button never takes the count below 1.
			if (goods.getGoodsNum() > 1) {
				goods.reduceGoodsNumber();
			}
			refreshGoods();
			break;
		case R.id.im_jia:
			goods.addGoodsNumber();
			refreshGoods();
			break;
		}
	}

	private void addCartGoods(){
		showfxDialog();
		BeGoods addgoods = goods.clone();
		addgoods.addGoodsNumber();
		RequestUtill.getInstance().getAddCartGoods(context, new ResultCallback() {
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
					// The local cart count is updated only after the server accepts the item, and
					// then the dialog closes.
					ShopCartInfo.getInstance(context).addNumGoods(store, goods);
					ToastUtil.showToast(context, R.string.str_success_add);
					finishActivity();
				} else {
					ToastUtil.showToast(context, headJson.getMsg());
				}
			}
		}, goods, store);
	}
	
	/**
	 * 生成一个属性的标签视图
	 */
	private View getAttrs(BeAttribute attr) {
		// Registers the group with 0 picks before its tags exist, so confirm treats it as unpicked
		// until a tag is selected.
		isAttrs.put(attr.getId(), 0);
		View view = getLayoutInflater().inflate(R.layout.tag_view, null);
		TextView text = view.findViewById(R.id.tag_title);
		text.setText(attr.getAttrName());
		TagGroup tagGroup = view.findViewById(R.id.tag_group);
		// Type 1 allows one pick in the group; any other type allows several.
		if (attr.getAttrType()==1) {
			tagGroup.setStatus(TagGroup.TagStatus.radio);
		}else {
			tagGroup.setStatus(TagGroup.TagStatus.multi);
		}
		tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			@Override
			public void onTagClick(boolean isAttr, TagGroup.BeTag tag) {
				BeAttributeChildre child = (BeAttributeChildre) tag;
				// Current count for the tapped option's group: selecting adds one and deselecting
				// subtracts one.
				int num = isAttrs.get(child.getAttrId());
				if (isAttr) {
					attrs.put(child.getGoodsAttrId(), child);
					isAttrs.put(child.getAttrId(), ++num);
				} else {
					attrs.remove(child.getGoodsAttrId());
					isAttrs.put(child.getAttrId(), --num);
				}
				// The price is rebuilt from shopPrice on every click; for example, a base of 100
				// with picked options priced 5 and 10 gives 115.
				double money=shopPrice;
				String attrIds = "";
				String attrNames = "";
				String name = "";
				for (String key : attrs.keySet()) {
					BeAttributeChildre childre = attrs.get(key);
					money = PriceUtil.amountAdd(money,childre.getAttrPrice()).doubleValue();
					attrIds = attrIds + "," + childre.getGoodsAttrId();
					// A group name is written only when it differs from the previous entry. In key
					// order, entries red (Color), M (Size) and L (Size) give
					// ",Color:red,Size:M,L".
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
				// Complete once every attribute group has a pick; several picks in one group count
				// once.
				if (isAttrs.containsValue(0)) {
					isShowStock=false;
				}else {
					isShowStock=true;
				}
				if (isShowStock) {
					mStock.setVisibility(View.VISIBLE);
					// Completing the picks raises a zero count to 1 before the refresh.
					if (goods.getGoodsNum()==0) {
						goods.addGoodsNumber();
					}
					refreshGoods();
				}else {
					mStock.setVisibility(View.INVISIBLE);
				}
			}
		});
		tagGroup.setTags(attr.getChildren());
		return view;
	}

	/**
	 * 刷新商品数量、价格、属性
	 */
	private void refreshGoods() {
		mTvNum.setText(goods.getGoodsNum() + "");
		SelectAttr.setText("已选："+goods.getGoodsAttrName());
		mShopPrice.setText(SpannedPrice.getAnewString(goods.getShopPrice(), "元"));
		if (stock!=null) {
			for (BeStock st : stock) {
				// The id string must match exactly, which is why the key order of attrs matters.
				// With no match, the previous stock text stays.
				if (st.getAttrIds().equals(goods.getGoodsAttrId())) {
					goods.setStock(st.getStock());
					mStock.setText(getString(R.string.text_stock,goods.getStock()));
					break;
				}
			}
		}
	}

	public String getSendPrice(String goodsId, String goodsNum) {
		RequestUtill.getInstance().getSendPrice(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, ErrorCode.error(e));
			}

			@Override
			public void onResponse(String response) {
				HeadJson headJson = new HeadJson(response);
				
				if (headJson.getFlag() == 1) {
					// The store carries only this goods into confirmation, together with the
					// sendPrice from the response.
					store.getGoodsList().clear();
					store.addGoodsNum(goods);
					store.setSendPrice(headJson.parsingString("sendPrice"));
					MJumpUtil.getInstance().startConfirmActivity(context, store);
				} else {
					ToastUtil.showToast(context, headJson.getMsg());
				}
			}
		}, goodsId, goodsNum);
		return "";
	}
}
