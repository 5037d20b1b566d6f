/*
 * Shows one store's goods in a grid with pull-to-refresh and paging. onViewCreated reads two ids
 * from the fragment's bundle, binds the adapter to beGoodsList, shows a progress dialog and sends
 * the first request. httpData fetches the page given by mPageNum for those ids, adds the returned
 * goods to the shared list and notifies the adapter. Tapping a cell opens that goods item.
 */
package cn.galsalia.client.activity.store.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.store.bean.BeBaseStore;
import cn.galsalia.client.adapter.ApGoods;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 共用店铺中心布局
 */

public class StoreFr extends FxFragment {
    private MaterialRefreshLayout mRefresh;
    private ApGoods apGoods;
    /**
     * Collects goods across pages until a page-1 response clears it.
     */
    private List<BeGoods> beGoodsList = new ArrayList<>();
    private String state, company_id;

    @Override
    protected View initLayout(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fr_store, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefresh = getView(R.id.refresh);
        GridView mGoodsList = getView(R.id.goods_list);
        TextView tv_null = getView(R.id.tv_null);
        tv_null.setText(R.string.null_goods);
        // While the list is empty, the grid shows tv_null with the no-goods text in its place.
        mGoodsList.setEmptyView(tv_null);
        // "_ids" becomes state and "_ids_store" becomes company_id; both must be read before
        // httpData, which sends them with the page number.
        state = bundle.getString("_ids");
        company_id = bundle.getString("_ids_store");
        initRefresh(mRefresh);
        // The adapter is built over beGoodsList. The list is changed in place and
        // notifyDataSetChanged is called, so the field is never reassigned.
        apGoods = new ApGoods(getActivity(), beGoodsList);
        mGoodsList.setAdapter(apGoods);
        mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes beGoodsList directly, so that list must stay in step with what
                // the grid shows.
                MJumpUtil.getInstance().startGoodsActivity(getContext(), beGoodsList.get(position));
            }
        });
        showfxDialog();
        httpData();
    }

    @Override
    public void httpData() {
        RequestUtill.getInstance().getStoreInfo(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Both callbacks dismiss the dialog shown in onViewCreated and call
                // finishRefreshAndLoadMore, so the refresh indicator stops whether the call fails
                // or succeeds.
                dismissfxDialog();
                ToastUtil.showToast(getActivity(), ErrorCode.error(e));
                finishRefreshAndLoadMore(mRefresh);
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    // Page 1 is a fresh load or a pull-to-refresh, so old goods are dropped before
                    // the new ones are added, while later pages append: page 1 with 10 items and
                    // then page 2 with 10 leaves 20 in the grid.
                    if (mPageNum == 1) beGoodsList.clear();
                    BeBaseStore goodsEntity = headJson.parsingObject("goodsEntity", BeBaseStore.class);
                    beGoodsList.addAll(goodsEntity.getGoodsList());
                    apGoods.notifyDataSetChanged();
                    // On the last page load-more is switched off, so no further page is requested;
                    // on any other it is switched on again.
                    mRefresh.setLoadMore(headJson.getIsLastPage()!=1);
                } else {
                    // With any other flag the server message is shown and the list stays as it
                    // was.
                    ToastUtil.showToast(getActivity(), headJson.getMsg());
                }
                finishRefreshAndLoadMore(mRefresh);
            }
        },company_id,state,mPageNum);
    }
}
