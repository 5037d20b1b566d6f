/*
 * Lists the current user's saved addresses and can also act as a picker that returns the tapped
 * address to its caller. httpData fetches the list through RequestUtill.getAddress, replaces
 * beAddresses and refreshes ApAdd; the same call runs on the first load and again after a
 * successful add. The menu item opens the address editor under EDIT_ADDRESS, and a RESULT_OK from
 * it triggers a reload.
 */
package cn.galsalia.client.activity.addr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.addr.adapter.ApAdd;
import cn.galsalia.client.bean.adds.BeAddress;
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

public class AddsActivity extends FxActivity {
    private MaterialRefreshLayout mRefresh;
    private ListView xlistview;
    private Button mBtnAdds;
    private List<BeAddress> beAddresses = new ArrayList<BeAddress>();
    private TextView mTvNull;
    private ApAdd apAdd;
    /**
     * Request code for the editor. onActivityResult reloads only when this code comes back with
     * RESULT_OK.
     */
    public static final int EDIT_ADDRESS = 1001;
    /**
     * -1 when the intent has no "_type" extra, which means plain list mode. Any other value turns
     * on picker mode and the picker title.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        if (type != -1) {
            setfxTitle(R.string.tit_select_adds);
        } else {
            setfxTitle(R.string.tit_adds);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_adds);
        type = getIntent().getIntExtra("_type", -1);

        mRefresh = getView(R.id.refresh);
        xlistview = getView(R.id.xlistview);
        // The empty-state label gets the no-address text and becomes the list's empty view, so it
        // shows whenever beAddresses is empty.
        TextView view = getView(R.id.tv_null);
        view.setText(R.string.null_address);
        mTvNull = getView(R.id.tv_null);
        apAdd = new ApAdd(context, beAddresses, this);
        xlistview.setAdapter(apAdd);
        xlistview.setEmptyView(view);
        if (type != -1) {
            // In picker mode a tap returns the address at that position as "_object" with
            // RESULT_OK and closes the screen. In list mode no item click handler is set here.
            xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("_object", beAddresses.get(position));
                    setResult(RESULT_OK, intent);
                    finishActivity();
                }
            });
        }
        initRefresh(mRefresh);
        httpData();
    }

    @Override
    public void httpData() {
        // The dialog is dismissed in both callbacks, whether the request fails or succeeds.
        showfxDialog();
        RequestUtill.getInstance().getAddress(context, UserInfo.getInstance(context).getUserId(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                // A flag of 1 is success. Any other flag toasts the server message and leaves the
                // current list untouched.
                if (headJson.getFlag() == 1) {
                    List<BeAddress> addressList = headJson.parsingListArray("list", new GsonType<List<BeAddress>>() {
                    });
                    // Clearing first makes a reload replace the list rather than append to it. A
                    // null or empty result leaves the list empty, so the empty view appears.
                    beAddresses.clear();
                    if (addressList != null && addressList.size() > 0) {
                        beAddresses.addAll(addressList);
                    }
                    apAdd.notifyDataSetChanged();
                    // A last-page value of 1 turns off load-more, any other turns it on.
                    mRefresh.setLoadMore(headJson.getIsLastPage() != 1);
                    // Reached only on success; the error and non-1 flag branches do not call it.
                    finishRefreshAndLoadMore(mRefresh);
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == EDIT_ADDRESS) {
            httpData();
        }
    }

    @Override
    protected void setFxOnMenuItemClick(MenuItem menuItem) {
        super.setFxOnMenuItemClick(menuItem);
        // Passes null as the address and EDIT_ADDRESS as the request code, so a successful save
        // comes back here and reloads the list.
        MJumpUtil.getInstance().startForEditAdds(context, null, EDIT_ADDRESS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_meun, menu);
        // Reuses a shared one-item text menu and retitles that item with the add label.
        menu.findItem(R.id.sendContent).setTitle(R.string.text_add);
        return super.onCreateOptionsMenu(menu);
    }

}
