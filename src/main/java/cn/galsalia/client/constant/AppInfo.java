/*
 * Holds app-wide constants: the cart refresh broadcast action that ShopCartInfo sends, an HTML
 * price format with four %s slots, and two mutable static settings.
 */
package cn.galsalia.client.constant;

public class AppInfo {
    public static final int welcome = 1;

    public static final String Broad_ShopCart = "cn.tianbao.yg.client.shopcart.refresh";

    public static final String str_Price = "%s<font color='#DC060E'>¥%s</font><font color='#DC060E'>.%s</font>%s";

    public static final String unionMode = "00";

    public static boolean isWxApp;
    public static int wxAppApi;
}
