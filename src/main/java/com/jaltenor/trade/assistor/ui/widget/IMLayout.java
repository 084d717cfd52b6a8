/*
 * A chat screen layout: a pull-to-refresh message list fills the parent, except for a scaled
 * bottom margin where the IMEdit input bar is pinned. A transparent WebView inside a container can
 * be shown as the list's header with showExtInfo and removed with hideExtInfo. Callers reach the
 * list and the input through getters and wire the camera, album and send buttons with
 * setUploadListener. The list is added before the edit bar, so the edit bar draws over it wherever
 * the two overlap.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.util.ApkUtils;

public class IMLayout extends MCRelativeLayout {
    private IMEdit imEdit;
    private PullToRefreshListView mListView;
    
    private WebView mAdvItemView;
    private RelativeLayout mAdvLayout;

    public IMLayout(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initListView();
        initEdit();
        initIMAdView();
    }

    private void initEdit() {
        imEdit = new IMEdit(context);
        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imEdit.setLayoutParams(lp);
        this.addView(imEdit);
    }

    public void setUploadListener(View.OnClickListener cameraListener, View.OnClickListener ablumListener,
                                  View.OnClickListener sendListener) {
        imEdit.setAblumUploadClickListener(ablumListener);
        imEdit.setCameraUploadClickListener(cameraListener);
        imEdit.setSendClickListener(sendListener);
    }

    public String getSendText() {
        return imEdit.getSendText();
    }

    private void initListView() {
    	RelativeLayout.LayoutParams  listViewLayoutLP =
    			new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
    	// This leaves room at the bottom for the IMEdit bar, which is pinned there by initEdit.
    	listViewLayoutLP.bottomMargin = getIntForScalX(72);
        LinearLayout listViewLayout = new LinearLayout(getContext());
        listViewLayout.setLayoutParams(listViewLayoutLP);
        mListView = new PullToRefreshListView(context);
        mListView.setTextPullToRefresh("下拉加载更早");
        mListView.setTextReleaseToRefresh("释放加载更早");
        mListView.setTextRefreshing("历史数据加载中...");
        // TRANSCRIPT_MODE_ALWAYS_SCROLL scrolls to the newest row whenever rows are added. The
        // scroll lock stops the list moving while older messages load.
        mListView.setLockScrollWhileRefreshing(true);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setDivider(null);
        mListView.setSelector(this.getResources().getDrawable(R.drawable.transparent));
        // A transparent cache color hint keeps the list from filling a solid color behind its rows
        // while scrolling.
        mListView.setCacheColorHint(this.getColor(android.R.color.transparent));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(lp);
        listViewLayout.addView(mListView);
        addView(listViewLayout);
    }

    
private void initIMAdView(){
        
        mAdvLayout = new RelativeLayout(context);
        // The container becomes a ListView header, so it needs AbsListView layout params rather
        // than RelativeLayout ones.
        mAdvLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mAdvLayout.setGravity(Gravity.CENTER);
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margins = getIntForScalX(8);
        lp0.setMargins(margins, margins, margins, margins);
        layout.setLayoutParams(lp0);
        mAdvItemView = new WebView(context);
        // Color 0 is fully transparent, so the list's own background shows through the web
        // content.
        mAdvItemView.setBackgroundColor(0);
        // setLayerType only exists from API 11, hence the version check.
        if(ApkUtils.getAndroidSDKVersion() >= 11)
            mAdvItemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings setting = mAdvItemView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        
        mAdvLayout.setFocusable(true);
        mAdvLayout.setFocusableInTouchMode(true);
        mAdvLayout.addView(layout);
        layout.addView(mAdvItemView);
    }

    public PullToRefreshListView getListView() {
        return this.mListView;
    }

    public void showOrderText() {
    }

    public void hideOrderText() {
    }

    public void clearSendEditText() {
        this.imEdit.clear();
    }

    public void showExtInfo(final String ext, final Runnable runnable){
        try{
            // The header is removed before it is added, so repeated calls never leave two copies
            // in the list.
            mListView.removeHeaderView(mAdvLayout);
            mAdvLayout.setVisibility(View.VISIBLE);
            mListView.addHeaderView(mAdvLayout);
            mAdvItemView.loadDataWithBaseURL(null, ext, "text/html", "utf-8", null);
            // Any link followed inside the content is cancelled by returning true, and runnable
            // runs instead. The URL itself is ignored.
            mAdvItemView.setWebViewClient(new WebViewClient(){
                public boolean shouldOverrideUrlLoading(WebView view, String url){
                    runnable.run();
                    return true;
                }
            });
            
        }catch(Throwable t){
            
        }
    }
    
    public void hideExtInfo(){
    	// This detaches the header added by showExtInfo. Any error, as in showExtInfo, is ignored
    	// without notice.
    	try{
    	mAdvLayout.setVisibility(View.GONE);
        mListView.removeHeaderView(mAdvLayout);
    	}catch(Throwable t){
    		
    	}
    }

	public IMEdit getIMEdit() {
		return this.imEdit;
	}
}
