package cn.galsalia.client.activity.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.FxApplication;
import cn.galsalia.client.adapter.ApGoods;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.file.FileUtil;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.GsonUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.widgets.CustomView;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.google.gson.JsonElement;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Product search screen with a text box, a panel of history and hot keyword chips, and a paged
 * grid of results. A keyword comes from the enter key or from a tapped chip. Either path resets to
 * page 1, hides the panel, puts the keyword at the front of the history and calls httpData.
 * History is read from history.txt in the app directory in initView, kept in memory and written
 * back in onDestroy. The clear button empties both the file and the list at once. Hot keywords
 * arrive once from getData as a comma-separated string.
 */
public class SearchActivity extends FxActivity implements View.OnClickListener, View.OnKeyListener {
	private MaterialRefreshLayout refresh;
	private GridView mGoods_list;
	private FxApplication app;
	private FileUtil file;
	/**
	 * Newest first; both add sites check contains, so a keyword appears once.
	 */
	private List<String> strsHis = new ArrayList<String>();
	/**
	 * Replaced by the fixed-size list from Arrays.asList in getData; it is only read afterwards.
	 */
	private List<String> strsHot = new ArrayList<String>();
	/**
	 * The same list instance is handed to apGoods, so changing it and calling notifyDataSetChanged
	 * refreshes the grid; reassigning it would detach the adapter.
	 */
	private List<BeGoods> beGoodses = new ArrayList<>();
	private ViewStub mSearchStub;
	private CustomView mHistory;
	private CustomView mHot;
	/**
	 * Last submitted keyword; httpData sends it for every page, so loading more continues the same
	 * query.
	 */
	private String currentSearchKey;
	private View searchHistory;
	private ApGoods apGoods;
	AutoCompleteTextView inputSearchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
	}

	@Override
	protected void initView() {

		app = (FxApplication) getApplication();
		file = FileUtil.getInstance();
		setContentView(R.layout.activity_search);
		TextView nullv = getView(R.id.tv_null);
		nullv.setText(R.string.null_no_oods);
		mSearchStub = getView(R.id.zp_search_center_viewStub);
		// The stub must be inflated before getView can find the views its layout contains.
		mSearchStub.inflate();

		inputSearchText = getView(R.id.inputSearchText);
		inputSearchText.setOnKeyListener(this);
		inputSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box brings the history panel back and redraws the chips, so
				// keywords added since the last draw appear.
				if ("".equals(s.toString()) || s.toString() == null) {
					searchHistory.setVisibility(View.VISIBLE);
					inflateHis();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchHistory = getView(R.id.searchHistory);
		mHistory = getView(R.id.historyList);
		mHot = getView(R.id.hotList);
		getView(R.id.clearHistory).setOnClickListener(this);

		refresh = getView(R.id.refresh);
		mGoods_list = getView(R.id.goods_list);
		initRefresh(refresh);
		apGoods = new ApGoods(context, beGoodses);
		mGoods_list.setAdapter(apGoods);
		// tv_null is shown in place of the grid whenever beGoodses is empty.
		mGoods_list.setEmptyView(nullv);
		mGoods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes beGoodses directly, which holds because the adapter was
				// built on that same list.
				MJumpUtil.getInstance().startGoodsActivity(context, beGoodses.get(position));
			}
		});

		initHis();
		getData();

	}

	public void getData() {
		RequestUtill.getInstance().getHotList(context, new ResultCallback() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, ErrorCode.error(e));
			}

			@Override
			public void onResponse(String response) {

				HeadJson headJson = new HeadJson(response);
				if (headJson.getFlag() == 1) {
					String s = headJson.parsingString("entity");
					// For example, "a,b,c" yields three chips, and "a,b," yields two, because
					// split drops trailing empty strings.
					strsHot = Arrays.asList(s.split(","));
					inflateHot();
				}
			}
		});
	}

	// 历史记录
	private void initHis() {
		strsHis = new GsonUtil().getJsonList(file.getData(app.getDirPath() + "history.txt"),
                new GsonType<List<String>>() {
                });
		// A missing or unparsable file gives null here, so history starts empty.
		if (strsHis == null) {
			strsHis = new ArrayList<String>();
		}
		inflateHis();
	}

	public void inflateHot() {

		if (strsHot != null) {
			// Appends without removing existing views, unlike inflateHis.
			for (final String text : strsHot) {
				mHot.addView(textFactory(text));
			}
		}

	}

	public void inflateHis() {
		// Clearing first lets the text watcher call this repeatedly without duplicating chips.
		mHistory.removeAllViews();
		for (final String text : strsHis) {
			mHistory.addView(textFactory(text));
		}
	}

	@Override
	public void httpData() {
		showfxDialog();
		RequestUtill.getInstance().getGoodsSearch(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dismissfxDialog();
				ToastUtil.showToast(context, ErrorCode.error(e));
				finishRefreshAndLoadMore(refresh);
			}

			@Override
			public void onResponse(String response) {
				dismissfxDialog();
				HeadJson headJson = new HeadJson(response);
				if (headJson.getFlag() == 1) {
					// Page 1 replaces the results, while later pages append; two pages of 10 items
					// leave 20 in the grid.
					if (mPageNum == 1) {
						beGoodses.clear();
					}
					List<BeGoods> list = headJson.parsingListArray("list", new GsonType<List<BeGoods>>() {
                    });

					if (list != null && list.size() > 0) {
						beGoodses.addAll(list);
					}
					apGoods.notifyDataSetChanged();

					// isLastPage 1 turns off load-more, so no further page is requested.
					if (headJson.getIsLastPage() == 1) {
						refresh.setLoadMore(false);
					} else {
						refresh.setLoadMore(true);
					}
				}
				// Reached on any flag, so the refresh indicator stops even when the server rejects
				// the query.
				finishRefreshAndLoadMore(refresh);
			}
		}, currentSearchKey, null, null);
	}

	@Override
	public void onClick(View v) {
		// clearHistory is the only view given this listener, so the id is not checked.
		file.deleteFile(app.getDirPath() + "history.txt");
		strsHis.clear();
		mHistory.removeAllViews();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reacting only to ACTION_UP makes one press search once, not on both down and up.
		if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
			currentSearchKey = inputSearchText.getText().toString();
			if (StringUtil.isEmpty(currentSearchKey)) {
				ToastUtil.showToast(this, getString(R.string.toast_serach));
				// An empty keyword consumes the key; otherwise false lets the event continue to
				// the view.
				return true;
			}
			mPageNum = 1;
			searchHistory.setVisibility(View.GONE);
			if (!strsHis.contains(currentSearchKey)) {
				strsHis.add(0, currentSearchKey);
			}
			httpData();
		}
		return false;
	}

	public TextView textFactory(final String text) {
		final TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		params.gravity = Gravity.CENTER;
		tv.setLayoutParams(params);
		tv.setPadding(20, 20, 20, 20);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setBackgroundResource(R.drawable.sp_edit);
		tv.setTextColor(context.getResources().getColor(R.color.text_gray));
		// The tag carries the keyword, which the shared chip listener reads back.
		tv.setTag(text);
		tv.setOnClickListener(onClickListener);
		return tv;
	}

	/**
	 * Shared by every history and hot chip.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentSearchKey = (String) v.getTag();
			mPageNum = 1;
			searchHistory.setVisibility(View.GONE);
			if (!strsHis.contains(currentSearchKey)) {
				strsHis.add(0, currentSearchKey);
			}
			// The text set here is non-empty, so the watcher leaves the history panel hidden.
			inputSearchText.setText(currentSearchKey);
			httpData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// History added during this session reaches the file only here.
		JsonElement element = new GsonUtil().getJsonElement(strsHis);
		file.saveData(app.getDirPath() + "history.txt", element.toString());
	}

	public class StringC {
		public String name;
	}

}
