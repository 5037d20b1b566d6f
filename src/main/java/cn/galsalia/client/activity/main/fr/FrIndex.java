/*
 * Builds the home tab from a single index request, whose payload fills four field lists (banners,
 * category products, recommended goods, companies) that the adapters and section views read.
 * onViewCreated binds views, wires the category grid and pull-to-refresh, runs initUI and then
 * fires the first request. That order matters: each successful response calls initData, which
 * notifies fistViewAdapter, and that adapter only exists once initUI has run. initData then
 * empties the index group and rebuilds it in a fixed order: ad pager, category grid, hot stores,
 * recommended goods, then one section per product.
 */
package cn.galsalia.client.activity.main.fr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.adapter.ApGoods;
import cn.galsalia.client.bean.BeBanner;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeIndexBase;
import cn.galsalia.client.bean.BeProduct;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.GridDriverUtil;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.widgets.CsIndexView;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.valbevik.framework.widgets.refresh.MaterialRefreshListener;
import com.valbevik.framework.widgets.viewpage.AutoScrollViewPager;
import com.valbevik.framework.widgets.viewpage.CirclePageIndicator;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class FrIndex extends FxFragment {
    private GridView banner_list;
    private LinearLayout mIndexGroup;
    private CsIndexView csIndexView;
    private AutoScrollViewPager ad_pager;
    private CirclePageIndicator ad_indicator;
    private MaterialRefreshLayout refresh;
    private List<BeBanner> adList = new ArrayList<>();
    private FistViewAdapter fistViewAdapter;
    private List<BeGoods> goodses = new ArrayList<>();
    private List<BeProduct> beProducts = new ArrayList<>();
    private List<BeStore> stores = new ArrayList<>();
    /**
     * Declared but never assigned or read in this class.
     */
    private List<BeIndexBanner> banners;
    private CategoryAdpter apCategory;
    private View main_ad;
    private View banner_view;

    @Override
    protected View initLayout(LayoutInflater inflater) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fr_index, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIndexGroup = getView(R.id.index_group);
        ad_pager = getView(R.id.ad_pager);
        main_ad = getView(R.id.main_ad);
        banner_view = getView(R.id.banner_view);
        banner_list = getView(R.id.banner_list);
        apCategory = new CategoryAdpter();
        banner_list.setAdapter(apCategory);
        banner_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's adapter reports one cell more than beProducts holds, so a position
                // equal to the size is that extra cell. With 3 products, position 3 shows the
                // auction toast instead of indexing past the list.
                if (position >= beProducts.size()) {
                    ToastUtil.showToast(getContext(), "竞拍");
                } else {
                    MJumpUtil.getInstance().startIndexCategory(getContext(), beProducts.get(position).getId());
                }
            }
        });
        ad_indicator = getView(R.id.ad_indicator);
        refresh = getView(R.id.refresh);
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                httpData();
            }
        });
        initUI();
        // The loading dialog is shown before the first request, and both httpData callbacks
        // dismiss it. Refresh-triggered calls also dismiss it, which is harmless when it is not
        // showing.
        showfxDialog();
        httpData();
    }

    @Override
    public void httpData() {
        RequestUtill.getInstance().getIndexHttp(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(getActivity(), ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson json = new HeadJson(response);
                // A flag of 1 means success. Any other flag only toasts the server message, so the
                // lists and page keep their previous content.
                if (json.getFlag() == 1) {
                    BeIndexBase entity = json.parsingObject("productEntity", BeIndexBase.class);
                    // The lists are cleared and refilled in place rather than replaced, because
                    // FistViewAdapter reads adList directly and beProducts was the instance handed
                    // to CategoryAdpter. Null sections from the server leave the matching list
                    // empty.
                    adList.clear();
                    beProducts.clear();
                    goodses.clear();
                    stores.clear();
                    if (entity.getBanners() != null) {
                        adList.addAll(entity.getBanners());
                    }
                    if (entity.getProducts() != null) {
                        beProducts.addAll(entity.getProducts());
                    }
                    if (entity.getRecomGoods() != null) {
                        goodses.addAll(entity.getRecomGoods());
                    }
                    if (entity.getCompanies() != null) {
                        stores.addAll(entity.getCompanies());
                    }
                    initData();
                } else {
                    ToastUtil.showToast(getActivity(), json.getMsg());
                }
                // Ends the pull-to-refresh animation after both success and server-reported
                // failure. The network error path does not reach this call.
                if (refresh != null) {
                    refresh.finishRefreshing();
                }
            }
        });
    }

    /**
     * Rebuilds the page from the current lists. It must run after initUI because fistViewAdapter
     * is created there.
     */
    public void initData() {
        apCategory.notifyDataSetChanged();
        fistViewAdapter.notifyDataSetChanged();
        // Clearing first keeps repeated refreshes from stacking duplicate sections. The two layout
        // views are then re-added at the top.
        mIndexGroup.removeAllViews();
        mIndexGroup.addView(main_ad);
        mIndexGroup.addView(banner_view);
        // Clicks index into stores by position, so the section's adapter must be built over that
        // same list.
        mIndexGroup.addView(new CsIndexView(getActivity(), getString(R.string.hot_store), new ApStore(getActivity(), stores), 4, R.style.tv_categoty, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MJumpUtil.getInstance().startStoreActivity(getContext(),stores.get(position).getId());
            }
        }));
        mIndexGroup.addView(new CsIndexView(getActivity(), "tbindex", null, new ApGoods(getActivity(), goodses), new CsIndexView.IndexGoodsBack<BeGoods>() {
            @Override
            public void goodsBack(BeGoods item) {
                MJumpUtil.getInstance().startGoodsActivity(getActivity(), item);
            }
        }));
        // One section per product, each with its icon, advertising text and its own recommended
        // goods. Five products yield five extra sections below the fixed ones.
        for (BeProduct beProduct : beProducts) {
            mIndexGroup.addView(new CsIndexView(getActivity(), beProduct.getIcon(), beProduct.getAdvertising(), new ApGoods(getActivity(), beProduct.getRecomGoods()), new CsIndexView.IndexGoodsBack<BeGoods>() {
                @Override
                public void goodsBack(BeGoods item) {
                    MJumpUtil.getInstance().startGoodsActivity(getActivity(), item);
                }
            }));
        }
    }

    /**
     * Creates the pager adapter and attaches the indicator after the adapter is set, then starts
     * auto-scrolling. The pager starts empty until a response fills adList.
     */
    private void initUI() {
        fistViewAdapter = new FistViewAdapter();
        ad_pager.setAdapter(fistViewAdapter);
        ad_pager.setInterval(3000);
        ad_indicator.setViewPager(ad_pager);
        ad_pager.setAutoScrollDurationFactor(3.0);
        ad_pager.startAutoScroll();
    }

    /**
     * Backs the category grid with beProducts plus one trailing cell.
     */
    public class CategoryAdpter extends CommonAdapter<BeProduct> {

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        public CategoryAdpter() {
            super(getContext(), beProducts, R.layout.item_index_banner_category);
        }

        @Override
        public void convert(ViewHolder viewHolder, int position, BeProduct item) {
            ImageView image = viewHolder.getView(R.id.grid_iv_ico);
            TextView text = viewHolder.getView(R.id.grid_tv_name);
            // A null item is drawn as the fixed limited-time auction entry with the time_ms icon.
            // Real products show their name and their logo, with default_image as the placeholder.
            if (item == null) {
                image.setImageResource(R.drawable.time_ms);
                text.setText("限时抢拍");
            } else {
                text.setText(item.getName());
                PicassoUtil.showNoneImage(getContext(), item.getIndexCatLogo(), image, R.drawable.default_image, false);
            }
        }
    }

    /**
     * Renders each store as a name and thumbnail. The row background is picked from the position
     * via GridDriverUtil.getDriverBg4.
     */
    public class ApStore extends CommonAdapter<BeStore> {
        /**
         * The layout passed to super is always item_goods_category.
         */
        public ApStore(Context context, List<BeStore> mDatas, int... itemLayoutId) {
            super(context, mDatas, R.layout.item_goods_category);
        }

        @Override
        public void convert(ViewHolder viewHolder, int position, BeStore item) {
            viewHolder.getConvertView().setBackgroundResource(GridDriverUtil.getDriverBg4(position));
            TextView goodsName = viewHolder.getView(R.id.goods_name);
            ImageView goodsImg = viewHolder.getView(R.id.goods_img);
            goodsName.setText(item.getName());
            PicassoUtil.showNoneImage(mContext, item.getThumbUrl(), goodsImg, R.drawable.default_image, false);
        }
    }

    /**
     * Ad pager pages are ImageViews, one per banner, created on demand. instantiateItem returns
     * the view itself, so isViewFromObject is an identity check and destroyItem removes that same
     * view.
     */
    class FistViewAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ImageView adView = (ImageView) View.inflate(getActivity(), R.layout.fr_ad, null);
            // The banner is stored as the view's tag so the single shared click listener can tell
            // which banner was tapped.
            adView.setTag(adList.get(position));
            adView.setOnClickListener(onclick);
            // FrameLayout.LayoutParams takes sizes in pixels, so each page is full width and 180
            // pixels tall.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180);
            adView.setLayoutParams(params);
            PicassoUtil.showImage(getActivity(), adList.get(position).getUrl(), R.drawable.index_default, R.drawable.index_default, adView, PicassoUtil.ImageType.none, 0, false);
            view.addView(adView);
            return adView;
        }

        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the banner back from the tag set in instantiateItem and opens its url in a
                // web page, titled with its title.
                BeBanner item = (BeBanner) v.getTag();
                MJumpUtil.getInstance().startWebActivity(getActivity(), item.getUrl(), item.getTitle());
            }
        };
    }

    /**
     * Plain holder of name, logo and id strings.
     */
    public class BeIndexBanner {
        public String name;
        public String indexCatLogo;
        public String id;

        public BeIndexBanner(String name, String indexCatLogo, String id) {
            this.name = name;
            this.indexCatLogo = indexCatLogo;
            this.id = id;
        }
    }
}
