/*
 * Lists the user's orders with pull-to-refresh paging and an optional keyword search. initView
 * reads a status filter from the "_ids" extra and shows the search bar only when that filter is
 * empty. It then loads page mPageNum through httpData, which clears orders on page 1 and appends
 * on later pages. Typing a key replaces orders with search results, and clearing the key reloads
 * page 1; tapping a row opens that order's detail. The adapter shares the orders list, so each
 * change is followed by notifyDataSetChanged.
 */
package cn.galsalia.client.activity.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.order.adapter.ApOrderList;
import cn.galsalia.client.bean.order.BeOrderList;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class OrderListAactivity extends FxActivity{
	private ApOrderList apOrderList;
	/**
	 * Same list instance the ApOrderList adapter reads; item clicks index into it by position.
	 */
	private List<BeOrderList> orders=new ArrayList<BeOrderList>();
	/**
	 * Null or empty means no filter and shows the search bar; otherwise it is sent to getOrderList
	 * as the status.
	 */
	private String statusId;
	private MaterialRefreshLayout refresh;
	private ViewStub mSearchStub;
	AutoCompleteTextView inputSearchText;
	/**
	 * Holds the latest typed text, which searchOrder sends as the search key.
	 */
	private String currentSearchKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
		setfxTitle(R.string.tit_mine_order);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order);
		TextView tv_null=getView(R.id.tv_null);
		tv_null.setText(R.string.null_order);
		View serach_edit=getView(R.id.serach_edit);
		refresh=getView(R.id.refresh);
		mSearchStub=getView(R.id.order_search);
		mSearchStub.inflate();
		inputSearchText=getView(R.id.inputSearchText);
		inputSearchText.addTextChangedListener(new  TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change sends a request. An empty key resets mPageNum to 1, so httpData
				// replaces the list with the first page; any other key runs searchOrder.
				currentSearchKey=s.toString();
				if ("".equals(currentSearchKey)) {
					mPageNum=1;
					httpData();
				}else {
					searchOrder();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		statusId=getIntent().getStringExtra("_ids");
		if (statusId==null|| "".equals(statusId)) {
			serach_edit.setVisibility(View.VISIBLE);
		}else {
			serach_edit.setVisibility(View.GONE);
		}
		ListView mStore_group=getView(R.id.store_group);
		// tv_null is shown whenever orders is empty.
		mStore_group.setEmptyView(tv_null);
		apOrderList=new ApOrderList(context, orders,this);
		mStore_group.setAdapter(apOrderList);
		mStore_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BeOrderList beOrderList=orders.get(position);
				MJumpUtil.getInstance().startOrderDetailActivity(context,beOrderList.getId());
			}
		});
		initRefresh(refresh);
		showfxDialog();
		httpData();
	}
	
	/**
	 * 搜索订单 
	 */
	public void searchOrder() {
		// Replaces orders with the matches for currentSearchKey. It neither shows nor dismisses
		// the loading dialog or the refresh indicators. On a flag other than 1 the list is left as
		// it was with no message; on an error it is also left as it was, but a toast is shown.
		RequestUtill.getInstance().getOrderInfoSearch(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, ErrorCode.error(e));
			}
			@Override 
			public void onResponse(String response) {
				HeadJson headJson = new HeadJson(response);
				if (headJson.getFlag() == 1) {
					orders.clear();
					List<BeOrderList> resultList = headJson.parsingListArray("resultList", new GsonType<List<BeOrderList>>() {});
					orders.addAll(resultList);
					apOrderList.notifyDataSetChanged();
				}
			}
		}, UserInfo.getInstance(context).getUserId(),currentSearchKey);
	}
	
	
	
	/**
	 * notifyData, showDia and dismissDia let code holding this activity, such as the adapter given
	 * this in initView, refresh the list or toggle the loading dialog.
	 */
	public void  notifyData() {
		apOrderList.notifyDataSetChanged();
	}
	public void showDia() {
		showfxDialog();
	}
	public void dismissDia() {
		dismissfxDialog();
	}

	@Override
	public void httpData() {
		RequestUtill.getInstance().getOrderList(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dismissfxDialog();
				ToastUtil.showToast(context, ErrorCode.error(e));
				finishRefreshAndLoadMore(refresh);
			}
			@Override 
			public void onResponse(String response) {
				dismissfxDialog();
				HeadJson headJson=new HeadJson(response);
				// Page 1 is cleared before the flag check, so a failed first page leaves the list
				// empty and tv_null visible. A failed later page keeps what was loaded, and with
				// mPageNum at 3 new rows are appended after pages 1 and 2.
				if (mPageNum==1) {
					orders.clear();
				}
				if (headJson.getFlag()==1) {
					List<BeOrderList> resultList = headJson.parsingListArray("resultList",new GsonType<List<BeOrderList>>() {});
					if (resultList!=null && resultList.size()>0) {
						orders.addAll(resultList);
					}
					// An isLastPage of 1 turns load-more off, and any other value turns it back on.
					refresh.setLoadMore(headJson.getIsLastPage()!=1);
					apOrderList.notifyDataSetChanged();
				}else {
					ToastUtil.showToast(context, headJson.getMsg());
				}
				// Reached on every response, and onError calls it too, so the refresh and
				// load-more indicators stop whatever the outcome.
				finishRefreshAndLoadMore(refresh);
			}
		},UserInfo.getInstance(context).getUserId(), statusId, mPageNum);
	}
	
	
	
}
