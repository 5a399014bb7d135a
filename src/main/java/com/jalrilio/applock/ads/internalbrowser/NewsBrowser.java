/*
 * An in-app web browser view that wraps a WebView with close, back, forward and refresh buttons, a
 * title line and a progress bar. It must be inflated from a layout so onFinishInflate can find its
 * children and wire them before openUrl is called. Page loads stay inside the WebView and drive
 * the progress bar. Closing is not done here but announced by a broadcast, for whichever receiver
 * hosts the view. The top padding leaves room for the status bar unless the HIDE_STATUS_BAR
 * preference is set.
 */
package com.jalrilio.applock.ads.internalbrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ads.hotwords.GlobalSize;
import com.jalrilio.applock.manager.PreferenceManagers;

public class NewsBrowser extends LinearLayout implements android.view.View.OnClickListener {
    private ImageView mCloseIv;
    private ImageView mBackIv;
    private ImageView mForwardIv;
    private ImageView mRefreshIv;
    private TextView mTitleTv;
    private ProgressBar mProgrssBar;
    private WebView mWebView;
    /**
     * Both start as empty strings so setTitle never shows null before openUrl runs.
     */
    private String mCurrentUrl = "";
    private String mCurrentTitle = "";

    private PreferenceManagers mPrefMgr;
    /**
     * Top padding in pixels: 0 when the status bar is hidden, otherwise the screen's status bar
     * height from GlobalSize.
     */
    private int mStatusHeight;

    public NewsBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPrefMgr = new PreferenceManagers(context);
        if (mPrefMgr.getBooleanPref("HIDE_STATUS_BAR", false)) {
            mStatusHeight = 0;
        } else {
            mStatusHeight = GlobalSize.getInstance().sScreenStatusBar;
        }
        // Pushes all children below the status bar so the title row isn't covered.
        setPadding(0, mStatusHeight, 0, 0);
    }

    /**
     * Used when inflating from XML, and passes 0 as the default style.
     */
    public NewsBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; a missing one makes the setOnClickListener
        // calls or initWebView fail on a null view.
        mCloseIv = (ImageView) findViewById(R.id.browser_close);
        mTitleTv = (TextView) findViewById(R.id.browser_url);
        mWebView = (WebView) findViewById(R.id.browser_web);
        mBackIv = (ImageView) findViewById(R.id.browser_back);
        mForwardIv = (ImageView) findViewById(R.id.browser_forward);
        mRefreshIv = (ImageView) findViewById(R.id.browser_refresh);
        mProgrssBar = (ProgressBar) findViewById(R.id.browser_progress);
        //set click
        mCloseIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mForwardIv.setOnClickListener(this);
        mRefreshIv.setOnClickListener(this);
        //init WebView
        initWebView();
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);//enable javascript
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same WebView and returning true keeps links from leaving
                // for another app. The title shown stays the one passed to openUrl, since only
                // mCurrentUrl changes here.
                mWebView.loadUrl(url);
                mCurrentUrl = url;
                setTitle();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at every page start and hidden again in onPageFinished, so the bar is
                // visible only while a page loads.
                mProgrssBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgrssBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100 as the page loads.
                mProgrssBar.setProgress(progress);
            }

        });
    }

    private void setTitle() {
        mTitleTv.setText(mCurrentTitle);
    }

    public void openUrl(String url, String title) {
        // Empty or null URLs are ignored, leaving the current page and title as they were.
        if (!TextUtils.isEmpty(url)) {
            mCurrentUrl = url;
            mCurrentTitle = title;
            setTitle();
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.browser_close:
            closeBrowser();
            break;
        case R.id.browser_back:
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            break;
        case R.id.browser_forward:
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            break;
        case R.id.browser_refresh:
            mWebView.reload();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back walks the WebView history first and closes the browser only when there is no page
        // to return to; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }else {
                closeBrowser();
            }
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void closeBrowser() {
        // The browser doesn't remove itself; a receiver registered for this action must handle the
        // extra value 1.
        Intent intent = new Intent("APPLOCK_ACTION_NEWS");
        intent.putExtra("EXTRA_ACTION_NEWS", 1);
        getContext().sendBroadcast(intent);
    }

    /**
     * Call when the view is being discarded so a pending page load stops.
     */
    public void recycle() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

}
