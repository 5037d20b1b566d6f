/*
 * Holds one home banner's title and url, read through getters only.
 */
package cn.galsalia.client.bean;

/**
 * 首页广告图：url 既是图片地址也是点击打开的网页地址
 */
public class BeBanner {

    private String title;//标题
    private String url;//图片及链接地址

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
