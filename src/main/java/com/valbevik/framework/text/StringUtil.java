/*
 * Small null-tolerant string checks; only null and the zero-length string count as empty, so
 * whitespace such as " " does not.
 */
package com.valbevik.framework.text;

import android.widget.TextView;

/**
 * Des: 字符串工具
 */
public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 输入框内容是否为空
     */
    public static boolean isEmptyTv(TextView tv) {
        return isEmpty(tv.getText().toString());
    }

    /**
     * 两个字符串是否相同（可为 null）
     */
    public static boolean sameStr(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 去掉开头的分隔符，如 ",3,7" 得 "3,7"；"" 得 ""
     */
    public static String getStrIndexOfSplitter(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Only one leading comma is removed, e.g. ",,3" gives ",3".
        return str.startsWith(",") ? str.substring(1) : str;
    }
}
