/*
 * Builds a two-text row, a left label and a right value, from a shared layout and fills it either
 * from XML attributes or from the two strings given to the code constructor. Every constructor
 * leads into initView. It inflates the layout, shows a copy button only for one specific label,
 * then applies the styled attributes to the left text and then to the right text. A later setText
 * call replaces both texts, and the copy button copies the right text as it stands at click time.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevik.framework.R;
import com.valbevik.framework.log.ToastUtil;

public class OrderItemView extends RelativeLayout {
    /**
     * Used for the inflater and the attribute lookup; the click listener uses the context
     * parameter instead.
     */
    private Context mContext;
    private TextView rightText, text;
    /**
     * Set only by the code constructor, so views built from XML leave both null.
     */
    private String text1, text2;

    public OrderItemView(Context context, String text1, String text2) {
        super(context);
        this.text1 = text1;
        this.text2 = text2;
        initView(context, null);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.WRAP_CONTENT);
        // Padding is given in raw pixels, so it does not scale with screen density.
        setPadding(10, 10, 10, 10);
        setLayoutParams(params);


        // Inflating with this view as root attaches the layout's children directly to it, so the
        // lookups below find them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_text, this);
        rightText = view.findViewById(R.id.right_text);
        View copyCode = view.findViewById(R.id.copy_code);
        // The constant comes first, so a null text1 from an XML-built view does not throw; the
        // copy button is simply hidden.
        if ("消费码".equals(text1)) {
            copyCode.setVisibility(View.VISIBLE);
            view.findViewById(R.id.copy_code).setOnClickListener(new OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text is read at click time, so a value set by setText after construction
                    // is the one copied.
                    cmb.setText(rightText.getText()
                            .toString());
                    ToastUtil.showToast(context,
                            R.string.toast_copy);

                }
            });
        } else {
            copyCode.setVisibility(View.GONE);
        }
        text = view.findViewById(R.id.left_text);
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.BaseItemView);
        initText(ta);
        initRightText(ta);
        // Only a view built from code has text1/text2; a view from a layout keeps its attribute text.
        if (attrs == null) {
            setText(text1, text2);
        }
        ta.recycle();
    }

    protected void initText(TypedArray ta) {
        // Both texts share the one baseHint attribute; 0 means no hint was given.
        int textHint = ta.getResourceId(R.styleable.BaseItemView_baseHint, 0);
        if (textHint != 0) {
            text.setHint(textHint);
        }
        // 0 counts as unset, so an explicit fully transparent colour is ignored and the layout's
        // colour stays.
        int textColor = ta.getColor(R.styleable.BaseItemView_baseTextColor, 0);
        if (textColor != 0) {
            text.setTextColor(textColor);
        }
        text.setText(ta.getString(R.styleable.BaseItemView_baseText));

        // Applied with COMPLEX_UNIT_PX so the size, already converted to pixels, is not scaled
        // again; 0 keeps the layout's size.
        float size = ta.getDimensionPixelSize(R.styleable.BaseItemView_baseTextSize, 0);
        if (size != 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    protected void initRightText(TypedArray ta) {
        int textHint = ta.getResourceId(R.styleable.BaseItemView_baseHint, 0);
        if (textHint != 0) {
            rightText.setHint(textHint);
        }
        // Colour, text and size have their own right-side attributes; only the hint is shared with
        // the left text.
        int textColor = ta.getColor(R.styleable.BaseItemView_baseRightTextColor, 0);
        if (textColor != 0) {
            rightText.setTextColor(textColor);
        }
        rightText.setText(ta.getString(R.styleable.BaseItemView_baseRightText));

        float size = ta.getDimensionPixelSize(R.styleable.BaseItemView_baseRightTextSize, 0);
        if (size != 0) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Overrides whatever the attribute pass set; the parameters shadow the fields, hence the this
     * qualifiers.
     */
    public void setText(String text, String rightText) {
        this.text.setText(text);
        this.rightText.setText(rightText);
    }

    public TextView getText1() {
        return text;
    }

    public TextView getText2() {
        return rightText;
    }

}
