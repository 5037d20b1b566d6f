/*
 * Decodes the full image behind a content Uri into a Bitmap, returning null for a null Uri or when
 * opening or decoding fails; try-with-resources closes the stream.
 */
package com.valbevik.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Des: 图片工具
 */
public class ImageUtil {

    /**
     * 读取 Uri 对应的图片，失败返回 null
     */
    public static Bitmap uriToBitmap(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
