/*
 * Hosts the four main tabs (index, category, cart, mine) as fragments under a RadioGroup.
 * onCheckedChanged swaps the shown fragment with switchContent. onPrepareOptionsMenu shapes the
 * menu items, search bar and left icon for whichever fragment is current. The edit menu item
 * switches the cart fragment in and out of edit mode through isEditCart. For a signed-in user the
 * cart list is loaded into ShopCartInfo on create, and the cart fragment reloads on resume while
 * it is showing.
 */
package cn.galsalia.client.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.fr.FrCart;
import cn.galsalia.client.activity.main.fr.FrCategory;
import cn.galsalia.client.activity.main.fr.FrIndex;
import cn.galsalia.client.activity.main.fr.FrMine;
import cn.galsalia.client.activity.search.SearchActivity;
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
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.ui.base.CaptureActivity;
import com.valbevik.framework.ui.base.FxTabActivity;
import com.valbevik.framework.ui.bean.BeTab;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 类说明：程序主界面
 *
 */
public class MainActivity extends FxTabActivity implements View.OnClickListener {
    private RadioGroup radioGroup;

    private FrIndex frIndex;

    private FrCategory frCategory;

    private FrCart frCart;

    private FrMine frMine;

    /**
     * Set by setCart and cleared by onPause. A call made while this activity is in the foreground
     * is cleared again before onResume can read it, so it only takes effect when called while the
     * activity is paused.
     */
    private boolean flag=false;
    private ViewStub searchCenterStub;

    /**
     * Stays null until the menu is first prepared; setFxOnMenuItemClick renames it when cart edit
     * mode toggles.
     */
    public MenuItem edit;

    /**
     * Decides whether the next edit tap calls editCart or finishEditCart on the cart fragment.
     */
    public boolean isEditCart=false;

    @Override
    protected FxFragment initIndexFragment() {
        // All four are made up front, because onCheckedChanged and onPrepareOptionsMenu compare
        // currentFragment against these exact instances by reference.
        frIndex = new FrIndex();
        frCategory = new FrCategory();
        frCart = new FrCart();
        frMine = new FrMine();
        return frIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(savedInstanceState);
        // initCart checks sign-in again itself, so this outer check only skips the call.
        if (UserInfo.getInstance(context).isUser())
            initCart();
    }

    @Override
    public void onPause() {
        super.onPause();
        flag=false;
    }
    private void initCart() {
        if (UserInfo.getInstance(context).isUser()) {
            RequestUtill.getInstance().getCartList(context, new ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.showToast(context, ErrorCode.error(e));
                }

                @Override
                public void onResponse(String response) {
                    HeadJson headJson = new HeadJson(response);
                    if (headJson.getFlag() == 1) {
                        List<BeCartStore> list = headJson.parsingListArray("list", new GsonType<List<BeCartStore>>() {
                        });
                        // Only a flag of 1 updates the shared cart; other flags and errors leave
                        // ShopCartInfo as it was.
                        ShopCartInfo.getInstance(context).CartListChange(list);
                    }
                }
            }, UserInfo.getInstance(context).getUserId());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and never reaches super; leaving the app happens
        // only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {        //捕捉返回键
                /*
                 * 弹出退出确认模态对话框
                 */
            FxDialog fxDialog = new FxDialog(this) {
                @Override
                public void onRightBtn(int flag) {
                    // Every tracked activity is finished before the task is moved back; with
                    // false, moveTaskToBack acts only when this activity is the root of its task.
                    ActivityUtil.getInstance().finishAllActivity();
                    dismiss();
                    MainActivity.this.moveTaskToBack(false);
                }

                @Override
                public void onLeftBtn(int flag) {
                    dismiss();
                }
            };
            fxDialog.setTitle(R.string.dia_exit_app);
            fxDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_main);
        radioGroup = getView(R.id.tab_group);
        searchCenterStub = getView(R.id.zp_search_center_viewStub);
        searchCenterStub.inflate();
        AutoCompleteTextView inputSearchText = getView(R.id.inputSearchText);
        inputSearchText.setFocusable(false);
        inputSearchText.setOnClickListener(this);
        searchCenterStub.setOnClickListener(this);
        // This activity receives tab changes through its onCheckedChanged override.
        radioGroup.setOnCheckedChangeListener(this);
        // Of the four tabs, only the index tab passes true here.
        BeTab tabIndex = new BeTab(R.id.rediobtn_index, "", "首页", R.drawable.radio_index1, true);
        BeTab tabCategory = new BeTab(R.id.rediobtn_category, "", "分类", R.drawable.radio_index2, false);
        BeTab tabCart = new BeTab(R.id.rediobtn_cart, "", "购物车", R.drawable.radio_index3, false);
        BeTab tabMine = new BeTab(R.id.rediobtn_mine, "", "我的", R.drawable.radio_index4, false);
        addRadioView(tabIndex, radioGroup);
        addRadioView(tabCategory, radioGroup);
        addRadioView(tabCart, radioGroup);
        addRadioView(tabMine, radioGroup);


    }

    public void setCart(){
        flag=true;
    }

    public void toIndexFr(){
        radioGroup.check(R.id.rediobtn_index);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rediobtn_cart://购物车
                switchContent(currentFragment, frCart);
                break;
            case R.id.rediobtn_category://分类
                // The category data is fetched only when switching in from another fragment, not
                // when the category tab is already current.
                if (currentFragment != frCategory)
                    frCategory.httpData();
                switchContent(currentFragment, frCategory);
                break;
            case R.id.rediobtn_index://首页
                switchContent(currentFragment, frIndex);
                break;

            case R.id.rediobtn_mine://我的
                switchContent(currentFragment, frMine);
                break;
            default:
                break;
        }
    }

    /**
     * Set as the left icon's click handler on the index and category tabs, and cleared on the
     * other two.
     */
    View.OnClickListener scanningOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开扫描界面扫描条形码或二维码
            MJumpUtil.getInstance().startBaseActivity(context, CaptureActivity.class);
        }
    };

    @Override
    protected void setFxOnMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.message:
                ToastUtil.showToast(context, R.string.toast_msg);
                break;
            case R.id.edit:
                // A guest's tap does nothing. For a user, isEditCart, the fragment's mode and the
                // item title change together: a first tap enters edit mode and shows "完成", and a
                // second tap leaves it and shows "编辑".
                if (UserInfo.getInstance(context).isUser()) {
                    if (isEditCart) {
                        isEditCart=false;
                        frCart.finishEditCart();
                        edit.setTitle("编辑");

                    } else {
                        isEditCart=true;
                        frCart.editCart();
                        edit.setTitle("完成");
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cart only when the cart tab is the one showing and a user is signed in.
        if(currentFragment==frCart){
            if (UserInfo.getInstance(context).isUser()) {
                frCart.httpData();
            }
        }
        // A setCart call made while this activity was paused brings it back on the cart tab.
        if (flag) {
            radioGroup.check(R.id.rediobtn_cart);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflated once; a later prepare finds the items already there.
        if (menu.findItem(R.id.message) == null) {
            getMenuInflater().inflate(R.menu.mine_meun, menu);
        }
        MenuItem message = menu.findItem(R.id.message);
        // Stored in the field so that setFxOnMenuItemClick can retitle it later.
        edit = menu.findItem(R.id.edit);

        // For example, on the cart tab the message item is hidden, edit is shown, the title
        // becomes the cart title, the search bar is gone and the left icon is cleared. The index
        // and category branches set no title.
        if (currentFragment == frIndex) {
            message.setVisible(true);
            edit.setVisible(false);
            searchCenterStub.setVisibility(View.VISIBLE);
            setLeftIco(R.drawable.sys, scanningOnclick);

        } else if (currentFragment == frCart) {
            message.setVisible(false);
            edit.setVisible(true);
            setfxTitle(R.string.tit_cart);
            searchCenterStub.setVisibility(View.GONE);
            setLeftIco(0,null);

        } else if (currentFragment == frMine) {
            message.setVisible(true);
            edit.setVisible(false);
            setfxTitle(R.string.tit_person);
            searchCenterStub.setVisibility(View.GONE);
            setLeftIco(0,null);
        } else if (currentFragment == frCategory) {
            setLeftIco(R.drawable.sys, scanningOnclick);
            message.setVisible(false);
            edit.setVisible(false);
            searchCenterStub.setVisibility(View.VISIBLE);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {

        // Both the search text and the stub use this listener, so either one opens the search
        // screen.
        MJumpUtil.getInstance().startBaseActivity(context, SearchActivity.class);
    }
}
