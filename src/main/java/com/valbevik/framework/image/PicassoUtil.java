/*
 * Loads remote images into ImageViews with Picasso; when the URL is null or empty, the default
 * resource is set directly and no request is made. The rounded and circular variants share one
 * Transformation, which paints the source through a shader onto a new ARGB_8888 bitmap.
 */
package com.valbevik.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.valbevik.framework.text.StringUtil;

/**
 * Des: Picasso 加载图片；地址为空时只显示默认图。
 * 各方法最后的 boolean（以及 showImage 的 float）为调用方保留的参数，不改变显示方式。
 */
public class PicassoUtil {

    public enum ImageType {
        none, round
    }

    /**
     * 普通图片
     */
    public static void showNoneImage(Context context, String url, ImageView imageView, int defaultRes, boolean b) {
        if (StringUtil.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    /**
     * 按类型显示：round 为圆形
     */
    public static void showImage(Context context, String url, int placeholderRes, int errorRes, ImageView imageView,
                                 ImageType type, float f, boolean b) {
        if (StringUtil.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        RequestCreator creator = Picasso.with(context).load(url).placeholder(placeholderRes).error(errorRes);
        if (type == ImageType.round) {
            // With radius 0 the transformation first crops a centered square.
            creator.transform(new RoundTransformation(0));
        }
        creator.into(imageView);
    }

    /**
     * 圆角图片
     */
    public static void showFilletImage(Context context, String url, ImageView imageView, int defaultRes, boolean b) {
        if (StringUtil.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // Converts 8 density-independent pixels to pixels, e.g. 8 × 3.0 = 24 px on a screen of
        // density 3.
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes)
                .transform(new RoundTransformation(radius)).into(imageView);
    }

    /**
     * 圆角裁剪；radius 为 0 时裁成圆形
     */
    private static class RoundTransformation implements Transformation {
        private final float radius;

        RoundTransformation(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap src = source;
            if (radius == 0) {
                int size = Math.min(width, height);
                // Centered square crop: for a 300×200 source, size is 200 and the crop starts at x
                // = 50, y = 0.
                src = Bitmap.createBitmap(source, (width - size) / 2, (height - size) / 2, size, size);
                // createBitmap can return the source itself when the crop covers all of it, so the
                // source is recycled only when a new bitmap was made.
                if (src != source) {
                    source.recycle();
                }
                width = size;
                height = size;
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Half the square's side as the corner radius turns the rounded rectangle into a
            // circle, e.g. 100 for a 200×200 crop.
            float r = radius == 0 ? width / 2f : radius;
            canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
            // Picasso expects the input bitmap to be recycled when a different bitmap is returned;
            // here src is either the original or the crop that replaced it.
            src.recycle();
            return result;
        }

        @Override
        public String key() {
            // The radius is part of the key, so Picasso caches results for different radii
            // separately.
            return "round(" + radius + ")";
        }
    }
}
