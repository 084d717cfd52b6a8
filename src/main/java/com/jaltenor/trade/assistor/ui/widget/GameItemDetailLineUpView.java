/*
 * Shows one trade item's detail page as a view that inflates a layout into itself and fills it
 * from the ItemTO passed to the constructor. The constructor runs init, setEvent, initData and
 * dealTO in that order. init finds the child views, sets up the snapshot gallery and decides which
 * of the buy and bargain buttons appear, and the later three read those views, so the order
 * matters. dealTO either starts a one-second countdown to the item's expiry or, for a sold or
 * withdrawn item, hides it and shows a featured-products panel. A Timer posting to a Handler
 * drives the countdown, and window detach and attach stop and restart it. Buy and bargain clicks
 * go to BuyUtil when the user is logged in, otherwise to a login screen.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.GameImageGalleryAdapter;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.TouchImageView;
import com.jaltenor.trade.assistor.util.BuyUtil;
import com.jaltenor.trade.assistor.util.ImageFileCache;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be built with an Activity context, because init casts it to inflate the layout and onClick
 * casts it to start the login screen for a result.
 */
public class GameItemDetailLineUpView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	// 购买时间倒计时处理器
	private Handler mHandler;
	private View mView;
	private ImageAdGallery mGame_image_gallery;
	private ItemTO mItemTo;
	private LinearLayout mFeatureProdView,mFeatureProdLayout;
	private String mSkipActivityName;
	private TextView tvOnlineDetailServer;
	private TextView tvOnlineDetailType;
	private TextView tvOnlineDetailTradeCnt;
	private TextView tvOnlineDetailPrice;
	/**
	 * Holds the five icon slots in layout order; initData fills them from the last slot backward.
	 */
	private List<ImageView> ivOnlineDetailBuySaveIcons;
	private Button btnOnlineDetailBuy;
	private Button btnOnlineDetailBargain;
	private TextView tvOnlineDetailTime;
	private UnderlineTextView tvOnlineDetailSallerDesc;
	private TextView tvOnlineDetailSpreadText;
	private ImageView ivOnlineDetailSalerCreditPoint;
	private ImageView ivOnlineDetailSafePoint;
	private ImageView ivOnlineDetailIcon;
	/**
	 * True while the seller description is shown at full height; each onSpread call flips it.
	 */
	private boolean hasSpread;
	public static List<String> urls;
	public static boolean timeFlag = true;
	private TextView tvNotBuyPrompt;  //不能购买文字提醒
	// 定时器
	private Timer mTimer;
	// 定时器当前取值
	private Long mCurrenDate;
	//定时器任务
	private TimerTask mTimerTask;
	private boolean mFeatureProdAdded;
	public GameItemDetailLineUpView(Context context) {
		super(context);
		mCurrenDate = System.currentTimeMillis();
		init(context);
		setEvent();
		initData();
		dealTO();
	}
	/**
	 * The item is stored before init runs, because init already reads mItemTo to build the gallery
	 * and choose the buttons.
	 */
	public GameItemDetailLineUpView(Context context, ItemTO itemTo, String SkipActivityName) {
        super(context);
        mSkipActivityName = SkipActivityName;
        mCurrenDate = System.currentTimeMillis();
		mItemTo = itemTo;
		init(context);
		setEvent();
		initData();
		dealTO();
	}
	
	/**
	 * Either check marks the item as sold or withdrawn: sellStatus 1 or 2 with a status other than
	 * -1, or any status outside 0 and 1. For example, sellStatus 0 with status 2 fails only the
	 * second check, so the countdown line is hidden and the featured panel shown. The bargain
	 * button is hidden again when canBargain is false, on top of the visibility init already
	 * chose.
	 */
	private void dealTO(){
		boolean onSale = true;
		boolean statusOk = true;
		if((mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) && mItemTo.status != -1){
			tvNotBuyPrompt.setText("该商品已出售或已下架");
			showmFeatureProdView();
			onSale = false;
		}
		
		if(mItemTo.status != 1 && mItemTo.status != 0){
			tvNotBuyPrompt.setText("该商品已出售或已下架");
			showmFeatureProdView();
			statusOk = false;
		}
		
		if(onSale && statusOk){
			setTimer();
		}else{
			tvOnlineDetailTime.setVisibility(View.GONE);
		}
		
		if(!mItemTo.canBargain) {
			btnOnlineDetailBargain.setVisibility(View.GONE);
		}
	}
	private void initData() {
		tvOnlineDetailServer.setText(getResources().getString(R.string.OnlineDetailServer) + mItemTo.server);
		tvOnlineDetailType.setText(getResources().getString(R.string.OnlineDetailType) + mItemTo.type);
		tvOnlineDetailTradeCnt.setText(getResources().getString(R.string.OnlineDetailTradeCnt) + mItemTo.tradeCnt);
		tvOnlineDetailPrice.setText(mItemTo.price);
		// Icons fill the slots from index 4 down, so the first icon lands in the fifth slot; the
		// list must hold at most five entries or k would drop below zero.
		int k = 4;
		if (mItemTo.icons != null){
			int size = mItemTo.icons.size();
			for(int i=0; i<size; i++){
				ivOnlineDetailBuySaveIcons.get(k).setVisibility(View.VISIBLE);
				DetailBinderFactory.bindIconNoRoundCorner(ivOnlineDetailBuySaveIcons.get(k), mItemTo.icons.get(i), null);
				k--;
			}
		}
		// The first countdown text uses the construction time; setTimer then refreshes it every
		// second.
		tvOnlineDetailTime.setText(getExpireDate(mItemTo.expireDate));
		tvOnlineDetailSallerDesc.setText(mItemTo.sallerDesc);
		// Only an empty, non-null snapshot list expands the description at start; a null list
		// leaves it at the height the layout defines.
		if(mItemTo.snapshots!=null && mItemTo.snapshots.size()<=0) {
		    onSpread();
		}
		// When no credit image URL is given, a local drawable is shown in its place; the safety
		// image below uses the same fallback.
		if(TextUtils.isNotEmpty(mItemTo.salerCreditPoint)) {
			ivOnlineDetailSalerCreditPoint.setVisibility(View.VISIBLE);
			DetailBinderFactory.bindIconNoRoundCorner(ivOnlineDetailSalerCreditPoint, mItemTo.salerCreditPoint, null);
		}else {
			ivOnlineDetailSalerCreditPoint.setVisibility(View.VISIBLE);
			ivOnlineDetailSalerCreditPoint.setImageResource(R.drawable.bg_home_topadv_selected);
		}
		if(TextUtils.isNotEmpty(mItemTo.safePoint)) {
			ivOnlineDetailSafePoint.setVisibility(View.VISIBLE);
			DetailBinderFactory.bindIconNoRoundCorner(ivOnlineDetailSafePoint, mItemTo.safePoint, null);
		}else {
			ivOnlineDetailSafePoint.setVisibility(View.VISIBLE);
			ivOnlineDetailSafePoint.setImageResource(R.drawable.bg_home_topadv_selected);
		}
		if(TextUtils.isNotEmpty(mItemTo.gameLogo)) {
			DetailBinderFactory.bindIconNoRoundCorner(ivOnlineDetailIcon, mItemTo.gameLogo, null);
		}else {
			ivOnlineDetailIcon.setVisibility(View.VISIBLE);
			ivOnlineDetailIcon.setImageResource(R.drawable.app_icon);
		}
	}
	private void setEvent() {
		tvOnlineDetailSpreadText.setOnClickListener(this);
		btnOnlineDetailBuy.setOnClickListener(this);
		btnOnlineDetailBargain.setOnClickListener(this);
	}
	private void init(Context context){
		mContext = context;
		// The layout is inflated with no parent and added as the only child, so its layout
		// parameters are set by hand on the next lines.
		mView = ((Activity)context).getLayoutInflater().inflate(R.layout.game_item_detail_line_up_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mView.setLayoutParams(params);
		addView(mView);
		
		mGame_image_gallery = (ImageAdGallery) mView.findViewById(R.id.game_image_gallery);
		if (mItemTo.snapshots != null && mItemTo.snapshots.size() > 0){
		    // urls is static and holds the snapshot list of the most recently built view; the
		    // click handler reads this view's own list.
		    urls = mItemTo.snapshots;
    		// 游戏图片
    		GameImageGalleryAdapter galleryAdapter = new GameImageGalleryAdapter(mContext);
    		galleryAdapter.setResource(mItemTo.snapshots);
    		mGame_image_gallery.setAdapter(galleryAdapter);
    		mGame_image_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    				// The tapped snapshot is shown only if its bitmap is already in the file
    				// cache; nothing is downloaded here, and the user is only asked to wait.
    				ImageFileCache fileCache = ImageFileCache.getInstance();
    				Bitmap cacheImage = fileCache.getImage(mItemTo.snapshots.get(position), 0); // 从缓存中取出图片
    				if (cacheImage != null) {
    					Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
    					TouchImageView touch = new TouchImageView(mContext);
    					touch.setImageBitmap(cacheImage);
    					// The full-screen dialog lets the user zoom the image up to four times.
    					touch.setMaxZoom(4f);
    					dialog.setContentView(touch);
    					dialog.show();
    				} else {
    					Toast.makeText(mContext, "该图片未加载完成，请稍候", Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
		}else {
		    mGame_image_gallery.setVisibility(View.GONE);
		}
		
		mFeatureProdLayout = (LinearLayout)mView.findViewById(R.id.Featured_ProdView_Layout);
		mFeatureProdView = (LinearLayout)mView.findViewById(R.id.Featured_ProdView_View_Layout);
		
		tvOnlineDetailServer = (TextView) mView.findViewById(R.id.tvOnlineDetailServer);
		tvOnlineDetailType = (TextView) mView.findViewById(R.id.tvOnlineDetailType);
		tvOnlineDetailTradeCnt = (TextView) mView.findViewById(R.id.tvOnlineDetailTradeCnt);
		tvOnlineDetailPrice = (TextView) mView.findViewById(R.id.tvOnlineDetailPrice);
		ivOnlineDetailBuySaveIcons = new ArrayList<ImageView>();
		ImageView ivOnlineDetailBuySaveIcon1 = (ImageView) mView.findViewById(R.id.ivOnlineDetailBuySaveIcon1);
		ImageView ivOnlineDetailBuySaveIcon2 = (ImageView) mView.findViewById(R.id.ivOnlineDetailBuySaveIcon2);
		ImageView ivOnlineDetailBuySaveIcon3 = (ImageView) mView.findViewById(R.id.ivOnlineDetailBuySaveIcon3);
		ImageView ivOnlineDetailBuySaveIcon4 = (ImageView) mView.findViewById(R.id.ivOnlineDetailBuySaveIcon4);
		ImageView ivOnlineDetailBuySaveIcon5 = (ImageView) mView.findViewById(R.id.ivOnlineDetailBuySaveIcon5);
		ivOnlineDetailBuySaveIcons.add(ivOnlineDetailBuySaveIcon1);
		ivOnlineDetailBuySaveIcons.add(ivOnlineDetailBuySaveIcon2);
		ivOnlineDetailBuySaveIcons.add(ivOnlineDetailBuySaveIcon3);
		ivOnlineDetailBuySaveIcons.add(ivOnlineDetailBuySaveIcon4);
		ivOnlineDetailBuySaveIcons.add(ivOnlineDetailBuySaveIcon5);
		btnOnlineDetailBuy = (Button) mView.findViewById(R.id.btnOnlineDetailBuy);
		btnOnlineDetailBargain = (Button) mView.findViewById(R.id.btnOnlineDetailBargain);
		tvOnlineDetailTime = (TextView) mView.findViewById(R.id.tvOnlineDetailTime);
		tvOnlineDetailSallerDesc = (UnderlineTextView) mView.findViewById(R.id.tvOnlineDetailSallerDesc);
		tvOnlineDetailSpreadText = (TextView) mView.findViewById(R.id.tvOnlineDetailSpreadText);
		ivOnlineDetailSalerCreditPoint = (ImageView) mView.findViewById(R.id.ivOnlineDetailSalerCreditPoint);
		ivOnlineDetailSafePoint = (ImageView) mView.findViewById(R.id.ivOnlineDetailSafePoint);
		ivOnlineDetailIcon = (ImageView) mView.findViewById(R.id.ivOnlineDetailIcon);
		
		tvNotBuyPrompt = (TextView)mView.findViewById(R.id.tvNotBuyPrompt);
		//隐藏购买和砍价
		int i = 0;
		// Buying needs an unsold item (sellStatus 0) with status 1 that the user does not own;
		// bargaining also needs isStock to be false.
		if(mItemTo.sellStatus==0&&!mItemTo.isMyGoods&&mItemTo.status==1){
			btnOnlineDetailBuy.setVisibility(View.VISIBLE);
		}else {
			btnOnlineDetailBuy.setVisibility(View.GONE);
			i++;
		}
		if(!mItemTo.isStock&&mItemTo.sellStatus==0&&!mItemTo.isMyGoods&&mItemTo.status==1){
	        btnOnlineDetailBargain.setVisibility(View.VISIBLE);
		}else {
			btnOnlineDetailBargain.setVisibility(View.GONE);
			i++;
		}
		if(i == 2) {
			tvNotBuyPrompt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnOnlineDetailBuy:
			// When the user is not logged in, the login screen opens for a result with request
			// code 0. It carries the item id as a string and a marker naming this page as the
			// source.
			if(JaltenorApp.isLogin){
                BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
			}else {
				Intent intent = new Intent(mContext, LoginActivity3.class);
				intent.putExtra("gameId", ""+mItemTo.id);
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_DETAIL_ACTVITY");  //传入跳转登陆页面的来源页面
			    ((Activity) mContext).startActivityForResult(intent, 0);
			}
			break;
		case R.id.btnOnlineDetailBargain:
			if(JaltenorApp.isLogin){
				BuyUtil.getInstance().toBargain(mContext, mItemTo);
			}else {
				Intent intent = new Intent(mContext, LoginActivity3.class);
				intent.putExtra("gameId", ""+mItemTo.id);
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_DETAIL_ACTVITY");  //传入跳转登陆页面的来源页面
			    ((Activity) mContext).startActivityForResult(intent, 0);
			}
			break;
		case R.id.tvOnlineDetailSpreadText:
		    onSpread();
			break;
		}
	}
	private void onSpread() {
		// Each call switches between full height (wrap content) and a fixed height scaled by
		// ZoomUtil, and sets the toggle label to match.
		hasSpread = !hasSpread;
		if(hasSpread) {
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			tvOnlineDetailSallerDesc.setLayoutParams(params);
			tvOnlineDetailSpreadText.setText("收起");
		}else {
			LayoutParams params = new LayoutParams(
			LayoutParams.FILL_PARENT,
			ZoomUtil.getIntForScalX(222));
			tvOnlineDetailSallerDesc.setLayoutParams(params);
			tvOnlineDetailSpreadText.setText("展开");
		}
		tvOnlineDetailSallerDesc.invalidate();
	}
	
	/**
     * 根据传入日期判断距离下架还有多久 
     * @param expireDate
     */
    private String getExpireDate(String expireDate){
    	// A date that fails to parse leaves lCreateDate at 0, so the interval is negative and the
    	// expired branch runs.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	long lCreateDate = 0;
    	try {
			lCreateDate = sdf.parse(expireDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	long interval = lCreateDate - mCurrenDate;
    	String surplusDate = "";
    	// After the time has run out, text appears only for sold or withdrawn items under the same
    	// two checks as dealTO; otherwise the result is an empty string.
    	if (interval <= 0) {
    		if((mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) && mItemTo.status != -1){	
    			surplusDate = "该商品已出售或已下架";
    		}
    		
    		if(mItemTo.status != 1 && mItemTo.status != 0){
    			surplusDate = "该商品已出售或已下架";
    		}
    	} else {
    		// The interval is split into days, hours, minutes and seconds, and each value below 10
    		// gets a leading zero. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
    		// second, shown as 01天01小时01分01秒.
    		long days = interval / (1000 * 60 * 60 * 24);
    		String dDays = days + "";
    		if (days < 10) {
    			dDays = "0" + days;
    		}
    		long hours = (interval - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
    		String dHours = hours + "";
    		if (hours < 10) {
    			dHours = "0" + hours;
    		}
    		long minutes = (interval - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
    		String dMinutes = minutes + "";
    		if (minutes < 10) {
    			dMinutes = "0" + minutes;
    		}
    		long seconds = (interval - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
    		String dSeconds = seconds + "";
    		if (seconds < 10) {
    			dSeconds = "0" + seconds;
    		}
    		if(days >= 30) {
    			dDays = "6";
    		}
    		surplusDate = "该商品还有" + dDays + "天" + dHours + "小时" + dMinutes + "分" + dSeconds + "秒下架";
    	}
    	return surplusDate;
    }
    // 定时器
    private void setTimer(){
    	// The Handler is created on the constructing thread, normally the UI thread. The TimerTask
    	// runs on the Timer's own thread, so it posts to the Handler rather than touching the
    	// TextView directly.
    	mHandler = new Handler(){
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			// The clock advances by a fixed second per tick instead of being read again, so
    			// each tick moves the countdown down by exactly one second.
    			mCurrenDate = mCurrenDate + 1000;
    	    	tvOnlineDetailTime.setText(getExpireDate(mItemTo.expireDate));
    		};
    	};
    	mTimer = new Timer();
    	mTimerTask= new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
    	// First tick after 10 ms, then every 1000 ms. The timer is cancelled when the view is
    	// detached from its window and started again when it is attached.
    	mTimer.schedule(mTimerTask, 10, 1000);
    }
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// mHandler is non-null only after setTimer has run once, so an item that never counted
    	// down is not restarted; a null mTimer means a detach cancelled it. The clock is read
    	// again because ticks were missed while the view was detached.
    	if (mHandler != null && mTimer == null) {
    		mCurrenDate = System.currentTimeMillis();
    		setTimer();
    	}
    }
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    	if (mHandler != null) {
    		// Drops any tick already queued, so no text update lands after detach.
    		mHandler.removeMessages(0);
    	}
    }
    //显示商品已下架或已售出view
    private void showmFeatureProdView(){
    	// A flag records that the panel was added, so the featured view is added once even
    	// though dealTO can call this twice.
    	if(!mFeatureProdAdded){
        	mFeatureProdAdded = true;
        	mFeatureProdLayout.setVisibility(View.VISIBLE);
        	FeaturedProdView featuredView = new FeaturedProdView(mContext, mItemTo);
        	mFeatureProdView.addView(featuredView);
        }
    }
}
