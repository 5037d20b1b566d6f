/*
 * Binds each collection entry to an item_collcetion row: convert looks up the row's image and name
 * views, loads the entry's thumbnail through PicassoUtil with default_image as the fallback
 * drawable, and sets the name text.
 */
package cn.galsalia.client.activity.collcetion.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.collcetion.bean.BeCollection;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.image.PicassoUtil;

import java.util.List;

public class ApCollcetion extends CommonAdapter<BeCollection>{
	
	public ApCollcetion(Context context, List<BeCollection> mDatas,
			int... itemLayoutId) {
		// The itemLayoutId arguments are not passed on, so every row uses item_collcetion.
		super(context, mDatas, R.layout.item_collcetion);
	}

	@Override
	public void convert(ViewHolder viewHolder, int position, BeCollection item) {
		
		ImageView store_img = viewHolder.getView(R.id.store_img);
		TextView  store_name=viewHolder.getView(R.id.store_name);
		
		PicassoUtil.showNoneImage(mContext, item.getThumbUrl(), store_img, R.drawable.default_image, false);		
		store_name.setText(item.getName());
	}
}
