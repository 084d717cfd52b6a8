/*
 * Shows game search results for the "key" extra. On each resume a non-empty key triggers a search
 * request, and its callback stores the games and sets a fresh SearchResult adapter. Tapping a row
 * opens GameItemActvity with that game's id and title. When the result is empty, the adapter
 * reports a single row and draws a placeholder whose button opens GameActvity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.List;

public class SearchResultActivity extends BaseActivity {
	
	private Context mContext;
	private View mRootView;
	private ListView mSearchResult;
	/**
	 * 列表数据
	 */
	private List<GameListDetialTO> games;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.search_result_activity,
				null);
		initView();
		return mRootView;
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		mSearchResult = (ListView) mRootView.findViewById(R.id.lvSearchResult);
		mSearchResult.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取当前点击项游戏id和名称
				GameListDetialTO gameListDetialTO = games.get(position);
				int gameId = gameListDetialTO.id;
				String title = gameListDetialTO.title;
				Intent intent = new Intent(mContext, GameItemActvity.class);
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
				mContext.startActivity(intent);
			}
		}));
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("搜索结果", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// A null or empty key sends no request, so the list keeps whatever adapter it had.
		String key = getIntent().getStringExtra("key");
		if (TextUtils.isNotEmpty(key)) {
			// 网络框架获取数据
			DetailModelUtil.getData(UriHelper.getSearchGameUri(key), null,
					new AbstractDataCallback<GameListTO>(null, mContext) {
						@Override
						public void onSuccess(GameListTO result) {
							games = result.games;
							// A new adapter is set for each response instead of notifying the old
							// one.
							mSearchResult.setAdapter(new SearchResult());
						}
					});
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.setClass(mContext,HomeActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 优化
	 */
	static class ViewHolder {
		TextView tvGameName;
	}
	
	/**
	 * 搜索结果Adapter
	 */
	private class SearchResult extends BaseAdapter {

		/**
		 * Set in getCount and read in getView, so getView relies on getCount having run first, as
		 * ListView does.
		 */
		private boolean isNull;

		@Override
		public int getCount() {
			// For example, zero games gives a count of 1, and getView then returns the placeholder
			// for that single row.
			isNull = (games.size() == 0) ? true : false;
			return isNull ? 1 : games.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a game; the click listener reads the game from the
			// games list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 如果没有数据
			if (isNull) {
				return getNoneView();
			}
			View view;
			ViewHolder holder;
			// Rows are inflated only when there is no recycled view; recycled rows reuse the
			// TextView stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(mContext, R.layout.search_result_item,
						null);
				holder.tvGameName = (TextView) view
						.findViewById(R.id.tvSearchTitle);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			GameListDetialTO gameListDetialTO = games.get(position);
			holder.tvGameName.setText(gameListDetialTO.title);
			return view;
		}

		/**
		 * 没有搜索结果
		 * 
		 * @return view
		 */
		private View getNoneView() {
			// Removes the list divider so the single placeholder row draws without one.
			mSearchResult.setDivider(null);
			View view = View.inflate(mContext, R.layout.item_no_data, null);
			TextView mTvNoData = (TextView) view.findViewById(R.id.tv_no_data);
			mTvNoData.setText("很抱歉，没有找到相关游戏");
			Button bvNoData = (Button) view.findViewById(R.id.btnNoData);
			bvNoData.setText("去看看其他游戏");
			bvNoData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GameActvity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
