/*
 * Shows a six-block ladder animation while startup work runs in parallel. That work is an upgrade
 * check, auto login with saved credentials, loading the custom and home game lists, and starting
 * push. A background thread posts clip indices to a main-thread handler and decides when to post
 * DO_ACTION. Once a cached game history exists, the thread posts it after about 3 seconds; it
 * always posts it after 15 seconds as a fallback. The game-list chain posts DO_ACTION itself when
 * it finishes or fails. action() then opens HomeActivity and finishes this screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListTO;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.widget.SplashClip;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.GameUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {

	private SplashClip mSplashClip;// 加载自定义梯子

	/**
	 * Each clip is shown for 300 ms, so one sweep of six takes about 1800 ms.
	 */
	private final int Splash_Clip_Nums = 6;// 梯子块数目
	private Handler mHandler;// 主线程消息处理handler
	private final long Time_Millis = 3000;// 时间间隔
	private Context mContext;// 上下文
	/**
	 * -1 cannot collide with the clip indices 0 to 5 that share the same handler.
	 */
	private final int DO_ACTION = -1;// 执行动作
	private Thread mAnimationThread;// 线程－播放动画
	/**
	 * Keeps the animation loop running; action() clears it, so later DO_ACTION messages are
	 * ignored and home opens only once.
	 */
	private boolean mThreadState = true;// 动画播放状态
	private ArrayList<GameListDetialTO> mLocalGames;
	/**
	 * Set to true only when a non-empty game history is already cached, which allows the early
	 * 3-second exit.
	 */
	private boolean mReadCashState = false;
	private long mInitTime = 0;
	private long mOffsetTime = Time_Millis;// 时间间隔
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JaltenorApp.isOpen = true;
		mContext = this;
		mInitTime = System.currentTimeMillis();
		mLocalGames = new ArrayList<GameListDetialTO>();
		setContentView(R.layout.splash_activity_layout);
		// 重载headerValue
		JaltenorApp.get().rebuildHeaderValue();
		// 检测游戏大厅升级
		Utils.saveUpgradeInfo(null);
		initView();
		initData();
		playAnimation();
		autoLogin();
		List<GameListDetialTO> customList = GameUtil.readHistory(mContext);
		// An empty or missing history means the custom game list must be fetched first; a
		// non-empty one lets the timer alone start home.
		if (customList != null) {
			if (customList != null && customList.size() == 0) {
				initCustonGame();
			} else {
				mReadCashState = true;
			}
		} else {
			initCustonGame();
		}
		// 百度推送初始化
		PushManager.startWork(getApplicationContext(), 0, BaiduUtils.getMetaValue(this, "api_key"));
	}

	/** 初始化控件 */
	private void initView() {
		mSplashClip = (SplashClip) findViewById(R.id.splash_clip_view);
	}

	/** 初始化数据 */
	private void initData() {
		mSplashClip.setNumClip(Splash_Clip_Nums);
		// Messages carry either DO_ACTION or the index of the clip to highlight.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DO_ACTION:
					if (mThreadState) {
						action();
					}
					break;
				default:
					mSplashClip.setCurrentClip(msg.what);
					break;
				}
			};
		};
	}

	/**
	 * Every key is reported as unhandled without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** 动画播放方法 */
	private void playAnimation() {
		mAnimationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mThreadState) {
					for (int i = 0; i < Splash_Clip_Nums; i++) {
						mHandler.sendEmptyMessage(i);
						try {
							mAnimationThread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Checks run after each full sweep: at about 1800 ms the 3000 ms limit is not
					// reached, and at about 3600 ms it is, so a cached start opens home then.
					if (((System.currentTimeMillis() - mInitTime) > mOffsetTime) && mThreadState && mReadCashState) {
						mHandler.sendEmptyMessage(DO_ACTION);
					}
					// The fallback limit is 5 × 3000 = 15000 ms; the first sweep end past it is
					// about 16200 ms, so home opens then even if nothing loaded.
					if (((System.currentTimeMillis() - mInitTime) > (mOffsetTime * 5)) && mThreadState) {
						mHandler.sendEmptyMessage(DO_ACTION);
					}
				}
			}
		});
		mAnimationThread.start();
	}

	/** 启动首页面 */
	private void action() {
		// The thread is interrupted and dropped, and mThreadState is cleared, before HomeActivity
		// starts with needCheckWifi set.
		if (mAnimationThread != null) {
			if (mAnimationThread.isAlive()) {
				mAnimationThread.interrupt();
				mAnimationThread = null;
			}
		}
		mThreadState = false;
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("needCheckWifi", true);

		startActivity(intent);
		finish();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/** 自动登陆 */
	private void autoLogin() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		String username = preferenceUtil.getString("USERNAME", "");
		String password = preferenceUtil.getString(username + "_PASSWORD", "");
		boolean isSaved = preferenceUtil.getBoolean(username + "_IS_SAVE_PWD", true);

		// 缓存有效期自动登陆判断
		long old = preferenceUtil.getLong("AUTO_LOGIN_TIME", -1);
		long cur = System.currentTimeMillis();

		// 距上次自动登录超过一周则不再自动登录
		boolean certification = true;

		// A week is 7×24×60×60×1000 = 604800000 ms, which fits in an int. With the default old of
		// -1 the difference always exceeds it, so auto login runs only if a timestamp was saved
		// within the last week.
		if (cur - old >= 7*24*60*60*1000) {
			certification = false;
		}

		if (isSaved && TextUtils.isNotEmpty(username) && TextUtils.isNotEmpty(password) && certification) {
			// Saving the current time before the request moves the one-week window forward on
			// every auto login.
			preferenceUtil.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			// The stored password is passed through TextUtils.decode before it is sent.
			map.put("pwd", TextUtils.decode(password));
			map.put("deviceId",  JaltenorApp.get().getApiContext().getImei());
			Log.d("jls", JaltenorApp.get().getApiContext().getImei());
			final DetailModel<LoginTO> detail = new DetailModel<LoginTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getLoginUri(), JaltenorApp.get().getApiContext(), map);
			DetailModelUtil.getData(detail, new AbstractDataCallback<LoginTO>(null, mContext) {
				@Override
				public void onSuccess(LoginTO to) {
					try {
						isAcceptLogin(to);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable arg0) {
					super.onError(arg0);
				}

				@Override
				public void onLoaded() {

				}

				@Override
				public void onStartLoading() {

				}

			});
		}
	}

	private String getRatingAddedKey() {

		return "TOKEN";
	}

	private void isAcceptLogin(LoginTO to) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		// Session fields are set only for resultCode 200; any other response leaves the app logged
		// out.
		if (to.resultCode == 200) {
			// 发送百度账户与用户id的关系
			BaiduPushUtil pushUtil = new BaiduPushUtil(mContext);
			pushUtil.addBaiduCloudUser(String.valueOf(to.userId), JaltenorApp.baiduPush_userId, JaltenorApp.baiduPush_channelId, mContext.getPackageName());
			preferenceUtil.saveString(getRatingAddedKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			app.token = to.token;
			app.uid = to.userId;
			preferenceUtil.saveLong("APPUID", app.uid);
			app.isLogin = true;
			app.nickname = to.nickname;
			app.isInitPhoneMember = to.isInitPhoneMember;
			app.startCheckNewMsg();

		}
	}

	/** 获取订制游戏 订制游戏 */
	private void initCustonGame() {
		// A failure here only prints the error, so the 15-second fallback in the animation thread
		// starts home.
		final DetailModel<GameListTO> detail = new DetailModel<GameListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getCustomGameUri( getPackageName()),
				JaltenorApp.get().getApiContext(), true, false);
		detail.addChangedListener(new ChangedListener() {

			@Override
			public void onError(Throwable ex) {
				ex.printStackTrace();
			}

			@Override
			public void onChanged() {
				try {
					GameListTO to = detail.getData();
					if (to != null && to.games != null) {
						// Writes the fetched list as history, then chains to the recommended-games
						// request.
						GameUtil.writeHistory(to.games, mContext, false);
						initHomeGames();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "网络数据加载错误", Toast.LENGTH_LONG).show();
				}
			}
		});
		detail.startLoad();
	}

	/** 获得全部游戏列表 */
	private void initHomeGames() {
		DetailModelUtil.getData(UriHelper.getGameRecommendUri(), null, new AbstractDataCallback<GameListTO>(null, mContext) {
			@Override
			public void onSuccess(GameListTO t) {
				if (t != null) {
					List<String> appPackageNames = GameUtil.loadApps(mContext);
					// Only recommended games whose package is installed on the device are
					// collected into mLocalGames.
					for (GameListDetialTO itme : t.games) {
						if (appPackageNames.contains(itme.packageName)) {
							mLocalGames.add(itme);
						}
					}
					initHomeGameData();
				}
			}

			@Override
			public void onError(Throwable arg0) {
				// A failed request starts home at once instead of waiting for the timer.
				mHandler.sendEmptyMessage(DO_ACTION);
				arg0.printStackTrace();
			}

			@Override
			public void onLoaded() {
			}

			@Override
			public void onStartLoading() {
			}
		});
	}

	/** 匹配对应的游戏 */
	private void initHomeGameData() {
		ArrayList<GameListDetialTO> mArrayData = new ArrayList<GameListDetialTO>();
		List<GameListDetialTO> array = new ArrayList<GameListDetialTO>();
		List<GameListDetialTO> linkArray = new ArrayList<GameListDetialTO>();
		array.addAll(mLocalGames);
		List<GameListDetialTO> tmpHistory = GameUtil.readHistory(mContext);
		if (tmpHistory != null) {
			// The check is true only for a package name with a suffix after the base name. In that
			// case the first history entry is put in front.
			if (JaltenorApp.get().getPackageName().length() > "com.jaltenor.trade.assistor".length() + 1 && tmpHistory.size() > 0) {
				GameListDetialTO dingzhiTo= tmpHistory.get(0);
				array.add(0,dingzhiTo);
				// A LinkedHashSet removes duplicates, as judged by the entries' equals and
				// hashCode, while keeping first-seen order.
				linkArray.addAll(new LinkedHashSet<GameListDetialTO>(array));
			} else {
				linkArray.addAll(array);
			}
			// When fewer than four entries are found, history and then default games are appended
			// to fill the list.
			if (linkArray.size() < 4) {
				linkArray.addAll(tmpHistory);
			}
		}
		if (linkArray.size() < 4) {
			List<GameListDetialTO> defaultGames = GameUtil.getDefaultGame();
			if (defaultGames != null) {
				linkArray.addAll(defaultGames);
			}
		}
		List<GameListDetialTO> tmpArray = new ArrayList<GameListDetialTO>();
		tmpArray.addAll(new LinkedHashSet<GameListDetialTO>(linkArray));
		// The first four distinct entries are saved as the new history, then home is started.
		if (mArrayData.size() == 0) {
			for (int i = 0; i < 4; i++) {
				GameListDetialTO to = tmpArray.get(i);
				mArrayData.add(to);
			}
			GameUtil.writeHistory(mArrayData, mContext, false);
		}
		mHandler.sendEmptyMessage(DO_ACTION);
	}
}
