/*
 * Adapter that pairs coupon beans with the item_couponse_list row layout through CommonAdapter,
 * fixing that layout in its constructor whatever the caller wants.
 */
package cn.galsalia.client.activity.couponse.adapter;

import android.content.Context;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.coupons.BeCoupons;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;

import java.util.List;

public class ApCouponse extends CommonAdapter<BeCoupons> {

	public ApCouponse(Context context, List<BeCoupons> mDatas) {
		super(context, mDatas, R.layout.item_couponse_list);
	}

	@Override
	public void convert(ViewHolder viewHolder, int position, BeCoupons item) {

	}

}
