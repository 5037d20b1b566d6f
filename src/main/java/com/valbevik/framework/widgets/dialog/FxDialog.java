/*
 * An abstract confirm dialog with a title, a message and two buttons. The constructor inflates the
 * layout and routes both button clicks to this class. A subclass supplies onLeftBtn and
 * onRightBtn, and both receive whatever value setFlag stored.
 */
package com.valbevik.framework.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valbevik.framework.R;

/**
 * Des: 通用确认对话框：标题、内容、左（取消）右（确定）按钮；按钮回调后对话框自行关闭
 */
public abstract class FxDialog extends Dialog implements View.OnClickListener {

    private TextView titleTv;
    private TextView messageTv;
    private Button leftBtn;
    private Button rightBtn;
    /**
     * Passed unchanged to whichever button callback fires, so one dialog can tell several uses
     * apart; it is 0 until setFlag is called.
     */
    private int flag;

    public FxDialog(Context context) {
        super(context);
        // Must run before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fx_dialog);
        titleTv = findViewById(R.id.fx_dialog_title);
        messageTv = findViewById(R.id.fx_dialog_message);
        leftBtn = findViewById(R.id.fx_dialog_left);
        rightBtn = findViewById(R.id.fx_dialog_right);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public abstract void onRightBtn(int flag);

    public abstract void onLeftBtn(int flag);

    /**
     * 回调时带回的标识，默认 0
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setMessageHide(int visibility) {
        messageTv.setVisibility(visibility);
    }

    public void setRightBtnText(int resId) {
        rightBtn.setText(resId);
    }

    public void setLeftBtnHide(int visibility) {
        leftBtn.setVisibility(visibility);
    }

    /**
     * The matching callback runs first and the dialog is dismissed afterwards, whichever button
     * was tapped, so callbacks can still read the dialog's views.
     */
    @Override
    public void onClick(View v) {
        if (v == leftBtn) {
            onLeftBtn(flag);
        } else if (v == rightBtn) {
            onRightBtn(flag);
        }
        dismiss();
    }
}
