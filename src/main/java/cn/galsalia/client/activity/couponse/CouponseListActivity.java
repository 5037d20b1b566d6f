/*
 * Coupon list screen: initView sets the layout, finds the list view and builds an ApCouponse
 * adapter over the coupons field, which starts empty. onCreate adds the back action and the coupon
 * title.
 */
package cn.galsalia.client.activity.couponse;

import android.os.Bundle;
import android.widget.ListView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.couponse.adapter.ApCouponse;
import cn.galsalia.client.bean.coupons.BeCoupons;

import com.valbevik.framework.ui.FxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 我的优惠卷
 * 
 */
public class CouponseListActivity extends FxActivity {
	private ListView mCouponseList;
	private List<BeCoupons> coupons = new ArrayList<BeCoupons>();

	@Override
	protected void initView() {
		// The layout must be set before getView can find couponse_list.
		setContentView(R.layout.activity_couponse_list);
		mCouponseList = getView(R.id.couponse_list);
		ApCouponse couponseAdapter = new ApCouponse(context, coupons);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
		setfxTitle(R.string.tit_couponse);
	}
}
