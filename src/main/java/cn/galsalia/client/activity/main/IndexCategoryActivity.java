/*
 * Shows the product categories for one banner id taken from the launching intent. initView
 * inflates the layout and the search stub, makes the search box open the search screen on tap,
 * then calls httpData. A response with flag 1 replaces productCategories and calls initCategory,
 * which rebuilds mGoodsGroup with one CsIndexView per parent category. Any other flag shows the
 * server message, and a network error shows a toast.
 */
package cn.galsalia.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.adapter.ApCateGory;
import cn.galsalia.client.activity.search.SearchActivity;
import cn.galsalia.client.bean.category.BeCategoryParent;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.widgets.CsIndexView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：首页分类详情活动
 *
 */
public class IndexCategoryActivity extends FxActivity implements View.OnClickListener {
    /**
     * 分类包装布局
     */
    private LinearLayout mGoodsGroup;

    /**
     * Comes from the "_ids" extra, or -1 when it is absent, and is sent to the server as a string,
     * so a missing extra sends "-1".
     */
    private int bannerId;

    /**
     * Written only by a successful response in httpData and read by initCategory.
     */
    private List<BeCategoryParent> productCategories = new ArrayList<BeCategoryParent>();

    private ViewStub searchCenterStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onBack();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_index_category);
        mGoodsGroup = getView(R.id.goods_group);
        bannerId = getIntent().getIntExtra("_ids", -1);
        searchCenterStub = getView(R.id.zp_search_center_viewStub);
        searchCenterStub.inflate();
        AutoCompleteTextView inputSearchText = getView(R.id.inputSearchText);
        // With focus off, no keyboard opens here; the tap reaches onClick, which opens
        // SearchActivity instead.
        inputSearchText.setFocusable(false);
        inputSearchText.setOnClickListener(this);
        searchCenterStub.setOnClickListener(this);
        httpData();
    }

    @Override
    public void httpData() {

        RequestUtill.getInstance().getIndexCategory(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    // Clearing first means a repeated call replaces the old rows rather than
                    // adding to them; a null or empty list leaves this empty, so initCategory just
                    // clears the group.
                    productCategories.clear();
                    List<BeCategoryParent> list = headJson.parsingListArray("list", new GsonType<List<BeCategoryParent>>() {
                    });
                    if (list != null && list.size() > 0) {
                        productCategories.addAll(list);
                    }
                    initCategory();
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }
        }, String.valueOf(bannerId));
    }

    /**
     * 初始化首页类目
     */
    public void initCategory() {
        // Without this, each new response would add a second set of category views under the old
        // ones.
        mGoodsGroup.removeAllViews();
        for (BeCategoryParent beCategoryParent : productCategories) {
            mGoodsGroup.addView(new CsIndexView(context, beCategoryParent.getCatName(), new ApCateGory(context, beCategoryParent.getListCategory()), 4, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is looked up in the same child list that was handed to
                    // ApCateGory, so the tapped cell opens the goods list for that child category.
                    MJumpUtil.getInstance().startListGoodsAt(context, beCategoryParent.getListCategory().get(position));
                }
            }));
        }
    }

    @Override
    public void onClick(View v) {
        // v is not checked, so both registered sources, the search text and the stub, open the
        // same search screen.
        MJumpUtil.getInstance().startBaseActivity(context, SearchActivity.class);
    }
}
