/*
 * Keeps the client's shopping cart as a process-wide singleton: a list of BeStore entries, each
 * holding its goods. The mutating methods find a store by equals through indexOf and delegate the
 * change to that BeStore. Stores whose goods list becomes empty are dropped, and the cart refresh
 * broadcast is then sent. getSumPrice recomputes the selected total and, as side effects, the
 * selected count, the all-selected flag and selectStore, so those values are current only after it
 * runs. CartListChange rebuilds the whole list from BeCartStore data without broadcasting.
 */
package cn.galsalia.client.constant;

import android.content.Context;
import android.content.Intent;

import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.cart.BeCartGoods;
import cn.galsalia.client.bean.cart.BeCartStore;

import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.util.PriceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCartInfo {
    /**
     * close() sets this to null, so the next getInstance builds a new cart with the context passed
     * at that time.
     */
    private static ShopCartInfo shopCartInfo;
    private Context context;
    private List<BeStore> stores = new ArrayList<BeStore>();//购物车列表
    /**
     * Rebuilt by getSumPrice. Fully selected stores are added as they are, and partly selected
     * ones are added as new BeStore copies holding only their selected goods.
     */
    public List<BeStore> selectStore = new ArrayList<>();

    /**
     * Counts selected goods lines, not units. A fully selected store adds its list size, so a line
     * with quantity 3 counts once.
     */
    private int SelectGoodsNum;

    private boolean isAll;

    private double shopCartMoney;

    public boolean isAll() {
        return isAll;
    }

    public void close() {
        shopCartInfo = null;
    }

    public List<BeStore> getStores() {
        return stores;
    }

    public void setStores(List<BeStore> stores) {
        this.stores = stores;
    }

    private ShopCartInfo(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation locked on ActivityUtil.class. The first caller's context is kept for
     * all later broadcasts, and contexts passed later are ignored.
     */
    public static ShopCartInfo getInstance(Context context) {
        if (shopCartInfo == null) {
            synchronized (ActivityUtil.class) {
                if (shopCartInfo == null) {
                    shopCartInfo = new ShopCartInfo(context);
                }
            }
        }
        return shopCartInfo;
    }

    //增加Goods数量
    public void addNumGoods(BeStore store, BeGoods g) {
        // Stores are matched by equals, so the passed store may be a different object that equals
        // one already listed. In that case the listed store receives the goods and the passed one
        // is discarded. A store not yet listed gets the goods first and is then appended.
        if (stores.contains(store)) {
            int index = stores.indexOf(store);
            if (index >= 0) {
                BeStore s = stores.get(index);
                s.addGoodsNum(g);
            }
        } else {
            store.addGoodsNum(g);
            stores.add(store);
        }
        onUpdateShopCart();
    }

    //增加Goods
    public void addGoods(BeStore store, BeGoods g) {
        // Uses the same matching as addNumGoods but calls BeStore.addGoods instead of addGoodsNum.
        if (stores.contains(store)) {
            int index = stores.indexOf(store);
            if (index >= 0) {
                BeStore s = stores.get(index);
                s.addGoods(g);
            }
        } else {
            store.addGoods(g);
            stores.add(store);
        }
        onUpdateShopCart();
    }

    //减去Goods
    public void reduceGoods(BeStore store, BeGoods g) {
        // A store not in the cart is ignored with no broadcast. A store left with no goods is
        // removed from the cart.
        int index = stores.indexOf(store);
        if (index >= 0) {
            BeStore s = stores.get(index);
            s.reduceGoods(g);
            if (s.getGoodsList().size() == 0) {
                stores.remove(s);
            }
            onUpdateShopCart();
        }
    }

    //设置Goods
    public void setGoods(BeStore store, BeGoods g) {
        // Works like reduceGoods but delegates to BeStore.setGoods. A store left empty afterwards
        // is also removed.
        int index = stores.indexOf(store);
        if (index >= 0) {
            BeStore s = stores.get(index);
            s.setGoods(g);
            if (s.getGoodsList().size() == 0) {
                stores.remove(s);
            }
            onUpdateShopCart();
        }
    }

    public void removeGoods() {
        stores.clear();
        onUpdateShopCart();
    }

    public void removeGoods(BeStore s) {
        stores.remove(s);
        onUpdateShopCart();
    }

    /**
     * Sends an Intent with the AppInfo.Broad_ShopCart action through the kept context.
     * addNumGoods, addGoods, reduceGoods, setGoods and both removeGoods call this after a change,
     * but CartListChange does not.
     */
    public void onUpdateShopCart() {
        context.sendBroadcast(new Intent(AppInfo.Broad_ShopCart));
    }

    public int getSelectGoodsNum() {
        return SelectGoodsNum;
    }

    /**
     * A selected store contributes its getInitGoodsAmount. In any other store, each selected goods
     * adds shopPrice × goodsNum, and that subtotal is saved as the store's selectPrice. Any
     * unselected store clears isAll, even one whose goods are all selected. Example: store A
     * selected with initial amount 30 and two goods, plus store B unselected with one selected
     * goods at 4.5 × 2, gives a total of 39.0, SelectGoodsNum 3 and isAll false. An empty cart
     * gives 0 with isAll true.
     */
    public double getSumPrice() {
        double price = 0;
        SelectGoodsNum = 0;
        isAll = true;
        selectStore.clear();
        for (BeStore s : stores) {
            if (s.isSelect()) {
                selectStore.add(s);
                SelectGoodsNum += s.getGoodsList().size();
                price = PriceUtil.amountAdd(s.getInitGoodsAmount(), price).doubleValue();
            } else {
                isAll = false;
                double selectPrice = 0;
                List<BeGoods> selectGoods = new ArrayList<>();
                for (BeGoods g : s.getGoodsList()) {
                    if (g.isSelect()) {
                        selectGoods.add(g);
                        selectPrice = PriceUtil.amountAdd(g.getShopPrice() * g.getGoodsNum(), selectPrice).doubleValue();
                        SelectGoodsNum++;
                    }
                }
                // Only stores with at least one selected goods are copied into selectStore. The
                // copy carries just the id, the name and the selected goods.
                if (selectGoods.size() != 0) {
                    BeStore st = new BeStore();
                    st.setGoodsList(selectGoods);
                    st.setId(s.getId());
                    st.setName(s.getName());
                    selectStore.add(st);
                }
                s.setSelectPrice(selectPrice);
                price = PriceUtil.amountAdd(s.getSelectPrice(), price).doubleValue();
            }
        }
        return price;
    }

    /**
     * Clears the list first, so a null list leaves an empty cart. Each store's child list must be
     * non-null. Each BeCartStore becomes a BeStore whose send price is the sum of its items' send
     * prices, passed as a String. For example, items with 5 and 3 give "8.0".
     */
    public void CartListChange(List<BeCartStore> list) {
        stores.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BeCartStore store = list.get(i);
                List<BeCartGoods> child = store.getChild();
                List<BeGoods> beGoodses = new ArrayList<>();
                double sendPrice = 0;
                for (int j = 0; j < child.size(); j++) {
                    BeCartGoods s = child.get(j);
                    sendPrice = PriceUtil.amountAdd(sendPrice, s.getSendPrice()).doubleValue();
                    // Copies each cart item field by field into a new BeGoods, passing the cart
                    // entry's id as the first argument.
                    beGoodses.add(new BeGoods(s.getId(), s.getCompanyId(), s.getDiscountType(), s.getDiscountValue(),
                            s.getGoodsName(), s.getGoodsId(), s.getGoodsImg(),
                            s.getPrice(), s.getGoodsAttrId(), s.getGoodsAttrName(), s.getGoodsNum(), s.getSendPrice()));
                }
                stores.add(new BeStore(store.getCompanyId(), store.getCompanyName(), beGoodses, sendPrice + ""));
            }
        }
    }
}
