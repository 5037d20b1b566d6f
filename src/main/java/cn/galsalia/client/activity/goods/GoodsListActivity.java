/*
 * Shows a paged grid of goods for the category passed in the launching intent. It reloads the grid
 * when a sort header is tapped, when Enter is pressed in the search box, or when the box is
 * emptied. httpData chooses the request: while isSearch is false it fetches a category page with
 * sortName and sortType, otherwise it hands off to SearchGoods with currentSearchKey. Both
 * response handlers clear beGoodsList on page 1, append the parsed items, notify apGoods and turn
 * load-more on or off from isLastPage. Every action that starts over resets mPageNum to 1 before
 * it requests.
 */
package cn.galsalia.client.activity.goods;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.adapter.ApGoods;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.category.BeCategory;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.BaseUtil;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods grid for one category, either listed with a sort order or filtered by a search key; both
 * paths share beGoodsList, mPageNum and mRefresh.
 */
public class GoodsListActivity extends FxActivity implements View.OnClickListener,
        View.OnKeyListener {

    /**
     * 商品列表
     */
    private GridView mGoodsList;
    private ApGoods apGoods;
    /**
     * Single list behind the grid: the callbacks clear it for page 1 and append to it for later
     * pages, changing it in place, and item clicks index into it.
     */
    private List<BeGoods> beGoodsList = new ArrayList<BeGoods>();

    /**
     * 综合
     */
    private TextView tvComprehensive;

    /**
     * 销量
     */
    private TextView tvSalse;

    /**
     * 价格
     */
    private TextView tvPrice;
    /**
     * Read from the "_object" intent extra; both request paths call getId on it, so the activity
     * must be started with that extra.
     */
    private BeCategory mCategory;

    /**
     * 排序
     */
    private String sortName = "";
    /**
     * The first load sends an empty sortName with DESC, but the 综合 tab later sets both to empty
     * strings, so the first load and a 综合 reload send different sortType values.
     */
    private String sortType = "DESC";

    public MaterialRefreshLayout mRefresh;
    /**
     * Picks the branch in httpData; an Enter search sets it to true and emptying the search box
     * sets it to false.
     */
    public boolean isSearch = false;

    private ViewStub searchCenterStub;
    private AutoCompleteTextView inputSearchText;
    /**
     * Key captured when Enter is pressed; SearchGoods sends this saved value, so a reload through
     * httpData reuses it even if the box text has changed since.
     */
    private String currentSearchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods);
        mCategory = (BeCategory) getIntent().getSerializableExtra("_object");

        searchCenterStub = getView(R.id.zp_search_center_viewStub);
        // The stub must be inflated before inputSearchText can be found, and a ViewStub inflates
        // only once, so this must not run twice on the same layout.
        searchCenterStub.inflate();
        inputSearchText = getView(R.id.inputSearchText);
        inputSearchText.setOnKeyListener(this);
        inputSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, but only an emptied box acts: it leaves search mode and
                // reloads page 1 of the category listing with whatever sort is currently selected.
                if ("".equals(s.toString())) {
                    GoodsListActivity.this.isSearch = false;
                    mPageNum = 1;
                    httpData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /**
         * 综合
         */
        tvComprehensive = getView(R.id.tv_comprehensive);

        /**
         * 销量
         */
        tvSalse = getView(R.id.tv_salse);

        /**
         * 价格
         */
        tvPrice = getView(R.id.tv_price);
        tvComprehensive.setOnClickListener(this);
        tvSalse.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        mGoodsList = getView(R.id.goods_list);
        mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes beGoodsList, the adapter's backing list.
                MJumpUtil.getInstance().startGoodsActivity(context, beGoodsList.get(position));
            }
        });
        TextView tv_null = getView(R.id.tv_null);
        tv_null.setText(R.string.null_goods);
        // The grid shows tv_null instead of cells whenever the adapter reports no items.
        mGoodsList.setEmptyView(tv_null);
        mRefresh = getView(R.id.refresh);
        initRefresh(mRefresh);
        apGoods = new ApGoods(context, beGoodsList);
        mGoodsList.setAdapter(apGoods);
        // The first load runs in category mode because isSearch starts false.
        httpData();
    }

    @Override
    public void httpData() {
        if (isSearch) {
            SearchGoods();
        } else {
            // The success and error paths of the callback below both call dismissfxDialog, so the
            // dialog shown here is closed either way.
            showfxDialog();
            RequestUtill.getInstance().getGoodsPage(context, mPageNum, mCategory.getId(), sortName,
                    sortType, new ResultCallback() {

                        @Override
                        public void onError(Request request, Exception e) {
                            dismissfxDialog();
                            ToastUtil.showToast(context, ErrorCode.error(e));
                            finishRefreshAndLoadMore(mRefresh);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissfxDialog();
                            HeadJson headJson = new HeadJson(response);
                            if (headJson.getFlag() == 1) {
                                // Page 1 replaces the list and later pages append: page 1 with 10
                                // items gives 10, then page 2 with 10 more gives 20.
                                if (mPageNum == 1) {
                                    beGoodsList.clear();
                                }
                                List<BeGoods> goodsList = headJson.parsingListArray("goodsList",
                                        new GsonType<List<BeGoods>>() {
                                        });
                                // The adapter is notified only when this page brought items.
                                if (goodsList != null && goodsList.size() > 0) {
                                    beGoodsList.addAll(goodsList);
                                    apGoods.notifyDataSetChanged();
                                }
                                // isLastPage == 1 turns load-more off; any other value turns it
                                // back on.
                                mRefresh.setLoadMore(headJson.getIsLastPage() != 1);
                            } else {
                                // A flag other than 1 keeps the current list and only shows the
                                // server message.
                                ToastUtil.showToast(context, headJson.getMsg());
                            }
                            // Runs after a flag of 1 and after any other flag, so the refresh
                            // indicator stops either way.
                            finishRefreshAndLoadMore(mRefresh);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // 销量/价格 cycle: first click, or switching from another key, sorts ascending; clicking the
        // same key again goes descending, then ascending again. Example: 价格, 价格, 价格 gives ASC,
        // DESC, ASC. Each sort starts again from page 1.
        mPageNum = 1;
        switch (v.getId()) {
            case R.id.tv_comprehensive: // 综合
                sortName = "";
                sortType = "";
                tvComprehensive.setTextColor(getResources().getColor(R.color.app_bg));
                tvSalse.setTextColor(getResources().getColor(R.color.text_deepgray));
                tvPrice.setTextColor(getResources().getColor(R.color.text_deepgray));
                setTextStyle(tvComprehensive, R.color.app_bg);
                setTextStyle(tvSalse, R.color.text_deepgray, R.drawable.hot_none);
                setTextStyle(tvPrice, R.color.text_deepgray, R.drawable.hot_none);
                // While isSearch is true, httpData sends this request to SearchGoods, which passes
                // no sort fields.
                httpData();
                break;
            case R.id.tv_salse:// 销量
                // The sortName check makes a switch from another key start at ASC even if this
                // view's tag is still true from an earlier round. The tag is true only after an
                // ascending click, which is how repeat clicks alternate the direction.
                if ("salesNum".equals(sortName) &&
                        tvSalse.getTag() != null && (boolean) tvSalse.getTag()) {
                    // 降序
                    sortType = "DESC";
                    tvSalse.setTag(false);
                    setTextStyle(tvSalse, R.color.app_bg, R.drawable.hot_down);
                } else {
                    // 升序
                    sortType = "ASC";
                    sortName = "salesNum";
                    tvSalse.setTag(true);
                    setTextStyle(tvComprehensive, R.color.text_deepgray);
                    setTextStyle(tvSalse, R.color.app_bg, R.drawable.hot_up);
                    setTextStyle(tvPrice, R.color.text_deepgray, R.drawable.hot_none);
                }
                httpData();
                break;
            case R.id.tv_price:// 价格
                if ("actualPrice".equals(sortName) &&
                        tvPrice.getTag() != null && (boolean) tvPrice.getTag()) {
                    // 降序
                    sortType = "DESC";
                    tvPrice.setTag(false);
                    setTextStyle(tvPrice, R.color.app_bg, R.drawable.hot_down);
                } else {
                    // 升序
                    sortType = "ASC";
                    sortName = "actualPrice";
                    tvPrice.setTag(true);
                    setTextStyle(tvComprehensive, R.color.text_deepgray);
                    setTextStyle(tvPrice, R.color.app_bg, R.drawable.hot_up);
                    setTextStyle(tvSalse, R.color.text_deepgray, R.drawable.hot_none);
                }
                httpData();
                break;
        }
    }

    /**
     * Only resId[0] is used, and it becomes the right-hand drawable. When no drawable id is given,
     * the existing compound drawables stay, so the 综合 view keeps whatever drawable it had.
     */
    public void setTextStyle(TextView textView, int colorId, int... resId) {
        if (resId != null && resId.length > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId[0], 0);
        }
        textView.setTextColor(getResources().getColor(colorId));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on key release, so one press searches once instead of on both key down and key
        // up.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            currentSearchKey = inputSearchText.getText().toString();
            if (StringUtil.isEmpty(currentSearchKey)) {
                ToastUtil.showToast(this, getString(R.string.toast_serach));
                // An empty key is consumed with a toast, and the list stays in its current mode.
                return true;
            }
            mPageNum = 1;
            // Setting isSearch routes later httpData calls here too, until the box is emptied.
            isSearch = true;
            SearchGoods();
            BaseUtil.hideSoftInput(GoodsListActivity.this);
        }

        // A valid Enter still returns false, so the event is not consumed and other handlers still
        // receive it.
        return false;
    }

    public void SearchGoods() {
        showfxDialog();
        // The arguments after the callback are the saved key, null and the category id, so hits
        // stay within the current category; no page number is passed.
        RequestUtill.getInstance().getGoodsSearch(context, new ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
                finishRefreshAndLoadMore(mRefresh);
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    if (mPageNum == 1) {
                        beGoodsList.clear();
                    }
                    // Search responses carry their items under "list", not under "goodsList" as
                    // the category response does.
                    List<BeGoods> list = headJson.parsingListArray("list",
                            new GsonType<List<BeGoods>>() {
                            });
                    if (list != null && list.size() > 0) {
                        beGoodsList.addAll(list);
                    }
                    // Unlike the category path, this notifies even when nothing was added, so a
                    // cleared page 1 with no hits shows the empty view.
                    apGoods.notifyDataSetChanged();
                    if (headJson.getIsLastPage() == 1) {
                        mRefresh.setLoadMore(false);
                    } else {
                        mRefresh.setLoadMore(true);
                    }
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
                finishRefreshAndLoadMore(mRefresh);
            }
        }, currentSearchKey, null, mCategory.getId());
    }
}
