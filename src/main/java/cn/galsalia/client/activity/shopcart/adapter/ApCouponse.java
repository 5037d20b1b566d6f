/*
 * Binds a list of coupons to checkable rows and keeps their selection in step with taps. convert
 * draws each row from its coupon's select flag. It records selected rows in temps and the last
 * selected coupon in temp, and routes each row's click to setItem. setItem marks the tapped coupon
 * selected. When that coupon or the previous pick has type 0, it clears every other coupon in the
 * tracked rows and in the data, then redraws the list.
 */
package cn.galsalia.client.activity.shopcart.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.coupons.BeCoupons;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.widgets.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class ApCouponse extends CommonAdapter<BeCoupons> {

	/**
	 * Row views shown as selected, either by convert or by a tap; setItem walks them to reset
	 * their flag and icon.
	 */
	private List<MenuItemView> temps = new ArrayList<>();
	
	/**
	 * Scratch list, refilled on each clearing pass, so that temps is changed only after its loop
	 * ends.
	 */
	private List<MenuItemView> removeList = new ArrayList<>();
	
	/** The coupon of the last pick; rows are recycled, so the coupon is kept and not its row. */
	BeCoupons temp ;
	
	public ApCouponse(Context context, List<BeCoupons> mDatas, int... itemLayoutId) {
		super(context, mDatas, R.layout.item_couponse);
	}

	@Override
	public void convert(ViewHolder viewHolder, final int position, BeCoupons item) {
		MenuItemView checkItem = viewHolder.getView(R.id.checkItem);
		if(!item.isSelect()){
			checkItem.getImRight().setImageResource(R.drawable.order_button_unselected);
		}else{
			temps.add(checkItem);
			temp = item;
			checkItem.getImRight().setImageResource(R.drawable.order_button_selected);
		}
		// Type 0 is labeled as a coupon that cannot be combined with others; any other type as one
		// that can.
		checkItem.setText(Html.fromHtml(
				mContext.getString(
						R.string.tv_couponse, 
						item.getTitle(), 
						ParseUtil.format(item.getAmount()),
						(item.getType() == 0 ? "(不可多选)":"(可多选)"))));
		checkItem.setTag(item);
		checkItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setItem((MenuItemView)v);
			}
		});
	}

	private void setItem(MenuItemView newItem) {

		BeCoupons item = (BeCoupons) newItem.getTag();
		item.setIsSelect(true);
		temps.add(newItem);
		
		newItem.getImRight().setImageResource(R.drawable.order_button_selected);

		//改变选择之前的状态
		if(temp != null && temp != item){
			// Example: with type-1 coupons A and B selected, tapping type-1 C leaves all three
			// selected; tapping a type-0 coupon instead leaves only that one.
			if(item.getType() == 0 || temp.getType() == 0){
				removeList.clear();
				
				for (MenuItemView beCoupons : temps) {
					if(beCoupons != newItem){
						((BeCoupons) beCoupons.getTag()).setIsSelect(false);
						beCoupons.getImRight().setImageResource(R.drawable.order_button_unselected);
						removeList.add(beCoupons);
					}
				}
				temps.removeAll(removeList);
				// Rows that were recycled are no longer tracked, so every other coupon is cleared
				// in the data too and the rows are drawn again.
				for (BeCoupons coupons : mDatas) {
					if (coupons != item) {
						coupons.setIsSelect(false);
					}
				}
				notifyDataSetChanged();
			}
		}
		
		temp = item;
	}

}
