/*
 * Shows one product's detail page with its image gallery, prices, store summary and a popup of
 * product attributes. onViewCreated reads the starting BeGoods from the fragment bundle under
 * "_object", binds the views, sets up the gallery pager, then calls httpData. On a successful
 * reply httpData fills the shared fields companyEntity, company, goods, goodsGallery and
 * unPayAttrList, updates the host GoodsActivity, and calls initData to fill the views. The gallery
 * adapter and the attribute adapter read those shared fields directly, so both show nothing until
 * the reply arrives. The host activity must be a GoodsActivity, since it is cast to one.
 */
package cn.galsalia.client.activity.goods.fr;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.GoodsActivity;
import cn.galsalia.client.activity.goods.bean.BeGoodsBase;
import cn.galsalia.client.activity.goods.bean.BeUnPay;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpannedPrice;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.util.BaseUtil;
import com.valbevik.framework.widgets.viewpage.AutoScrollViewPager;
import com.valbevik.framework.widgets.viewpage.CirclePageIndicator;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品基本信息
 * 
 */
public class GoodsFr extends FxFragment implements View.OnClickListener {

    private AutoScrollViewPager ad_pager;//轮播ViewPager
    private View main_ad;// 轮播广告位置
    private CirclePageIndicator ad_indicator;// 指示灯

    private BeGoods beGoods;
    private ImageView mGoodsImg;
    private TextView mGoodsName;
    private TextView mGoodsPrice;
    private TextView mInitialPrice;
    private TextView mSalesNum;
    private ImageView mStore_img;
    private TextView store_name;
    private TextView mGoods_describe;
    private TextView mStore_describe;
    private TextView mLogistics_describe;
    private TextView mAll_goods;
    private TextView mNew_goods;
    private TextView mFocus_goods;

    public BeGoodsBase companyEntity;
    public BeStore company;
    public BeGoods goods;
    /**
     * The same list instance is cleared and refilled on each reply, so the pager adapter, which
     * reads it live, sees the new images after a notify.
     */
    public ArrayList<String> goodsGallery=new ArrayList<String>();
    private FistViewAdapter fistViewAdapter;
    /**
     * Replaced by reference on each reply rather than refilled, and may then be null, which
     * ApParams.getCount allows for.
     */
    public List<BeUnPay> unPayAttrList=new ArrayList<>();

    private View mGoodsParams;
    private View mGoodsParamsPrice;

    private TextView mShareTv;

    @Override
    protected View initLayout(LayoutInflater inflater) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fr_goods_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        beGoods = (BeGoods) bundle.getSerializable("_object");
        mGoodsImg = getView(R.id.goods_img);
        mGoodsName = getView(R.id.goods_name);
        mShareTv = getView(R.id.shareTv);
        mShareTv.setOnClickListener(this);
        mGoodsPrice = getView(R.id.goods_price);
        mInitialPrice = getView(R.id.initial_price);
        mSalesNum = getView(R.id.salseNum);

        mGoodsParams = getView(R.id.goods_params);
        mGoodsParamsPrice = getView(R.id.goods_params_price);
        mGoodsParamsPrice.setOnClickListener(this);
        mGoodsParams.setOnClickListener(this);
        store_name = getView(R.id.store_name);
        mStore_img = getView(R.id.store_img);
        mGoods_describe = getView(R.id.goods_describe);
        mStore_describe = getView(R.id.store_describe);
        mLogistics_describe = getView(R.id.logistics_describe);
        initImage();
        mAll_goods = getView(R.id.all_goods);
        mNew_goods = getView(R.id.new_goods);
        mFocus_goods = getView(R.id.focus_goods);
        httpData();
    }

    /*
     * 初始化轮播
     */
    private void initImage() {
        ad_pager = getView(R.id.ad_pager);
        main_ad = getView(R.id.main_ad);
        // Height is set to the phone width so the banner fills the full width as a square, e.g. a
        // width of 1080 gives a height of 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseUtil.getPhoneWidth(getActivity()));
        main_ad.setLayoutParams(params);
        ad_indicator = getView(R.id.ad_indicator);
        fistViewAdapter=new FistViewAdapter();
        ad_pager.setAdapter(fistViewAdapter);
        ad_pager.setInterval(3000);
        ad_indicator.setViewPager(ad_pager);
        ad_pager.setAutoScrollDurationFactor(3);
        ad_pager.startAutoScroll();
    }

    @Override
    public void onDestroyView() {
        // The auto-scroll timer would otherwise keep the destroyed pager running.
        ad_pager.stopAutoScroll();
        super.onDestroyView();
    }
    
    /**
     * 商品详情
     */
    @Override
    public void httpData() {
    	// Both the success and error callbacks dismiss this dialog.
    	showfxDialog();
        RequestUtill.getInstance().getGoodsDetail(getContext(), new ResultCallback() {
            
            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson=new HeadJson(response);
                // Flag 1 marks success; any other flag only shows the server's message and leaves
                // the old data in place.
                if(headJson.getFlag()==1){
                    // Clearing first keeps a repeated request from appending duplicate images.
                    goodsGallery.clear();
                    unPayAttrList.clear();
                    companyEntity=headJson.parsingObject("companyEntity", BeGoodsBase.class);
                    company = companyEntity.getCompany();
                    goods = companyEntity.getGoods();
                    unPayAttrList=companyEntity.getUnPayAttrList();
                    // With a null or empty gallery the list stays empty and the pager shows zero
                    // pages.
                    if(companyEntity.getGoodsGallery()!=null&&companyEntity.getGoodsGallery().size()>0){
                        goodsGallery.addAll(companyEntity.getGoodsGallery());
                    }
                    ((GoodsActivity)getActivity()).isAtten=company.getAttentionFlag()==0?false:true;
                    ((GoodsActivity)getActivity()).alertAtten(companyEntity);
                    // Runs last because initData reads goods and company, which are only set
                    // above.
                    initData();
                }else{
                    ToastUtil.showToast(getContext(), headJson.getMsg());
                }
            }
            
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(getActivity(), ErrorCode.error(e));
            }
        }, beGoods.getId(), UserInfo.getInstance(getContext()).getUserId());
    }
    
    /**
     * 数据初始化
     */
    public void initData(){
    		// Makes the pager re-read goodsGallery's size, which the reply has just changed.
    		fistViewAdapter.notifyDataSetChanged();
    		PicassoUtil.showNoneImage(getActivity(), goods.getOriginalImg(), mGoodsImg, R.drawable.default_image,false);
    		mGoodsName.setText(goods.getGoodsName());
    		mGoodsPrice.setText(SpannedPrice.getAnewString("折扣价", goods.getActualPrice(), ""));
    		mSalesNum.setText(getString(R.string.slase_str, goods.getSalesNum()));
    		// The initial price is formatted by ParseUtil and shown with a strikethrough after the
    		// counter-price label.
    		mInitialPrice.setText(SpannedPrice.getStrikethroughSpan("专柜价¥", ParseUtil.format(String.valueOf(goods.getInitialPrice()))));
    		PicassoUtil.showNoneImage(getActivity(), company.getThumbUrl(), mStore_img, R.drawable.default_image,false);
    		store_name.setText(company.getName());
    		mAll_goods.setText(company.getAllGoods());
    		mNew_goods.setText(company.getNewGoods());
    		mFocus_goods.setText(company.getFocusNum());
    		// Each store score is inserted into an HTML string resource and rendered as styled
    		// text.
    		mGoods_describe.setText(Html.fromHtml(getString(R.string.html_comment, company.getDescScore())));
    		mStore_describe.setText(Html.fromHtml(getString(R.string.html_comment1, company.getServiceScore())));
    		mLogistics_describe.setText(Html.fromHtml(getString(R.string.html_comment2, company.getLogScore())));

    }
    
	/**
     * 轮播
     */
    class FistViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Zero before the first successful reply, so no pages exist until then.
            return goodsGallery.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, the value instantiateItem returns.
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView adView =(ImageView) View.inflate(getActivity(), R.layout.fr_ad, null);
            // The page index is kept as a tag so the one shared click listener can tell which
            // image was tapped.
            adView.setTag(position);
            adView.setOnClickListener(onclick);
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 180);
            adView.setLayoutParams(params);
            PicassoUtil.showImage(getActivity(), goodsGallery.get(position), R.drawable.default_image,
                    R.drawable.default_image, adView, PicassoUtil.ImageType.none, 0, false);
            container.addView(adView);
            return adView;
        }
        
         /**
          * Tapping page 2, for example, opens the photo browser on the whole gallery starting at
          * index 2.
          */
         View.OnClickListener onclick=new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();
                MJumpUtil.getInstance().startBrowesPhoto(getContext(), goodsGallery, position);
            }
        };
    }

	@Override
	public void onClick(View v) {
		// The share button only shows a toast; the other two open the attribute popup or the
		// copy-details screen.
		switch (v.getId()) {
		case R.id.shareTv:
			ToastUtil.showToast(getContext(), R.string.toast_msg);
			break;
		case R.id.goods_params:
			showParams(initParamsView());
			break;
		case R.id.goods_params_price:
			// Passes companyEntity, which stays null until a reply has succeeded.
			MJumpUtil.getInstance().startCopyGoodsDetailsActivity((GoodsActivity)getContext(), companyEntity);
			break;
		default:
			break;
		}
	}
	/**
	 * Created on first use and reused for every later popup.
	 */
	ApParams apParams;
	private View initParamsView() {
		View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pop_goods_params, null);
		ListView mLvParams = inflate.findViewById(R.id.lv_params);
		// The adapter is created once and then set on each popup's new list.
		if(apParams==null){
			apParams=new ApParams();
		}else{
			apParams.notifyDataSetChanged();
		}
		mLvParams.setAdapter(apParams);
		inflate.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return inflate;
	}
    
    public class ApParams extends BaseAdapter{

		@Override
		public int getCount() {
			// Guards against a null list, since unPayAttrList is taken as-is from the reply.
			return unPayAttrList==null?0:unPayAttrList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for each call; convertView is not reused.
			TextView inflate=(TextView)LayoutInflater.from(getActivity()).inflate(R.layout.item_text, null);
			BeUnPay beUnPay = unPayAttrList.get(position);
			// Attribute name and value are inserted into an HTML string resource and rendered as
			// styled text.
			inflate.setText(Html.fromHtml(getActivity().getString(R.string.html_goods_params, beUnPay.getAttrName(),beUnPay.getAttrValue())));
			return inflate;
		}
    	
    }
}
