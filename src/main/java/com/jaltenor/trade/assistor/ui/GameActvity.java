/*
 * Shows the tradable games as a list grouped by initial letter, with a letter sidebar that jumps
 * to a group and a recommended group placed first. The view is inflated and initData requests the
 * game list; on a 200 result GameUtil.getABC supplies extra games, which are copied into a "推荐游戏"
 * group and appended to the response. dealTO then builds the section keys, their start offsets and
 * a flattened list in display order. initView hands these to GameAdapter and wires the sidebar and
 * item clicks, so it must run after dealTO.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.GameAdapter;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.BladeView;
import com.jaltenor.trade.assistor.ui.widget.PinnedListView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.GameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class GameActvity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private View mRootView;
	/**
	 * Labels given to the sidebar; there is no entry for the recommended group, so the sidebar
	 * cannot jump to it.
	 */
	private String[] capitalChars = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private BladeView mLetter;
	private List<GameListDetialTO> dataList = new ArrayList<GameListDetialTO>();
	/**
	 * Section keys in display order, parallel to mPositions.
	 */
	private List<String> mIndexerCapital;
	/**
	 * Section key to the games under it; a game can sit in several sections.
	 */
	private Map<String, List<GameListDetialTO>> mMap;

	/**
	 * Start offset of each section in the flattened dataList, by index of mIndexerCapital.
	 */
	private List<Integer> mPositions;

	/**
	 * Section key to its start offset, used for sidebar jumps.
	 */
	private Map<String, Integer> mIndexer;

	private PinnedListView mListView;
	private GameAdapter mAdapter;
	/**
	 * Matches a string whose first character is a letter; anything else goes to the "#" section.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.game_actvity, null);
		initData();
		mLetter = (BladeView) mRootView.findViewById(R.id.myletterlistview);
		mLetter.setCapitalChars(capitalChars);

		return mRootView;
	}
	private void setEvent(){
		
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("交易游戏列表",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Unless the launching intent set "fromHome" to true, HomeActivity is started before this
		// screen closes.
		if (!getIntent().getBooleanExtra("fromHome", false)) {
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
		}

		finish();
	}
	/**
	 * Recommended copies from the last getABC callback; dealTO reads its size to decide whether to
	 * move the recommended section first.
	 */
	List<GameListDetialTO> gameListDetialTOs;
	@Override
	public void onClick(View v) {

	}

	private void initData() {
		Uri gameItemUri = UriHelper.getShopGameUri();
		DetailModel<GameListTO> detailModel = new DetailModel<GameListTO>(
				JaltenorApp.get().getRequestQueue(), gameItemUri, JaltenorApp
						.get().getApiContext(), null);
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<GameListTO>(null, mContext) {
					@Override
					public void onSuccess(final GameListTO t) {
						// Any other result code only shows a failure toast and builds no list.
						if (t.resultCode == 200) {
							GameUtil.userBuyGames = null; // asked again: the member may have changed since
							GameUtil.getABC(mContext,new GameUtil.GamesCallBack() {
								@Override
								public void dealGamesList(List<GameListDetialTO> list) {
									gameListDetialTOs = new ArrayList<GameListDetialTO>();
									if(list != null){
										for(GameListDetialTO gameRecommendItemTO : list){
											// Copies are made so that only the capital changes to
											// the recommended key, leaving the returned games as
											// they were.
											GameListDetialTO gameDetailTempTO = new GameListDetialTO();
											gameDetailTempTO.capital = "推荐游戏";
											gameDetailTempTO.id = gameRecommendItemTO.id;
											gameDetailTempTO.title = gameRecommendItemTO.title;
											gameListDetialTOs.add(gameDetailTempTO);
										}
										if(gameListDetialTOs.size() > 0){
											//去除重复游戏
											t.games.addAll(new LinkedHashSet<GameListDetialTO>(gameListDetialTOs));
										}
									}
								
									// Runs inside the getABC callback, so the list is built only
									// once both the game list and the extra games are in hand.
									dealTO(t);
									
									initView();
									setEvent();
								}
							});
						} else {
							Toast.makeText(mContext, "列表获取失败", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});

	}

	protected void initRecentlyVisitGames() {
	}

	/**
	 * Rebuilds all index state from scratch on each call, so stale sections from an earlier
	 * response are dropped.
	 */
	private void dealTO(GameListTO t) {
		dataList = t.games;
		mIndexerCapital = new ArrayList<String>();
		mMap = new HashMap<String, List<GameListDetialTO>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < dataList.size(); i++) {
			String firstNames = dataList.get(i).capital;
			if("推荐游戏".equals(firstNames)){
				if (mIndexerCapital.contains(firstNames)) {
					mMap.get(firstNames)
					.add(dataList.get(i));
				} else {
					mIndexerCapital.add(firstNames);
					List<GameListDetialTO> arrayList = new ArrayList<GameListDetialTO>();
					arrayList.add(dataList.get(i));
					mMap.put(firstNames, arrayList);
				}
			}else{
				// A capital may hold several comma-separated initials; "a,x" places the same game
				// under both A and X.
				String[] firstNameList = firstNames.split(",");
				for (String firstName : firstNameList) {
					// Upper-casing makes "a" and "A" land in one section; an empty piece fails
					// FORMAT and goes to "#".
					firstName = firstName.toUpperCase();
					if (firstName.matches(FORMAT)) {
						if (mIndexerCapital.contains(firstName)) {
							mMap.get(firstName)
									.add(dataList.get(i));
						} else {
							mIndexerCapital.add(firstName);
							List<GameListDetialTO> arrayList = new ArrayList<GameListDetialTO>();
							arrayList.add(dataList.get(i));
							mMap.put(firstName, arrayList);
						}
					} else {
						if (mIndexerCapital.contains("#")) {
							mMap.get("#").add(dataList.get(i));
						} else {
							mIndexerCapital.add("#");
							List<GameListDetialTO> arrayList = new ArrayList<GameListDetialTO>();
							arrayList.add(dataList.get(i));
							mMap.put("#", arrayList);
						}
					}
				}
			}
			
		}
		// String order uses UTF-16 code units, so "#" sorts before A–Z and the Chinese recommended
		// key sorts after them.
		Collections.sort(mIndexerCapital);
		// Example: keys [B, 推荐游戏, #, A] sort to [#, A, B, 推荐游戏], then the last one moves to give
		// [推荐游戏, #, A, B].
		if(gameListDetialTOs.size() > 0 ){
			//如果有推荐将推荐移到首位
			mIndexerCapital.add(0, mIndexerCapital.remove(mIndexerCapital.size() -1));
		}
		int position = 0;
		// Offsets are running totals of section sizes: sections of 2, 3 and 1 games give offsets
		// 0, 2 and 5.
		for (int i = 0; i < mIndexerCapital.size(); i++) {
			mIndexer.put(mIndexerCapital.get(i), position);// 存入map中，key为索引字母名
			mPositions.add(position);// 存入List中，为了根据下标找位置
			position += mMap.get(mIndexerCapital.get(i)).size();
		}

		// The flattened list replaces dataList so that a list position indexes the same game the
		// adapter shows.
		List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();
		for (String indexCapital : mIndexerCapital) {
			ls.addAll(mMap.get(indexCapital));
		}
		dataList = ls;
	}

	private void initView() {
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {
				// Letters with no section have no offset and are ignored.
				if (mIndexer.get(s) != null)
					mListView.setSelection(mIndexer.get(s));
			}
		});

		mListView = (PinnedListView) mRootView.findViewById(R.id.gamesDisplay);
		mAdapter = new GameAdapter(this, dataList, mIndexerCapital, mPositions);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// The clicked position is taken as an index into the flattened dataList.
				GameListDetialTO to = dataList.get(paramInt);
				Intent intent = new Intent(mContext, GameItemActvity.class);
				intent.putExtra("gameId", to.id);
				intent.putExtra("title", to.title);
				startActivity(intent);
			}
		});
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.pinned_header_listview_head, mListView, false));
	}
}
