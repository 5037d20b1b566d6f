/*
 * A menu row view that inflates a layout with a left image, a text, a right image and a bottom
 * line, then styles them from the BaseItemView attributes. The constructors that take attributes
 * run initView, which reads one TypedArray and passes it to initText, initLeftImage,
 * initRightImage and initLine before recycling it. Defaults differ by part: the left image and the
 * line show unless turned off, while the right image stays hidden unless baseRightImageShow is
 * true. Setters change the text and visibility later, and getTextStr reads the current text.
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

public class MenuItemView extends RelativeLayout {

    private Context mContext;

    /**
     * Bottom divider; only its visibility and background can be configured.
     */
    private View line;
    private TextView text;//文本框

    private ImageView imRight;//右边图片
    private ImageView imLeft;//左边图片

    public ImageView getImLeft() {
        return imLeft;
    }

    public void setImLeft(ImageView imLeft) {
        this.imLeft = imLeft;
    }

    /**
     * Inflates nothing, so every child field stays null; imLeft and imRight can be assigned
     * through setters, but text and line have no setter.
     */
    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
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
        // With attachToRoot set to true, the children of view_menu are added under this row, so
        // the findViewById calls below search this view.
        LayoutInflater.from(mContext).inflate(R.layout.view_menu, this,true);//转换布局文件
        imLeft = findViewById(R.id.base_leftImage);
        imRight = findViewById(R.id.base_rightImage);
        text = findViewById(R.id.base_text);
        line = findViewById(R.id.base_line);
        //获取自定义属性集
        TypedArray ta = mContext.obtainStyledAttributes(attrs,R.styleable.BaseItemView);

        initText(ta);
        initLeftImage(ta);
        initRightImage(ta);
        initLine(ta);

        //回收资源
        ta.recycle();
    }


    /**
     * 初始化文本内容
     * @param ta
     */
    protected void initText(TypedArray ta) {
        int textHint = ta.getResourceId(R.styleable.BaseItemView_baseHint, 0);
        // A value of 0 means the attribute is absent, so a missing hint, colour or size keeps the
        // layout's value. An explicit fully transparent colour, which is 0, is ignored too.
        if (textHint != 0) {
            text.setHint(textHint);
        }
        //获取文本颜色
        int textColor = ta.getColor(R.styleable.BaseItemView_baseTextColor, 0);
        if (textColor != 0) {
            text.setTextColor(textColor);
        }
        // If baseText is absent, getString returns null, which leaves the text empty.
        text.setText(ta.getString(R.styleable.BaseItemView_baseText));
        //获取文本大小
        float size = ta.getDimensionPixelSize(R.styleable.BaseItemView_baseTextSize, 0);
        // The size is already in pixels, e.g. 16sp at a scaled density of 1.5 becomes 24, hence
        // COMPLEX_UNIT_PX.
        if (size != 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * 设置文本内容
     * @param value
     */
    public void setText(String value) {
        text.setText(value);
    }

    /**
     * 设置文本内容
     * @param spanned
     */
    public void setText(Spanned spanned) {
        text.setText(spanned);
    }

    /**
     * 初始化右侧图片信息
     * @param ta
     */
    protected void initRightImage(TypedArray ta) {
        //是否显示右侧图片
        boolean isShow = ta.getBoolean(R.styleable.BaseItemView_baseRightImageShow, false);
        // Unlike the left image, the default here is false, so the right icon stays hidden unless
        // it is requested.
        setRightVisibility(isShow);
        int src = ta.getResourceId(R.styleable.BaseItemView_baseRightImageSrc, 0);
        if (src != 0) {
            imRight.setImageResource(src);
        }
        int bg = ta.getResourceId(R.styleable.BaseItemView_baseRightImageBg, 0);
        if (bg != 0) {
            imRight.setBackgroundResource(bg);
        }
    }

    /**
     * 初始化底部横线
     * @param ta
     */
    protected void initLine(TypedArray ta) {
        //是否显示横线
        boolean isShow = ta.getBoolean(R.styleable.BaseItemView_baseLineShow, true);
        setLineVisibility(isShow);
        // A background of 0 means unset, so the divider keeps the colour from the layout.
        int bg = ta.getResourceId(R.styleable.BaseItemView_baseLineBg, 0);
        if (bg != 0) {
            line.setBackgroundResource(bg);
        }
    }

    /**
     * 初始化左侧图片信息
     * @param ta
     */
    protected void initLeftImage(TypedArray ta) {
        //是否显示左侧图片
        boolean isShow = ta.getBoolean(R.styleable.BaseItemView_baseLeftImageShow, true);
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
     * 设置右侧图片显示
     * @param isVisible
     */
    public void setRightVisibility(boolean isVisible){
        if(isVisible){
            imRight.setVisibility(View.VISIBLE);
        }else{
            imRight.setVisibility(View.GONE);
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
     * 设置底边横线是否显示
     * @param isVisible
     */
    public void setLineVisibility(boolean isVisible){
        // GONE rather than INVISIBLE, so a hidden line takes up no space.
        if(isVisible){
            line.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live child view, so callers can change the right icon directly.
     */
    public ImageView getImRight() {
        return imRight;
    }

    public void setImRight(ImageView imRight) {
        this.imRight = imRight;
    }

    public String getTextStr() {
        return text.getText().toString();
    }
}
