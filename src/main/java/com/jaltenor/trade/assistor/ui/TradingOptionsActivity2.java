/*
 * Shows one level of a game's goods category tree per screen. The top screen is built from the
 * "gameJsonArray" extra. Tapping a row that has children starts another TradingOptionsActivity2
 * with those children as a JSON string, the row's level and a longer breadcrumb path. A row
 * without children opens TransactionInfoActivity. Each screen is its own activity, so going back
 * returns to the level above.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.TradingOptionsAdapter;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 公共-选择购买游戏类型-列表
 * 
 */
public class TradingOptionsActivity2 extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private TradingOptionsAdapter mTreeViewAdapter;
	private ArrayList<GoodsCategoryItemTO> mTreeElementList;
	private Context mContext;
	private View mView;
	/** 游戏ID */
	private String mGameID;
	private String mGameName;
	/**
	 * Breadcrumb shown in mPathTitle and extended by one name for each screen deeper.
	 */
	private String mPath;
	private TextView mPathTitle;
	private String mJsonArray;
	/**
	 * Level of the parent row whose children this screen shows, which is 0 when the "level" extra
	 * is absent. The rows built from it are one level deeper.
	 */
	private int mLevel;
	private String mGameJsonArray;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mView = View.inflate(getApplicationContext(),
				R.layout.trading_options_activity, null);
		mPath = getIntent().getStringExtra("path"); // 游戏-物品路径
		mGameID = getIntent().getStringExtra("gameId");
		mGameName = getIntent().getStringExtra("gameName");
		mGameJsonArray = getIntent().getStringExtra("gameJsonArray");
		// Present only on screens opened from a row of this class. It holds that row's child items
		// as JSON text.
		mJsonArray = getIntent().getStringExtra("jsonArray");
		mLevel = getIntent().getIntExtra("level", 0);

		// A JSON parse failure leaves mTreeElementList null, so the screen falls back to the
		// top-level data below.
		if (TextUtils.isNotEmpty(mJsonArray)) {
			try {
				JSONArray array = new JSONArray(mJsonArray);
				mTreeElementList = getGoodsCategorys(array, mLevel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		initView();

		// When no child list was passed in, this is the top screen and it is filled from
		// "gameJsonArray".
		if (mTreeElementList == null) {
			mTreeElementList = new ArrayList<GoodsCategoryItemTO>();// 当前显示的节点
			dealJsonData();
		}
		// 路径
		if (TextUtils.isEmpty(mPath)) {
			// Example: on the top screen with game name "G", tapping "A" gives the next screen the
			// path "G  >  A". Tapping "B" there gives "G  >  A  >  B".
			mPath = mGameName;// 游戏列表传递路径
		}
		mPathTitle.setText(mPath);

		// The adapter is created only after the list is complete, which is why iniData finds no
		// adapter to notify on the first load.
		mListView.setAdapter(mTreeViewAdapter = new TradingOptionsAdapter(
				mContext, mTreeElementList));
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void initView() {
		mListView = (ListView) mView
				.findViewById(R.id.trading_options_view_listview);
		mPathTitle = (TextView) mView
				.findViewById(R.id.trading_options_view_path_title);
		mListView.setOnItemClickListener(this);
	}

	private void dealJsonData() {
		// With no game data the top screen stays empty.
		if (TextUtils.isEmpty(mGameJsonArray))
			return;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(mGameJsonArray);
			iniData(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Description: 通过json数据来加载列表
	 * 
	 * @throws JSONException
	 * @return void
	 */
	private void iniData(JSONArray jsonArray) throws JSONException {
		GoodsCategoryItemTO TreeElement = null;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String name = obj.optString("name", "");
				String goodsId = obj.optString("goodsId", "");
				String cId = obj.optString("cid", "");
				// A missing "items" list marks a leaf, which gets an empty child list.
				JSONArray mArray = obj.has("items") ? obj.getJSONArray("items")
						: new JSONArray();
				TreeElement = new GoodsCategoryItemTO(name, goodsId, cId,
						mArray, false, 0, true);
				mTreeElementList.add(TreeElement);
			}if (mTreeViewAdapter != null)
				mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GoodsCategoryItemTO treeElement = mTreeElementList.get(position);
		JSONArray tempArray = treeElement.getArray();
		// An empty array, which is what a missing "items" produces, makes the row a leaf.
		if (tempArray != null && tempArray.length() > 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, TradingOptionsActivity2.class);
			// The child screen rebuilds its rows from this JSON text and this level, so levels
			// grow by one for each screen deeper.
			intent.putExtra("jsonArray", tempArray.toString());
			intent.putExtra("level", treeElement.getLevel());
			intent.putExtra("gameName", mGameName);
			intent.putExtra("gameId", "" + mGameID);
			intent.putExtra("path", mPath + "  >  " + treeElement.name);
			startActivity(intent);
			// Passing 0 for both animations swaps screens with no transition as the user drills
			// down.
			overridePendingTransition(0, 0);
		} else {
			Intent intent = new Intent();
			// The ids are passed as strings, with "groupType" fixed at "1" and the breadcrumb
			// extended by the tapped name.
			intent.putExtra("goodsId", "" + treeElement.goodsId);
			intent.putExtra("cId", "" + treeElement.cId);
			intent.putExtra("sgId", "" + mGameID);
			intent.putExtra("groupType", "1");
			intent.putExtra("gameName", mGameName);
			intent.putExtra("path", mPath + "  >  " + treeElement.name);
			intent.setClass(mContext, TransactionInfoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Turns a JSON "items" array into rows at level+1. hasChild is true only when a row's "items"
	 * array is present and non-empty. A missing one is replaced by an empty array so getArray is
	 * never null for these rows.
	 */
	private ArrayList<GoodsCategoryItemTO> getGoodsCategorys(JSONArray array,
			int level) throws JSONException {// 从Json中 获取要展示的节点
		ArrayList<GoodsCategoryItemTO> rtnList = new ArrayList<GoodsCategoryItemTO>();
		for (int i = 0; i < array.length(); i++) {
			boolean hasChild = false;
			JSONObject obj = array.getJSONObject(i);
			String name = obj.optString("name", "");
			String goodsId = obj.optString("goodsId", "");
			String cId = obj.optString("cid", "");
			JSONArray mArray = new JSONArray();
			if (obj.has("items")) {
				mArray = obj.getJSONArray("items");
				if (mArray.length() != 0)
					hasChild = true;
				else
					hasChild = false;
			}

			GoodsCategoryItemTO treeGoodsCategory = new GoodsCategoryItemTO(
					name, goodsId, cId, mArray, false, level + 1, hasChild);
			rtnList.add(treeGoodsCategory);

		}
		return rtnList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume the activity registers itself as the app's current activity and resets
		// the navigation bar title. The back button there calls onBackPressed.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("选择交易类型",
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

}
