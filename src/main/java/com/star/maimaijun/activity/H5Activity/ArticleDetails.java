/*
 * Shows an article page in a WebView under pull-to-refresh, with a share button. initWebView POSTs
 * userId and articleId to the page and keeps the URL and body in webUrl and mPostDdata for
 * onRefresh. A separate share link built from the article id is what gets shared. A load error
 * hides the WebView and shows a notice panel with its own refresh button. isSuccess is cleared by
 * the error callback and set again by that button, and it decides whether onPageFinished brings
 * the WebView back. Sharing maps the dialog's index to a target, writes an icon from assets to a
 * file and hands both to ShareUtils. This activity receives the platform callbacks and answers
 * each with a toast.
 */
package com.star.maimaijun.activity.H5Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lidroid.xutils.util.LogUtils;
import com.vellaro.star.R;
import com.star.maimaijun.activity.widget.SharedDialog;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.FileUtil;
import com.star.maimaijun.util.ShareUtils;
import com.star.maimaijun.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ArticleDetails extends Activity implements SwipeRefreshLayout.OnRefreshListener, PlatformActionListener {


    WebView webView;

    ImageButton fans_return;
    String articleId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String webUrl;
    private String mPostDdata;//参数
    private String shareUrl;
    /**
     * Starts true so the first finished page is shown. onReceivedError sets it false, and only the
     * notice panel's refresh button sets it true again. A pull-to-refresh after an error therefore
     * leaves the notice panel in place.
     */
    private boolean isSuccess = true;
    private View noticeView;
    private TextView descreptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        noticeView = findViewById(R.id.notice_view);
        descreptionView = (TextView) findViewById(R.id.maimaihall_descreption);
        findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before reloading so that, if no error is reported this time,
                // onPageFinished swaps the notice panel back out.
                isSuccess = true;
                webView.reload();
            }
        });
        // The key here is lowercase "articleid", unlike the "articleId" key read by
        // FolderArticleDetailsActivity. The intent must carry extras.
        articleId = getIntent().getExtras().getString("articleid");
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
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.article_detial_swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.GRAY, Color.WHITE, Color.GRAY);
        swipeRefreshLayout.setRefreshing(true);
        webView = (WebView) findViewById(R.id.article_webview);

        String userid = Tools.getUserId(this);
        if ("".equals(userid))
            userid = "0";
        String h5url = "http://m.shopapp.example/shop/manager/page/growGrassD";
        final String postData = "userId=" + userid + "&articleId=" + articleId;
        // The shared link differs from the loaded page: the raw article id is appended to a share
        // path, so id 15 gives a link ending in "/share/15".
        shareUrl = "http://m.shopapp.example/shop/manager/page/share/" + articleId;
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.d("dfffffffffffffffff" + newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Any error reported here hides the page behind the notice panel until the refresh
            // button leads to a load without errors.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // 失败返回空白页以及提示
                webView.setVisibility(View.GONE);
                noticeView.setVisibility(View.VISIBLE);
                descreptionView.setText("加载出错！");
                isSuccess = false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // This only calls super, so HTTP error statuses do not switch to the notice panel.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading drops every navigation started inside the page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished still fires after a failed load, so this guard keeps the notice
                // panel showing in that case.
                if (isSuccess) {
                    webView.setVisibility(View.VISIBLE);
                    noticeView.setVisibility(View.GONE);
                }

                // The spinner stops whether or not the load failed.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });

        // Issued after both clients are set, so the error, progress and finish callbacks cover
        // this first load.
        webView.postUrl(h5url, postData.getBytes());
        // Stored so onRefresh can repeat this exact request.
        webUrl = h5url;
        mPostDdata = postData;
        Log.d("h5url", "url=" + h5url + "  postData=" + postData);
    }

    public void initControl() {
        fans_return = (ImageButton) findViewById(R.id.article_return);
        fans_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.article_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and its listener forwards the tapped position
                // unchanged.
                SharedDialog sharedDialog = new SharedDialog(ArticleDetails.this);
                sharedDialog.show();
                sharedDialog.setSharedActonLintener(new SharedDialog.SharedActionListener() {
                    @Override
                    public void sharedAction(int position) {
                        sharedToAction(position);
                    }
                });
            }
        });
    }

    //分享事件
    private void sharedToAction(int index) {
        // Stays null if opening or closing the asset throws IOException. The share calls below
        // still run with a null image path.
        String imgpathFile = null;
        try {
            // The ShareUtils calls take an image path, so the bundled icon is decoded and written
            // out through FileUtil.saveBitmap first.
            InputStream istr = getAssets().open("maimaiappaicon.png");
            Bitmap bmp = BitmapFactory.decodeStream(istr);
            istr.close();
            imgpathFile = FileUtil.saveBitmap(bmp, "shared");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Indices 0 to 3 map to WeChat friends, WeChat Moments, Qzone and Weibo, as the analytics
        // event names show. Any other index shares nothing and logs no event.
        switch (index) {
            case 0: {
                ShareUtils.getShareUtils(ArticleDetails.this).shareWechat("买买菌", "自从感染了买买菌，你的钱包就不会好了。", imgpathFile, shareUrl, this);
                MobclickAgent.onEvent(ArticleDetails.this, "分享到微信好友");
                break;
            }
            case 1: {
                ShareUtils.getShareUtils(ArticleDetails.this).shareWechatMoments("买买菌", "自从感染了买买菌，你的钱包就不会好了。", imgpathFile, shareUrl, this);
                MobclickAgent.onEvent(ArticleDetails.this, "分享到微朋友圈");
                break;
            }
            case 2: {
                // Qzone gets the title plus two empty strings for its other text fields.
                ShareUtils.getShareUtils(ArticleDetails.this).shareQzone("买买菌", "", "", imgpathFile, shareUrl, this);
                MobclickAgent.onEvent(ArticleDetails.this, "分享到QQ空间");
                break;
            }
            case 3: {
                // Weibo gets only the link and the image path, with this activity as the listener.
                ShareUtils.getShareUtils(ArticleDetails.this).showSina(shareUrl, imgpathFile, ArticleDetails.this);
                MobclickAgent.onEvent(ArticleDetails.this, "分享到微博");
                break;
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The share calls pass this activity as the PlatformActionListener, so success, error and
        // cancel each end in a long toast here.
        ToastUtil.showLongToast(this, "分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtil.showLongToast(this, "分享失败");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtil.showLongToast(this, "分享取消");
    }

    @Override
    public void onRefresh() {
        // Repeats the stored POST without resetting isSuccess, so it does not restore the page
        // after an error.
        webView.postUrl(webUrl, mPostDdata.getBytes());
    }
}
