/*
 * Shows a product's rich-text description in a WebView that is the whole layout of the fragment.
 * Once the view exists, the product passed in the arguments under "_object" is read and the detail
 * request is sent with the product id and the current user id. A flag of 1 loads the returned
 * HTML; any other flag shows the server message, and a network error shows a toast. The loading
 * dialog opened before the request is closed on both paths.
 */
package cn.galsalia.client.activity.goods.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import cn.galsalia.client.activity.goods.bean.BeGoodsBase;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxFragment;
import com.squareup.okhttp.Request;

/**
 * 商品图文详情
 */
public class GoodsDetails extends FxFragment {

    private WebView mWebView;
    private BeGoods beGoods;

    @Override
    protected View initLayout(LayoutInflater inflater) {
        mWebView = new WebView(getActivity());
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before httpData, because the request reads beGoods.getId(); the cast
        // assumes "_object" holds a BeGoods.
        beGoods = (BeGoods) bundle.getSerializable("_object");
        httpData();
    }

    /**
     * 商品详情：描述 goodsAppDesc 只在详情接口中返回
     */
    @Override
    public void httpData() {
        showfxDialog();
        RequestUtill.getInstance().getGoodsDetail(getContext(), new ResultCallback() {

            @Override
            public void onResponse(String response) {
                // The dialog is closed first on both the reply path and the error path, so it
                // never stays up after the request ends.
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    BeGoodsBase companyEntity = headJson.parsingObject("companyEntity", BeGoodsBase.class);
                    // The description is read from the nested goods object, since only the detail
                    // reply carries it.
                    String desc = companyEntity.getGoods().getGoodsAppDesc();
                    // A null description becomes an empty string, so the WebView shows a blank
                    // page instead of the text "null"; the content is treated as UTF-8 HTML.
                    mWebView.loadDataWithBaseURL(null, desc == null ? "" : desc, "text/html", "utf-8", null);
                } else {
                    ToastUtil.showToast(getContext(), headJson.getMsg());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Same dismissal as in onResponse, then the framework's error text for the
                // exception is shown.
                dismissfxDialog();
                ToastUtil.showToast(getActivity(), ErrorCode.error(e));
            }
        }, beGoods.getId(), UserInfo.getInstance(getContext()).getUserId());
    }
}
