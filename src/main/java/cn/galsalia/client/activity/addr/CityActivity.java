/*
 * Receives the in-progress BeAddress as "_object", queries the region endpoint with its province
 * id and lists the child cities through ApCity, with the current city id and district name passed
 * to setSelect. Tapping a city writes that city's id and name into address before the next step
 * starts under request code 1001. After a result is forwarded, isAnim is cleared, so setOnBackAnim
 * returns false for that exit.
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
 * Region picker step that lists the cities of address's province. A chosen city goes on to
 * DistrictaActivity, and that step's result is forwarded back to the caller.
 */
public class CityActivity extends FxActivity {

    private ListView listView;
    private String cityId;
    private BeAddress address;
    private ApCity adapter;
    private List<BeCity> listData = new ArrayList<BeCity>();
    /**
     * Stays true unless this screen closes after forwarding a district result. setOnBackAnim
     * returns it.
     */
    private boolean isAnim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        // address is read from the intent in initView; the title shows its province name.
        setfxTitle(address.getProvinceName());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_city);
        listView = getView(R.id.listview);
        address = (BeAddress) getIntent().getSerializableExtra("_object");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BeCity city = listData.get(position);
                // The city id is stored before the next step starts, because DistrictaActivity
                // queries districts by address.getCityId().
                address.setCityId(city.getId());
                address.setCityName(city.getKeyName());
                // 1001 must match the request code checked in onActivityResult.
                MJumpUtil.getInstance().startProvinceActivity(CityActivity.this, DistrictaActivity.class, address, 1001);
            }
        });
        cityId = address.getCityId();
        adapter = new ApCity(this, listData);
        // The stored city id and district name go to the adapter so it can mark the current
        // selection.
        adapter.setSelect(cityId, address.getDistrictName());
        listView.setAdapter(adapter);
        // Dismissed in either callback of httpCity.
        showfxDialog();
        httpCity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // The returned object is a separate deserialized copy, so every region field is copied
            // back onto address before forwarding it.
            BeAddress temp = (BeAddress) data.getSerializableExtra("_object");
            // With no returned object nothing is forwarded, and this screen stays open.
            if (temp != null) {
                address.setCityId(temp.getCityId());
                address.setProvinceId(temp.getProvinceId());
                address.setDistrictName(temp.getDistrictName());
                address.setCityName(temp.getCityName());
                address.setProvinceName(temp.getProvinceName());
                address.setDistrictId(temp.getDistrictId());
                Intent intent = new Intent();
                intent.putExtra("_object", address);
                setResult(RESULT_OK, intent);
                // Cleared before finishing, so this exit reports no back animation.
                isAnim = false;
                finishActivity();
            }
        }
    }

    private void httpCity() {
        // The same key_getCity path is queried with the city id in DistrictaActivity. Here it is
        // queried with the province id.
        new OkHttpRequest.Builder().url(HttpAction.getInstance().getHttpPath(HttpAction.key_getCity)).addParams("id", address.getProvinceId())
                .tag(this).get(new ResultCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissfxDialog();
                        ToastUtil.showToast(CityActivity.this, ErrorCode.error(e));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissfxDialog();
                        HeadJson headJson = new HeadJson(response);
                        // A flag other than 1 toasts the server message and leaves the list empty.
                        if (headJson.getFlag() == 1) {
                            List<BeCity> list = headJson.parsingListArray("list", new GsonType<List<BeCity>>() {
                            });
                            // Appends to listData, which starts empty; httpCity runs once,
                            // from initView.
                            listData.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(CityActivity.this, headJson.getMsg());
                        }
                    }
                });
    }

    @Override
    protected boolean setOnBackAnim() {
        // Returns false only after a result has been forwarded. A plain back press keeps the
        // default true.
        return isAnim;
    }
}
