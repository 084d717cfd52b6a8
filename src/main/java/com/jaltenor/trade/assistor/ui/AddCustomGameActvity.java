/*
 * Shows the games fetched from the server as a list grouped under capital letters, leaving out
 * games already in the user's saved custom list, and lets the user tap a game to move it into that
 * list, up to 15 games. getMainViewInOnCreateMethod inflates the layout, starts the fetch through
 * initData and sets up the letter bar. On a successful response, dealTO groups the games and
 * computes where each letter section starts, then initView binds the adapter and tap handlers. A
 * tap edits dataList, mPositions and mIndexerCapital in place and then refreshes the adapter they
 * were handed to. onPause writes the custom list back through GameUtil.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.AddCustomGameAdapter;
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
import java.util.List;
import java.util.Map;

public class AddCustomGameActvity extends BaseActivity {

	private Context mContext;
	private View mRootView;
	private PinnedListView mListView;
	private BladeView mLetter;
	private String[] capitalChars = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", };

	/**
	 * Matches text whose first character is a letter or a comma, since the bracket class includes
	 * ','; any other capital, such as "3", is filed under "#".
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	private List<GameListDetialTO> mCustomList;
	private List<GameListDetialTO> dataList = new ArrayList<GameListDetialTO>();
	/**
	 * Entry i is the position in the flat dataList where section mIndexerCapital.get(i) begins, so
	 * the two lists must stay the same length and order.
	 */
	private List<Integer> mPositions;
	/**
	 * Maps each section key to its games; a game whose capital field names several letters sits in
	 * several sections.
	 */
	private Map<String, List<GameListDetialTO>> mMap;
	private AddCustomGameAdapter mAdapter;
	private List<String> mIndexerCapital;
	protected Toast mToash;
	protected int selectedRow;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.add_custom_actvity, null);
		initData();
		mLetter = (BladeView) mRootView.findViewById(R.id.myletterlistview);
		mLetter.setCapitalChars(capitalChars);
		return mRootView;
	}

	private void setEvent() {

	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("游戏定制",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mCustomList stays null until a successful fetch, so nothing is written if the user
		// leaves before the data arrives; otherwise the flag computed from the stored history and
		// the current list is passed to writeHistory.
		if (mCustomList != null) {
			boolean isChange = GameUtil.setUserChangeDataFlag(
					GameUtil.readHistory(mContext), mCustomList);
			GameUtil.writeHistory(mCustomList, mContext, isChange);
		}
	}

	@Override
	public void onBackPressed() {
		// 返回页面
		Intent intent = new Intent();
		// Back navigation starts CustomGameActivity explicitly and finishes this screen rather
		// than relying on the back stack.
		intent.setClass(this, CustomGameActivity.class);
		startActivity(intent);
		finish();
	}

	private void initData() {
		DetailModel<GameListTO> model = new DetailModel<GameListTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getShopGamehasAppUri(), JaltenorApp.get()
						.getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<GameListTO>(
				null, mContext) {

			@Override
			public void onSuccess(GameListTO t) {
				// Games already saved in the history are stripped from the fetched list with
				// removeAll, which matches entries by equals, so they do not appear as addable.
				if (t.resultCode == 200) {
					mCustomList = GameUtil.readHistory(mContext);
					if (mCustomList != null) {
						t.games.removeAll(mCustomList);
					} else {
						mCustomList = new ArrayList<GameListDetialTO>();
					}
					dealTO(t);
					initView();
					setEvent();
				} else {
					Toast.makeText(mContext, "列表获取失败", Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
			}

		});

	}

	protected void initRecentlyVisitGames() {
	}

	/**
	 * 对TO层的List进行处理
	 * 
	 * @param t
	 */
	private void dealTO(GameListTO t) {
		// Example: games X with capital "b" and Y with "a,3" give keys B, A and #; after sorting
		// these become [#, A, B], with starts [0, 1, 2] and the flat list [Y, Y, X].
		dataList = t.games;
		mIndexerCapital = new ArrayList<String>();
		mMap = new HashMap<String, List<GameListDetialTO>>();
		mPositions = new ArrayList<Integer>();

		// 保存数据
		for (int i = 0; i < dataList.size(); i++) {
			String[] capital = dataList.get(i).capital.split(",");
			for (String firstName : capital) {
				firstName = firstName.toUpperCase();
				if (firstName.matches(FORMAT)) {
					if (mIndexerCapital.contains(firstName)) {
						mMap.get(firstName).add(dataList.get(i));
					} else {
						mIndexerCapital.add(firstName);
						List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();
						ls.add(dataList.get(i));
						mMap.put(firstName, ls);
					}
				} else {
					if (mIndexerCapital.contains("#")) {
						mMap.get("#").add(dataList.get(i));
					} else {
						mIndexerCapital.add("#");
						List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();
						ls.add(dataList.get(i));
						mMap.put("#", ls);
					}
				}
			}
		}

		// '#' sorts before 'A' in character order, so the "#" section comes first, as it does in
		// capitalChars.
		Collections.sort(mIndexerCapital);
		// 保存到ListView的ARRAY里
		int position = 0;
		for (int i = 0; i < mIndexerCapital.size(); i++) {

			// Each start is the running sum of the sizes of the sections before it.
			mPositions.add(position);
			position += mMap.get(mIndexerCapital.get(i)).size();
		}
		List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();

		for (String capital : mIndexerCapital) {
			ls.addAll(mMap.get(capital));
		}
		dataList = ls;

	}

	private void initView() {
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {
				// Letters with no games have no entry in mIndexerCapital, and the tap is ignored.
				int idx = mIndexerCapital.indexOf(s);
				if (idx >= 0)
					mListView.setSelection(mPositions.get(idx));
			}
		});
		mListView = (PinnedListView) mRootView.findViewById(R.id.gamesDisplay);
		mAdapter = new AddCustomGameAdapter(this, dataList, mIndexerCapital,
				mPositions);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Additions are refused once the custom list holds 15 games.
				if (mCustomList.size() < 15) {
					mToash = Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT);
					mToash.show();
					// The tapped entry is removed by its flat position, so the loop below finds
					// the section containing it: the first start equal to the position, or the
					// section before the first start greater than it. With starts [0, 3, 5], a tap
					// at 4 gives area 1.
					GameListDetialTO remove = dataList.remove(position);
					mCustomList.add(remove);
					// 实现更新一个item
					int area = 0;
					boolean isOk = false;
					int j = mPositions.size();
					for (int i = 0; i < j; i++) {
						if (position == mPositions.get(i)) {
							area = i;
							isOk = true;
							break;
						} else if (position < mPositions.get(i)) {
							area = i - 1;
							isOk = true;
							break;
						}
					}
					if (!isOk) {
						if (position > mPositions.get(j - 1)) {
							area = j - 1;
						}
					}
					System.out.println(area);
					// Only starts after the tapped section move up by one: [0, 3, 5] becomes [0,
					// 3, 4]. When the tap is in the last section, no later start exists.
					if (area != j - 1) {

						for (int i = area + 1; i < j; i++) {
							Integer integer = mPositions.get(i);
							integer--;
							mPositions.set(i, integer);
						}
						// Equal starts mean the tapped section is now empty. For example, [0, 3,
						// 4] with a tap at 3 becomes [0, 3, 3], so section 1 and its letter are
						// dropped.
						if (mPositions.get(area + 1).equals(mPositions.get(area))) {
							mPositions.remove(area);
							mIndexerCapital.remove(area);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, "最多定制15个游戏", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.pinned_header_listview_head, mListView, false));

	}

	/**
	 * 作用：删除动画效果
	 **/
	private void deleteCell(final View v, final int position) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Shrinks the view's height in a straight line from its measured height to 0. With a
		// height of 80 and interpolatedTime 0.25, the height becomes 80 - 20 = 60. At the end the
		// view is set to GONE instead of keeping a zero height.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(100);
		v.startAnimation(anim);
	}

}
