/*
 * Full-screen pager for browsing a list of image URLs passed in the launching intent. initView
 * reads the list and the start position, attaches MyAdapter, and keeps index and the "n/total"
 * title in step with the selected page. MyAdapter inflates one item view per page and loads its
 * URL through PicassoUtil. It also holds a helper that reads a frame from a video URL as a Bitmap.
 */
package cn.galsalia.client.activity.goods;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galsalia.client.R;

import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.ui.FxActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 浏览视频
 */
public class BrowesPhotoVideo extends FxActivity {

	private ViewPager browesPhotoVp;

	/**
	 * Replaced by the intent's list in getIntentParams; it becomes null if the extra is absent,
	 * which getCount allows for.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();// 大图
	private MyAdapter mAdapter;
	private int index = 1;
	private boolean isDelete=false;
	private MenuItem deleteMenu;

	@SuppressWarnings("unchecked")
	public void getIntentParams() {
		Intent intent = getIntent();
		selectedPicture.clear();
		selectedPicture = (ArrayList<String>) intent
				.getSerializableExtra("_object");
		// Zero-based page to open first; defaults to 1 when the intent carries no "_ids".
		index = intent.getIntExtra("_ids", 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is the one-based position over the count, e.g. index 2 of 5 pictures shows
		// 3/5.
		setfxTitle(index + 1 + "/" + selectedPicture.size());
		onBack();
	}

	@Override
	public void initView() {
		// Reads the intent before the adapter is set, so the first getCount sees the passed list.
		getIntentParams();
		setContentView(R.layout.demand_browes_photo_video);

		browesPhotoVp = findViewById(R.id.browesPhotoVp);
		mAdapter = new MyAdapter();
		browesPhotoVp.setAdapter(mAdapter);
		// Called after setAdapter so that the start page exists to move to.
		browesPhotoVp.setCurrentItem(index);
		
		browesPhotoVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index=position;
				setfxTitle(index + 1 + "/" + selectedPicture.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}


	public class MyAdapter extends PagerAdapter {
		private View view;
		@Override
		public int getCount() {
			return selectedPicture == null ? 0 : selectedPicture.size();

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@SuppressLint("NewApi")
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String imageUrl = selectedPicture.get(position);
			view = View.inflate(BrowesPhotoVideo.this,R.layout.demand_browes_photo_video_item, null);
			ImageView browesPhotoVideoIv=view.findViewById(R.id.browesPhotoVideoIv);
			PicassoUtil.showNoneImage(context, imageUrl, browesPhotoVideoIv, R.drawable.default_image, false);
			// The inflated page is added to the container here and removed again in destroyItem.
			container.addView(view);
			return view;
		}
		
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)  
		private Bitmap createVideoThumbnail(String url, int width, int height) {  
		    Bitmap bitmap = null;  
		    MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
		    int kind = MediaStore.Images.Thumbnails.MINI_KIND;  
		    try {  
		        // On API 14 and above the overload that takes a header map is used, here with an
		        // empty map.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
					retriever.setDataSource(url, new HashMap());							
		        } else {  
		            retriever.setDataSource(url);  
		        }  
		        bitmap = retriever.getFrameAtTime();  
		    } catch(IllegalArgumentException ex) {  
		        // Assume this is a corrupt video file  
		    } catch (RuntimeException ex) {  
		        // Assume this is a corrupt video file.  
		    } finally {  
		        try {  
		            // Release runs in finally, so the retriever is freed whether or not a frame
		            // was read; failures during release are swallowed.
		            retriever.release();  
		        } catch (RuntimeException | java.io.IOException ex) {  
		            // Ignore failures while cleaning up.  
		        }  
		    }  
		    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {  
		        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
		                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		    }  
		    return bitmap;  
		} 
	}
	

}
