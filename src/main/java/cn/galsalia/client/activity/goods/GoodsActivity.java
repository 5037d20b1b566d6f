/*
 * Shows a goods item in two tabs and lets the user open its store, collect or uncollect that
 * store, add the item to the cart or buy it. initView reads the BeGoods passed under "_object",
 * wires the buttons, then builds the titles and the fragments in that order. A title click swaps
 * fragments with hide/show, slides the titleBar indicator and records currentTabIndex. Every
 * button first needs goodsFr.company and goodsFr.companyEntity to be set. alertAtten stores a
 * goods entity and redraws the collection icon from isAtten, and the store and collection buttons
 * then use that entity.
 */
package cn.galsalia.client.activity.goods;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.bean.BeGoodsBase;
import cn.galsalia.client.activity.goods.fr.GoodsDetails;
import cn.galsalia.client.activity.goods.fr.GoodsFr;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.widgets.scrolltitle.BeScorllTitle;
import com.valbevik.framework.widgets.scrolltitle.ScrollTitleBar;
import com.valbevik.framework.widgets.scrolltitle.its.OnScrollTitleListener;
import com.valbevik.framework.widgets.scrolltitle.its.OnTitleClickListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * 商品详情
 * 
 */
public class GoodsActivity extends FxActivity implements View.OnClickListener {
	private ScrollTitleBar mScrollTitle;
	/**
	 * Index into mFrList of the visible fragment and the selected title. It starts at 0, matching
	 * the goodsFr that initFr shows first.
	 */
	private int currentTabIndex;
	/**
	 * Indicator image that a TranslateAnimation moves under the selected title.
	 */
	private ImageView titleBar;
	private BeGoods beGoods;
	private TextView mBuybtn;
	private TextView mAddCart;
	private TextView mColltion, mColltion_tv;// 收藏
	private GoodsFr goodsFr;
	private GoodsDetails goodsDetailsFr;
	/**
	 * Fragments indexed by title position: 0 is goodsFr and 1 is goodsDetailsFr.
	 */
	private FxFragment[] mFrList = null;
	/**
	 * Whether the store is collected. It decides whether onClick sends the cancel or the attention
	 * request, and which icon alertAtten shows.
	 */
	public boolean isAtten;
	/**
	 * Set through alertAtten. Its company id is used for the store jump and for the attention
	 * request.
	 */
	public BeGoodsBase companyEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_goods_details);
		// The same object is handed to both fragments as their arguments in initFr.
		beGoods = (BeGoods) getIntent().getSerializableExtra("_object");
		titleBar = getView(R.id.titleBar);
		mBuybtn = getView(R.id.buy_btn);
		mColltion_tv = getView(R.id.colltion_tv);
		mColltion_tv.setOnClickListener(this);
		getView(R.id.store_view).setOnClickListener(this);
		mBuybtn.setOnClickListener(this);
		mAddCart = getView(R.id.add_cart);
		mAddCart.setOnClickListener(this);
		// initTitle must run before initFr, because initFr sets the click listener on the
		// mScrollTitle that initTitle looks up.
		initTitle();
		initFr();
	}

	/**
	 * 加载fragment
	 */
	private void initFr() {
		goodsFr = new GoodsFr();
		goodsDetailsFr = new GoodsDetails();
		Bundle bundle = new Bundle();
		// One Bundle is shared by both fragments, and each reads the goods under the same key.
		bundle.putSerializable("_object", beGoods);
		goodsDetailsFr.setArguments(bundle);
		goodsFr.setArguments(bundle);
		mFrList = new FxFragment[] { goodsFr, goodsDetailsFr };
		// Only the first tab is attached now; the second fragment is added the first time its
		// title is selected.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.goods_fragment, goodsFr).show(goodsFr).commit();
		mScrollTitle
				.setTitleClickListener(new OnTitleClickListener() {
					@Override
					public void titleOnClickListener(int position) {
						// This default keeps the indicator where it is, which is what happens when
						// the already selected title is clicked again.
						TranslateAnimation animation = new TranslateAnimation(
								currentTabIndex
										* mScrollTitle
												.getItemWidth(),
								currentTabIndex
										* mScrollTitle
												.getItemWidth(),
								0, 0);
						if (currentTabIndex != position) {
							FragmentTransaction trx = getSupportFragmentManager()
									.beginTransaction();
							trx.hide(mFrList[currentTabIndex]);
							// Adding only when the fragment is not yet added keeps it from being
							// attached twice on repeat visits.
							if (!(mFrList[position]).isAdded()) {
								trx.add(R.id.goods_fragment, mFrList[position]);
							}
							trx.show(mFrList[position]).commit();
							// Slides from the old title to the new one. For example, with an item
							// width of 200, moving from 0 to 1 goes from x 0 to x 200.
							animation = new TranslateAnimation(
									mScrollTitle
											.getItemWidth()
											* currentTabIndex,
									mScrollTitle
											.getItemWidth()
											* position, 0, 0);
						}
						animation.setFillAfter(true);
						// Zero duration with fill-after makes the indicator jump to its end
						// position and stay there.
						animation.setDuration(0);
						titleBar.startAnimation(animation);
						// Scrolls so the title before the selected one sits at the left edge; for
						// position 1 with width 200 the target x is 0.
						mScrollTitle
								.smoothScrollTo(
										(position - 1)
												* mScrollTitle
														.getItemWidth(),
										0);
						mScrollTitle
								.setTitleBarColor(position,
										currentTabIndex);
						// Updated last, because the steps above still need the previous index.
						currentTabIndex = position;
					}
				});
	}

	private void initTitle() {
		mScrollTitle = getView(R.id.scroll_title);
		String[] strings = getResources().getStringArray(
				R.array.goods_deilts);
		ArrayList<BeScorllTitle> beScorllTitles = new ArrayList<BeScorllTitle>();
		// Only the first two strings are used, one title for each fragment in mFrList.
		beScorllTitles.add(new BeScorllTitle(strings[0]));
		beScorllTitles.add(new BeScorllTitle(strings[1]));
		// The deselected title turns white and the selected one turns yellow.
		mScrollTitle
				.setTitleView(
						beScorllTitles,
						new OnScrollTitleListener() {
							@Override
							public void lastViewSelect(View lastView) {
								((TextView) lastView)
										.setTextColor(getResources().getColor(
												R.color.white));
							}

							@Override
							public void currentViewSelect(View currentView) {
								((TextView) currentView)
										.setTextColor(getResources().getColor(
												R.color.yellow));
							}
						}, new int[] { R.color.yellow });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mine_meun, menu);
		MenuItem message = menu.findItem(R.id.message);
		MenuItem edit = menu.findItem(R.id.edit);
		MenuItem cart = menu.findItem(R.id.cartIco);
		// Of the shared menu, only the cart icon is shown on this screen.
		cart.setVisible(true);
		message.setVisible(false);
		edit.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void setFxOnMenuItemClick(MenuItem item) {
		// A click on any menu item calls finishAllActivityOrMain.
		ActivityUtil.getInstance().finishAllActivityOrMain();
	}

	@Override
	public void onClick(View v) {
		// Until the fragment has its company data, each button only shows the network error toast.
		if (goodsFr.company == null || goodsFr.companyEntity==null) {
			ToastUtil.showToast(context, R.string.toast_net_erroe);
			return;
		}
		switch (v.getId()) {
		case R.id.store_view:
			MJumpUtil.getInstance().startStoreActivity(context, companyEntity.getCompany().getId());
			break;
		case R.id.colltion_tv:
			// Collecting needs a login; without one the login screen opens instead.
			if (!UserInfo.getInstance(context).isUser()) {
				MJumpUtil.getInstance().startBaseActivity(context, LoginActivity.class);
				return;
			}
			if (isAtten) {
				RequestUtill.getInstance().getCancelCompany(context, new ResultCallback() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.showToast(context, ErrorCode.error(e));
					}
	
					@Override
					public void onResponse(String response) {
						HeadJson headJson = new HeadJson(response);
						// Flag 1 means success. State and icon change only then, so a refused
						// request leaves both as they were.
						if (headJson.getFlag() == 1) {
							ToastUtil.showToast(context, "取消收藏");
							isAtten = false;
							alertAtten();
						} else {
							ToastUtil.showToast(context, headJson.getMsg());
						}
					}
				}, UserInfo.getInstance(context).getUserId(), goodsFr.company.getId());
			} else {
				RequestUtill.getInstance().getAttentionCompany(context, new ResultCallback() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.showToast(context, ErrorCode.error(e));
					}
	
					@Override
					public void onResponse(String response) {
						HeadJson headJson = new HeadJson(response);
						if (headJson.getFlag() == 1) {
							ToastUtil.showToast(context, "收藏成功！");
							isAtten = true;
							alertAtten();
						} else {
							ToastUtil.showToast(context, headJson.getMsg());
						}
					}
				}, UserInfo.getInstance(context).getUserId(), companyEntity.getCompany().getId());
			}
			break;
		case R.id.add_cart:
			// The third argument is 1 for add to cart and -1 for buy, the two values
			// GoodsDetailsActivity uses for its isCart flag.
			MJumpUtil.getInstance().startGoodsDetailsActivity(context, goodsFr.companyEntity, 1);
			break;
		case R.id.buy_btn:
			MJumpUtil.getInstance().startGoodsDetailsActivity(context, goodsFr.companyEntity, -1);
			break;
		}
	}
	
	/**
	 * With no argument only the icon is redrawn. With one or more arguments, the first becomes
	 * companyEntity and any others are ignored.
	 */
	public void alertAtten(BeGoodsBase... beGoodsBases){
		if (beGoodsBases!=null && beGoodsBases.length>0) {
			companyEntity=beGoodsBases[0];
		}
		if (isAtten) {
			mColltion_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collcetion1, 0, 0);
		} else {
			mColltion_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_colltion, 0, 0);
		}
	}
}
