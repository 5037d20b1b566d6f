/*
 * Adapter for the saved-address list owned by AddsActivity. Each row shows the consignee, phone,
 * full address and a default marker, with controls to toggle default status, edit and delete. The
 * toggle and delete send requests through RequestUtill and call addsActivity.httpData to reload
 * the list from the server; edit opens the edit screen for a result under EDIT_ADDRESS. The
 * adapter keeps the owning activity so it can show and dismiss that activity's progress dialog and
 * trigger reloads.
 */
package cn.galsalia.client.activity.addr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.addr.AddsActivity;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;

import java.util.List;

public class ApAdd extends CommonAdapter<BeAddress> implements View.OnClickListener {
    /**
     * Reference to this adapter. It is the shared click listener for edit and delete, and it
     * reaches mDatas from inside the anonymous dialog, where this would mean the dialog.
     */
    private ApAdd apAdd = this;
    private AddsActivity addsActivity;
    /**
     * The row layout is fixed to item_list_addr whatever itemLayoutId holds.
     */
    public ApAdd(Context context, List mDatas, AddsActivity addsActivity, int... itemLayoutId) {
        super(context, mDatas, R.layout.item_list_addr);
        this.addsActivity = addsActivity;
    }

    @Override
    public void convert(ViewHolder holder, int position, BeAddress item) {
        TextView addr_name = holder.getView(R.id.addr_name);
        TextView contact_person = holder.getView(R.id.contact_person);
        TextView addr_text = holder.getView(R.id.addr_text);
        CheckBox rb_def = holder.getView(R.id.rb_def);//设置默认
        TextView edit_addr = holder.getView(R.id.edit_addr);//编辑
        TextView detele_addr = holder.getView(R.id.detele_addr);//删除
        View view = holder.getView(R.id.tv_default);

        addr_name.setText(item.getConsignee());//收货人
        contact_person.setText(item.getMobile());//联系方式
        addr_text.setText(item.getAllAddress());//详细地址
        // One flag drives both the checkbox state and whether the tv_default marker is shown.
        rb_def.setChecked(item.getDefaultFlag());
        if (item.getDefaultFlag()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // The row's item travels on the view's tag, and the click handler reads it back from the
        // view it receives.
        rb_def.setTag(item);
        rb_def.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final BeAddress item = (BeAddress) v.getTag();
                final CheckBox checkBox = (CheckBox) v;
                item.setUserId(UserInfo.getInstance(mContext).getUserId());
                // The flag is flipped before the request is sent. For example, a default address
                // gets "0" and a non-default one gets "1"; the setter takes a string while the
                // getter returns a boolean.
                if (item.getDefaultFlag()) {
                    item.setDefaultFlag(String.valueOf(0));
                } else {
                    item.setDefaultFlag(String.valueOf(1));
                }
                // onError and the failure branch dismiss this dialog themselves; the success
                // branch only calls addsActivity.httpData.
                addsActivity.showfxDialog();
                RequestUtill.getInstance().getAddrUpdate(mContext, new ResultCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        addsActivity.dismissfxDialog();
                        // Puts the checkbox and the item's flag back to their state before the click.
                        checkBox.setChecked(!item.getDefaultFlag());
                        item.setDefaultFlag(String.valueOf(item.getDefaultFlag() ? 0 : 1));
                        ToastUtil.showToast(mContext, ErrorCode.error(e));
                    }

                    @Override
                    public void onResponse(String response) {
                        HeadJson json = new HeadJson(response);
                        if (json.getFlag() == 1) {
                            // On success the whole list is reloaded, so every row is redrawn from
                            // server data rather than from this item alone.
                            addsActivity.httpData();
                            ToastUtil.showToast(mContext, R.string.toast_setting_scceed);
                        } else {
                            addsActivity.dismissfxDialog();
                            // Same rollback as onError: the checkbox and the flag return to
                            // their pre-click state.
                            checkBox.setChecked(item.getDefaultFlag() ? false : true);
                            item.setDefaultFlag(String.valueOf(item.getDefaultFlag() ? 0 : 1));
                            ToastUtil.showToast(mContext, json.getMsg());
                        }
                    }
                }, item);
            }
        });

        edit_addr.setTag(item);
        edit_addr.setOnClickListener(apAdd);
        detele_addr.setTag(item);
        detele_addr.setOnClickListener(apAdd);
    }

    @Override
    public void onClick(View v) {
        // Edit and delete both read the item from the tag set in convert.
        final BeAddress item = (BeAddress) v.getTag();
        switch (v.getId()) {
            case R.id.detele_addr:
                // The right button confirms the delete and the left button only closes the dialog.
                FxDialog dialog =new FxDialog(mContext){

                    @Override
                    public void onRightBtn(int flag) {
                        // The row leaves the list before the server answers. If the delete fails,
                        // deleteAdds reloads the list from the server, which puts it back.
                        apAdd.mDatas.remove(item);
                        apAdd.notifyDataSetChanged();
                        // The id is read from the item captured before removal, so removing it
                        // from mDatas does not affect the request.
                        deleteAdds(item.getId());
                    }

                    @Override
                    public void onLeftBtn(int flag) {
                            dismiss();
                    }
                };
                // Nothing is removed until the user confirms in this dialog.
                dialog.setTitle(R.string.dia_detele_adds);
                dialog.show();
                break;
            case R.id.edit_addr:
                // mContext is cast to Activity so the edit screen can return a result under
                // EDIT_ADDRESS.
                MJumpUtil.getInstance().startForEditAdds((Activity) mContext, item, AddsActivity.EDIT_ADDRESS);
                break;
        }
    }

    /**
     * 删除地址
     */
    public void deleteAdds(String addId) {

        // No progress dialog is shown for the delete. On success only a toast appears, because the
        // row is already gone. On an error or a failed flag the list is reloaded from the server.
        RequestUtill.getInstance().getAddrDelete(mContext, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(mContext, ErrorCode.error(e));
                addsActivity.httpData();
            }

            @Override
            public void onResponse(String response) {
                HeadJson json = new HeadJson(response);
                if (json.getFlag() == 1) {
                    ToastUtil.showToast(mContext, "删除成功");
                } else {
                    ToastUtil.showToast(mContext, json.getMsg());
                    addsActivity.httpData();
                }
            }
        }, addId);

    }
}
