/*
 * Formats a millisecond timestamp string as date and time in the device's default time zone. Blank
 * input returns "", and text that is not a whole number comes back unchanged.
 */
package com.valbevik.framework.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Des: 服务器时间（毫秒数字符串）转为显示格式 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtil {

    public static String timeFormat(String serverTime) {
        if (serverTime == null || serverTime.trim().length() == 0) {
            return "";
        }
        try {
            long millis = Long.parseLong(serverTime.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
        } catch (NumberFormatException e) {
            // 已是格式化好的时间，原样显示
            return serverTime;
        }
    }
}
