/*
 * Shows one store's page: a header with logo, background, name and follower count, a follow
 * toggle, a tabbed title bar and a pager of product lists. initView finds the views, builds one
 * StoreFr per category and sets up the pager, then calls httpData. httpData loads the store and
 * passes its company to inflateData, which fills the header and the tabs. The follow button sends
 * a follow or an unfollow request depending on isAtten. On success it flips isAtten and moves the
 * shown follower count by one. Tapping the search field opens the search screen.
 */
package cn.galsalia.client.activity.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.search.SearchActivity;
import cn.galsalia.client.activity.store.bean.BeBaseStore;
import cn.galsalia.client.activity.store.bean.BeStoreDeatil;
import cn.galsalia.client.activity.store.fr.StoreFr;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.ZedPagerChangeListener;

import com.valbevik.framework.adapter.FgPagerAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.widgets.scrolltitle.BeScorllTitle;
import com.valbevik.framework.widgets.scrolltitle.ScrollTitleBar;
import com.valbevik.framework.widgets.scrolltitle.its.OnScrollTitleListener;
import com.valbevik.framework.widgets.scrolltitle.its.OnTitleView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends FxActivity implements View.OnClickListener {


	private ImageView mStoreBackground;
	private TextView mStore_tv;
	private ScrollTitleBar mTitle_scroll;
	private ImageView mStore_img;
	private ViewPager mViewPage;
	/**
	 * One StoreFr per category, in category order; the pager shows them at the same index the tabs
	 * use.
	 */
	private List<Fragment> fragmentList = new ArrayList<>();
	private ViewStub searchCenterStub;//输入框
	private ImageView bar;
	/**
	 * Category names from resources. They set how many fragments are built, and inflateData reads
	 * entries 0 to 2 for tab titles, so the array needs at least three.
	 */
	private String[] stringArray;
	/**
	 * Store id from the launching intent; it is sent with the store info request and handed to
	 * each fragment.
	 */
	private String storeId;
	private TextView fan;
	private TextView mTvCollcetion;
	/**
	 * Whether the user follows this store. It is set from the server flag and flipped only after a
	 * request succeeds, and it decides which request the next tap sends.
	 */
	private boolean isAtten;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
	}

	@Override
	protected void initView() {
		storeId  = getIntent().getStringExtra("_ids");
		
		setContentView(R.layout.activity_store);
		
		mTvCollcetion = getView(R.id.tv_collcetion);
		mTitle_scroll = getView(R.id.title_scroll);
		mStoreBackground = getView(R.id.store_backgound);
		mViewPage = getView(R.id.view_page);
		mStore_img = getView(R.id.store_img);
		mStore_tv = getView(R.id.store_tv);
		searchCenterStub = getView(R.id.zp_search_center_viewStub);
		searchCenterStub.inflate();
		AutoCompleteTextView autoText = getView(R.id.inputSearchText);
		// Not focusable, so a tap reaches onClick and opens the search screen instead of starting
		// text entry.
		autoText.setFocusable(false);
		autoText.setOnClickListener(this);
		searchCenterStub.setOnClickListener(this);
		fan = getView(R.id.fan);
		
		bar = getView(R.id.titleBar);
		
		bar.setBackgroundColor(getResources().getColor(R.color.app_bg));

		stringArray = getResources().getStringArray(R.array.store_category);
		
		// With three category pages, a limit of 3 keeps every page's fragment alive instead of
		// rebuilding it on a swipe.
		mViewPage.setOffscreenPageLimit(3);
		
		// Must run after stringArray and mTitle_scroll are set: initFr sizes the page list from
		// the array, and the pager listener takes the title bar's item width.
		initFr();
		
		// The pager already holds its pages; the header and the tab counts are filled later, when
		// the store request answers.
		httpData();
	}

	@Override
	public void onClick(View v) {
		//其他页面跳转到搜索页面
		MJumpUtil.getInstance().startSearchActivity(context, SearchActivity.class, true);
	}
	
	public void inflateData(final BeStoreDeatil goodsEntity){
		
		//是否收藏
		if(goodsEntity.getAttentionFlag() == 1){//1：已收藏
			isAtten = true;
			mTvCollcetion.setText("已收藏");
			mTvCollcetion.setBackgroundResource(R.drawable.sp_tv_store_collcetion_back);
		}else{
			isAtten = false;
			mTvCollcetion.setText("收藏");
			mTvCollcetion.setBackgroundResource(R.drawable.sp_tv_store_uncollcetion_back);
		}
		
		mTvCollcetion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Guests are sent to the login screen, and no request is made.
				if(!UserInfo.getInstance(context).isUser()){
					MJumpUtil.getInstance().startBaseActivity(context, LoginActivity.class);
					return;
				}
				if(isAtten){
					RequestUtill.getInstance().getCancelCompany(context, new ResultCallback() {
						
						@Override
						public void onResponse(String response) {
							HeadJson headJson = new HeadJson(response);
							if (headJson.getFlag() == 1) {
								isAtten = false;
								mTvCollcetion.setText("收藏");
								mTvCollcetion.setBackgroundResource(R.drawable.sp_tv_store_uncollcetion_back);
								ToastUtil.showToast(context, "已取消收藏");
								
								// The count is changed locally instead of reloading the store;
								// e.g. a shown 12 becomes 11 after an unfollow succeeds.
								goodsEntity.setFocusNum(goodsEntity.getFocusNum() - 1);
								
								fan.setText(Html.fromHtml(getString(R.string.str_fan, goodsEntity.getFocusNum())));
								
							} else {
								// When the flag shows failure, isAtten and the count stay as they
								// were and the server's message is shown.
								ToastUtil.showToast(context, headJson.getMsg());
							}
						}
						
						@Override
						public void onError(Request request, Exception e) {
							ToastUtil.showToast(context, ErrorCode.error(e));
						}
					}, UserInfo.getInstance(context).getUserId(), goodsEntity.getId());
				}else{
					RequestUtill.getInstance().getAttentionCompany(context, new ResultCallback() {
						
						@Override
						public void onResponse(String response) {
							HeadJson headJson = new HeadJson(response);
							if (headJson.getFlag() == 1) {
								isAtten = true;
								mTvCollcetion.setText("已收藏");
								mTvCollcetion.setBackgroundResource(R.drawable.sp_tv_store_collcetion_back);
								ToastUtil.showToast(context, "收藏成功");
								
								// Mirror of the unfollow branch: e.g. 12 becomes 13 after a follow
								// succeeds.
								goodsEntity.setFocusNum(goodsEntity.getFocusNum() + 1);
								
								fan.setText(Html.fromHtml(getString(R.string.str_fan, goodsEntity.getFocusNum())));
							} else {
								ToastUtil.showToast(context, headJson.getMsg());
							}
						}
						
						@Override
						public void onError(Request request, Exception e) {
							ToastUtil.showToast(context, ErrorCode.error(e));
						}
					}, UserInfo.getInstance(context).getUserId(), goodsEntity.getId());
				}
			}
		});
		
		setfxTitle(goodsEntity.getName());
		
		PicassoUtil.showFilletImage(context, goodsEntity.getThumbUrl(), mStore_img, R.drawable.default_image, false);
		PicassoUtil.showNoneImage(context, goodsEntity.getBackgroundImg(), mStoreBackground, R.drawable.shop_default, false);
		fan.setText(Html.fromHtml(getString(R.string.str_fan, goodsEntity.getFocusNum())));
		mStore_tv.setText(goodsEntity.getName());
		
		// Tab 0 has no count and shows an icon; tabs 1 and 2 show the all-goods and new-goods
		// totals.
		ArrayList<TitStore> beScorllTitles = new ArrayList<>();
		
		beScorllTitles.add(new TitStore(stringArray[0],null));
		beScorllTitles.add(new TitStore(stringArray[1],goodsEntity.getAllGoods()));
		beScorllTitles.add(new TitStore(stringArray[2],goodsEntity.getNewGoods()));
		
		// The first listener paints the tab being left gray and the newly chosen tab in the app
		// color; the second builds each tab view.
		mTitle_scroll.setTitleView(beScorllTitles, new OnScrollTitleListener() {
			
			@Override
			public void lastViewSelect(View v) {
				TextView name = v.findViewById(R.id.name);
				TextView value = v.findViewById(R.id.value);

				name.setTextColor(getResources().getColor(
						R.color.text_gray));
				value.setTextColor(getResources().getColor(
						R.color.text_gray));
			}
			@Override
			public void currentViewSelect(View v) {
				TextView name = v.findViewById(R.id.name);
				TextView value = v.findViewById(R.id.value);

				name.setTextColor(getResources().getColor(
						R.color.app_bg));
				value.setTextColor(getResources().getColor(
						R.color.app_bg));
			}
		}, new OnTitleView<TitStore>() {
			@Override
			public View initTitleView(TitStore item, int index) {

				// Each tab is as wide as the title bar's item width, the same width handed to the
				// pager listener.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						mTitle_scroll.getItemWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT);

				View inflate = LayoutInflater.from(context).inflate(
						R.layout.tit_tv_item, null);

				inflate.setLayoutParams(params);
				
				TextView name = ViewHolder.get(inflate, R.id.name);
				TextView value = ViewHolder.get(inflate, R.id.value);
				
				name.setText(item.getTitle());

				// A null value marks the icon tab: its count view is hidden and an icon is drawn
				// above the name; otherwise the icon is removed and the count shown.
				if(item.value == null){
					value.setVisibility(View.GONE);
					name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.order_company_icon, 0, 0);
				}else{
					value.setVisibility(View.VISIBLE);
					name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					value.setText(item.value);
				}

				// The tag keeps the tab's index, so a tap shows the pager page at that index; tab
				// i maps to fragment i.
				inflate.setTag(index);
				inflate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPage.setCurrentItem(((int) v.getTag()));
					}
				});
				return inflate;
			}
		});
	}
	/**
	 * Tab entry holding a title from BeScorllTitle plus optional count text; a null value marks
	 * the icon-only tab.
	 */
	public class TitStore extends BeScorllTitle {
		public String value;
		public TitStore(String title,String value) {
			this.title = title;
			this.value = value;
		}
	}

	@Override
	protected void setFxOnMenuItemClick(MenuItem item) {
		// Any menu item tap only shows a toast.
		ToastUtil.showToast(context, R.string.toast_msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mine_meun, menu);

		MenuItem msg = menu.findItem(R.id.message);
		MenuItem edit = menu.findItem(R.id.edit);
		// The shared menu has message and edit items; only message is shown on this screen.
		msg.setVisible(true);
		edit.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void httpData() {
		
		RequestUtill.getInstance().getStoreInfo(context, new ResultCallback() {
			
			@Override
			public void onResponse(String response) {
				
				HeadJson headJson = new HeadJson(response);
				
				if(headJson.getFlag() == 1){
					// The response's goodsEntity object carries the store as its company, which is
					// what inflateData reads.
					BeBaseStore goodsEntity = headJson.parsingObject("goodsEntity", BeBaseStore.class);
					inflateData(goodsEntity.getCompany());
				}else{
					ToastUtil.showToast(context, headJson.getMsg());
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				dismissfxDialog();
				ToastUtil.showToast(context, ErrorCode.error(e));
			}
		}, storeId);
	}

	private void initFr(){
		// Fragment ids are 1-based: for three categories the fragments get "1", "2" and "3", each
		// along with the store id.
		for (int i = 0; i < stringArray.length; i++) {
			StoreFr fr = new StoreFr();
			Bundle b = new Bundle();
			b.putString("_ids_store", storeId);
			b.putString("_ids", i + 1 +"");
			fr.setArguments(b);
			fragmentList.add(fr);
		}
		initContentPager();
	}

	private void initContentPager() {

		FgPagerAdapter adapter = new FgPagerAdapter<Fragment>(getSupportFragmentManager(), fragmentList);
		
		mViewPage.setAdapter(adapter);
		mViewPage.setOnPageChangeListener(new ZedPagerChangeListener(mViewPage,mTitle_scroll.getItemWidth(),mTitle_scroll,bar){
			@Override
			public void moveNextTrue() {
				super.moveNextTrue();
			}
		});
		
		// Starts on the first page, which matches the icon tab.
		mViewPage.setCurrentItem(0);
	}

}
