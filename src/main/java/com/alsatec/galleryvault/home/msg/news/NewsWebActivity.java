/*
 * Shows a news article's webUrl in a WebView under a themed toolbar. launch passes the bean
 * through the static currentBean instead of intent extras, so onCreate reads whichever bean was
 * launched last, and sets the title and loads the page only when one is set. Links open inside the
 * same WebView, a progress bar tracks loading, and Back walks the page history before leaving the
 * screen.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

public class NewsWebActivity extends BaseActivity {

    /**
     * Static and shared by all instances; null until launch has run.
     */
    private static NewsBean currentBean;

    private WebView webView;
    private ProgressBar progressBar;

    private TextView titleView;
    private View toolbarView;

    private void applyToolbarTheme() {
        // Without a toolbar colour in the theme, both the toolbar and the status bar keep their
        // defaults.
        ThemeItem bgColor = ThemeManager.getInstance(this).getTheme(ThemeColorType.TOOLBAR_BG_COLOR);
        if (bgColor != null) {
            toolbarView.setBackgroundColor(bgColor.getColor());
            StatusBarUtils.setStatusBarColor2(this, bgColor.getColor());
        }
    }

    private void setupWebView() {

        //定义Web视图使用WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is hidden at 100 and shown with the current value below that.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        //在页内浏览网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the app
                // and adds it to the history that onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }

        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

    }

    /**
     * 运行此Activity
     */
    public static void launch(Context context, NewsBean newsBean) {
        currentBean = newsBean;
        Intent intent = new Intent(context, NewsWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化界面并加载网页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a7);

        toolbarView = findViewById(R.id.mq);

        titleView = (TextView) findViewById(R.id.mn);
        if (currentBean != null) {
            titleView.setText(currentBean.title);
        }

        // Tapping the title closes the screen.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.i9);
        progressBar = (ProgressBar) findViewById(R.id.o0);

        // The clients are installed before the first loadUrl, so the first page already updates
        // the progress bar and keeps its links in place.
        setupWebView();

        // Like the title above, the page loads only when currentBean is set.
        if (currentBean != null) {
            webView.loadUrl(currentBean.webUrl);
        }

        applyToolbarTheme();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK，且网页可以后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
