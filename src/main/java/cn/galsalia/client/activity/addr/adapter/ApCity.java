/*
 * List adapter for region rows, used here for provinces. The row whose id equals the one given to
 * setSelect is drawn in the highlight color with the given name as secondary text; every other row
 * gets the default color and empty secondary text.
 */
package cn.galsalia.client.activity.addr.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.adds.BeCity;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.text.StringUtil;

import java.util.List;

/**
 * 城市adapter
 */
public class ApCity extends CommonAdapter<BeCity> {
    private String selectId;
    private String childName;
    private int selectColor;
    private int defaultColor;
    public ApCity(Context context, List<BeCity> mDatas) {
        super(context, mDatas, R.layout.city_item);
         // Both colors are resolved once here, not on each convert call.
         selectColor = context.getResources().getColor(R.color.app_bg);
         defaultColor = context.getResources().getColor(R.color.text_deepgray);
    }

    public void setSelect(String selectId, String childName) {
        this.selectId = selectId;
        // A null name is stored as "", so the highlighted row never gets null text.
        this.childName = childName == null ? "" : childName;
    }

    @Override
    public void convert(ViewHolder holder, int position, BeCity item) {
        TextView title = holder.getView(R.id.tv_title);
        TextView child = holder.getView(R.id.tv_content);
        title.setText(item.getKeyName());
        // Both branches set the color and the text, because a reused row view would otherwise keep
        // another row's highlight or name.
        if (StringUtil.sameStr(item.getId(), selectId)) {
            title.setTextColor(selectColor);
            child.setText(childName);
        } else {
            title.setTextColor(defaultColor);
            child.setText("");
        }
    }
}
