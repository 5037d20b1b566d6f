/*
 * Collects text in one of two modes chosen by the "_type" intent extra. When the extra is missing
 * (-1), the text is posted as user feedback through getSuggest with the current user id, and the
 * screen closes on success. Any other value turns the screen into a message editor: a "_message"
 * extra prefills the field, and the commit menu item returns the text to the caller as the result.
 * In both modes typed input is capped at maxLength characters, and a TextWatcher keeps a count
 * label in step with the field.
 */
package cn.galsalia.client.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxActivity;
import com.squareup.okhttp.Request;

/**
 * Title: OpinionActivity
 * @Description: 提意见反馈
 */

public class OpinionActivity extends FxActivity {

    private EditText mEt_opinion;//意见反馈内容
    private TextView mTv_opinion_num;//限制字数/字数
    /**
     * Counter format: current length, then the limit. For example, 12 typed characters give
     * "12/200".
     */
    private String str = "%s/%s";
    /**
     * Shared by the LengthFilter and the counter text, so changing it changes both.
     */
    private int maxLength = 200;
    /**
     * -1, the default when the "_type" extra is absent, means feedback mode; any other value means
     * edit mode, which hands the text back to the caller.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();

        if (type == -1) {
            setfxTitle(R.string.tit_setting_opinion);
        } else {
            setfxTitle(R.string.tit_store_message);
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_opinion);
        // Read before the branches below, which pick the title, hint and prefill by mode.
        type = getIntent().getIntExtra("_type", -1);
        mEt_opinion = getView(R.id.et_opinion);
        mTv_opinion_num = getView(R.id.tv_opinion_num);
        mTv_opinion_num.setText(String.format(str, 0, maxLength));

        if (type == -1) {
            setfxTitle(R.string.tit_setting_opinion);
            mEt_opinion.setHint(R.string.hind_opinion);
        } else {
            String mesg = getIntent().getStringExtra("_message");
            mEt_opinion.setHint(R.string.hint_store_message);
            // Only a non-empty message is prefilled. The counter is set by hand here because the
            // watcher is not attached yet.
            if (mesg != null && !"".equals(mesg)) {
                mEt_opinion.setText(mesg);
                mTv_opinion_num.setText(String.format(str, mesg.length(), maxLength));
            }
        }
        //设置字符数
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        // Caps further typed or pasted input at maxLength characters.
        mEt_opinion.setFilters(filters);
        mEt_opinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so typing, deleting and pasting all keep the counter
                // current.
                if (s != null) {
                    mTv_opinion_num.setText(String.format(str, s.length(), maxLength));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_meun, menu);
        menu.findItem(R.id.sendContent).setTitle(R.string.text_commit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setFxOnMenuItemClick(MenuItem item) {
        super.setFxOnMenuItemClick(item);
        // The mode decides the commit action: feedback mode posts to the server, while edit mode
        // hands the text back and closes without any request.
        if (type == -1) {
            //意見反饋請求接口
            CommitOpinion();

        } else {
            Intent intent = new Intent();
            // The text goes back under the same "_message" key it arrived under, so the caller can
            // pass it in again next time.
            intent.putExtra("_message", mEt_opinion.getText().toString());
            setResult(RESULT_OK, intent);
            finishActivity();

        }

    }

    /**
     * 意見反饋提交内容到服务器
     */
    private void CommitOpinion() {
        // The screen closes only when the server answers with flag 1. On any other flag it shows
        // the server's message and stays open, so the typed text is kept.
        RequestUtill.getInstance().getSuggest(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson h = new HeadJson(response);
                if (h.getFlag() == 1) {
                    ToastUtil.showToast(context, "意见反馈成功！");
                    finishActivity();
                } else {
                    ToastUtil.showToast(context, h.getMsg());
                }
            }
        }, UserInfo.getInstance(context).getUserId(), mEt_opinion.getText().toString());
    }
}
