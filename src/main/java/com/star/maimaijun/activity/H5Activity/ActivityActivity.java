/*
 * Shows a server page in a WebView inside a pull-to-refresh layout, for the id passed as the
 * "articleid" intent extra. onCreate wires the back button, then initWebView builds a form body of
 * userId and activityId and POSTs it to a fixed page URL. It sends 0 as the user id when the
 * stored id is empty. The URL and body stay in fields so onRefresh can repeat the same request.
 * The spinner starts before the first load and stops when the WebView reports a finished page,
 * while onResume and onPause report page start and end to Umeng analytics.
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

public class ActivityActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {


    WebView webView;

    ImageButton activity_return;
    String activityId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String h5url;
    private String parameter;//参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_);
        // getExtras() is dereferenced directly, so the launching intent must carry extras or this
        // throws.
        activityId = getIntent().getExtras().getString("articleid");
        initControl();

        initWebView();

    }

    public void initWebView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.GRAY, Color.WHITE, Color.GRAY);
        // The spinner is shown before any request; only onPageFinished turns it off.
        swipeRefreshLayout.setRefreshing(true);
        webView = (WebView) findViewById(R.id.actity_webview);

        String userid = Tools.getUserId(this);
        if ("".equals(userid))
            userid = "0";
        h5url = "http://m.shopapp.example/shop/manager/page/activity";
        // Values are joined without URL encoding; for example, user 42 and id 7 give
        // "userId=42&activityId=7".
        parameter = "userId=" + userid + "&activityId=" + activityId;

        webView.postUrl(h5url, parameter.getBytes());
        Log.d("h5url", "url=" + h5url + "  parameter=" + parameter);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading cancels every navigation the page starts, so the
                // WebView stays on the posted page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after the initial load and after each refresh, ending whichever spinner is
                // showing.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        // This POST is issued after the client is installed, so its onPageFinished sees this load.
        webView.postUrl(h5url, parameter.getBytes());

    }

    public void initControl() {
        activity_return = (ImageButton) findViewById(R.id.activity_return);
        activity_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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

    @Override
    public void onRefresh() {
        // Repeats the exact POST built in initWebView, which onCreate runs before the layout can
        // be pulled.
        webView.postUrl(h5url, parameter.getBytes());
    }
}
