/*
 * Feeds an expandable cart list where each group is a store and each child is one of that store's
 * goods, binding names, prices, counts and select icons. Tapping a store name or goods image opens
 * that store's or goods' screen. Tapping a select icon flips the flag on the bean and tells the
 * shared ShopCartInfo to update. Plus and minus taps show the fragment's dialog and send a request
 * carrying an adjusted clone. The original goods is passed to ShopCartInfo only when the response
 * flag is 1.
 */
package cn.galsalia.client.activity.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.fr.FrCart;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpannedPrice;

import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 购物车适配器
 *
 */
public class ApCart extends BaseExpandableListAdapter {
    /**
     * The list reference passed in by the caller, kept as is; getGroupCount reads a null list as
     * zero stores.
     */
    private List<BeStore> stores;// 购物车集合

    /**
     * Host fragment, used here only for its dialog show and dismiss calls around cart requests.
     */
    private FrCart fr;
    /**
     * Cart state holder fetched once in the constructor; it is told about selection changes, and
     * about count changes that the server accepts.
     */
    private ShopCartInfo shop;
    private Context context;

    public ApCart(List<BeStore> stores, Context context, FrCart fr) {
        shop = ShopCartInfo.getInstance(context);
        this.stores = stores;
        this.context = context;
        this.fr = fr;
    }

    @Override
    public int getGroupCount() {
        return stores != null ? stores.size() : 0;
    }

    @Override
    public BeStore getGroup(int groupPosition) {
        return stores.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A store whose goods list is null shows no children instead of throwing.
        return getGroup(groupPosition).getGoodsList() != null ? getGroup(
                groupPosition).getGoodsList().size() : 0;
    }

    @Override
    public BeGoods getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getGoodsList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Row views are recycled, so the tags and listeners below are set again on every bind;
        // this keeps a reused view pointing at the current group position.
        if (convertView == null)
            convertView = LinearLayout.inflate(context, R.layout.item_cart_store, null);
        TextView itemView = ViewHolder.get(convertView, R.id.tv_name);
        itemView.setTag(groupPosition);
        ImageView im = ViewHolder.get(convertView, R.id.im_radio);
        im.setTag(groupPosition);
        BeStore bean = getGroup(groupPosition);
        itemView.setText(bean.getName());
        itemView.setOnClickListener(groupClick);
        im.setOnClickListener(groupClick);

        setRadio(bean.isSelect(), im);
        return convertView;
    }

    /**
     * Serves both the store name and the store select icon. It reads the position from the plain
     * tag set in getGroupView, and the view id decides between opening the store and toggling its
     * selection.
     */
    private View.OnClickListener groupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (int) v.getTag();
            BeStore store = getGroup(groupPosition);
            if (v.getId() == R.id.tv_name)
                MJumpUtil.getInstance().startStoreActivity(context, store.getId());
            else {
                store.setSelect(!store.isSelect(), true);//切换当前店铺的选中状态
                // Redraws the rows so the new store flag is shown before ShopCartInfo is told to
                // update.
                notifyDataSetChanged();
                shop.onUpdateShopCart();
            }
        }
    };

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = RelativeLayout.inflate(context, R.layout.item_cart_goods, null);
        TextView itemView = ViewHolder.get(convertView, R.id.tv_name);
        TextView tvAttrs = ViewHolder.get(convertView, R.id.tv_attr);
        ImageView imRadio = ViewHolder.get(convertView, R.id.im_radio);
        ImageView imGoods = ViewHolder.get(convertView, R.id.im_goods);
        TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
        TextView tvNum = ViewHolder.get(convertView, R.id.tv_num);

        BeGoods bean = getChild(groupPosition, childPosition);
        setRadio(bean.isSelect(), imRadio);
        PicassoUtil.showNoneImage(context, bean.getOriginalImg(), imGoods, R.drawable.default_image, true);
        itemView.setText(bean.getGoodsName());
        tvAttrs.setText(bean.getGoodsAttrName());
        tvPrice.setText(SpannedPrice.getAnewString(bean.getShopPrice()));
        // Concatenating with an empty string hands setText text rather than a number, which
        // setText would take as a string resource id.
        tvNum.setText("" + bean.getGoodsNum());

        ImageView vJia = ViewHolder.get(convertView, R.id.im_jia);
        ImageView vJian = ViewHolder.get(convertView, R.id.im_jian);

        // Each of the four tappable child views carries its group and child positions under
        // separate keyed tags. This lets one listener find the goods; the group view's plain tag
        // is not read here.
        childClickTag(vJia, groupPosition, childPosition);
        childClickTag(vJian, groupPosition, childPosition);
        childClickTag(imRadio, groupPosition, childPosition);
        childClickTag(imGoods, groupPosition, childPosition);
        return convertView;
    }

    private void childClickTag(View view, int groupPosition, int childPosition) {
        view.setTag(R.id.cart_group, groupPosition);
        view.setTag(R.id.cart_child, childPosition);
        view.setOnClickListener(onChildClick);
    }

    private View.OnClickListener onChildClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int childPosition = (int) v.getTag(R.id.cart_child);
            int groupPosition = (int) v.getTag(R.id.cart_group);
            final BeStore store = getGroup(groupPosition);
            final BeGoods goods = store.getGoodsList().get(childPosition);
            // The plus and minus branches send, adjust and roll back only this clone, so this
            // method never changes the count on goods directly.
            final BeGoods clone = goods.clone();
            switch (v.getId()) {
                case R.id.im_radio:
                    // Flips the goods flag, then keeps the store flag in line. Clearing one goods
                    // clears the store; selecting one sets the store only if every goods is now
                    // selected. For example, with three goods of which two were selected,
                    // selecting the third marks the store selected; with one still unselected, the
                    // store flag is left as it was.
                    goods.setIsSelect();
                    if (!goods.isSelect()) {// 把店设置未选中
                        store.setSelect(false, false);
                    } else {
                        boolean allSelected = true;// 全部商品选中时把店设置选中
                        for (BeGoods g : store.getGoodsList()) {
                            if (!g.isSelect()) {
                                allSelected = false;
                            }
                        }
                        if (allSelected)
                            store.setSelect(true, false);
                    }
                    shop.onUpdateShopCart();
                    break;
                case R.id.im_goods:
                    MJumpUtil.getInstance().startGoodsActivity(context, goods);
                    break;
                case R.id.im_jia:
                    // The dialog is shown before the request. On error, or on a flag other than 1,
                    // the dialog is dismissed, the clone's increment is undone and a message is
                    // toasted. On flag 1, ShopCartInfo.addGoods receives the original goods and
                    // its store.
                    fr.showfxDialog();
                    clone.addGoodsNumber();
                    RequestUtill.getInstance().getAddCartGoods(context, new ResultCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            clone.reduceGoodsNumber();
                            ToastUtil.showToast(context, ErrorCode.error(e));
                            fr.dismissfxDialog();
                        }

                        @Override
                        public void onResponse(String json) {
                            HeadJson headJson = new HeadJson(json);
                            if (headJson.getFlag() == 1) {
                                shop.addGoods(store, goods);
                            } else {
                                fr.dismissfxDialog();
                                clone.reduceGoodsNumber();
                                ToastUtil.showToast(context, headJson.getMsg());
                            }
                        }
                    }, clone, store);
                    break;
                case R.id.im_jian:
                    // Mirrors the plus branch with the opposite step: the clone is reduced before
                    // sending and restored on failure, and ShopCartInfo.reduceGoods gets the
                    // original goods when the flag is 1. Both branches use the same add-to-cart
                    // request, with the clone's count carrying the change.
                    fr.showfxDialog();
                    clone.reduceGoodsNumber();
                    RequestUtill.getInstance().getAddCartGoods(context, new ResultCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            clone.addGoodsNumber();
                            ToastUtil.showToast(context, ErrorCode.error(e));
                            fr.dismissfxDialog();
                        }

                        @Override
                        public void onResponse(String json) {
                            HeadJson headJson = new HeadJson(json);
                            if (headJson.getFlag() == 1) {
                                shop.reduceGoods(store, goods);
                            } else {
                                fr.dismissfxDialog();
                                clone.addGoodsNumber();
                                ToastUtil.showToast(context, headJson.getMsg());
                            }
                        }
                    }, clone, store);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the checked or unchecked icon; shared by store rows and goods rows.
     */
    private void setRadio(boolean isRadio, ImageView imageView) {
        if (isRadio)
            imageView.setImageResource(R.drawable.ico_choose_yes);
        else
            imageView.setImageResource(R.drawable.ico_choose);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Package-visible handler that dismisses the fragment's dialog on every outcome. It toasts the
     * error text on failure, or the server message when the flag is not 1.
     */
    ResultCallback callback = new ResultCallback() {
        @Override
        public void onError(Request request, Exception e) {
            ToastUtil.showToast(context, ErrorCode.error(e));
            fr.dismissfxDialog();
        }

        @Override
        public void onResponse(String json) {
            fr.dismissfxDialog();
            HeadJson headJson = new HeadJson(json);
            if (headJson.getFlag() != 1)
                ToastUtil.showToast(context, headJson.getMsg());
        }
    };
}
