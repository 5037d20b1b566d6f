/*
 * Shows a web page in a WebView. The URL and title come from the "_url" and "_title" extras, and
 * the URL falls back to HttpAction's URL when it is empty. Links followed inside the page load in
 * the same view, and a progress bar tracks loading and hides at 100.
 */
package cn.galsalia.client.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.galsalia.client.R;
import cn.galsalia.client.http.HttpAction;

import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;

public class WebActivity extends FxActivity {

    private WebView webView;
    private ProgressBar pb;
    private String url;
    private String title;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        webView = getView(R.id.wb);
        pb = getView(R.id.web_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//当需要从一个网页跳转到另一个网页时，我们希望目标网页仍然在当前WebView中显示，而不是打开系统浏览器
                return true;
            }
        });
        url =getIntent().getStringExtra("_url");
        title = getIntent().getStringExtra("_title");
        // A null or empty extra falls back to HttpAction's default URL, so a page always gets
        // loaded.
        if(StringUtil.isEmpty(url)){
            url = HttpAction.getInstance().getUrl();
        }
        webView.loadUrl(url);//加載網址
        setfxTitle(title);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                pb.setProgress(newProgress);
                // The bar stays visible for any value below 100 and hides once loading reports
                // 100.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


    }


}
