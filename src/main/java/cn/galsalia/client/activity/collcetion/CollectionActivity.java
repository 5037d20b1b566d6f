/*
 * Shows the user's collected stores in a refreshable list; tapping a row opens that store's page.
 * httpData overrides the base-class method, calls it first, then requests the list for the current
 * user id through RequestUtill.getAttentionList. Each response replaces the list contents and
 * stops the refresh indicator. initView calls httpData once after the adapter is attached, so the
 * callbacks can notify it.
 */
package cn.galsalia.client.activity.collcetion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.collcetion.adapter.ApCollcetion;
import cn.galsalia.client.activity.collcetion.bean.BeCollection;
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

/**
 * 收藏店铺界面
 */
public class CollectionActivity extends FxActivity {

    private ListView mCollcetionList;
    private List<BeCollection> collections = new ArrayList<>();
    private ApCollcetion apCollcetion;
    private MaterialRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.tit_collcetion);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_collcetion);
        refresh = getView(R.id.refresh);
        initRefresh(refresh);
        mCollcetionList = getView(R.id.collcetion_list);
        apCollcetion = new ApCollcetion(context, collections);
        mCollcetionList.setAdapter(apCollcetion);
        TextView view = getView(R.id.tv_null);
        view.setText(R.string.null_collcetion);
        // tv_null shows the empty-collection text whenever the list has no rows, including after a
        // response with a failed flag clears it.
        mCollcetionList.setEmptyView(view);
        mCollcetionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The collection entry's id is what startStoreActivity receives to open the store.
                BeCollection beCollection = collections.get(position);
                MJumpUtil.getInstance().startStoreActivity(context,beCollection.getId());
            }
        });
        httpData();
    }

    @Override
    public void httpData() {
        super.httpData();
        RequestUtill.getInstance().getAttentionList(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
                // An error does not clear the list, so rows from an earlier load stay visible;
                // only onResponse clears it.
                finishRefreshAndLoadMore(refresh);

            }

            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a failed flag or an empty or null list leaves the
                // list empty and the empty view appears.
                collections.clear();
                HeadJson json = new HeadJson(response);
                if (json.getFlag()==1){
                    List<BeCollection> list = json.parsingListArray("list",new GsonType<List<BeCollection>>(){});
                    // The null check covers a parse that returns no list, so addAll never receives
                    // null.
                    if (list != null && list.size() > 0) {
                       collections.addAll(list);
                    }
                }else {
                    ToastUtil.showToast(context,json.getMsg());
                }
                // Both run after every response, whatever its flag: the list was cleared above,
                // and the refresh indicator always stops.
                apCollcetion.notifyDataSetChanged();
                finishRefreshAndLoadMore(refresh);
            }
        }, UserInfo.getInstance(context).getUserId());
    }

}
