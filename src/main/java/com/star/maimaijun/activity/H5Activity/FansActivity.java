/*
 * Loads one server page in a WebView by POSTing the current user id, and reloads it on
 * pull-to-refresh. initWebView builds the URL and body once and keeps them in fields, and
 * onRefresh replays that same request. Links tapped inside the page are loaded in the same WebView
 * rather than being blocked. onResume and onPause report page start and end to Umeng analytics.
 */
package com.star.maimaijun.activity.H5Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.vellaro.star.R;
import com.star.maimaijun.tools.Tools;
import com.umeng.analytics.MobclickAgent;

public class FansActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {


    WebView webView;

    ImageButton fans_return;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String webUrl;
    private String mPostDdata;//参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        initControl();

        initWebView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    public void initWebView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fans_swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.GRAY, Color.WHITE, Color.GRAY);
        // The spinner is shown before the first request and is cleared only in onPageFinished.
        swipeRefreshLayout.setRefreshing(true);
        webView = (WebView) findViewById(R.id.fans_webview);
        String userid = Tools.getUserId(this);
        // An empty stored id is posted as "userId=0".
        if ("".equals(userid))
            userid = "0";
        webUrl = "http://m.shopapp.example/shop/manager/page/fans";
        mPostDdata = "userId=" + userid;

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Serves cached resources even when expired, and uses the network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                // Followed links are fetched as plain GETs without the POST body.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also fires after followed links finish, which ends any spinner still running.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        // Posted after the client is installed, so onPageFinished sees this first load.
        webView.postUrl(webUrl, mPostDdata.getBytes());
        Log.d("h5url", "url=" + webUrl + "  mPostDdata=" + mPostDdata);
    }

    public void initControl() {
        fans_return = (ImageButton) findViewById(R.id.fans_return);
        fans_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Re-posts the original page, so refreshing after following a link returns to the starting
        // page.
        webView.postUrl(webUrl, mPostDdata.getBytes());
    }
}
