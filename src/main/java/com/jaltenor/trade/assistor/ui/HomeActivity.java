/*
 * Builds the app's home screen: a scroll view holding an auto-advancing image advert gallery with
 * a dot indicator, a dynamic advert area and four shortcut buttons that open other screens. Advert
 * items come from a Base64 Java-serialized cache in preferences, or from a network load that
 * writes that cache on success. An alarm-driven runnable advances the gallery; it is armed in
 * onResume, cleared in onPause and restarted on touch. Pressing back twice within five seconds
 * clears the advert caches and broadcasts an exit.
 */
package com.jaltenor.trade.assistor.ui;

import BroadcastHelper.BroadcastHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.util.Alarm;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.HomeTopAdGalleryAdapter;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.data.to.AdvTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.DGGallery;
import com.jaltenor.trade.assistor.ui.widget.HomePageView;
import com.jaltenor.trade.assistor.ui.widget.ImageAdGallery;
import com.jaltenor.trade.assistor.ui.widget.ImageAdGalleryDotClip;
import com.jaltenor.trade.assistor.ui.widget.PagerScrollView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.GameUtil;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UiUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	//----------------------------首页充值广告, 首页默认充值商品图标 相关变量定义开始---------------------------------
	private ImageAdGalleryDotClip mDot;// 游戏充值广告指示器
	private ImageAdGallery mImageAdGallery;// 游戏充值广告控件

	/**
	 * Drives the gallery auto-advance with changeGalleryRunnable; it is created in initAdvModel,
	 * so onPause and onResume rely on the view having been built first.
	 */
	private Alarm mGalleryAlarm;
	/**
	 * Time of the last back press in System.currentTimeMillis units; 0 means no press yet, so the
	 * first press never exits.
	 */
	private long mLastExitTime = 0;	// 上一次退出的时间

	/**
	 * Each tick moves the gallery to its next item and then calls start on the alarm again, so
	 * cycling continues until onPause clears it.
	 */
	private Runnable changeGalleryRunnable = new Runnable() {// 广告控件的演示效果
		public void run() {
			mImageAdGallery.setGalleryChange();
			mGalleryAlarm.start();
		}
	};
	//----------------------------首页充值广告, 首页默认充值商品图标 相关变量定义 结束---------------------------------

	private LinearLayout mViewPageLayout; // 充值广告
	// 底部四个按钮
	private LinearLayout mTransactionGameLayout; // 交易游戏币按钮
	private LinearLayout mPrepaidRechargeLayout; // 话费直充 
	private LinearLayout mAccountRechargeLayout; // 账号充值
	private LinearLayout mBuyingQbitLayout; // 申购Q点
	// 详细商品
	private HomePageView mHomePageView; // 动态充值广告
	
    

	private PagerScrollView mScrollView;
	private PreferenceUtil mUtil;
	private Context mContext;
	
	/**
	 * Static and shared by every instance; each failed parse in the advert listener spends one
	 * retry, and onResume puts it back to 3.
	 */
	public static int minRetry = 3; // 网络重试次数
	
	// 是否第一次启动 
	private static final String KEY_IS_FIRST = "KEY_IS_FIRST"; // 是否第一次启动的key


	@Override
	protected View getMainView() {
		// Returns null because the content view is built in getMainViewInOnCreateMethod instead.
		return null;
	}

	/** 引导页--start */


	private View initGuideView() {
		// A gallery of exactly three full-size guide pages, one drawable per position from
		// getView; convertView is reused when the gallery supplies one.
		final DGGallery gallery = new DGGallery(this); // 当屏数为 3，引导影像
		gallery.setFadingEdgeLength(0);
		gallery.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		gallery.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new View(HomeActivity.this);
				}

				switch (position) {
				case 0:
					convertView.setBackgroundResource(R.drawable.guide_1);
					break;
				case 1:
					convertView.setBackgroundResource(R.drawable.guide_2);
					break;
				case 2:
					convertView.setBackgroundResource(R.drawable.guide_3);
					break;
				}
				return convertView;
			}

		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only a tap on the last page (position 2) ends the guide: it removes the gallery,
				// stores KEY_IS_FIRST as false and makes every remaining child of the parent
				// layout visible again.
				if (arg2 == 2) {
					RelativeLayout layout = getParentView();
					layout.removeView(gallery);
					PreferenceUtil.getInstance(HomeActivity.this).saveBoolean(
							KEY_IS_FIRST, false);
					// 把隐藏的View显示出来
					for (int i = 0; i < layout.getChildCount(); i++) {
						layout.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}
			}
		});
		return gallery;
	}

	/** 引导页--end */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		JaltenorApp.get().setCurrentActivity(this);
		
		// 检测网络连接状态
		boolean needCheckWifiState = getIntent().getBooleanExtra("needCheckWifi", false);
		// The toast appears only when the caller passed needCheckWifi=true and both the Wi-Fi
		// check and the general connectivity check return false.
		if (needCheckWifiState && !Utils.isWifi() && !Utils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络不给力啊，请检查网络后再试", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		
		// On screens where isGreater854x480 returns false, the inherited bottomMargin is set to
		// -15.
		if (!UiUtils.isGreater854x480()) {
			bottomMargin = -15;
		}
		
		mContext = this;
		mUtil = PreferenceUtil.getInstance(mContext);
		 
		
	
			// mScrollView must be assigned before init runs, because every init step finds its
			// views inside it.
			mScrollView = (PagerScrollView) View.inflate(getApplicationContext(), R.layout.home_activity, null);
			mScrollView.smoothScrollTo(0, 0);
			init();
			return mScrollView;
		

	}

	private void init() {
		// The order matters: initAdvModel creates mGalleryAlarm and mDot, which initAdvData,
		// onResume and onPause use later.
		initAdvModel(); // 设置图片广告数据
		initDynamicViewPage(); // 设置动态广告
		initBottomLayout(); // 初始化 底部 四个按钮事件
	}

	/***
	 * 初始画广告界面
	 * 
	 */
	private void initAdvModel() {
		// 广告数据控件初始化
		mDot = (ImageAdGalleryDotClip) mScrollView.findViewById(R.id.home_view_image_ad_gallerydot);
		
		// 广告播放图片控件 / 默认充值按钮图标
		mImageAdGallery = (ImageAdGallery) mScrollView.findViewById(R.id.home_view_image_ad_gallery);
		// 自动播放动画初始化
		mGalleryAlarm = new Alarm(this,"JALTENOR_GALLERY_ALARM_TAG",changeGalleryRunnable);
		mGalleryAlarm.setAction("JALTENOR_GALLERY_ALARM_ACTIOIN");
		// The interval is 4 * 1000 = 4000, passed as a long.
		mGalleryAlarm.setInterval(4 * 1000L);
		
		// A non-empty cached list is shown straight away with no network request; an empty list,
		// or one that failed to read, falls through to the network load.
		ArrayList<AdvItemTO> galleryImageList = readHistory();
		if(galleryImageList != null && galleryImageList.size() > 0){
			initAdvData(galleryImageList);
		} else {
			// 从Http请求中拿数据
			final DetailModel<AdvTO> detail = new DetailModel<AdvTO>(
					JaltenorApp.get().getRequestQueue(), UriHelper.getAdvUri(),
					JaltenorApp.get().getApiContext());

			detail.addChangedListener(new ChangedListener() {
				@Override
				public void onError(Throwable ex) {
					ex.printStackTrace();
				}

				@Override
				public void onChanged() {
					try {
						/**
						 * 获取网络请求成功的数据
						 */
						List<AdvItemTO> galleryImageList = detail.getData().imageAdvList;
						if(galleryImageList != null){
							// 1 持久化记录成功的广告
							// 2 初始化广告
							writeHistory(galleryImageList);
							initAdvData(galleryImageList);
						}
					} catch (Exception e) {
						// If reading or showing the data throws, the load restarts while retries
						// remain. With minRetry at 3, there are three reloads, and after that a
						// failure is dropped silently.
						if (minRetry > 0) {
							minRetry--;
							detail.startLoad();
						}
					}
				}
			});
			// The listener is registered before startLoad so that no change notification is
			// missed.
			detail.startLoad();
		}
	}
	
	
	
	private void initAdvData(final List<AdvItemTO> galleryImageList){
		
		// Looks up the same view id as mImageAdGallery and attaches an adapter over the given
		// list, replacing any earlier adapter.
		ImageAdGallery imageAdGallery = (ImageAdGallery) mScrollView.findViewById(R.id.home_view_image_ad_gallery);
		final HomeTopAdGalleryAdapter galleryAdapter = new HomeTopAdGalleryAdapter(mContext);
		galleryAdapter.setResource(galleryImageList);
		imageAdGallery.setAdapter(galleryAdapter);
		
		// 广告正文 单击事件
		imageAdGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				
				// Items that are not AdvItemTO are ignored.
				if(galleryAdapter.getItem(arg2) instanceof AdvItemTO) {
					AdvItemTO to = (AdvItemTO)galleryAdapter.getItem(arg2);
					
					// The branches are checked in order. An item with no icon only shows a wait
					// message. A URL containing the new-year news path goes to that activity, or
					// to login if signed out. Any other URL ending in /appserver/news/ plus digits
					// is fetched as JSON. Everything else opens the browser. The literal path also
					// matches the digit pattern, so its branch has to come first.
					if (to.icon == null) 
					{						
						Toast.makeText(mContext, "加载中，稍候再试", Toast.LENGTH_LONG).show();
					} 
					else if (TextUtils.isNotEmpty(to.url) && to.url.contains("appserver/news/1789"))
					{
						// 出先在新年广告中时
						if (JaltenorApp.isLogin) 
						{
							Intent intent = new Intent(mContext, ChineseNewYearActivity.class);
							startActivity(intent);
						}
						else 
						{
							// 未登录时先跳到登录页，登录后进入新年活动
							Intent intent = new Intent(mContext, LoginActivity3.class);
							intent.putExtra("KEY_INTENT_WHICH_ACTIVITY","CHINESE_NEWYEAR_ACTVITY");
							startActivity(intent);
							//提示
							Toast.makeText(mContext, "只有登录了才能参加活动哦", Toast.LENGTH_SHORT).show();
						}
					} else if (to.url != null && Pattern.matches(".*/appserver/news/\\d+$", to.url)){
						// 跳到内链
						DetailModelUtil.getData(Uri.parse(to.url), null, new AbstractDataCallback<JSONObject>(null, HomeActivity.this) {
							@Override
							public void onSuccess(JSONObject t) {
							}
							@Override
							public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
								// Only a result code of 200 opens the web view, using the content
								// and title from the JSON; a missing title falls back to the
								// default, and a missing content to an empty string.
								if(resultCode == 200){
									String content = t.optString("content","");
									String title = t.optString("title","魔游游手机助手");
									Intent intent = new Intent(mContext, WebviewActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("content", content);
									startActivity(intent);
								}
							}
						});
					} else {
						// This is also reached when to.url is null, because both URL branches
						// above need a non-null URL.
						Utils.startBrowserWithLoginInfo(to.url,to.title, false);
					}
				}
			}
		});

		
		// The dots are set only when there is at least one item; for example, five items give five
		// dots, and selecting item 2 highlights dot 2 through the listener below.
		int count = galleryImageList.size(); // 广告数量
		// 设置广告画面的指示器
		if (count != 0) {
			mDot.setDot(count);
		}
		mImageAdGallery.setGalleryItemSelectedLsn(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mDot.setPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 初始化动态广告
	 */
	private void initDynamicViewPage() {
		mViewPageLayout = (LinearLayout) mScrollView.findViewById(R.id.home_view_page_layout);
		// Clearing first lets onResume call this again without stacking a second HomePageView.
		mViewPageLayout.removeAllViews();
		
		int padding = UiUtils.getIntForScalX(mContext, 5);
		
		// The padding is scaled first and then used in the width sum before that sum is scaled
		// again. If padding scales to 5, the width is scaled from 470, and the height from 360.
		LinearLayout.LayoutParams fPl = new LinearLayout.LayoutParams(UiUtils.getIntForScalX(mContext, 480 - padding * 2), UiUtils.getIntForScalX(mContext, 360)); 
		fPl.setMargins(padding, 0, padding, 0); 
		fPl.gravity = Gravity.CENTER;
		
		mHomePageView = new HomePageView(mContext);
		mViewPageLayout.addView(mHomePageView);
		mViewPageLayout.setLayoutParams(fPl);
	}

	/**
	 * 初始化首页底部四个点击事件
	 */
	private void initBottomLayout() {
		mTransactionGameLayout = (LinearLayout) 	mScrollView.findViewById(R.id.home_view_bottom_transaction_game);
		mPrepaidRechargeLayout = (LinearLayout) 	mScrollView.findViewById(R.id.home_view_bottom_prepaid_recharge);
		mAccountRechargeLayout = (LinearLayout) 	mScrollView.findViewById(R.id.home_view_bottom_account_recharge);
		mBuyingQbitLayout = (LinearLayout) 	  		mScrollView.findViewById(R.id.home_view_bottom_buying_q_bit);
		
		// Each button gets its listener field. The Q-point and phone recharge buttons open
		// CardSellActivity directly with flag 3 or flag 0, without checking login.
		mTransactionGameLayout.setOnClickListener(mBuyGameBtnOnListener);
		mPrepaidRechargeLayout.setOnClickListener(mPrepaidRechargeOnListener);
		mAccountRechargeLayout.setOnClickListener(mToRechargeOnListener);
		mBuyingQbitLayout.setOnClickListener(mmBuyingQbitOnListener);
	}

	/**
	 * 交易游戏币点击事件
	 */
	View.OnClickListener mBuyGameBtnOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, GameActvity.class);
			intent.putExtra("fromHome", true);
			intent.putExtra("KEY_INTENT_WHICH_ACTIVITY","GAME_ITEM_ACTVITY");
			startActivity(intent);
		}
	};

	/**
	 * 话费直充点击事件
	 */
	View.OnClickListener mPrepaidRechargeOnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Flag 0 tells CardSellActivity to open in phone recharge mode; the Q-point button
			// uses 3.
			intent.putExtra("flag", 0);
			intent.putExtra("fromHome", true);
			intent.setClass(mContext, CardSellActivity.class);
			startActivity(intent);
			}
	};

	/**
	 * 账户充值点击事件
	 */
	View.OnClickListener mToRechargeOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doAction(RechargeActivity2.class,"RECHARGE_ACTIVITY","0");
		}
	};

	/**
	 * 申购Q点点击事件
	 */
	View.OnClickListener mmBuyingQbitOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("flag", 3);
			intent.putExtra("fromHome", true);
			intent.setClass(mContext, CardSellActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 动态广告点击事件
	 */
	View.OnClickListener mDynamicIconOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Expects the clicked view's tag to hold an AdvItemTO; views with no tag do nothing.
			AdvItemTO to = (AdvItemTO) v.getTag();
			if (null != to) {
				Utils.startBrowserWithLoginInfo(to.url,to.title, false);
			}
		}
	};

	private void doAction(Class<?> activity,String skipActivityName,String flag) {
		Intent intent = new Intent();
			intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
					skipActivityName);
			if (flag != null) {
				// The flag is passed as a numeric string and stored as an int extra, so "0"
				// becomes 0; a non-numeric string would throw NumberFormatException here.
				intent.putExtra("flag", Integer.parseInt(flag));
			}
			// 检查用户是否已经登录，如果已经登录，则进入目标页面
			if (JaltenorApp.isLogin) {
				// When logged in, the recharge and card-sell targets are handed to
				// safetyVerification with the prepared intent instead of being started directly.
				// Any other target is started at once.
				intent.setClass(mContext, activity);
				intent.putExtra("fromHome", true);
				if("CARD_SELL_ACTIVITY".equals(skipActivityName)){
					MemberFastModifyUtil.getInstance().safetyVerification(mContext,"话费直充",intent, null);
				} else if("RECHARGE_ACTIVITY".equals(skipActivityName)){
					MemberFastModifyUtil.getInstance().safetyVerification(mContext,"账户充值",intent, null);
				} else {
					startActivity(intent);
				}
			} else {
				// When logged out, the intent is sent to the login screen instead. It still
				// carries KEY_INTENT_WHICH_ACTIVITY and the flag, but not the target class.
				intent.setClass(mContext, LoginActivity3.class);
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(intent);
			}
	}
	
	@Override
	protected void onPause() {
		// Clearing the alarm stops auto-advance while the screen is hidden; onResume arms it
		// again.
		super.onPause();
		// 暂停自动播放播放广告
		mGalleryAlarm.clearAlarm();
	}

	// 触摸广告时重新开始自动播放
	protected void addListener() {
		// Returning false leaves the touch to the gallery's own handling; the touch only restarts
		// the alarm.
		mImageAdGallery.setOnTouchLsn(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGalleryAlarm.start();
				return false;
			}
		});

	}


	@Override
	protected void onResume() {

		// The retry budget is reset before super.onResume so that each return to the screen allows
		// three more reloads.
		minRetry = 3; // 初始化网络重试次数
		super.onResume();

		getNavigationBarWidget().setVisibility(View.GONE);
		JaltenorApp.get().setCurrentActivity(this);

		removeLoadingBar();
		
		// initAlarm runs only when the alarm has not started, and start only when nothing is
		// pending, so repeated resumes do not arm it twice.
		if (!mGalleryAlarm.isStarted()) {
			mGalleryAlarm.initAlarm();
		}
		if (!mGalleryAlarm.isPending()) {
			mGalleryAlarm.start();
		}
		
		addListener();
		
		// 数据变更后，重新初始化动态广告数据
		boolean isChange = GameUtil.getChangeDataFlag(mContext);
		// The dynamic area is rebuilt only when GameUtil reports changed data, and the flag is
		// cleared afterwards so it rebuilds once per change.
		if (isChange) {
			initDynamicViewPage();
			GameUtil.saveChangeDataFlag(mContext, false);	
		}

	}

	public void onLoginOut() {
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Presses less than 5000 ms apart exit. For example, a press at 10000 stores the time and
		// a press at 13000 exits, while a press at 16000 would only show the toast again and store
		// 16000.
		if(currentTime - mLastExitTime < 5 * 1000){
			clearHoameGameData();
			
			// 5秒内连按两次返回键则退出
			BroadcastHelper.sendExit();
			JaltenorApp.isDoubleExit = true;
		} else {
			mLastExitTime = currentTime;
			Toast.makeText(this, "再按一次退出手游交易助手", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 清除存储的游戏广告与首页广告缓存
	 */
	private void clearHoameGameData(){
		// Removing both advert keys makes readHistory come back empty on the next launch, so the
		// home adverts are fetched fresh.
		mUtil.remove("KEY_GAME_ADV_KEY");
		mUtil.remove("KEY_HOME_ADV");
	}
	
	/**
	 * 持久化 缓存的广告数据
	 * @param galleryImageList 广告数据
	 */
	private void writeHistory(List<AdvItemTO> galleryImageList){
		if (galleryImageList != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
            try {
				// The list is written with Java serialization and stored as Base64 text under
				// KEY_HOME_ADV; readHistory reverses the same two steps.
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(galleryImageList);
			} catch (IOException e) {
				e.printStackTrace();
			}
            String productBase64=new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT)); 
			mUtil.saveString("KEY_HOME_ADV", productBase64);
		}
	}
	
	/**
	 * 获取缓存的广告
	 * @return 广告数据
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<AdvItemTO> readHistory(){
		 // Any stream or class error is printed and leaves the array null.
		 ArrayList<AdvItemTO> array = null;
		 String productBase64 = mUtil.getString("KEY_HOME_ADV", "");
         byte[] base64Bytes = Base64.decode(productBase64.getBytes(), Base64.DEFAULT); 
         ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes); 
         ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
	        array =	(ArrayList<AdvItemTO>) ois.readObject();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
        // A null result is replaced with an empty list, so callers get an empty list rather than
        // null.
        if(array == null){
			array = new ArrayList<AdvItemTO>();
		}
		return array;
	}
	
}
