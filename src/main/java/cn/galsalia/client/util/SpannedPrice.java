/*
 * Builds styled price text. The price is formatted, split at the decimal point and placed with a
 * prefix and a suffix into an HTML template, which is then parsed. The shorter overloads pass
 * empty strings for the missing prefix or suffix. A separate method strikes through a price that
 * follows a prefix.
 */
package cn.galsalia.client.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import cn.galsalia.client.constant.AppInfo;

import com.valbevik.framework.text.ParseUtil;

/**
 * 价格显示：红色的 ¥整数.两位小数，前后可加文字
 */
public class SpannedPrice {

    public static Spanned getAnewString(String prefix, double price, String suffix) {
        String str = ParseUtil.format(String.valueOf(price));
        // The formatted text must contain '.', because the integer part ends there and the
        // decimals start after it; text "12.50" splits into "12" and "50".
        int index = str.indexOf('.');
        // The template takes four arguments in this order: prefix, integer part, decimals, suffix.
        return Html.fromHtml(String.format(AppInfo.str_Price, prefix, str.substring(0, index),
                str.substring(index + 1), suffix));
    }

    public static Spanned getAnewString(double price, String suffix) {
        return getAnewString("", price, suffix);
    }

    public static Spanned getAnewString(double price) {
        return getAnewString("", price, "");
    }

    public static Spanned getAnewString(String price) {
        // The string is parsed to a double first and then follows the same path as the numeric
        // overloads.
        return getAnewString("", ParseUtil.parseDouble(price), "");
    }

    /**
     * 前缀后跟带删除线的价格
     */
    public static Spanned getStrikethroughSpan(String prefix, String price) {
        SpannableString span = new SpannableString(prefix + price);
        // The span starts after the prefix, so only the price is struck through; for the prefix
        // "原价" and the price "99" it covers characters 2 to 4.
        span.setSpan(new StrikethroughSpan(), prefix.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
