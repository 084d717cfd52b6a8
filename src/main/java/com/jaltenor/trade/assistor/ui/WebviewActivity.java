/*
 * Shows either a remote page or an HTML string from the launching Intent inside a WebView hosted
 * by BaseActivity. The view is built once in getMainViewInOnCreateMethod. getMainView returns
 * null, so BaseActivity keeps that view on every resume. Every link the page navigates to goes to
 * an external viewer instead of loading in place, and the last such URL feeds the toolbar's open
 * button. Back handling picks where to go from the title extra and from a flag that BaiduUtils
 * keeps for pages started by a push.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

public class WebviewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Sent as the user-agent string for every request this WebView makes.
     */
    private static final String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";

    private WebView mWebView;
    private String mTitle;
    private String mCurrentUrl;
    private LinearLayout mWebViewBar;
    private ImageView mWebViewBack;
    private ImageView mWebViewForward;
    private ImageView mWebViewRefresh;
    private ImageView mWebViewGo;
    private View mView;

    @Override
    protected View getMainViewInOnCreateMethod() {
        mTitle = getIntent().getStringExtra("title");
        mCurrentUrl = getIntent().getStringExtra("url");

        //ui
        mView = View.inflate(this, R.layout.webview_activity, null);

        mWebView = (WebView) mView.findViewById(R.id.wv_webview);
        mWebViewBar=(LinearLayout) mView.findViewById(R.id.webview_navigationBar);
        // The toolbar starts hidden, but initView still wires up its buttons.
        mWebViewBar.setVisibility(View.GONE);
        WebSettings setting = mWebView.getSettings();
        setting.setBlockNetworkImage(false);
        setting.setUserAgentString(DESKTOP_USERAGENT);
        if (JaltenorApp.isPad)
            setting.setTextZoom((int)(setting.getTextZoom()*1.5));
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        String content = getIntent().getStringExtra("content");
        // A non-empty "content" extra wins over the URL. It is rendered with a null base URL, so
        // relative links inside it have nothing to resolve against.
        if(TextUtils.isEmpty(content)) {
            mWebView.loadUrl(mCurrentUrl);
        } else {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        mWebView.setWebViewClient(new MyWebViewClient());

        //ui
        initView();

        return mView;
    }

    // 带返回按钮的webview
    private void initView() {
        mWebViewBack = (ImageView) mView.findViewById(R.id.webview_back);
        mWebViewForward = (ImageView) mView.findViewById(R.id.webview_forward);
        mWebViewRefresh = (ImageView) mView.findViewById(R.id.webview_refresh);
        mWebViewGo = (ImageView) mView.findViewById(R.id.webview_intent);

        mWebViewBack.setOnClickListener(this);
        mWebViewForward.setOnClickListener(this);
        mWebViewRefresh.setOnClickListener(this);
        mWebViewGo.setOnClickListener(this);
    }

    @Override
    protected View getMainView() {
        // Null tells BaseActivity.onResume to keep the view created in onCreate.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);

        // This runs again on every resume so the title bar shows the title extra. Its back control
        // goes through the same routing as the hardware back key.
        getNavigationBarWidget().setCustomStyle(mTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the progress dialog that onPageStarted may have left showing.
        setLoadingBarVisibility(View.GONE);
        Intent intent=new Intent();
        // The first title opens the account overview without finishing this screen; the second
        // title just closes it.
        if ("信用等级".equals(mTitle)) {
            intent.setClass(this, AccountOverviewActivity.class);
        }
        else if("魔游游服务条款".equals(mTitle)){
            finish();
            return;
        }
        else{
            // The flag is set only for a screen opened from a push. It is cleared before going
            // home, so the next back press from a WebView simply closes.
            if (!BaiduUtils.getInstance(this).getPushStartActivityFlag("WebviewActivity")) {
                JaltenorApp.isVisible = true;
                finish();
                return;
            }
            else{
                BaiduUtils.getInstance(this).setPushStartActivityFlag("WebviewActivity", false);
                intent.setClass(this, HomeActivity.class);
            }
        }
        startActivity(intent);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on its current page and sends every navigation to
            // whatever handles ACTION_VIEW. The URL is remembered for the open button.
            mCurrentUrl = url;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoadingBarVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the progress dialog for each page start; onPageFinished and onBackPressed hide
            // it.
            setLoadingBarVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(WebviewActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.webview_back:
            mWebView.goBack();
            break;
        case R.id.webview_forward:
            mWebView.goForward();
            break;
        case R.id.webview_refresh:
            mWebView.reload();
            break;
        case R.id.webview_intent:
            // Passes the last URL caught in shouldOverrideUrlLoading, or the starting URL extra if
            // no link has been followed yet.
            Utils.startBrowserWithLoginInfo(mCurrentUrl);
            break;
        default:
            break;
        }
    }

}
