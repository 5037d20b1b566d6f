/*
 * Sets the shopping cart layout as its content view and adds nothing else.
 */
package cn.galsalia.client.activity.shopcart;

import cn.galsalia.client.R;

import com.valbevik.framework.ui.FxActivity;

public class ShopCartAvyivity extends FxActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shopcart);
    }
}
