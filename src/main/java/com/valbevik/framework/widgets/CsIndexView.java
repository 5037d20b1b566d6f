/*
 * Builds a vertical goods block in one of two layouts, chosen by the constructor: an index layout
 * with a title image, a grid and an optional bottom image, or a category layout with a text title
 * and a grid with a set number of columns. Each constructor stores its arguments in fields and
 * then calls its own init method, which inflates the layout into this view and reads those fields,
 * so the fields must be set before that call. Both layouts show items from the supplied
 * CommonAdapter. In index mode, a tap on the grid hands the adapter's item at that position to an
 * IndexGoodsBack.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevik.framework.R;
import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.image.PicassoUtil;

public class CsIndexView extends LinearLayout {

	/**
	 * Used only by the index layout; a null or empty buttomUrl hides the bottom image.
	 */
	private String titleUrl, buttomUrl;

	private ImageView mTitleImg, mButtomImg;

	private View inflate;

	private Context mContext;

	private GridView mGoodsList;

	/**
	 * Both layouts use this as the grid's adapter, and the index click handler also reads items
	 * from it when a cell is tapped.
	 */
	private CommonAdapter<?> currentAp;

	private View mCategoryView;

	/**
	 * Used only by the category layout; a styleTv of 0 or less means no text appearance is applied
	 * to the title.
	 */
	private int NumColumns, styleTv;

	private String categoryTitle;

	@SuppressWarnings("rawtypes")
	public CsIndexView(Context context, String titleUrl, String buttomUrl,
			CommonAdapter<?> apGoods, final IndexGoodsBack itemListener) {
		super(context);
		this.titleUrl = titleUrl;
		this.buttomUrl = buttomUrl;
		this.currentAp = apGoods;
		initView(context, null, itemListener);
	}

	public CsIndexView(Context context, String categoryTitle,
			CommonAdapter<?> apGoods, int NumColumns, int styleTv,
			AdapterView.OnItemClickListener listener) {
		super(context);
		this.currentAp = apGoods;
		this.categoryTitle = categoryTitle;
		this.NumColumns = NumColumns;
		this.styleTv = styleTv;
		initCategoryView(context, null, listener);
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initCategoryView(Context context, AttributeSet attrs,
			AdapterView.OnItemClickListener listener) {
		mContext = context;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setPadding(10, 0, 10, 20);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.background_gray);// 背景颜色
		mCategoryView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_category_gridview, this);// 转换布局文件
		TextView titleTv = mCategoryView.findViewById(R.id.titleTv);
		GridView mCategoryGoods = mCategoryView
				.findViewById(R.id.index_goods_list);
		// Centring comes only with a style, so without one the title keeps the gravity set in the
		// layout.
		if (styleTv > 0) {
			titleTv.setTextAppearance(context, styleTv);
			titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		mCategoryGoods.setNumColumns(NumColumns);
		mCategoryGoods.setOnItemClickListener(listener);
		titleTv.setText(categoryTitle);
		mCategoryGoods.setAdapter(currentAp);
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 * @param attrs
	 */
	@SuppressWarnings("unchecked")
	private void initView(Context context, AttributeSet attrs,
			final IndexGoodsBack itemListener) {
		mContext = context;
		// 自动适应界面大小
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setPadding(10, 30, 10, 10);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		inflate = LayoutInflater.from(context).inflate(
				R.layout.layout_index_gridview, this);// 转换布局文件
		mTitleImg = findViewById(R.id.titleImg);
		mButtomImg = findViewById(R.id.buttomImg);
		mGoodsList = findViewById(R.id.index_goods_list);
		// The tap is passed on as the adapter's item rather than as a position, e.g. tapping the
		// third cell passes currentAp.getItem(2).
		mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemListener.goodsBack(currentAp.getItem(position));
			}
		});
		if (buttomUrl == null || "".equals(buttomUrl)) {
			mButtomImg.setVisibility(View.GONE);
		}
		initIndexData();
	}

	/**
	 * 初始化数据
	 */
	private void initIndexData() {
		PicassoUtil.showNoneImage(mContext, titleUrl, mTitleImg,
				R.drawable.tb_index_logo, false);
		// The literal "tbindex" selects the bundled logo instead of a loaded image; any other
		// titleUrl is passed to PicassoUtil together with index_default_logo.
		if ("tbindex".equals(titleUrl)) {
			mTitleImg.setImageResource(R.drawable.tb_index_logo);
		} else {
			PicassoUtil.showNoneImage(mContext, titleUrl, mTitleImg,
					R.drawable.index_default_logo, false);
		}
		if (buttomUrl != null && !"".equals(buttomUrl)) {
			mButtomImg.setVisibility(View.VISIBLE);// 显示图片
			PicassoUtil.showNoneImage(mContext, buttomUrl, mButtomImg,
					R.drawable.index_default, false);
		} else {
			mButtomImg.setVisibility(View.GONE);
		}
		mGoodsList.setAdapter(currentAp);
	}

	/**
	 * The first constructor takes this type raw, so goodsBack receives the adapter item as a plain
	 * Object.
	 */
	public static interface IndexGoodsBack<T> {
		public void goodsBack(T obj);
	}
}
