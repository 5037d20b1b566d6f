/*
 * Lists provinces fetched from the server so the user can pick the first part of an address. The
 * BeAddress received under "_object" is edited in place. A click on a row writes that province's
 * id and name into it and opens CityActivity with request code 1001. When CityActivity returns
 * RESULT_OK, its city, district and province fields are copied into the same object, which is
 * handed back to the caller under "_object". The adapter highlights the province the incoming
 * address already has.
 */
package cn.galsalia.client.activity.addr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.addr.adapter.ApCity;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.bean.adds.BeCity;
import cn.galsalia.client.http.HttpAction;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.http.request.OkHttpRequest;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 */
public class ProvinceActivity extends FxActivity implements View.OnClickListener {
    private ListView listView;
    private List<BeCity> listData = new ArrayList<BeCity>();
    private ApCity adapter;
    /**
     * Must be in the launching intent: initView calls its getters and setters without a null
     * check.
     */
    private BeAddress address;

    /**
     * Value reported by setOnBackAnim; it turns false only on the path that finishes after a
     * completed city pick.
     */
    private boolean isAnim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setfxTitle("省份");
        onBack();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_city);
        listView = getView(R.id.listview);
        address = (BeAddress) getIntent().getSerializableExtra("_object");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listData directly, and listData holds only the rows
                // httpProvince added.
                BeCity c = listData.get(position);
                address.setProvinceId(c.getId());
                address.setProvinceName(c.getKeyName());
                // Request code 1001 must equal the one checked in onActivityResult, or the
                // returned city is ignored.
                MJumpUtil.getInstance().startProvinceActivity(ProvinceActivity.this, CityActivity.class, address, 1001);
            }
        });
        adapter = new ApCity(this, listData);
        // The row whose id equals the current province id is highlighted and shows the previously
        // chosen city name beside it.
        adapter.setSelect(address.getProvinceId(), address.getCityName());
        listView.setAdapter(adapter);
        // Both callbacks of httpProvince dismiss this dialog, so it closes on success, on a failed
        // flag and on a network error.
        showfxDialog();
        httpProvince();
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }

    private void httpProvince() {
        new OkHttpRequest.Builder()
                .url(HttpAction.getInstance().getHttpPath(HttpAction.key_getProvince))
                .tag(this)
                .get(new ResultCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissfxDialog();
                        ToastUtil.showToast(ProvinceActivity.this, ErrorCode.error(e));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissfxDialog();
                        HeadJson json = new HeadJson(response);
                        // Any flag other than 1 shows the server message and leaves the list
                        // empty.
                        if (json.getFlag() == 1) {
                            List<BeCity> list = json.parsingListArray("list", new GsonType<List<BeCity>>() {
                            });
                            // Rows are appended, not replaced; httpProvince runs once from
                            // initView, so the list starts empty here.
                            listData.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(ProvinceActivity.this, json.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of CityActivity, keeps this screen open, with the
        // province set on click still written into address.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            BeAddress temp = (BeAddress) data.getSerializableExtra("_object");
            if (temp != null) {
                // Fields are copied into the same address object rather than replacing it. The
                // province values returned here override the ones set on click.
                address.setCityId(temp.getCityId());
                address.setProvinceId(temp.getProvinceId());
                address.setDistrictName(temp.getDistrictName());
                address.setCityName(temp.getCityName());
                address.setProvinceName(temp.getProvinceName());
                address.setDistrictId(temp.getDistrictId());
                Intent intent = new Intent();
                intent.putExtra("_object",address);
                setResult(RESULT_OK,intent);
                // Cleared just before finishing, so this exit skips the back animation that a
                // normal back press keeps.
                isAnim = false;
                finishActivity();
            }
        }
    }

    @Override
    protected boolean setOnBackAnim() {
        return isAnim;
    }
}
