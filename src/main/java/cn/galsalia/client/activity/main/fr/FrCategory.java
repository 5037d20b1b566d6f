/*
 * Category screen with a left menu of top-level entries and a right area of category blocks.
 * httpData loads the entries and recommended categories, and puts a recommendation entry with id
 * -1 first. Tapping a menu entry stores it as currentProduct and rebuilds the right area through
 * refreshGoods. id -1 gives the recommended blocks, other ids give the entry's own blocks headed
 * by an optional banner image. A reload restores the tapped entry by id, or shows the recommended
 * blocks through initData if none was tapped. Tapping a tile in any block opens the goods list for
 * that category.
 */
package cn.galsalia.client.activity.main.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.adapter.ApCateGory;
import cn.galsalia.client.activity.main.adapter.OnceMenuAdapter;
import cn.galsalia.client.bean.BeProduct;
import cn.galsalia.client.bean.category.BeCategoryBase;
import cn.galsalia.client.bean.category.BeCategoryParent;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.util.BaseUtil;
import com.valbevik.framework.widgets.CsIndexView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级分类
 */
public class FrCategory extends FxFragment {

    @Override
    protected View initLayout(LayoutInflater inflater) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fr_category, null);
    }

    private ListView secondMenuList;
    private LinearLayout goods_group;
    private GridView mGoods_list;
    private View scrollView;
    private OnceMenuAdapter onceMenuAdapter;
    /**
     * Both lists are only cleared and refilled in place, never reassigned, and productCategories
     * feeds the left menu adapter.
     */
    private List<BeProduct> productCategories = new ArrayList<>();
    private List<BeCategoryParent> reComCategories = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        secondMenuList = getView(R.id.secondMenuList);
        goods_group = getView(R.id.goods_group);
        scrollView = getView(R.id.scrollView);
        onceMenuAdapter = new OnceMenuAdapter(getActivity(), productCategories);
        secondMenuList.setAdapter(onceMenuAdapter);
        // Menu taps go to onItemClickListener, which rebuilds the right area.
        secondMenuList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void httpData() {
        // Both callbacks close the loading dialog shown here.
        showfxDialog();
        RequestUtill.getInstance().getCategoryList(getActivity(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(getActivity(), ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    // Clearing before addAll keeps a reload from duplicating entries.
                    productCategories.clear();
                    reComCategories.clear();
                    BeCategoryBase categoryEntity = headJson.parsingObject("entity", BeCategoryBase.class);
                    productCategories.addAll(categoryEntity.getProductCategories());
                    reComCategories.addAll(categoryEntity.getReComCategories());
                    // 首项为精品推荐，id 为 -1
                    productCategories.add(0, new BeProduct("精品推荐", -1));

                    // After a reload, the entry the user tapped earlier is shown again instead of
                    // resetting to recommendations, taken from the reloaded list by its id.
                    if (currentProduct != null) {
                        for (BeProduct product : productCategories) {
                            // The loop has no break, so the last entry with a matching id wins. If
                            // none matches, the old object is kept; the recommendation entry's -1
                            // always matches the new one.
                            if (product.getId() == currentProduct.getId()) {
                                currentProduct = product;
                            }
                        }
                        goods_group.removeAllViews();
                        onceMenuAdapter.notifyDataSetChanged();
                        refreshGoods(currentProduct);
                    } else {
                        // First load with nothing tapped shows the recommended blocks.
                        initData();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), headJson.getMsg());
                }
            }
        });
    }

    /**
     * Stays null until the first menu tap and survives reloads.
     */
    public BeProduct currentProduct = null;
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes productCategories directly, so position 0 is the recommendation
            // entry.
            onceMenuAdapter.setOneSelectItem(position);
            currentProduct = productCategories.get(position);
            refreshGoods(productCategories.get(position));
            // Returns the right area to the top so the new blocks start in view.
            scrollView.scrollTo(0, 0);
        }
    };

    public void refreshGoods(BeProduct beProduct) {
        // Each call rebuilds the right area from scratch.
        goods_group.removeAllViews();

        if (beProduct.getId() == -1) {// 精品推荐
            // beCategoryParent is final so each block's click listener opens a goods list from its
            // own categories.
            for (final BeCategoryParent beCategoryParent : reComCategories) {
                // Each block gets its parent's name and an ApCateGory over its child categories;
                // the values 3 and -1 are passed to CsIndexView as they stand.
                goods_group.addView(new CsIndexView(getActivity(), beCategoryParent
                        .getCatName(), new ApCateGory(getActivity(), beCategoryParent
                        .getListCategory()), 3, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the same parent's getListCategory(), which backs the
                        // block's adapter.
                        MJumpUtil.getInstance()
                                .startListGoodsAt(getContext(), beCategoryParent.getListCategory().get(position));
                    }
                }));
            }
        } else {// 产品二级品类
            {// 添加广告图
                // The banner is added only for a non-null, non-empty URL, at full width and 90dp
                // high.
                if (beProduct.getCateAdvertising() != null && !"".equals(beProduct.getCateAdvertising())) {
                    ImageView imageView = new ImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(getContext(), 90));
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    PicassoUtil.showNoneImage(getContext(), beProduct.getCateAdvertising(), imageView, R.drawable.index_default, false);
                    // Index 0 puts the banner above every category block added after it.
                    goods_group.addView(imageView, 0);
                }
            }
            for (final BeCategoryParent beCategoryParent : beProduct.getCategory()) {
                goods_group.addView(new CsIndexView(getActivity(), beCategoryParent
                        .getCatName(), new ApCateGory(getActivity(), beCategoryParent
                        .getListCategory()), 3, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MJumpUtil.getInstance()
                                .startListGoodsAt(getContext(), beCategoryParent.getListCategory().get(position));
                    }
                }));
            }
        }
        // Redraws the left menu so the selected entry's look is updated.
        onceMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the recommended blocks without touching currentProduct; used on the first load.
     */
    public void initData() {
        goods_group.removeAllViews();
        onceMenuAdapter.notifyDataSetChanged();
        for (final BeCategoryParent beCategoryParent : reComCategories) {
            goods_group.addView(new CsIndexView(getActivity(), beCategoryParent
                    .getCatName(), new ApCateGory(getActivity(), beCategoryParent
                    .getListCategory()), 3, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MJumpUtil.getInstance()
                            .startListGoodsAt(getContext(), beCategoryParent.getListCategory().get(position));
                }
            }));
        }
    }
}
