/*
 * Creates a new address or edits an existing one. Whether an "_object" extra arrives decides the
 * mode: present means edit with the fields prefilled, absent means a fresh BeAddress marked as
 * default. The region comes from the province picker chain under request code 1001 and is copied
 * into beAddress in onActivityResult. The location button fills the detail field from a BDLocation
 * street. The save menu item validates the form, copies the text fields into beAddress, then calls
 * update or create; on success it returns RESULT_OK.
 */
package cn.galsalia.client.activity.addr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.baidu.location.BDLocation;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.base.LocationActivity;
import com.squareup.okhttp.Request;

public class EditAddsActivity extends LocationActivity implements View.OnClickListener {
    private BeAddress beAddress;
    private EditText mAdd_name;
    private EditText mAdd_phone;
    private EditText mDetaila_adds;
    private TextView mAdd_city;
    private CheckBox cb_select;
    /**
     * True when an existing address arrived through "_object". It picks the title and chooses
     * update over create. It is separate from the isEdit() method, which validates the form.
     */
    private boolean isEdit;

    /**
     * Shared by create and update. A flag of 1 returns RESULT_OK and closes the screen; any other
     * flag toasts the server message and leaves the form open for another try.
     */
    ResultCallback callBack = new ResultCallback() {
        @Override
        public void onError(Request request, Exception e) {
            ToastUtil.showToast(context, ErrorCode.error(e));
        }

        @Override
        public void onResponse(String response) {
            HeadJson headJson = new HeadJson(response);
            if (headJson.getFlag() == 1) {
                setResult(RESULT_OK);
                finishActivity();
            } else {
                ToastUtil.showToast(context, headJson.getMsg());
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        // isEdit is set in initView from whether an address was passed in.
        if (isEdit) {
            setfxTitle(R.string.tit_edit_addess);
        } else {
            setfxTitle(R.string.text_add_a);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_addess);
        mAdd_name = getView(R.id.add_name);
        mAdd_phone = getView(R.id.add_phone);
        mAdd_city = getView(R.id.add_city);
        mAdd_city.setOnClickListener(this);
        mDetaila_adds = getView(R.id.detaila_adds);
        cb_select = getView(R.id.cb_select);
        getView(R.id.add_location).setOnClickListener(this);
        beAddress = (BeAddress) getIntent().getSerializableExtra("_object");
        if (beAddress == null) {
            beAddress = new BeAddress();
            isEdit = false;
            // Stored as the string "1" or "0". Only a new address starts as the default, with
            // the box ticked in the layout; only a checkbox toggle changes it afterwards.
            beAddress.setDefaultFlag(String.valueOf(1));
        } else {
            // In edit mode the fields are filled before the checkbox listener is registered. The
            // initial setChecked therefore does not fire it, and the loaded default flag stays as
            // it was.
            inflateView();
            isEdit = true;
        }
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    beAddress.setDefaultFlag(String.valueOf(1));
                } else {
                    beAddress.setDefaultFlag(String.valueOf(0));
                }
            }
        });
    }

    private void inflateView() {
        // Stamps the current user id onto the passed-in address. Saving sets it again for both
        // modes.
        beAddress.setUserId(UserInfo.getInstance(context).getUserId());
        mAdd_name.setText(beAddress.getConsignee());
        mAdd_phone.setText(beAddress.getMobile());
        // The region reads as province, city and district names joined with no separator. The same
        // format is used after a region is picked.
        mAdd_city.setText(beAddress.getProvinceName() + beAddress.getCityName() + beAddress.getDistrictName());
        mDetaila_adds.setText(beAddress.getAddress());
        // getDefaultFlag gives a boolean, which is mapped straight onto the checkbox.
        if (beAddress.getDefaultFlag()) {
            cb_select.setChecked(true);
        } else {
            cb_select.setChecked(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_meun, menu);
        menu.findItem(R.id.sendContent).setTitle(R.string.menu_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setFxOnMenuItemClick(MenuItem menuItem) {
        super.setFxOnMenuItemClick(menuItem);
        // This is the validator, not the mode flag. Only a valid form copies the text fields and
        // saves; the region fields are already on beAddress.
        if (isEdit()) {
            beAddress.setConsignee(mAdd_name.getText().toString());
            beAddress.setMobile(mAdd_phone.getText().toString());
            beAddress.setAddress(mDetaila_adds.getText().toString());
            // Needed here because a new address never passes through inflateView.
            beAddress.setUserId(UserInfo.getInstance(context).getUserId());
            saveAddress();
        }

    }

    /**
     * Checks name, phone, detail address and region in that order, and toasts only the first empty
     * one. It returns true only when all four are non-empty. The region text is filled only by
     * inflateView or by a picker result.
     */
    public boolean isEdit() {
        boolean valid = false;
        if (StringUtil.isEmpty(mAdd_name.getText().toString())) {
            ToastUtil.showToast(context, R.string.toast_person_null);
        } else if (StringUtil.isEmpty(mAdd_phone.getText().toString())) {
            ToastUtil.showToast(context, R.string.toast_phone_null);
        } else if (StringUtil.isEmpty(mDetaila_adds.getText().toString())) {
            ToastUtil.showToast(context, R.string.toast_addr_null);
        } else if (StringUtil.isEmpty(mAdd_city.getText().toString())) {
            ToastUtil.showToast(context, R.string.toast_city_null);
        } else {
            valid = true;
        }
        return valid;
    }

    private void saveAddress() {
        // The mode flag picks update for an existing address and create for a new one; both report
        // to callBack.
        if (isEdit) {
            RequestUtill.getInstance().getAddrUpdate(context, callBack, beAddress);
        } else {
            RequestUtill.getInstance().getAddrCreate(context, callBack, beAddress);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_city:
                // Starts the region chain at ProvinceActivity with the current beAddress. The
                // result arrives in onActivityResult under 1001.
                MJumpUtil.getInstance().startProvinceActivity(this, ProvinceActivity.class, beAddress, 1001);
                break;
            case R.id.add_location:
                // The fix is delivered later to onReceiveLocation.
                startLocation();
                break;

            default:
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        super.onReceiveLocation(bdLocation);
        // isLocation comes from LocationActivity. When it is false, a fixed message tells the user
        // that location failed and asks for manual input.
        if (isLocation) {
            // Both street and street number must be present. They are joined with no separator and
            // replace any detail text already typed.
            if (bdLocation.getStreet() != null && bdLocation.getStreetNumber() != null) {
                mDetaila_adds.setText(bdLocation.getStreet() + bdLocation.getStreetNumber());
            } else {
                ToastUtil.showToast(context, R.string.toast_input_addr);
            }
        } else {
            ToastUtil.showToast(context, "定位失败，请手动输入地址");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copies only the six region fields. Name, phone, detail text and the default flag are
        // left as they are.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            BeAddress temp = (BeAddress) data.getSerializableExtra("_object");
            if (temp != null) {
                beAddress.setCityId(temp.getCityId());
                beAddress.setProvinceId(temp.getProvinceId());
                beAddress.setDistrictId(temp.getDistrictId());

                beAddress.setCityName(temp.getCityName());
                beAddress.setProvinceName(temp.getProvinceName());
                beAddress.setDistrictName(temp.getDistrictName());
                // Refreshing the label also lets the region check in isEdit() pass.
                mAdd_city.setText(beAddress.getProvinceName() + beAddress.getCityName() + beAddress.getDistrictName());
            }
        }
    }

}
