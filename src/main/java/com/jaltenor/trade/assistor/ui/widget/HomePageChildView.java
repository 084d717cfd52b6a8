/*
 * Builds one game's page for the home pager: a game icon on top and a row of tappable module tiles
 * below, filled from that game's area data. On construction it looks for cached area data for the
 * game and, if found, builds the tiles from it at once. initializationData fetches fresh area
 * data, adds it to the cache and rebuilds the tiles. Taps on the icon or on the first tile open
 * the game's item list. Other tiles open a news screen, a web view or the browser, chosen by the
 * module's name and url. The mInitialization flag records that the tiles were built, and
 * HomePageView reads it to decide whether a fetch is still needed.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.constant.DataConstant;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AreaListTO;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameModulesItemTo;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.AreaNewsActivity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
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

public class HomePageChildView extends LinearLayout {
	private HomeImageView mIconBackGround;
	private LinearLayout mHomeChildLayout;
	/**
	 * Holds the game this page shows and is cast to GameListDetialTO wherever it is used. With the
	 * one-argument constructor it stays null, so the cache lookup and initializationData do
	 * nothing.
	 */
	private Object mObject;
	/**
	 * Set to true by initDynamicBody, whether the data came from the cache or from the network; it
	 * is never set back to false in this class.
	 */
	private boolean mInitialization;
	/**
	 * Text colours for module tiles, picked by tile position; filled by initColor before any tile
	 * is built.
	 */
	private int[] mColor;
	private View mView;
	private Context mContext;

	public HomePageChildView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public HomePageChildView(Context context, Object object) {
		super(context);
		mContext = context;
		mObject = object;
		init();
	}

	/**
	 * Order matters: the inflated views and the colour table must exist before
	 * initHistoryChangeData, because restoring from the cache calls initDynamicBody, which writes
	 * into mHomeChildLayout and mIconBackGround and reads mColor.
	 */
	private void init() {
		mView = View.inflate(mContext, R.layout.home_page_child_view, null);
		mHomeChildLayout = (LinearLayout) mView
				.findViewById(R.id.home_page_view_child);
		mIconBackGround = (HomeImageView) mView
				.findViewById(R.id.home_page_view_icon);
		addView(mView);
		initColor();
		setEvent();
		initHistoryChangeData();
	}

	private void initColor() {
		mColor = new int[] {
				mContext.getResources().getColor(
						R.color.home_view_page_font_color1),
				mContext.getResources().getColor(
						R.color.home_view_page_font_color2),
				mContext.getResources().getColor(
						R.color.home_view_page_font_color3),
				mContext.getResources().getColor(
						R.color.home_view_page_font_color4),
				mContext.getResources().getColor(
						R.color.home_view_page_font_color5),
				mContext.getResources().getColor(
						R.color.home_view_page_font_color6) };
	}

	private void setEvent() {
		mIconBackGround.setOnClickListener(defaultListener);
	}

	/**
	 * Rebuilds the tiles from the cached area list when it holds an entry for this game. A missing
	 * or unreadable cache gives null, and the method then returns with the body left empty.
	 */
	private void initHistoryChangeData() {
		GameListDetialTO to = (GameListDetialTO) mObject;
		if (to != null) {
			List<AreaListTO> array = readHistory(mContext);
			if (array == null) {
				return;
			}
			for (AreaListTO item : array) {
				// The game id is numeric on the game object but a String on the area object, so it
				// is turned into a string before comparing; the first matching entry wins.
				if (("" + to.id).equals(item.id)) {
					initDynamicBody(item); // 初始化数据
					break;
				}

			}

		}
	}

	/**
	 * Starts a network load of this game's area data through DetailModel. When data arrives,
	 * onChanged stores it in the cache and then rebuilds the tiles. Load errors are only printed.
	 * An exception thrown while handling the data is printed and also shown as a long toast. Each
	 * call starts a new load with a new listener, so callers check getInitialization first.
	 */
	@SuppressWarnings("rawtypes")
	public void initializationData() {
		GameListDetialTO to = (GameListDetialTO) mObject;
		if (to != null) {
			final String gameId = "" + to.id;
			final DetailModel detail = new DetailModel<AreaListTO>(JaltenorApp
					.get().getRequestQueue(), UriHelper.getGameAreaUri(gameId,
					""), JaltenorApp.get().getApiContext(), true, false);
			detail.addChangedListener(new ChangedListener() {
				@Override
				public void onError(Throwable ex) {
					ex.printStackTrace();
				}

				public void onChanged() {
					try {
						AreaListTO to = (AreaListTO) detail.getData();
						if (to != null) {
							writeHistory(to, mContext);
							initDynamicBody(to);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络数据加载错误", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			detail.startLoad();
		}
	}

	/**
	 * Builds the tile row from the area data. It clears old tiles first, so a rebuild from the
	 * network after a rebuild from the cache does not add the tiles twice. It resets the icon to a
	 * placeholder, loads picUrl over it when one is given, and marks the page as initialized
	 * before the tiles exist.
	 */
	private void initDynamicBody(AreaListTO to) {
		ArrayList<GameModulesItemTo> tmpList = new ArrayList<GameModulesItemTo>();
		mHomeChildLayout.removeAllViews();
		mIconBackGround.getImageView().setBackgroundResource(
				R.drawable.icon_null_game);
		setInitialization(true);
		if (to.picUrl != null) {
			DetailBinderFactory.bindIconFromGallery(
					mIconBackGround.getImageView(), to.picUrl,
					DataConstant.defaultIcon3, false, 1);
		}
		if (to.gameModulesList != null) {
			// For a client-only game the icon is disabled and no default tile is added. Otherwise,
			// if there is at least one module, a default tile with an empty url is put first.
			// Example: modules [A, B] give tiles [default, A, B], while client-only gives [A, B].
			boolean flag = to.isOnlyClient;
			if (flag) {
				mIconBackGround.setEnabled(false);
			} else if (to.gameModulesList.size() > 0) {
				GameModulesItemTo defaultTo = new GameModulesItemTo();
				defaultTo.name = "交易专区";
				defaultTo.url = "";
				tmpList.add(defaultTo);
			}
			tmpList.addAll(to.gameModulesList);
			LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int padding = (int) mContext.getResources().getDimension(
					R.dimen.main_internal_padding_margins);
			// One LayoutParams object with equal left and right margins is shared by every tile in
			// the row.
			layoutLP.rightMargin = padding;
			layoutLP.leftMargin = padding;
			int size = tmpList.size();
			for (int i = 0; i < size; i++) {
				GameModulesItemTo item = tmpList.get(i);
				LinearLayout layout = new LinearLayout(mContext);
				layout.setBackgroundResource(R.drawable.home_view_function_bg);
				layout.setLayoutParams(layoutLP);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				layout.setTag(item);
				TextView nameView = new TextView(mContext);
				nameView.setGravity(Gravity.CENTER_HORIZONTAL);
				// Colour is taken by position and repeats from the first colour once the
				// colours run out.
				nameView.setTextColor(mColor[i % mColor.length]);
				nameView.setPadding(0, UiUtils.getIntForScalX(mContext, 3), 0,
						0);
				nameView.setTextSize(14.0f * JaltenorApp.SCALE_X
						/ JaltenorApp.DENSITY);
				if (TextUtils.isNotEmpty(item.name)) {
					// Names longer than two characters are split over two lines, the first two
					// characters and then the rest. For example, a five-character name shows 2
					// characters and then 3. The negative top padding on the second line pulls it
					// up toward the first. An empty or null name leaves the tile without text.
					if (item.name.length() > 2) {
						nameView.setText(item.name.substring(0, 2));
						layout.addView(nameView);
						TextView nameSuffixView = new TextView(mContext);
						nameSuffixView.setTextColor(mColor[i % mColor.length]);
						nameSuffixView.setPadding(0,
								UiUtils.getIntForScalX(mContext, -3), 0, 0);
						nameSuffixView.setGravity(Gravity.CENTER_HORIZONTAL);
						nameSuffixView.setTextSize(14.0f * JaltenorApp.SCALE_X
								/ JaltenorApp.DENSITY);
						nameSuffixView.setText(item.name.substring(2,
								item.name.length()));
						layout.addView(nameSuffixView);
					} else {
						nameView.setText(item.name);
						layout.addView(nameView);
					}
				}
				// Only the first tile of a game that is not client-only opens the game list. Every
				// other tile, including index 0 of a client-only game, goes through action, which
				// routes by the tile's tagged module.
				if (!flag && i == 0) {
					layout.setOnClickListener(defaultListener);
				} else {
					layout.setOnClickListener(itmeListener);
				}
				mHomeChildLayout.addView(layout);
			}
		}
	}

	OnClickListener defaultListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 进入区服的游戏列表界面
			actionToGameList();
		}
	};
	OnClickListener itmeListener = new OnClickListener() {
		@Override
		public void onClick(View v) { // 根据互动媒体里的连接，跳到对应的界面
			action(v);
		}
	};

	/**
	 * Opens the game item list for this page's game and passes fromHome=true along with the id and
	 * title.
	 */
	private void actionToGameList() {
		// 进入区服的游戏列表界面
		GameListDetialTO to = (GameListDetialTO) mObject;
		Intent intent = new Intent(mContext, GameItemActvity.class);
		intent.putExtra("gameId", to.id);
		intent.putExtra("title", to.title);
		intent.putExtra("fromHome", true);
		mContext.startActivity(intent);
	}

	/**
	 * Two fixed module names open AreaNewsActivity with the game id and the module name as its
	 * type. Any other module is routed by its url.
	 */
	private void action(View v) {
		GameListDetialTO to = (GameListDetialTO) mObject;
		GameModulesItemTo item = (GameModulesItemTo) v.getTag();
		if (item.name.equals("活动资讯") || item.name.equals("攻略技巧")) {
			Intent intent = new Intent();
			intent.setClass(mContext, AreaNewsActivity.class);
			intent.putExtra("id", "" + to.id);
			intent.putExtra("type", item.name);
			mContext.startActivity(intent);
		} else {
			// 新闻链接用webview打开，其他用浏览器打开
			if (Pattern.matches(".*/appserver/news/\\d+$", item.url)) {
				// Pattern.matches must match the whole url, so it has to end in /appserver/news/
				// followed by digits. For example, ".../appserver/news/123" is fetched as JSON and
				// shown in WebviewActivity, while ".../appserver/news/123?a=1" goes to the
				// browser.
				DetailModelUtil.getData(Uri.parse(item.url), null,
						new AbstractDataCallback<JSONObject>(null, mContext) {
							@Override
							public void onSuccess(JSONObject t) {

							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int resultCode, String resultMsg) {
								// Only resultCode 200 opens the web view. A missing content field
								// becomes an empty string, and a missing title falls back to the
								// fixed default text.
								if (resultCode == 200) {
									String content = t.optString("content", "");
									String title = t.optString("title",
											"魔游游手机助手");
									// 进入用WebView的显示界面activity
									Intent intent = new Intent(mContext,
											WebviewActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("content", content);
									mContext.startActivity(intent);

								}
							}
						});
			} else {
				// Every url that is not a news url is handed to Utils with the game title, which
				// opens it in the browser.
				Utils.startBrowserWithLoginInfo(item.url, to.title, false);
			}
		}
	}

	public void setInitialization(boolean initialization) {
		mInitialization = initialization;
	}

	public boolean getInitialization() {
		return mInitialization;
	}

	public HomeImageView getImgView() {
		return mIconBackGround;
	}

	/**
	 * Adds the area data to the cached list and saves the whole list again. If an entry with the
	 * same id is already stored, the list is saved unchanged, so the first copy stored for a game
	 * stays in the cache. The list is Java-serialized, Base64-encoded and stored as one preference
	 * string, which readHistory reverses.
	 */
	private void writeHistory(AreaListTO to, Context context) {
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		boolean flag = false;
		List<AreaListTO> tmpArray = readHistory(mContext);
		if (tmpArray == null) {
			tmpArray = new ArrayList<AreaListTO>();
		}
		for (AreaListTO tmp : tmpArray) {
			if (tmp.id.equals(to.id)) {
				flag = true;
			}
		}
		if (!flag) {
			tmpArray.add(to);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(tmpArray);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String productBase64 = new String(Base64.encode(baos.toByteArray(),
				Base64.DEFAULT));
		pu.saveString("KEY_GAME_ADV_KEY", productBase64);
	}

	/**
	 * Reads back the list saved by writeHistory. When nothing is stored yet, or the stored bytes
	 * cannot be deserialized, the exception is printed and null is returned. Callers take null as
	 * meaning there is no cache.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<AreaListTO> readHistory(Context context) {
		ArrayList<AreaListTO> array = null;
		PreferenceUtil pu = PreferenceUtil.getInstance(context);
		String productBase64 = pu.getString("KEY_GAME_ADV_KEY", "");
		byte[] base64Bytes = Base64.decode(productBase64.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			array = (ArrayList<AreaListTO>) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return array;
	}

}
