/*
 * Shows a game's goods categories as an expandable tree flattened into one ListView.
 * getMainViewInOnCreateMethod inflates the layout, and initView creates the shared row list and
 * adapter. iniData then fills level-0 rows from the built-in TEST_JSON. dealJsonData can instead
 * fetch the same JSON shape from the network. onItemClick expands or collapses a row by inserting
 * or removing its descendants in that list, and a row without children opens
 * TransactionInfoActivity with its ids.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.TreeViewAdapter;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 公共-选择购买游戏类型-列表
 * 
 */
public class TradingOptionsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private TreeViewAdapter mTreeViewAdapter;
	/**
	 * Rows currently shown, in display order, and the same list the adapter reads. Children sit
	 * directly after their parent with a higher level, so every change here needs a
	 * notifyDataSetChanged.
	 */
	private List<GoodsCategoryItemTO> mTreeElementList;
	private Context mContext;
	private View mView;
	/** 游戏ID */
	private String mGameID;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mView = View.inflate(getApplicationContext(),
				R.layout.trading_options_activity, null);
		// The extra key "ganmeId" is read as it stands. The value goes into the category request
		// URI and into the "sgId" extra passed on to the trade screen.
		mGameID = getIntent().getStringExtra("ganmeId");

		// initView must run before iniData, because iniData appends to mTreeElementList and
		// notifies mTreeViewAdapter, and both are created there.
		initView();

		// The rows come from the constant TEST_JSON here. A JSONException is only printed, and
		// whatever rows were added before it stay.
		try {// 测试使用
			JSONObject object = new JSONObject(TEST_JSON);
			iniData(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void initView() {
		mListView = (ListView) mView
				.findViewById(R.id.trading_options_view_listview);
		mListView.setOnItemClickListener(this);

		mTreeElementList = new ArrayList<GoodsCategoryItemTO>();// 当前显示的节点
		mTreeViewAdapter = new TreeViewAdapter(mContext, R.layout.treeview_item,
				mTreeElementList);
		mListView.setAdapter(mTreeViewAdapter);
	}

	/**
	 * 
	 * Description: 通过网络请求获取json数据
	 * 
	 * @return void
	 */
	private void dealJsonData() {
		// Builds a request for the goods categories of mGameID using the app-wide request queue
		// and API context. DetailModelUtil runs it and reports back through the callback.
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getGoodsCategory(mGameID),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						// Only resultCode 200 loads rows. Any other code shows resultMsg, or a
						// fixed network-error text when resultMsg is empty.
						if (resultCode == 200) {
							try {
								iniData(t);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (TextUtils.isEmpty(resultMsg))
								resultMsg = "网络错误";
							Toast.makeText(mContext, resultMsg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(JSONObject t) {

					}
				});
	}

	/**
	 * 
	 * Description: 通过json数据来加载列表
	 * 
	 * @throws JSONException
	 * @return void
	 */
	private void iniData(JSONObject object) throws JSONException {
		// optJSONArray gives null when "goodsCategories" is missing or not an array, which leaves
		// the list as it was. Rows are appended, never cleared, so loading twice shows every
		// category twice.
		JSONArray jsonArray = object.optJSONArray("goodsCategories");
		GoodsCategoryItemTO TreeElement = null;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String name = obj.optString("name", "");
				String goodsId = obj.optString("goodsId", "");
				String cId = obj.optString("cid", "");
				// getJSONArray throws when a top-level entry has no "items" array. That ends the
				// loop and keeps the rows added before it.
				JSONArray mArray = obj.getJSONArray("items");
				// Top rows get level 0, start collapsed and are flagged as having children even if
				// "items" is empty.
				TreeElement = new GoodsCategoryItemTO(name, goodsId, cId,
						mArray, false, 0, true);
				mTreeElementList.add(TreeElement);
			}
		}
		// The adapter is only notified when at least one row exists.
		if (mTreeElementList != null && mTreeElementList.size() > 0)
			mTreeViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("选择交易类型",
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GoodsCategoryItemTO treeElement = this.mTreeElementList.get(position);
		if (mTreeElementList.get(position).isExpanded()) {
			mTreeElementList.get(position).setExpanded(false);
			int mLevel = mTreeElementList.get(position).getLevel();
			ArrayList<GoodsCategoryItemTO> temp = new ArrayList<GoodsCategoryItemTO>();
			// Descendants are the unbroken run of following rows with a deeper level. For example,
			// a level-0 row at position 0 has four level-1 children at 1 to 4, and one of them is
			// expanded with a level-2 row. The scan stops at the next level-0 row, so all five are
			// collected.
			for (int i = position + 1; i < mTreeElementList.size()
					&& mTreeElementList.get(i).getLevel() > mLevel; i++) {
				temp.add(mTreeElementList.get(i));
			}
			// Collapsed descendants are discarded with their expanded flags, so expanding the
			// parent again rebuilds them collapsed from the JSON.
			mTreeElementList.removeAll(temp);
		} else {
			JSONArray tempArray = treeElement.getArray();
			if (tempArray != null && tempArray.length() > 0) {
				// Only a row with children is marked expanded; a leaf opens the trade screen on
				// every tap.
				mTreeElementList.get(position).setExpanded(true);
				ArrayList<GoodsCategoryItemTO> temp = null;
				try {
					// Children are built from the stored JSON with level one deeper than the
					// tapped row. A JSONException is swallowed here, which leaves temp null.
					temp = getGoodsCategorys(tempArray, treeElement.getLevel());
				} catch (JSONException e) {
				}
				// j starts at 1 so the children land at position+1, position+2 and so on, keeping
				// their JSON order directly under the parent.
				int j = 1;
				for (GoodsCategoryItemTO othObj : temp) {
					mTreeElementList.add(position + j, othObj);
					j++;
				}
			} else {
				Toast.makeText(mContext, treeElement.name, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				// The ids are passed as strings, and "groupType" is always "1" from this screen.
				intent.putExtra("goodsId", "" + treeElement.goodsId);
				intent.putExtra("cId", "" + treeElement.cId);
				intent.putExtra("sgId", "" + mGameID);
				intent.putExtra("groupType", "1");
				intent.setClass(mContext, TransactionInfoActivity.class);
				startActivity(intent);
			}
		}
		// Runs after both expand and collapse. setSelection keeps the tapped row in view after
		// rows above it shift.
		mTreeViewAdapter.notifyDataSetChanged();
		mListView.setSelection(position);

	}

	/**
	 * Turns a JSON "items" array into child rows one level below level. A missing "items" gives an
	 * empty array, and hasChild is true only for a non-empty one. Each child starts collapsed.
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

	/**
	 * Sample response with the same shape as the network reply: resultCode 200 and a
	 * "goodsCategories" array of top-level groups, each with "goodsId", "name", "cid" and "items".
	 * Only one child in the first group has a third level. goodsId is null on the group entries.
	 */
	private static final String TEST_JSON = "{"
			+ "\"resultCode\":200,"
			+ "\"CLZ\":\"GoodsCategoryTO\","
			+ "\"goodsCategories\":["
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":27},"
			+ "{\"goodsId\":684,\"items\":["
			+ "{\"goodsId\":null,"
			+ "\"items\":[],"
			+ "\"name\":\"1234567\","
			+ "\"cid\":1223}],"
			+ "\"name\":\"金币\","
			+ "\"cid\":28},"
			+ "{\"goodsId\":683,"
			+ "\"items\":[],"
			+ "\"name\":\"测试类型为八个字\","
			+ "\"cid\":29},"
			+ "{\"goodsId\":484,"
			+ "\"items\":[],"
			+ "\"name\":\"1234567\","
			+ "\"cid\":1224}"
			+ "],"
			+ "\"name\":\"UC客户端\","
			+ "\"cid\":25},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":511,\"items\":[],\"name\":\"账号\",\"cid\":31},"
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":32},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":33},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":34}"
			+ "],"
			+ "\"name\":\"官方客户端\","
			+ "\"cid\":30},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":37},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":38},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":39}"
			+ "],"
			+ "\"name\":\"当乐客户端\","
			+ "\"cid\":35},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":688,\"items\":[],\"name\":\"账号\",\"cid\":41},"
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":42},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":43},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":44}"
			+ "],"
			+ "\"name\":\"91客户端\","
			+ "\"cid\":40},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":689,\"items\":[],\"name\":\"账号\",\"cid\":46},"
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":47},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":48},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":49}"
			+ "],"
			+ "\"name\":\"百度多酷客户端\","
			+ "\"cid\":45},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":52},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":53},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":54}"
			+ "],"
			+ "\"name\":\"乐逗客户端\","
			+ "\"cid\":50},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":596,\"items\":[],\"name\":\"金币金币金币金币\",\"cid\":58},"
			+ "{\"goodsId\":484,\"items\":[],\"name\":\"装备道具\",\"cid\":59}"
			+ "],"
			+ "\"name\":\"腾讯客户端\","
			+ "\"cid\":55},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":62},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":63},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":64}"
			+ "],"
			+ "\"name\":\"360客户端\","
			+ "\"cid\":60},"
			+ "{\"goodsId\":null,"
			+ "\"items\":["
			+ "{\"goodsId\":682,\"items\":[],\"name\":\"魔晶\",\"cid\":67},"
			+ "{\"goodsId\":684,\"items\":[],\"name\":\"金币\",\"cid\":68},"
			+ "{\"goodsId\":683,\"items\":[],\"name\":\"装备道具\",\"cid\":69}"
			+ "],"
			+ "\"name\":\"宝软客户端\","
			+ "\"cid\":65}" + "]}";
}
