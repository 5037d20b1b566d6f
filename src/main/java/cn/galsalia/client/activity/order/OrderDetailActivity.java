/*
 * Shows one order's detail. initView reads the order id from the "_ids" intent extra, builds the
 * views and starts the request in httpData. A response with flag 1 stores the detail in result and
 * company and appends its goods to the list the ApGoods adapter shows. inflateData then fills in
 * the status, address, fee, store name, amount and a set of time rows chosen by order status. The
 * store name opens the store page and the call button opens a dialog that dials the company phone;
 * both wait for the detail, since result and company stay null until it arrives.
 */
package cn.galsalia.client.activity.order;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.im.bean.BeHuanx;
import cn.galsalia.client.activity.order.adapter.ApGoods;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.bean.order.detail.BeOrderDetail;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;
import cn.galsalia.client.util.SpannedPrice;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.time.TimeUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.BaseUtil;
import com.valbevik.framework.widgets.OrderItemView;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends FxActivity implements View.OnClickListener{
	private TextView mOrderStatus;
	private TextView mStoreName;
	private ListView mGoodsList;
	private LinearLayout mOrderTimeLayout;
	private TextView mSendPrice;
	private TextView mPayMoney;
	private ApGoods apGoods;
	/**
	 * Same list instance handed to ApGoods in initView, so items added here appear once the
	 * adapter is notified.
	 */
	private List<BeGoods> goodses=new ArrayList<BeGoods>();
	/**
	 * Null until a response with flag 1 is parsed; inflateData, the dialog's dial action and the
	 * store click all read it.
	 */
	private BeOrderDetail result;
	private TextView mPerson,mContact_person,mLocation;
	private String orderId;
	private FxDialog dialog;
	/**
	 * Copied from result in httpData; onClick checks it for null and for an empty phone before
	 * offering the call.
	 */
	private BeHuanx company;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
		setfxTitle(R.string.tit_order_detail);
		// The right button dials only when the flag is 1, which onClick sets before showing the
		// dialog; any other flag, and the left button, just close it. The dial reads result, which
		// is already set whenever the dialog can be shown.
		dialog=new FxDialog(context) {
			@Override
			public void onRightBtn(int flag) {
				if (flag==1) {
					BaseUtil.callPhone(OrderDetailActivity.this, result.getCompany().getPhone());
				}
				dialog.dismiss();
			}
			
			@Override
			public void onLeftBtn(int flag) {
				dialog.dismiss();
			}
		};
		
	}

	@Override
	protected void initView() {
		// Read before the request at the end of this method, because httpData sends it as the
		// order id.
		orderId=getIntent().getStringExtra("_ids");
		setContentView(R.layout.activity_order_detail);
		getView(R.id.imageView2).setVisibility(View.INVISIBLE);
		mOrderStatus=getView(R.id.order_status);
		mStoreName=getView(R.id.store_name);
		mStoreName.setOnClickListener(this);
		mSendPrice=getView(R.id.send_price);
		mPayMoney=getView(R.id.pay_money);
		mGoodsList=getView(R.id.goods_list);
		mOrderTimeLayout=getView(R.id.order_time_layout);
		getView(R.id.callPerson).setOnClickListener(this);
		apGoods=new ApGoods(context, goodses);
		mGoodsList.setAdapter(apGoods);
		
		mPerson=getView(R.id.person);
		mContact_person=getView(R.id.contact_person);
		mLocation=getView(R.id.location);
		
		// Both callbacks of httpData dismiss this loading dialog, on failure as well as success.
		showfxDialog();
		httpData();
	}
	@Override
	public void httpData() {
		RequestUtill.getInstance().getOrderDetail(context, new ResultCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dismissfxDialog();
				ToastUtil.showToast(context, ErrorCode.error(e));
			}

			@Override
			public void onResponse(String response) {
				dismissfxDialog();
				// Only a flag of 1 counts as success; for any other flag the server message is
				// toasted and the views keep their empty state.
				HeadJson headJson=new HeadJson(response);
				if (headJson.getFlag()==1) {
					result=headJson.parsingObject("result", BeOrderDetail.class);
					company=result.getCompany();
					// goodses starts empty, so after the first load it holds exactly this order's
					// goods; inflateData notifies the adapter as its first step.
					goodses.addAll(result.getOrderGoodsList());
					inflateData();
				}else {
					ToastUtil.showToast(context,headJson.getMsg());
				}
			}
		},orderId);
	}
	/**
	 * Adds time rows to mOrderTimeLayout without removing earlier ones, so the section holds the
	 * three fixed rows plus the rows the status adds below.
	 */
	public void inflateData() {
		apGoods.notifyDataSetChanged();
		mOrderStatus.setText(Html.fromHtml(result.getOrderStatusName()));
		inflateAddressView(result.getUserAddress());
		mSendPrice.setText(getString(R.string.str_fee, ParseUtil.format(result.getShippingFee())));
		mStoreName.setText(result.getCompanyName());
		mPayMoney.setText(SpannedPrice.getAnewString(result.getOrderAmount()));
		mOrderTimeLayout.addView(new OrderItemView(context, "订单编号", result.getOrderSn()));
		mOrderTimeLayout.addView(new OrderItemView(context, "消费码", result.getConsumeCode()));
		mOrderTimeLayout.addView(new OrderItemView(context, "创建时间", TimeUtil.timeFormat(result.getAddTime())));
		// The status picks the extra time rows. Status 3 with pay name 货到付款 gives six rows: order
		// number, consume code, creation time, then 付款时间, 发货时间 and 成交时间. Statuses 3 and 5 add the
		// same rows, and an unknown status keeps only the three fixed rows.
		switch (result.getOrderStatus()) {
		case 1:
			// With the 货到付款 pay name the confirm time is labelled 付款时间, otherwise 支付时间; both
			// labels show confirmTime.
			if ("货到付款".equals(result.getPayNameStr())) {
				mOrderTimeLayout.addView(new OrderItemView(context, "付款时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}else {
				mOrderTimeLayout.addView(new OrderItemView(context, "支付时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}
			break;
		case 2:
			if ("货到付款".equals(result.getPayNameStr())) {
				// The only place the label differs: status 2 calls the 货到付款 confirm time 确认时间.
				mOrderTimeLayout.addView(new OrderItemView(context, "确认时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}else {
				mOrderTimeLayout.addView(new OrderItemView(context, "支付时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}
			mOrderTimeLayout.addView(new OrderItemView(context, "发货时间", TimeUtil.timeFormat(result.getShippingTime())));
			break;	
		case 3:
			if ("货到付款".equals(result.getPayNameStr())) {
				mOrderTimeLayout.addView(new OrderItemView(context, "付款时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}else {
				mOrderTimeLayout.addView(new OrderItemView(context, "支付时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}
			mOrderTimeLayout.addView(new OrderItemView(context, "发货时间", TimeUtil.timeFormat(result.getShippingTime())));
			mOrderTimeLayout.addView(new OrderItemView(context, "成交时间", TimeUtil.timeFormat(result.getFinishTime())));
			break;	
			
		case 4:
			// A cancelled order always shows its cancel time, but a payment row only when
			// confirmTime is non-empty.
			mOrderTimeLayout.addView(new OrderItemView(context, "取消时间", TimeUtil.timeFormat(result.getCancelTime())));
			if (!StringUtil.isEmpty(result.getConfirmTime())) {
				if ("货到付款".equals(result.getPayNameStr())) {
					mOrderTimeLayout.addView(new OrderItemView(context, "付款时间", TimeUtil.timeFormat(result.getConfirmTime())));
				}else {
					mOrderTimeLayout.addView(new OrderItemView(context, "支付时间", TimeUtil.timeFormat(result.getConfirmTime())));
				}
			}
			break;	
		case 5:
			if ("货到付款".equals(result.getPayNameStr())) {
				mOrderTimeLayout.addView(new OrderItemView(context, "付款时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}else {
				mOrderTimeLayout.addView(new OrderItemView(context, "支付时间", TimeUtil.timeFormat(result.getConfirmTime())));
			}
			mOrderTimeLayout.addView(new OrderItemView(context, "发货时间", TimeUtil.timeFormat(result.getShippingTime())));
			mOrderTimeLayout.addView(new OrderItemView(context, "成交时间", TimeUtil.timeFormat(result.getFinishTime())));
			break;	

		default:
			break;
		}
	}
	public void getConsumeCodeView() {
		LayoutInflater.from(context).inflate(R.layout.activity_adds, null);
	}	
	/** 地址相关显示 */
	private void inflateAddressView(BeAddress address) {
		// Fills the consignee, mobile and full-address views from the order's user address.
		mPerson.setText(address.getConsignee());
		mContact_person.setText(address.getMobile());
		mLocation.setText(address.getAllAddress());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_name:
			// Until the detail has loaded there is no store to open.
			if (result != null) {
				MJumpUtil.getInstance().startStoreActivity(context, result.getCompanyId());
			}
			break;
		case R.id.callPerson:
			// No dialog opens before the detail has loaded or when the company has no phone number.
			if(company != null && !StringUtil.isEmpty(company.getPhone()))
			{
				// The phone number becomes the title and the message area is hidden; flag 1 tells
				// onRightBtn to dial.
				dialog.setTitle(company.getPhone());
				dialog.setRightBtnText(R.string.btn_call);
				dialog.setMessageHide(View.GONE);
				dialog.setFlag(1);
				dialog.show();
			}
			break;
		}
		
	}
}
