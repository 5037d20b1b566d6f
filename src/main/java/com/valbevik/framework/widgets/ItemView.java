/*
 * A labelled row view built from XML: it inflates a layout that holds a left image, a main text
 * and a right text, then styles them from the BaseItemView attributes. The two constructors that
 * take attributes run initView. It reads one TypedArray and hands it to initText, initLeftImage
 * and initRightText before recycling it, so those methods may only use it during that call. Public
 * setters and visibility toggles change the child views afterwards, and getString and
 * getRightString read their current text.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevik.framework.R;

public class ItemView extends RelativeLayout{

    private Context mContext;
    private TextView text;//文本框

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

    /**
     * setRightText(String) and setRightText(Spanned) both write into this view, while
     * setRightText(TextView) replaces the reference itself.
     */
    private TextView rightText;//右边文本框
    private ImageView imLeft;//左边图片

    public ImageView getImLeft() {
        return imLeft;
    }

    public void setImLeft(ImageView imLeft) {
        this.imLeft = imLeft;
    }

    public void setRightText(String rightText) {
        this.rightText.setText(rightText);
    }

    public void setRightText(Spanned rightText) {
        this.rightText.setText(rightText);
    }


    /**
     * Inflates nothing, so text, rightText and imLeft stay null until they are assigned through
     * their setters.
     */
    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }


    /**
     * 初始化操作
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs){
        mContext = context;
        // 自动适应界面大小
        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // Because a root is given, inflate attaches view_item to this row and returns the row, so
        // view.findViewById searches this view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item,this);//转换布局文件
        imLeft = view.findViewById(R.id.base_leftImage);
        rightText = view.findViewById(R.id.base_rightText);
        text= view.findViewById(R.id.base_text);
        //获取自定义属性集
        TypedArray ta = mContext.obtainStyledAttributes(attrs,R.styleable.BaseItemView);

        initText(ta);
        initLeftImage(ta);
        initRightText(ta);
        //回收资源
        ta.recycle();
    }


    /**
     * 初始化文本内容
     * @param ta
     */
    protected void initText(TypedArray ta) {
        int textHint = ta.getResourceId(R.styleable.BaseItemView_baseHint, 0);
        // Each attribute lookup uses 0 to mean "not set", so a missing hint, colour or size leaves
        // the layout's value in place. A colour of exactly 0, which is fully transparent, is
        // ignored as well.
        if (textHint != 0) {
            text.setHint(textHint);
        }
        //获取文本颜色
        int textColor = ta.getColor(R.styleable.BaseItemView_baseTextColor, 0);
        if (textColor != 0) {
            text.setTextColor(textColor);
        }
        // When baseText is absent, getString returns null, which clears any text the layout put
        // there.
        text.setText(ta.getString(R.styleable.BaseItemView_baseText));
        //获取文本大小
        float size = ta.getDimensionPixelSize(R.styleable.BaseItemView_baseTextSize, 0);
        // getDimensionPixelSize has already converted to pixels, e.g. 14sp at a scaled density of
        // 2.0 arrives as 28, which is why setTextSize is told COMPLEX_UNIT_PX.
        if (size != 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * 初始化右侧文本信息
     * @param ta
     */
    protected void initRightText(TypedArray ta) {
        // Reads the same baseHint attribute as initText, so one hint value applies to both text
        // views.
        int textHint = ta.getResourceId(R.styleable.BaseItemView_baseHint, 0);
        if (textHint != 0) {
            rightText.setHint(textHint);
        }
        //获取文本颜色
        int textColor = ta.getColor(R.styleable.BaseItemView_baseRightTextColor, 0);

        //右边图标
        int rightSrc = ta.getResourceId(R.styleable.BaseItemView_baseRightImageSrc, 0);
        if (rightSrc != 0) {
            // The icon goes into the right compound-drawable slot at its intrinsic size, so it
            // sits beside the right text rather than in a separate view.
            rightText.setCompoundDrawablesWithIntrinsicBounds(0,0,rightSrc,0);
        }

        if (textColor != 0) {
            rightText.setTextColor(textColor);
        }
        rightText.setText(ta.getString(R.styleable.BaseItemView_baseRightText));
        //获取文本大小
        float size = ta.getDimensionPixelSize(R.styleable.BaseItemView_baseRightTextSize, 0);
        if (size != 0) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * 初始化左侧图片信息
     * @param ta
     */
    protected void initLeftImage(TypedArray ta) {
        //是否显示左侧图片
        boolean isShow = ta.getBoolean(R.styleable.BaseItemView_baseLeftImageShow, true);
        // The default is true, so the left image shows unless baseLeftImageShow is set to false.
        setLeftVisibility(isShow);
        int src = ta.getResourceId(R.styleable.BaseItemView_baseLeftImageSrc, 0);
        if (src != 0) {
            imLeft.setImageResource(src);
        }
        int bg = ta.getResourceId(R.styleable.BaseItemView_baseLeftImageBg, 0);
        if (bg != 0) {
            imLeft.setBackgroundResource(bg);
        }
    }

    /**
     * 设置右侧文本显示
     * @param isVisible
     */
    public void setRightVisibility(boolean isVisible){
        // Hiding uses GONE, so the right text gives up its space in the row.
        if(isVisible){
            rightText.setVisibility(View.VISIBLE);
        }else{
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧图片显示
     * @param isVisible
     */
    public void setLeftVisibility(boolean isVisible){
        if(isVisible){
            imLeft.setVisibility(View.VISIBLE);
        }else{
            imLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 获取文本框的值
     * @return
     */
    public String getString(){
        return text.getText().toString();
    }

    /**
     * 获取右侧文本框的值
     * @return
     */
    public String getRightString(){
        return rightText.getText().toString();
    }
}
