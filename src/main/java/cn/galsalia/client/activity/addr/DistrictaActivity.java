/*
 * Receives the address from the city step and queries the same region endpoint with the city id to
 * list that city's districts. Tapping a district stores it and returns the address at once. If the
 * query returns no districts, the screen returns immediately with the district fields cleared, so
 * a city without districts still completes the chain. Both kinds of return clear isAnim, so
 * setOnBackAnim returns false on those exits.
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

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.http.request.OkHttpRequest;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Last region picker step. Picking a district returns address as "_object" with RESULT_OK.
 */
public class DistrictaActivity extends FxActivity {
    private ListView listView;
    private String cityId;
    private BeAddress address;
    private List<BeCity> listData = new ArrayList<BeCity>();
    private boolean isAnim = true;

    private ApCity adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        // address is read from the intent in initView; the title shows its province name, not the
        // city name.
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
                BeCity district = listData.get(position);
                // Writes the district only when the tapped id differs from the stored one. Tapping
                // the district that is already chosen returns address unchanged.
                if (!StringUtil.sameStr(district.getId(), address.getDistrictId())) {
                    address.setDistrictId(district.getId());
                    address.setDistrictName(district.getKeyName());
                }
                Intent intent = new Intent();
                intent.putExtra("_object", address);
                setResult(RESULT_OK, intent);
                // Cleared before finishing, so this exit reports no back animation.
                isAnim = false;
                finishActivity();
            }
        });
        cityId = address.getCityId();
        adapter = new ApCity(this, listData);
        listView.setAdapter(adapter);
        // Dismissed in either callback of httpDistrict.
        showfxDialog();
        httpDistrict();
    }

    private void httpDistrict() {
        new OkHttpRequest.Builder().url(HttpAction.getInstance().getHttpPath(HttpAction.key_getCity))
                .addParams("id", address.getCityId()).tag(this).get(new ResultCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissfxDialog();
                        ToastUtil.showToast(DistrictaActivity.this, ErrorCode.error(e));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissfxDialog();
                        HeadJson headJson = new HeadJson(response);
                        if (headJson.getFlag() == 1) {
                            List<BeCity> list = headJson.parsingListArray("list", new GsonType<List<BeCity>>() {
                            });
                            // A null or empty list takes the else branch. A city whose response
                            // has "list": [] therefore returns at once without showing a list.
                            if (list != null && list.size() >= 1) {
                                listData.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // no districts under this city: return the selection as is
                                Intent intent = new Intent();
                                // Clears a district name and id left from an earlier choice.
                                address.setDistrictName("");
                                address.setDistrictId("");
                                intent.putExtra("_object", address);
                                setResult(RESULT_OK, intent);
                                isAnim = false;
                                finishActivity();
                            }

                        } else {
                            // On a flag other than 1 the screen stays open with an empty list and
                            // the server message is toasted.
                            ToastUtil.showToast(DistrictaActivity.this, headJson.getMsg());
                        }
                    }
                });
    }

    @Override
    protected boolean setOnBackAnim() {
        // Stays true unless a district result or an empty-district result has been returned.
        return isAnim;
    }
}
