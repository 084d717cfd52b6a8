/*
 * Shows a horizontal strip of recommended-game tiles followed by a fixed "more games" tile. The
 * games come from GameUtil.getABCC2E through a callback, which passes them to dealTO. dealTO
 * removes duplicates and tops the list up from GameUtil.getMoreGame until it reaches defaultNum
 * games. It then builds one coloured tile per game and the trailing tile. A game tile opens
 * GameItemActvity for that game, and the trailing tile opens GameActvity.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.util.GameUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class HomeRecommendGameView extends LinearLayout {

	private Context mContext;
	private View mView;
	private LinearLayout mHomeRecommendGameLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout.LayoutParams mTextViewLayoutParams;
	private int mTextPadding;
	/**
	 * The number of tiles the list is topped up to when too few games arrive.
	 */
	private static final int defaultNum = 3; // 默认要显示的个数
	/**
	 * Tile background colours, used in turn by tile index modulo 4.
	 */
	private static final int[] mRecommendGameViewBg = { R.color.home_recommend_game_view_bg_bule,
		R.color.home_recommend_game_view_bg_green,
		R.color.home_recommend_game_view_bg_buff,
		R.color.home_recommend_game_view_bg_yellow };

	public HomeRecommendGameView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Layout params and the tile container are set up before the data request, because dealTO uses
	 * both when it adds tiles.
	 */
	private void init(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.home_recommend_game_view, null);
		addView(mView);
		initViewLayoutParams();
		initView();
		initDate();
	}

	private void initView() {
		mHomeRecommendGameLayout = (LinearLayout) mView.findViewById(R.id.home_recomend_game_layout);
		mHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.home_recomend_game_scroll_layout);
		mHorizontalScrollView.scrollTo(0, 0);
	}

	private void initDate() {
		GameUtil.getABCC2E(mContext,new GameUtil.GamesCallBack() {
			@Override
			public void dealGamesList(List<GameListDetialTO> list) {
				dealTO(list);	
			}
		});
	}

	private void dealTO(List<GameListDetialTO> list) {
		// A null list is treated as empty, so all defaultNum tiles then come from the default
		// games.
		if(list==null)list=new ArrayList<GameListDetialTO>();
		// Passing the list through a LinkedHashSet drops entries the set counts as equal and keeps
		// the first-seen order.
		List<GameListDetialTO> tmplist = new ArrayList<GameListDetialTO>(new LinkedHashSet<GameListDetialTO>(list));
		// Example: one game arrives, so size is 3 - 1 = 2, and the first two default games are
		// appended. A list that already has three or more games is left as it is.
		int size = defaultNum - tmplist.size(); // 用默认数据填充text
		if (size > 0) {
			List<GameListDetialTO> defaultTmpList = new ArrayList<GameListDetialTO>();
			for (int i = 0, j = size; i < j; i++) {
				defaultTmpList.add(GameUtil.getMoreGame().get(i));
			}
			tmplist.addAll(defaultTmpList);
		}
		// A second pass drops default games that repeat a game already in the list. So if one of
		// the two added defaults equals the game that arrived, only 2 tiles remain.
		tmplist = new ArrayList<GameListDetialTO>(new LinkedHashSet<GameListDetialTO>(tmplist));
		int length = tmplist.size();
		for (int index = 0; index < length; index++) {
			GameListDetialTO itemTO = tmplist.get(index);
			TextView tv = new TextView(mContext);
			// Background colours cycle by position: tiles 0 to 3 use the four colours in order,
			// and tile 4 starts again with the first.
			tv.setBackgroundResource(mRecommendGameViewBg[index % 4]);
			tv.setText(itemTO.title);
			tv.setTextSize(14);
			TextPaint tp = tv.getPaint();
			tp.setFakeBoldText(true);
			tv.setTextColor(Color.WHITE);
			tv.setLayoutParams(mTextViewLayoutParams);
			tv.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
			tv.setGravity(Gravity.CENTER);
			tv.setTag(itemTO);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GameListDetialTO gameRecommendItemTO  = (GameListDetialTO) v.getTag();
					action(gameRecommendItemTO);
				}
			});
			mHomeRecommendGameLayout.addView(tv);
		}
		//填充更多游戏
		int count =  0;
		if(tmplist!=null){
			count =  tmplist.size();
		}
		TextView moreGameTv = new TextView(mContext);
		// The trailing tile takes the next colour in the cycle. For example, after 3 game tiles it
		// uses colour index 3.
		moreGameTv.setBackgroundResource(mRecommendGameViewBg[count % 4]);
		moreGameTv.setText("更多游戏");
		moreGameTv.setTextSize(14);
		TextPaint tp = moreGameTv.getPaint();
		tp.setFakeBoldText(true);
		moreGameTv.setTextColor(Color.WHITE);
		moreGameTv.setLayoutParams(mTextViewLayoutParams);
		moreGameTv.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
		moreGameTv.setGravity(Gravity.CENTER);
		moreGameTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, GameActvity.class);
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_ACTVITY");
				mContext.startActivity(intent);
			}
		});
		mHomeRecommendGameLayout.addView(moreGameTv);
	}

	/**
	 * 推荐游戏要显示的textview 与字体的大小边距
	 */
	private void initViewLayoutParams() {
		// Each tile is a quarter of the screen width wide and one list-row height tall. Every
		// tile, the trailing tile included, shares this one params object.
		mTextViewLayoutParams = new LinearLayout.LayoutParams(JaltenorApp.SCREEN_WIDTH / 4,
				(int) mContext.getResources().getDimension(R.dimen.list_view_height));
		mTextViewLayoutParams.gravity = Gravity.CENTER;
		mTextPadding = (int) mContext.getResources().getDimension(R.dimen.main_internal_padding_margins);
	}

	/*
	 * 显示activity
	 */
	private void action(GameListDetialTO gameRecommendItemTO) {
		// Passes the game's id and title to GameItemActvity.
		Intent intent = new Intent(mContext, GameItemActvity.class);
		intent.putExtra("gameId", gameRecommendItemTO.id);
		intent.putExtra("title", gameRecommendItemTO.title);
		mContext.startActivity(intent);
	}

}
