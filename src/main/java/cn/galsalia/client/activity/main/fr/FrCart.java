/*
 * Shows the logged-in user's shopping cart as an ExpandableListView of stores and their goods,
 * backed by the shared ShopCartInfo instance. A bottom bar shows the select-all toggle, the total
 * price and one action button. In edit mode (MainActivity.isEditCart) that button deletes the
 * selected goods. Otherwise it fetches each selected store's send price and then opens
 * ConfirmOrderActivity. onResume reloads the cart through httpData. A broadcast receiver,
 * registered in onViewCreated and unregistered in onDestroyView, redraws the list and bottom bar
 * through the handler.
 */
package cn.galsalia.client.activity.main.fr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.activity.main.adapter.ApCart;
import cn.galsalia.client.activity.shopcart.ConfirmOrderActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.cart.BeCartStore;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class FrCart extends FxFragment {
    @Override
    protected View initLayout(LayoutInflater inflater) {
        // shop and activity must be set before onViewCreated, which builds the adapter from
        // shop.getStores() and reads activity.isEditCart through setRadio.
        shop = ShopCartInfo.getInstance(getContext());
        activity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.fr_cart, null);
    }

    private ShopCartInfo shop;
    private MainActivity activity;
    private MaterialRefreshLayout refresh;
    private ExpandableListView listView;
    private ApCart adapter;
    private TextView allTv;
    private TextView allPrice;
    private TextView settBtn;
    private View un_login;
    private View relativeLayout;
    /**
     * getIds points this at shop.selectStore, and getSendPrice's response later writes send prices
     * into these same store objects.
     */
    private List<BeStore> storeList;
    private List<BeStore> stores = new ArrayList<BeStore>();
    /**
     * On each broadcast of the registered action, this closes the loading dialog and posts message
     * 1 so the handler redraws the list and bottom bar.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissfxDialog();
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Comma-joined ids built by getIds; they are the request parameters for delete and send-price
     * calls.
     */
    private String goodsIds;
    private String companyIds;

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in onViewCreated so each view creation registers once and
        // unregisters once; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private Handler handler = new Handler() {
        // Every message triggers the same redraw; msg.what is not checked.
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            adapter.notifyDataSetChanged();
            setRadio();
        }
    };

    /**
     * 设置全选 底部 的 价格
     */
    private void setRadio() {
        allPrice.setText(Html.fromHtml(getString(R.string.html_all_prie, shop.getSumPrice())));
        // With zero selected goods the button is grayed and not clickable; with, for example, 3
        // selected it is clickable and its label shows 3.
        if (shop.getSelectGoodsNum() <= 0) {
            settBtn.setBackgroundResource(R.color.whilte_gray);
            settBtn.setClickable(false);
        }else{
            settBtn.setClickable(true);
            settBtn.setBackgroundResource(R.color.app_bg);
        }
        // The same button reads as delete in edit mode and as settlement otherwise, each with the
        // selected-goods count.
        if (activity.isEditCart) {
            settBtn.setText(getString(R.string.btn_detele, shop.getSelectGoodsNum()));
        } else {
            settBtn.setText(getString(R.string.btn_settlement, shop.getSelectGoodsNum()));
        }

        if (shop.isAll()) {
            allTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_choose_yes, 0, 0, 0);
        } else {
            allTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_choose, 0, 0, 0);

        }
    }

    /**
     * Shared by the select-all text (tv_radio) and the bottom button; any view id other than
     * tv_radio takes the button branch.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_radio) {
                // Selects every store when not all are selected, otherwise clears them, with
                // shop.onUpdateShopCart called once after the loop.
                for (BeStore beStore : shop.getStores()) {
                    beStore.setSelect(!shop.isAll(), true);
                }
                shop.onUpdateShopCart();


            } else {
                // In edit mode a confirmation dialog is shown first; its right button deletes and
                // its left button only closes the dialog.
                if (activity.isEditCart) {
                    fxDialog = new FxDialog(getContext()) {
                        @Override
                        public void onRightBtn(int flag) {
                            deleteCartGoods();
                            fxDialog.dismiss();
                        }
                        @Override
                        public void onLeftBtn(int flag) {
                            fxDialog.dismiss();
                        }
                    };
                    fxDialog.setTitle(R.string.dia_detele_cart);
                    fxDialog.show();
                } else {
                    getSendPrice();
                }
            }
        }
    };
    /**
     * Kept as a field so the anonymous dialog's button callbacks can dismiss it.
     */
    FxDialog fxDialog;

    @Override
    protected void dismissfxDialog(int flag) {
        // A flag of -1 leaves the dialog open; other flags dismiss it only while the host activity
        // exists and is not finishing.
        if (flag != -1) {
            if (getActivity()==null||getActivity().isFinishing()) return;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 切换至编辑状态
     */
    public void editCart() {
        activity.setfxTitle(R.string.edit);
        allPrice.setVisibility(View.GONE);
        // Entering edit mode clears every selection, so the delete count starts at zero, and hides
        // the total price.
        for (BeStore beStore : shop.getStores()) {
            beStore.setSelect(false, true);
        }
        shop.onUpdateShopCart();
        settBtn.setText(getString(R.string.btn_detele, shop.getSelectGoodsNum()));
    }

    /**
     * 取消编辑状态
     */
    public void finishEditCart() {
        activity.setfxTitle(R.string.tit_cart);
        allPrice.setVisibility(View.VISIBLE);
        // Leaving edit mode clears the selection again and shows the total price.
        for (BeStore beStore : shop.getStores()) {
            beStore.setSelect(false, true);
        }
        shop.onUpdateShopCart();
        settBtn.setText(getString(R.string.btn_settlement, shop.getSelectGoodsNum()));
    }

    /**
     * 删除选中的购物车商品
     */
    public void deleteCartGoods() {
        // Ids are rebuilt from the current selection before each request. On success httpData
        // reloads the cart and its callback closes the loading dialog; on failure the dialog is
        // closed here.
        getIds();
        showfxDialog();
        RequestUtill.getInstance().getDeleteCartGoods(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
            }

            @Override
            public void onResponse(String response) {
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    httpData();
                    ToastUtil.showToast(getContext(), "删除成功");
                } else {
                    dismissfxDialog();
                    ToastUtil.showToast(getContext(), headJson.getMsg());
                }
            }
        }, goodsIds);
    }

    /**
     * For stores with id 5 (cart ids 11, 12) and id 7 (cart id 13), the loop gives ",5,7" and
     * ",11,12,13" before StringUtil.getStrIndexOfSplitter; with no selected stores both stay
     * empty.
     */
    private void getIds() {
        companyIds = "";
        goodsIds = "";
        storeList = shop.selectStore;
        for (BeStore s : storeList) {
            companyIds += "," + s.getId();
            for (BeGoods b : s.getGoodsList()) {
                goodsIds += "," + b.getCartId();
            }
        }
        companyIds = StringUtil.getStrIndexOfSplitter(companyIds);
        goodsIds = StringUtil.getStrIndexOfSplitter(goodsIds);
    }

    /**
     * Settlement path: sends the selected company and cart ids, stores the returned send prices on
     * the selected stores, then opens ConfirmOrderActivity.
     */
    public void getSendPrice() {
        getIds();
        showfxDialog();
        RequestUtill.getInstance().getCartSendPrice(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(getContext(), ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    List<BeCompanySendPrice> list = headJson.parsingListArray("list", new GsonType<List<BeCompanySendPrice>>() {
                    });

                    // Each selected store takes the first entry whose companyId equals its id; a
                    // store with no match keeps its earlier send price, and the order page opens
                    // either way.
                    for (int i = 0; i < storeList.size(); i++) {
                        BeStore s = storeList.get(i);
                        for (BeCompanySendPrice sendprice : list) {
                            if (s.getId().equals(sendprice.companyId)) {
                                s.setSendPrice(sendprice.sendPrice);
                                break;
                            }
                        }
                    }

                    MJumpUtil.getInstance().startBaseActivity(getActivity(), ConfirmOrderActivity.class);
                } else {
                    ToastUtil.showToast(getContext(), headJson.getMsg());
                }
            }
        }, companyIds, goodsIds);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("asd", "asd");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // The receiver only gets broadcasts carrying this action string.
        filter.addAction("cn.tianbao.yg.client.shopcart.refresh");
        getActivity().registerReceiver(receiver, filter);
        listView = getView(R.id.expandableListView);
        relativeLayout = getView(R.id.relativeLayout);
        TextView tv_null = getView(R.id.tv_null);
        tv_null.setText(R.string.null_cart);
        // tv_null appears when the adapter has no groups, and tapping it switches MainActivity to
        // its index fragment.
        listView.setEmptyView(tv_null);
        tv_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toIndexFr();
            }
        });
        allTv = getView(R.id.tv_radio);
        allTv.setOnClickListener(onClick);
        allPrice = getView(R.id.tv_allprice);
        settBtn = getView(R.id.tv_btn_ok);
        refresh = getView(R.id.refresh);
        // Only pull-to-refresh is used; load-more stays off here and again after each reload.
        refresh.setLoadMore(false);
        // Must run before onResume, which toggles un_login's visibility.
        initUnlogin();
        initRefresh(refresh);
        settBtn.setOnClickListener(onClick);
        // The adapter is built from shop.getStores(); later redraws go through
        // notifyDataSetChanged in the handler and httpData.
        adapter = new ApCart(shop.getStores(), getContext(), this);
        listView.setAdapter(adapter);
        // Together with the group click listener below, which consumes group clicks, every store
        // group stays expanded.
        expandGroup();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true; // 返回true，点击组标题不会折叠或展开
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Returning false leaves child clicks unconsumed.
                return false;
            }
        });
        setRadio();
    }

    public void initUnlogin() {
        un_login = getView(R.id.un_login);
        getView(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-in users get the login overlay hidden and a fresh cart load; otherwise the
        // overlay is shown and no request is sent.
        if (UserInfo.getInstance(getContext()).isUser()) {
            un_login.setVisibility(View.GONE);
            expandGroup();
            httpData();
        } else {
            un_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void httpData() {
        // Loads the cart by user id. A flag of 1 replaces ShopCartInfo's data through
        // CartListChange and redraws the list, bottom bar and group expansion; any other flag
        // shows the server message. finishRefreshAndLoadMore runs after any response but not from
        // onError.
        RequestUtill.getInstance().getCartList(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(getContext(), ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    // Resets the select-all icon before setRadio sets it again from shop.isAll().
                    allTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_choose, 0, 0, 0);
                    List<BeCartStore> list = headJson.parsingListArray("list", new GsonType<List<BeCartStore>>() {
                    });
                    // An empty or missing cart list forces the page out of edit mode, so the
                    // bottom bar goes back to settlement and the menu item to 编辑.
                    if ((list == null) || (list.size() < 1)) {
                        activity.isEditCart = false;
                        finishEditCart();
                        activity.edit.setTitle("编辑");
                    }
                    refresh.setLoadMore(false);
                    shop.CartListChange(list);
                    adapter.notifyDataSetChanged();
                    setRadio();
                    // Expands again after the data change so newly loaded store groups open too.
                    expandGroup();
                } else {
                    ToastUtil.showToast(getContext(), headJson.getMsg());
                }
                finishRefreshAndLoadMore(refresh);
            }
        }, UserInfo.getInstance(getContext()).getUserId());
    }

    private void expandGroup() {
        // Expands groups 0 to getGroupCount() - 1; with no groups nothing happens.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Gson target for entries of the send-price response's "list"; the field names must match the
     * JSON keys companyId and sendPrice.
     */
    public class BeCompanySendPrice {
        public String companyId;
        public String sendPrice;
    }
}
