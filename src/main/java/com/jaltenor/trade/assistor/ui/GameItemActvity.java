/*
 * Shows the goods on sale for one game, taken from the gameId and title extras, with a right-side
 * sliding filter panel of three collapsible groups: server, type, and a filter group holding the
 * no-stock-compensation toggle, min/max price and keyword. Panel choices are kept in fields
 * (serverId, mTypesId, mIsRepay, the edit texts) until loading4Condition turns them into a
 * ShopGameOrder. loading4Condition passes that order to updataListView, which builds a new loader
 * and adapter for the list. The three sort buttons toggle flags and reuse curOrder. Server and
 * type lists are fetched over the network the first time their group opens, and mLastOrder is
 * forwarded to the item detail screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.GameAdapter;
import com.jaltenor.trade.assistor.adapter.ShopGameItemAdapter;
import com.jaltenor.trade.assistor.adapter.ShopGameItemAdapter.NoDataCallBack;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GameItemDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.ItemTypeListTO;
import com.jaltenor.trade.assistor.data.to.ServerListTO;
import com.jaltenor.trade.assistor.data.to.ShopGameOrder;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.BladeView;
import com.jaltenor.trade.assistor.ui.widget.MarqueeText;
import com.jaltenor.trade.assistor.ui.widget.PinnedListView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.GameUtil;
import com.jaltenor.trade.assistor.util.SaleUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UiUtils;
import com.jaltenor.trade.assistor.util.ZoomUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingView.onMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏货源页
 * 
 */
public class GameItemActvity extends BaseActivity implements OnClickListener {
	private SlidingMenu mSlidingMenuContainer; // 右侧筛选滑动菜单容器
	private Context mContext;
	private View mRootView;

	private Button mBtnGameItemSell; // 我要出售按钮

	private ImageView ivGameItemDel; // 删除条件
	private MarqueeText tvGameItemFilter;// 筛选内容
	private RelativeLayout rlGameItemCondition;
	private Button btnFinish;
	private LinearLayout llGameItemFilterGroup1;// 服务器
	private LinearLayout llGameItemFilterGroup2;// 类型
	private LinearLayout llGameItemFilterGroup3;// 筛选
	private RelativeLayout rlGameItemFilterGroup1;// 服务器内容布局
	private LinearLayout llGameItemFilterGroup2Content;// 类型内容布局
	private RelativeLayout rlGameItemFilterGroup3Content;// 筛选内容布局
	private TextView tvGameItemFilterGroup1Select;// 服务器，选中项目
	private TextView tvGameItemFilterGroup2Select;// 类型，选中项目
	private ImageView ivGameItemFilterGroup3;// 筛选，选中项目
	private EditText etGameItemGroup31, etGameItemGroup32, etGameItemGroup33;
	private LinearLayout llGameItemGroup30;// 无货赔付按钮
	private LinearLayout llGameItems;
	private boolean mIsRepay;// 是否无货赔付
	private boolean mConditionVisibility;// 选项卡是否显示

	private Button btnGameItemNews, btnGameItemPriceUp, btnGameItemPriceDown;

	/**
	 * True means the group is collapsed. onClick toggles the tapped group's flag and forces the
	 * other two back to true, so at most one group is open and the next tap on another group opens
	 * it.
	 */
	private boolean mIsGroup1Closed = true, mIsGroup2Closed = true,
			mIsGroup3Closed = true;// 服务器、类型、筛选组的关闭状态
	private View mFilterView;

	private int mGameId;// 游戏id
	private String mTitle;// 游戏标题

	/**
	 * Both loader and adapter are replaced on every updataListView call, so code reading them
	 * always sees the list currently shown.
	 */
	private BaseListLoader<GameItemDetialTO> baseListLoader;
	private ShopGameItemAdapter adapter;
	private ListView lvGameItemFilter;// 商品列表
	/**
	 * Order built by the first Finish or sort click and reused by later clicks so that sort and
	 * filter values accumulate. It becomes null when loading4Condition rejects a price; the sort
	 * handlers then start a new one.
	 */
	private ShopGameOrder curOrder;// 当前订单

	private BladeView mLetter;// 下标
	private PinnedListView mListView;// 分组列表
	private GameAdapter mAdapter;

	/**
	 * Set by the adapter's no-data callbacks and consumed once: after being applied as the
	 * highlighted row when the list is next shown, each is set back to null.
	 */
	protected String mLastServiceName, mLastTypeName;// 上次选择的服务器名、类型名
	/**
	 * Holds the order returned by the latest updataListView; the item click handler sends it to
	 * the detail screen, creating an empty one first if it is still null.
	 */
	private ShopGameOrder mLastOrder;// 上次订单
	/**
	 * Position of the tapped server in the regrouped dataList; copied into each order and used to
	 * re-highlight that row after the server list loads.
	 */
	protected int serverListIndex;// 服务器列表下标
	private int typeListIndex;// 类型列表Index

	/**
	 * Only the loader created in initOnBackData gets the listener that sets this, so it reflects
	 * the first, unfiltered load and decides which no-data view the filter callback builds.
	 */
	protected boolean mIsNoData;// 是否无商品

	/**
	 * Turns vertical drags on the goods list into next/previous calls. onScroll compares the down
	 * event e1 with the current event e2: e1.y=500, e2.y=380 gives 120 > 100, so next() runs; the
	 * reverse drag calls previous(). Because onScroll fires repeatedly during one drag, the
	 * callback can run several times once the threshold is passed. Exceptions are swallowed and
	 * the superclass result is returned.
	 */
	class SwipeDetector extends SimpleOnGestureListener {
		SwipeDetectorCallBack swipeDetectorCallBack;

		public SwipeDetector(SwipeDetectorCallBack swipeDetectorCallBack) {
			this.swipeDetectorCallBack = swipeDetectorCallBack;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			try {
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					swipeDetectorCallBack.next();
				}
				if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					swipeDetectorCallBack.previous();
				}
			} catch (Exception e) {

			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	interface SwipeDetectorCallBack {
		public void next();

		public void previous();
	}

	/**
	 * 下标字母
	 */
	private String[] capitalChars = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * Threshold in the raw Y pixels reported by MotionEvent.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Matches text whose first character is an ASCII letter; the comma inside the class is
	 * literal, but keys come from splitting on commas so none contain one.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";

	/**
	 * Replaced in dealTO by the server list regrouped by capital, so list positions index into it.
	 */
	private List<GameListDetialTO> dataList = new ArrayList<GameListDetialTO>();// 服务器列表数据
	private Map<String, List<GameListDetialTO>> mMap;// 服务器存储器
	private List<String> mIndexerCapital;
	/**
	 * mPositions holds the start offset of each capital group in dataList, in sorted group order;
	 * mIndexer maps the same capitals to the same offsets.
	 */
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;

	private GestureDetector gestureDetector;
	/**
	 * Cleared as soon as the first server request is sent, whether or not it succeeds.
	 */
	private boolean hasLoadingData = true;
	/**
	 * -1 means no server filter; loading4Condition also treats 0 as none.
	 */
	protected int serverId = -1;// 服务器ID
	private int mTextPadding;// 填充值
	/**
	 * Empty or "-1" (the tag of the "全部" row) means no type filter.
	 */
	private String mTypesId;// Type的id
	private LinearLayout.LayoutParams mTextViewLayoutParams;// 服务器/商品文字布局属性
	/**
	 * Type text views in display order, with "全部" at index 0, so the type at t.types index i sits
	 * at index i+1.
	 */
	private List<TextView> mTypes;
	/**
	 * Cleared on the first open of the type group so rows are built only once; dealGameTypeTO
	 * appends without removing, so a second load would add a duplicate set.
	 */
	private boolean hasLoadingType = true;

	/**
	 * While true, a Finish or sort click starts from a new order; the first such click sets it to
	 * false.
	 */
	private boolean isFirstFilter = true;// 是首次筛选
	/**
	 * True means the sort button is not active; each click flips its own flag and resets the other
	 * two to true.
	 */
	private boolean isOrderType1 = true, isOrderType2 = true,
			isOrderType3 = true;// 排序要求

	// 筛选无数据按钮回掉
	private NoDataCallBack mNoFilterDataCallBack;
	// 初始化的无数据回掉
	private NoDataCallBack mInitNoDataCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The existing parent view is removed from the activity layout before being set as the
		// sliding menu content, since an Android view can have only one parent; the menu is then
		// added in its place.
		mSlidingMenuContainer = new SlidingMenu(this);
		mFilterView = View.inflate(this, R.layout.filter_vew, null);
		// The filter panel is inset on the left by a width from UiUtils.getInt.
		mFilterView.setPadding(UiUtils.getInt(mContext, 107), 0, 0, 0);
		mSlidingMenuContainer.setRightMenu(mFilterView);
		getActivityLayout().removeView(getParentView());
		mSlidingMenuContainer.setContentView(getParentView());
		getActivityLayout().addView(mSlidingMenuContainer);

		// Any movement of the content view hides the soft keyboard so it does not stay over the
		// panel while it slides.
		mSlidingMenuContainer.getContentView().setMoveListener(
				new onMoveListener() {

					@Override
					public void onMove(boolean isRight) {
						// 关闭软件盘
						closeSoftKeyBoard();
					}
				});
		// initView must run first: setEvent attaches listeners to views that initView looks up.
		initView();
		setEvent();

	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		// Missing extras leave mGameId at -1 and mTitle null.
		Intent intent = getIntent();
		// 初始化，得到游戏id,游戏名
		mGameId = intent.getIntExtra("gameId", -1);
		mTitle = intent.getStringExtra("title");

		// mContext is assigned here, before the save call below uses it.
		mContext = this;
		GameUtil.saveBrowseGame(mContext, mGameId, mTitle);
		mRootView = View.inflate(mContext, R.layout.gameitem_actvity, null);
		return mRootView;
	}

	/**
	 * 绑定事件
	 */
	private void setEvent() {
		llGameItemFilterGroup1.setOnClickListener(this);
		llGameItemFilterGroup2.setOnClickListener(this);
		llGameItemFilterGroup3.setOnClickListener(this);
		btnGameItemNews.setOnClickListener(this);
		btnGameItemPriceUp.setOnClickListener(this);
		btnGameItemPriceDown.setOnClickListener(this);
		llGameItemGroup30.setOnClickListener(this);
		ivGameItemDel.setOnClickListener(this);
		btnFinish.setOnClickListener(this);

		gestureDetector = new GestureDetector(mContext, new SwipeDetector(
				mSwipeDetectorCallBack));
		// The gesture detector's result is returned; when it is false the list still handles the
		// touch itself and keeps scrolling.
		lvGameItemFilter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		lvGameItemFilter
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 跳转到详细页面
						if (!adapter.isNoData()) {
							// 异步请求商品详情
							GameItemDetialTO item = ((ShopGameItemAdapter) lvGameItemFilter
									.getAdapter()).getItem(position);

							// Fetches the full item by its id; only a 200 result opens the detail
							// screen, carrying the item, the game id and title, and mLastOrder.
							DetailModel<ItemTO> model = new DetailModel<ItemTO>(
									JaltenorApp.get().getRequestQueue(),
									UriHelper.getShopGameItemInfoUri(String.valueOf(item.id)),
									JaltenorApp.get().getApiContext(), null);

							DetailModelUtil
									.getData(model, new AbstractDataCallback<ItemTO>(null,mContext) {

										@Override
										public void onSuccess(ItemTO t) {
											// Any other result code leaves the user on this screen
											// with no action.
											if (t.resultCode == 200) {
												Intent intent = new Intent(
														mContext,
														GameItemDetailActvity.class);
												// 当前商品数据传送
												intent.putExtra("ItemTO", t);
												// 游戏数据传送
												intent.putExtra("gameId",
														mGameId);
												intent.putExtra("title", mTitle);
												// 订单
												if (mLastOrder == null) {
													mLastOrder = new ShopGameOrder();
												}
												intent.putExtra("ShopGameOrder",
														mLastOrder);
												startActivity(intent);
											}
										}

									});
						}
					}
				});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		getBottomNavigationBar().setVisibility(View.GONE);

		// Shared by every type row text: wrap content with a scaled left margin of 20.
		mTextViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTextViewLayoutParams.setMargins(ZoomUtil.getIntForScalX(20), 0, 0, 0);
		mTextPadding = ZoomUtil.getIntForScalX(5);

		btnGameItemNews = (Button) mRootView.findViewById(R.id.btnGameItemNews);
		btnGameItemPriceUp = (Button) mRootView
				.findViewById(R.id.btnGameItemPriceUp);
		btnGameItemPriceDown = (Button) mRootView
				.findViewById(R.id.btnGameItemPriceDown);

		// The arrow sits right of the text; the right padding of 30 and an equal negative drawable
		// padding pull the arrow back toward the text. setBtnSelect redoes this whenever the
		// drawables are swapped.
		Drawable imgArrowUp = mContext.getResources().getDrawable(
				R.drawable.arrow_up_icon);
		btnGameItemPriceUp.setCompoundDrawablesWithIntrinsicBounds(null, null,
				imgArrowUp, null);
		btnGameItemPriceUp.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceUp
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		Drawable imgArrowDown = mContext.getResources().getDrawable(
				R.drawable.arrow_down_icon);
		btnGameItemPriceDown.setCompoundDrawablesWithIntrinsicBounds(null,
				null, imgArrowDown, null);
		btnGameItemPriceDown.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceDown
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		rlGameItemCondition = (RelativeLayout) mRootView
				.findViewById(R.id.rlGameItemCondition);
		ivGameItemDel = (ImageView) mRootView.findViewById(R.id.ivGameItemDel);
		llGameItems = (LinearLayout) mRootView
				.findViewById(R.id.llGameItems);
		tvGameItemFilter = (MarqueeText) mRootView
				.findViewById(R.id.tvGameItemFilter);
		lvGameItemFilter = (ListView) mRootView
				.findViewById(R.id.lvGameItemFilter);

		mLetter = (BladeView) mFilterView.findViewById(R.id.GameItemlistview);
		mLetter.setCapitalChars(capitalChars);
		// The letter index bar is kept hidden; the server list is scrolled directly.
		mLetter.setVisibility(View.GONE);
		mListView = (PinnedListView) mFilterView
				.findViewById(R.id.GameItemFilterDisplay);
		btnFinish = (Button) mFilterView.findViewById(R.id.btnGameItemFilterFinish);
		// 完成按钮布局容器
		LinearLayout.LayoutParams rlGameItemFilterFinishAreaParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ZoomUtil.getIntForScalX(65));
		RelativeLayout rlGameItemFilterFinishArea = (RelativeLayout) mFilterView
				.findViewById(R.id.rlGameItemFilterFinishArea);
		rlGameItemFilterFinishArea
				.setLayoutParams(rlGameItemFilterFinishAreaParams);

		// 服务器、类型、筛选项目选项
		llGameItemFilterGroup1 = (LinearLayout) mFilterView
				.findViewById(R.id.llGameItemFilterGroup1);
		llGameItemFilterGroup2 = (LinearLayout) mFilterView
				.findViewById(R.id.llGameItemFilterGroup2);
		llGameItemFilterGroup3 = (LinearLayout) mFilterView
				.findViewById(R.id.llGameItemFilterGroup3);
		// 服务器(全部),类型(全部),筛选(全部)，内容布局
		rlGameItemFilterGroup1 = (RelativeLayout) mFilterView
				.findViewById(R.id.rlGameItemFilterGroup1);
		llGameItemFilterGroup2Content = (LinearLayout) mFilterView
				.findViewById(R.id.llGameItemFilterGroup2Content);
		rlGameItemFilterGroup3Content = (RelativeLayout) mFilterView
				.findViewById(R.id.rlGameItemFilterGroup3Content);
		// 服务器、类型、筛选选中项目
		tvGameItemFilterGroup1Select = (TextView) mFilterView
				.findViewById(R.id.tvGameItemFilterGroup1Select);
		tvGameItemFilterGroup2Select = (TextView) mFilterView
				.findViewById(R.id.tvGameItemFilterGroup2Select);
		ivGameItemFilterGroup3 = (ImageView) mFilterView
				.findViewById(R.id.ivGameItemFilterGroup3);

		// filter筛选内容
		etGameItemGroup31 = (EditText) mFilterView
				.findViewById(R.id.etGameItemGroup31);
		etGameItemGroup32 = (EditText) mFilterView
				.findViewById(R.id.etGameItemGroup32);
		etGameItemGroup33 = (EditText) mFilterView
				.findViewById(R.id.etGameItemGroup33);

		// 价格从，至,关键字 title
		TextView etGameItemGroup33title = (TextView) mFilterView
				.findViewById(R.id.tvGameItemGroup33title);
		TextView etGameItemGroup32title = (TextView) mFilterView
				.findViewById(R.id.tvGameItemGroup32title);
		TextView etGameItemGroup31title = (TextView) mFilterView
				.findViewById(R.id.tvGameItemGroup31title);
		// 无货赔付按钮
		llGameItemGroup30 = (LinearLayout) mFilterView
				.findViewById(R.id.llGameItemGroup30);
		// 无货赔付按钮title
		TextView tvGameItemFilterGroup3Title1 = (TextView) mFilterView
				.findViewById(R.id.tvGameItemFilterGroup3Title1);

		// 价格从，至,关键字 title
		LinearLayout.LayoutParams etGameItemGroup33titleParams = new LinearLayout.LayoutParams(
				0, ZoomUtil.getIntForScalX(70));
		etGameItemGroup33titleParams.weight = 2;
		etGameItemGroup33title.setLayoutParams(etGameItemGroup33titleParams);
		etGameItemGroup32title.setLayoutParams(etGameItemGroup33titleParams);
		etGameItemGroup31title.setLayoutParams(etGameItemGroup33titleParams);
		tvGameItemFilterGroup3Title1
				.setLayoutParams(etGameItemGroup33titleParams);

		etGameItemGroup33title.setTextSize(ZoomUtil.getTextSize(20));
		etGameItemGroup32title.setTextSize(ZoomUtil.getTextSize(20));
		etGameItemGroup31title.setTextSize(ZoomUtil.getTextSize(20));
		tvGameItemFilterGroup3Title1.setTextSize(ZoomUtil.getTextSize(20));

		mBtnGameItemSell = (Button) mRootView
				.findViewById(R.id.btnGameItemSell);
		mBtnGameItemSell.setOnClickListener(this);

		// The title from the intent goes straight into the button text.
		mBtnGameItemSell.setText("我要出售" + mTitle + "商品");
		// 初始化无数据回调与商品列表
		initOnBackData();

	}

	/**
	 * 设置无数据回调并加载商品列表
	 */
	private void initOnBackData() {

		// 设置无数据界面回掉
		mInitNoDataCallBack = new NoDataCallBack() {

			// A new view is inflated on each call; its button opens the game list.
			@Override
			public View noDataCallBackView() {
				// 出现数据为时重新设置
				View itemView = View.inflate(mContext, R.layout.item_no_data,
						null);
				TextView tvTips = (TextView)itemView.findViewById(R.id.tv_no_data);
				tvTips.setText("当前游戏没有出售中的商品");
				Button btnNodata = (Button) itemView.findViewById(R.id.btnNoData);
				btnNodata.setText("去看看其他游戏");

				btnNodata.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GameActvity.class);
						startActivity(intent);
					}
				});
				return itemView;
			}

			/**
			 * 回调进行类型网络加载
			 * 
			 * @param typesId
			 * @param typesName
			 */
			@Override
			public void callBackOrder4Types(int typesId, String typesName) {

				// Records the chosen type in mLastOrder, mTypesId and the type header, keeps the
				// name to highlight when the type list next loads, then reloads. loading4Condition
				// reads mTypesId and the header text it sets here, so the order and summary match
				// the choice.
				if (mLastOrder == null) {
					mLastOrder = new ShopGameOrder();
				}

				mLastOrder.setTypeId(String.valueOf(typesId));
				mTypesId = String.valueOf(typesId);
				mLastOrder.setType(typesName);
				tvGameItemFilterGroup2Select.setText(typesName);
				mLastTypeName = typesName;
				// 更新数据
				loading4Condition(mLastOrder);
			}

			@Override
			public void callBackOrder4Services(int serviceId, String serviceName) {
				// serverId is set before reloading because loading4Condition builds the server
				// part of the order from serverId and the header text, not from mLastOrder's
				// fields.
				if (mLastOrder == null) {
					mLastOrder = new ShopGameOrder();
				}
				tvGameItemFilterGroup1Select.setText(serviceName);

				serverId = serviceId;

				mLastOrder.setServerId(String.valueOf(serviceId));
				mLastOrder.setServer(serviceName);
				mLastServiceName = serviceName;
				loading4Condition(mLastOrder);
			}

		};

		// 设置无数据界面回掉
		mNoFilterDataCallBack = new NoDataCallBack() {
			@Override
			public View noDataCallBackView() {
				//在进行显示时重新加载视图
				View itemView = View.inflate(mContext, R.layout.item_no_data,
						null);
				Button btnNodata = (Button) itemView
						.findViewById(R.id.btnNoData);

				// 若是初次进入游戏界面
				if (mIsNoData) {
					TextView tvTips = (TextView)itemView.findViewById(R.id.tv_no_data);
					tvTips.setText("当前游戏没有出售中的商品");
					btnNodata.setText("去看看其他游戏");
					btnNodata.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									GameActvity.class);
							startActivity(intent);
						}
					});
				} else {
					// 若不是初始化进入界面
					// 点击后清空筛选条件并重新加载
					btnNodata.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 隐藏筛选条件条
							rlGameItemCondition.setVisibility(View.GONE);
							tvGameItemFilter.setText("");
							// 清空设置
							clearCondition();
							// 按钮初始化
							setBtnSelect(null);

							mLastOrder = updataListView(null);
						}
					});

				}
				return itemView;

			}

			/**
			 * 回调进行类型网络加载
			 * 
			 * @param typesId
			 * @param typesName
			 */
			@Override
			public void callBackOrder4Types(int typesId, String typesName) {

				// Same handling as the initial callback's type selection.
				if (mLastOrder == null) {
					mLastOrder = new ShopGameOrder();
				}

				mLastOrder.setTypeId(String.valueOf(typesId));
				mTypesId = String.valueOf(typesId);
				mLastOrder.setType(typesName);
				tvGameItemFilterGroup2Select.setText(typesName);
				mLastTypeName = typesName;
				// 更新数据
				loading4Condition(mLastOrder);
			}

			// Same handling as the initial callback's server selection.
			@Override
			public void callBackOrder4Services(int serviceId, String serviceName) {
				if (mLastOrder == null) {
					mLastOrder = new ShopGameOrder();
				}
				tvGameItemFilterGroup1Select.setText(serviceName);

				serverId = serviceId;

				mLastOrder.setServerId(String.valueOf(serviceId));
				mLastOrder.setServer(serviceName);
				mLastServiceName = serviceName;
				loading4Condition(mLastOrder);
			}

		};

		// The first load passes no order, so all goods of the game are requested, and it uses the
		// initial no-data callback; every later list from updataListView uses the filter callback
		// instead.
		baseListLoader = new BaseListLoader<GameItemDetialTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getShopGameItemUri(String
				.valueOf(mGameId), 0, null), true);

		adapter = new ShopGameItemAdapter(mContext, baseListLoader,
				lvGameItemFilter, mGameId, mInitNoDataCallBack);
		lvGameItemFilter.setAdapter(adapter);

		baseListLoader.addChangedListener(new ChangedListener() {

			// Load errors are ignored here; mIsNoData keeps its last value.
			@Override
			public void onError(Throwable ex) {

			}

			/**
			 * 判断是否为无数据页
			 */
			@Override
			public void onChanged() {
				// 若商品列表出现无数据情况
				mIsNoData = adapter.isNoData();
			}
		});

		baseListLoader.startLoadItems();
	}

	/**
	 * 获取主视图（无）
	 */
	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity, then sets the title bar: the left arrow
		// runs onBackPressed and the right filter icon toggles the panel.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setRightImageStyle(mTitle,
				new OnClickListener() {// 点击左侧返回箭头响应方法
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				}, new OnClickListener() {// 点击右侧打开菜单响应方法

					@Override
					public void onClick(View v) {
						mSlidingMenuContainer.toggleRightMenu();
					}
				}, R.drawable.filter);

	}

	@Override
	/**
	 * 按返回键处理事件
	 */
	public void onBackPressed() {

		 // Unless the launching intent has fromHome set to true, the game list is opened before
		 // this screen finishes, so back always lands on the game list in that case.
		 if (!getIntent().getBooleanExtra("fromHome", false)) {
		 Intent intent = new Intent();
		 // 跳转到游戏列表界面
		 intent.setClass(this, GameActvity.class);
		 startActivity(intent);
		 }
		 finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击完成进行筛选
		case R.id.btnGameItemFilterFinish:
			// The first Finish builds a new order and keeps it as curOrder; later ones pass
			// curOrder so the sort value set by the sort buttons is kept. If prices are rejected,
			// curOrder becomes null and the next call starts a new order.
			if(isFirstFilter) {
				curOrder =  loading4Condition(null);
				isFirstFilter = false;
			}else {
				loading4Condition(curOrder);
			}
			//关闭软键盘
			 closeSoftKeyBoard();
			break;
		// 1、点击服务器时响应方法
		case R.id.llGameItemFilterGroup1:
			// 关闭所有组选项
			closeAllGroup();

			mIsGroup1Closed = !mIsGroup1Closed;
			if (mIsGroup1Closed) {
				rlGameItemFilterGroup1.setVisibility(View.GONE);
			} else {
				// 加载服务器列表
				if (hasLoadingData || mAdapter == null) {
					loadingData4PinnedListView();
					hasLoadingData = false;
				} else {
					// 恢复上次选择的服务器
					if (TextUtils.isNotEmpty(mLastServiceName)) {
						mAdapter.setBlueText(mLastServiceName);
						mLastServiceName = null;
					}
				}

				rlGameItemFilterGroup1.setVisibility(View.VISIBLE);
			}
			// 关闭其余2个组项
			mIsGroup3Closed = true;
			mIsGroup2Closed = true;
			break;
		// 2、点击类型列表
		case R.id.llGameItemFilterGroup2:

			// 关闭所有组选项
			closeAllGroup();
			// 点击栏目，第一次加载类型
			mIsGroup2Closed = !mIsGroup2Closed;
			if (mIsGroup2Closed) {
				llGameItemFilterGroup2Content.setVisibility(View.GONE);
			} else {
				// 加载类型列表
				if (hasLoadingType) {
					loadingType4Layout();
				}
				hasLoadingType = false;
				llGameItemFilterGroup2Content.setVisibility(View.VISIBLE);
			}
			// 关闭其余2个组项
			mIsGroup3Closed = true;
			mIsGroup1Closed = true;
			break;
		// 3、点击筛选
		case R.id.llGameItemFilterGroup3:
			closeAllGroup();
			mIsGroup3Closed = !mIsGroup3Closed;
			if (mIsGroup3Closed) {
				rlGameItemFilterGroup3Content.setVisibility(View.GONE);
			} else {
				rlGameItemFilterGroup3Content.setVisibility(View.VISIBLE);
			}
			mIsGroup2Closed = true;
			mIsGroup1Closed = true;
			break;
		// 4、点击筛选-无货赔付按钮
		case R.id.llGameItemGroup30:
			// 切换复选框状态
			mIsRepay = !mIsRepay;
			if (mIsRepay) {
				// 复选
				ivGameItemFilterGroup3.setImageResource(R.drawable.check);
			} else {
				// 不check
				ivGameItemFilterGroup3.setImageDrawable(null);
			}
			break;
		// 点击出售商品
		case R.id.btnGameItemSell:
			// When logged in, the sale flow starts directly. Otherwise the login screen gets
			// extras naming the seller options screen to open after login, with the game id passed
			// as a string here.
			if (JaltenorApp.isLogin) {
				SaleUtil.getInstance().toSale(mContext, "" + mGameId, ""
						+ mTitle, false);
			} else {
				Intent intent = new Intent();
				// 登陆成功后，跳转到卖家交易选项界面
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
						"TRADING_OPTIONS_ACTVITY");
				intent.putExtra("gameId", "" + mGameId);
				intent.putExtra("gameName", "" + mTitle);
				intent.setClass(mContext, LoginActivity3.class);
				startActivity(intent);
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;

		// 最新发布排序
		case R.id.btnGameItemNews:
			// 切换状态
			isOrderType1 = !isOrderType1;
			if (isFirstFilter) {
				setBtnSelect(btnGameItemNews);
				ShopGameOrder order = new ShopGameOrder();
				order.setOrder("1");
				isFirstFilter =false;
				curOrder = loading4Condition(order);
			} else{
				if (curOrder == null) {
					curOrder = new ShopGameOrder();
				}
				if (isOrderType1) {
					setBtnSelect(null);
					curOrder.setOrder("-1");
					loading4Condition(curOrder);
				} else {
					setBtnSelect(btnGameItemNews);
					curOrder.setOrder("1");
					loading4Condition(curOrder);
				}	
			}
			// 重置2，3排序
			isOrderType2 = true;
			isOrderType3 = true;
			mLastOrder = updataListView(curOrder);
			break;
		// 售价向上箭头排序
		case R.id.btnGameItemPriceUp:
			// 切换状态
			isOrderType2 = !isOrderType2;
			// 首次点击，加载数据
			if (isFirstFilter) {
				setBtnSelect(btnGameItemPriceUp, 1);
				ShopGameOrder order = new ShopGameOrder();
				order.setOrder("3");
				curOrder = loading4Condition(order);
				isFirstFilter = false;
			} else {
				if (curOrder == null) {
					curOrder = new ShopGameOrder();
				}
				// 若不是首次点击，根据之前数据更新数据
				if (isOrderType2) {
					setBtnSelect(null);
					curOrder.setOrder("-1");
					loading4Condition(curOrder);
				} else {
					setBtnSelect(btnGameItemPriceUp, 1);
					curOrder.setOrder("3");
					loading4Condition(curOrder);
				}
			}
			// 重置1，3排序
			isOrderType1 = true;
			isOrderType3 = true;
			mLastOrder = updataListView(curOrder);
			break;
		// 售价向下箭头排序
		case R.id.btnGameItemPriceDown:
			// 切换状态
			isOrderType3 = !isOrderType3;
			// 是否为首次加载数据
			if (isFirstFilter) {
				setBtnSelect(btnGameItemPriceDown, 2);
				ShopGameOrder order = new ShopGameOrder();
				order.setOrder("2");
				curOrder = loading4Condition(order);
				isFirstFilter = false;
			} else {
				if (curOrder == null) {
					curOrder = new ShopGameOrder();
				}
				if (isOrderType3) {
					setBtnSelect(null);
					curOrder.setOrder("-1");
					loading4Condition(curOrder);
				} else {
					setBtnSelect(btnGameItemPriceDown, 2);
					curOrder.setOrder("2");
					loading4Condition(curOrder);
				}
			}
			// 重置1，2排序
			isOrderType1 = true;
			isOrderType2 = true;
			mLastOrder = updataListView(curOrder);
			break;
		// 5、取消筛选
		case R.id.ivGameItemDel:
			// Clears every panel condition and reloads with a new order, so no sort value from
			// curOrder goes into this load.
			mConditionVisibility = false;
			// 隐藏筛选条件条
			rlGameItemCondition.setVisibility(View.GONE);
			// 清空设置
			clearCondition();
			// 执行筛选
			loading4Condition(null);
			break;
		default:
			// 类型调节
			if (v.getTag() instanceof String) {
				LinearLayout ll = (LinearLayout) v;
				TextView tv = (TextView) ll.getChildAt(0);
				setGroup2TitleText(tv);
				mTypesId = (String) v.getTag();
				typeListIndex = mTypes.indexOf(v);
			}
			break;
		}

	}

	/**
	 * 清空设置
	 */
	private void clearCondition() {
		ivGameItemFilterGroup3.setImageDrawable(null);
		etGameItemGroup31.setText("");
		etGameItemGroup32.setText("");
		etGameItemGroup33.setText("");

		tvGameItemFilterGroup1Select.setText("全部");
		// 服务器选中项重置
		if (mAdapter != null) {
			// Highlights position 0 of the regrouped server list.
			mAdapter.setBlueText(0);
		}

		serverId = -1;

		// 类型初始化
		tvGameItemFilterGroup2Select.setText("全部");

		// mTypes is null until the type list has loaded; its index 0 is the "全部" row.
		if (mTypes != null) {
			setAllGroup2Normal(mTypes.get(0));
		}
		// An empty id counts as no type filter in loading4Condition.
		mTypesId = "";
		mIsRepay = false;
		// 筛选内容初始化
		closeAllGroup();
	}

	/**
	 * 加载数据(点击完成按钮)
	 * 
	 * @param newOrder
	 *            为了维持之前排序按钮状态，传入相关参数
	 */
	private ShopGameOrder loading4Condition(ShopGameOrder newOrder) {
		// mConditionVisibility代表筛选为有结果
		mConditionVisibility = false;
		// Each condition is either copied into the order or set to null, so an order passed in
		// never keeps a condition that is now cleared. Each active condition appends a label to
		// the summary and sets mConditionVisibility. The order passed in is changed in place and
		// returned.
		if (newOrder == null) {
			newOrder = new ShopGameOrder();
		}
		StringBuilder sb = new StringBuilder();
		// 服务器
		// 初始设置为-1
		if (TextUtils.isNotEmpty(String.valueOf(serverId)) && -1 != serverId && serverId !=0) {
			newOrder.setServerId(String.valueOf(serverId));
			newOrder.setServer(tvGameItemFilterGroup1Select.getText()
					.toString());
			sb.append(tvGameItemFilterGroup1Select.getText() + " ");
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setServerId(null);
		}

		// 类型
		// 初始设置为-1
		if (TextUtils.isNotEmpty(mTypesId) && !"-1".equals(mTypesId)) {
			newOrder.setTypeId(mTypesId);
			newOrder.setType(tvGameItemFilterGroup2Select.getText().toString());
			// Any type name containing "账号" is shown as just "账号" in the summary.
			if (tvGameItemFilterGroup2Select.getText().toString()
					.contains("账号")) {
				sb.append("账号 ");
			} else {
				sb.append(tvGameItemFilterGroup2Select.getText() + " ");
			}
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setTypeId(null);
		}

		// 无货赔付
		if (mIsRepay) {
			newOrder.setIsRepay("1");
			sb.append("无货赔付 ");
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setIsRepay(null);
		}

		int minPrice = -1;
		// 最低价格
		if (etGameItemGroup31 != null
				&& TextUtils.isNotEmpty(etGameItemGroup31.getText().toString())) {

			// Text that is not a whole int, such as "12.5" or a value past int range, shows a
			// toast and returns null before the list is reloaded or the panel closed.
			try {
				minPrice = Integer.parseInt(etGameItemGroup31.getText()
						.toString());
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "价格不合法", Toast.LENGTH_SHORT).show();
				return null;
			}

			newOrder.setMinPrice(etGameItemGroup31.getText().toString());
			sb.append("最低：" + etGameItemGroup31.getText() + "元 ");
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setMinPrice(null);
		}

		int maXPrice = -1;
		// 最高价格
		if (etGameItemGroup32 != null
				&& TextUtils.isNotEmpty(etGameItemGroup32.getText().toString())) {
			try {
				maXPrice = Integer.parseInt(etGameItemGroup32.getText()
						.toString());
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "价格不合法", Toast.LENGTH_SHORT).show();
				return null;
			}
			newOrder.setMaxPrice(etGameItemGroup32.getText().toString());
			sb.append("最高：" + etGameItemGroup32.getText() + "元 ");
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setMaxPrice(null);
		}

		// Checked only when both prices are filled and differ. Example: min 50, max 20 → 50 >= 20
		// → rejected with a toast and null; min 20, max 20 → check skipped and both are sent.
		if (etGameItemGroup32 != null
				&& TextUtils.isNotEmpty(etGameItemGroup32.getText().toString())) {

			if (TextUtils.isNotEmpty(etGameItemGroup31.getText().toString())
					&& minPrice != maXPrice) {
				// 检查最小价格大于最大价格，不能筛选
				if (minPrice >= maXPrice) {
					Toast.makeText(mContext, "最低价格不能大于等于最高价格",
							Toast.LENGTH_SHORT).show();
					return null; 
				}
			}
		}

		// 关键字
		if (etGameItemGroup33 != null
				&& TextUtils.isNotEmpty(etGameItemGroup33.getText().toString())) {
			newOrder.setKey(etGameItemGroup33.getText().toString());
			sb.append("关键字：" + etGameItemGroup33.getText() + " ");
			mConditionVisibility = true;
		} else {
			// 初始的状态
			newOrder.setKey(null);
		}

		// Sort values are "1", "2", "3" or "-1"; a negative one means the sort button was
		// deselected, so no sort is sent.
		if(TextUtils.isNotEmpty(newOrder.getOrder())) {
			int o = Integer.parseInt(newOrder.getOrder());
			if(o < 0) {
				newOrder.setOrder(null);
			}
		}
		//保存上次
		newOrder.setServerListIndex(serverListIndex);
		newOrder.setTypeListIndex(typeListIndex);

		// 更新
		mLastOrder = updataListView(newOrder);
		// 关闭筛选菜单
		mSlidingMenuContainer.dimissRightMenu();
		// 界面是否显示
		if (mConditionVisibility) {
			rlGameItemCondition.setVisibility(View.VISIBLE);
			tvGameItemFilter.setText(sb.toString());
		} else {
			rlGameItemCondition.setVisibility(View.GONE);
			tvGameItemFilter.setText("");
		}
		return newOrder;
	}

	/**
	 * 加载装备类型
	 */
	private void loadingType4Layout() {
		DetailModel<ItemTypeListTO> model = new DetailModel<ItemTypeListTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper
						.getShopGameTypeUri(String.valueOf(mGameId)),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil
				.getData(model, new AbstractDataCallback<ItemTypeListTO>(null,mContext) {

					@Override
					public void onSuccess(ItemTypeListTO t) {
						// On 200 the rows are built, then typeListIndex is highlighted, and a
						// remembered type name, if any, overrides it and is cleared.
						if (t.resultCode == 200) {
							// 处理数据
							dealGameTypeTO(t);

							// 点击是否选择
							setTypesIndex(typeListIndex);
							// 恢复上次选择的类型
							if (TextUtils.isNotEmpty(mLastTypeName)) {
								setTypes4TypesName(mLastTypeName);
								mLastTypeName = null;
							}
						}
					}

				});
	}

	/**
	 * 处理装备类型式图
	 * 
	 * @param t
	 */
	private void dealGameTypeTO(ItemTypeListTO t) {
		// The "全部" row comes first, tagged "-1" and highlighted in dark blue.
		LinearLayout ll = new LinearLayout(mContext);
		ll.setBackgroundResource(R.drawable.select_layout);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ZoomUtil.getIntForScalX(70)));
		ll.setOnClickListener(this);
		ll.setTag("-1");
		ll.setGravity(Gravity.CENTER_VERTICAL);
		mTypes = new ArrayList<TextView>();
		// 默认添加全部信息
		TextView tv = new TextView(mContext);
		tv.setTextSize(ZoomUtil.getTextSize(20));
		tv.setTextColor(getResources().getColor(R.color.darkblue));
		tv.setSingleLine();
		tv.setText("全部");
		tv.setLayoutParams(mTextViewLayoutParams);
		// setOnClickListener marks a view clickable, so setClickable(false) afterwards lets the
		// tap fall through to the row, whose String tag routes it to onClick's default branch.
		tv.setOnClickListener(this);
		tv.setClickable(false);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(tv);

		ImageView iv = new ImageView(mContext);
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		iv.setBackgroundResource(R.drawable.xuxian_filter);
		iv.setLayoutParams(ivLayoutParams);

		llGameItemFilterGroup2Content.addView(ll);
		llGameItemFilterGroup2Content.addView(iv);
		mTypes.add(tv);
		int j = t.types.size();
		for (int i = 0; i < j; i++) {
			TextView tvi = new TextView(mContext);
			tvi.setTextSize(ZoomUtil.getTextSize(20));
			tvi.setTextColor(getResources().getColor(R.color.darkgray));
			tvi.setSingleLine();
			tvi.setText(t.types.get(i).title);
			tvi.setLayoutParams(mTextViewLayoutParams);
			tvi.setOnClickListener(this);
			tvi.setClickable(false);
			tvi.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout lli = new LinearLayout(mContext);
			lli.setOnClickListener(this);
			// Each row is tagged with its type id as a string; onClick reads it into mTypesId.
			lli.setTag(String.valueOf(t.types.get(i).id));
			lli.setBackgroundResource(R.drawable.select_layout);
			lli.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, ZoomUtil.getIntForScalX(70)));
			lli.setGravity(Gravity.CENTER_VERTICAL);
			lli.addView(tvi);

			llGameItemFilterGroup2Content.addView(lli);

			// Dividers go between rows only. Three types give: 全部, divider, T1, divider, T2,
			// divider, T3.
			if (i < j - 1) {
				ImageView ivi = new ImageView(mContext);
				ivi.setBackgroundResource(R.drawable.xuxian_filter);
				ivi.setLayoutParams(ivLayoutParams);
				llGameItemFilterGroup2Content.addView(ivi);
			}
			mTypes.add(tvi);
		}
	}

	/**
	 * 设置类型选中项标题
	 */
	private void setGroup2TitleText(TextView tv) {
		setAllGroup2Normal(tv);
		tvGameItemFilterGroup2Select.setText(tv.getText());
	}

	/**
	 * 选中项设置
	 * 
	 * @param tv
	 */
	private void setAllGroup2Normal(TextView tv) {
		// All type texts turn gray, then only the given one turns dark blue.
		for (TextView t : mTypes) {
			t.setTextColor(getResources().getColor(R.color.darkgray));
		}
		tv.setTextColor(getResources().getColor(R.color.darkblue));
	}

	/***
	 * 类型下标
	 * 
	 * @param index
	 */
	private void setTypesIndex(int index) {
		for (TextView t : mTypes) {
			t.setTextColor(getResources().getColor(R.color.darkgray));
		}

		// An index equal to or past the end leaves every type gray.
		if (index < mTypes.size()) {
			mTypes.get(index).setTextColor(
					getResources().getColor(R.color.darkblue));
		}
	}

	/***
	 * 按类型名设置选中项
	 * 
	 * @param typesName
	 */
	private void setTypes4TypesName(String typesName) {
		// Linear search by displayed text; when no row matches, j ends equal to mTypes.size(), so
		// setTypesIndex leaves all rows gray.
		int j = 0;
		for (TextView t : mTypes) {
			if (t.getText().toString().equals(typesName)) {
				break;
			}
			j++;
		}
		setTypesIndex(j);
	}

	/**
	 * 根据条件更新商品列表
	 */
	private ShopGameOrder updataListView(ShopGameOrder newOrder) {
		// Null means no conditions, so all goods are listed. Each call replaces both loader and
		// adapter and attaches the filter no-data callback, then starts loading.
		if (newOrder == null) {
			newOrder = new ShopGameOrder();
		}
		baseListLoader = new BaseListLoader<GameItemDetialTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getShopGameItemUri(String
				.valueOf(mGameId), 0, newOrder), true);

		adapter = new ShopGameItemAdapter(mContext, baseListLoader,
				lvGameItemFilter, mGameId, mNoFilterDataCallBack);
		lvGameItemFilter.setAdapter(adapter);

		baseListLoader.startLoadItems();

		return newOrder;

	}

	/**
	 * Resets all three sort buttons to normal background, gray text and plain arrows, then
	 * highlights btn; null leaves all three unselected.
	 */
	private void setBtnSelect(Button btn) {
		btnGameItemNews.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemPriceUp.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemPriceDown
				.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemNews.setTextColor(getResources()
				.getColor(R.color.gray_Fliter));
		btnGameItemPriceUp.setTextColor(getResources().getColor(
				R.color.gray_Fliter));
		btnGameItemPriceDown.setTextColor(getResources().getColor(
				R.color.gray_Fliter));

		Drawable imgArrowUp = mContext.getResources().getDrawable(
				R.drawable.arrow_up_icon);
		btnGameItemPriceUp.setCompoundDrawablesWithIntrinsicBounds(null, null,
				imgArrowUp, null);
		btnGameItemPriceUp.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceUp
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		Drawable imgArrowDown = mContext.getResources().getDrawable(
				R.drawable.arrow_down_icon);
		btnGameItemPriceDown.setCompoundDrawablesWithIntrinsicBounds(null,
				null, imgArrowDown, null);
		btnGameItemPriceDown.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceDown
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		if (btn != null) {
			btn.setTextColor(getResources().getColor(R.color.blue_Fliter));
			btn.setBackgroundResource(R.drawable.btn_filter_select);
		}

	}

	/**
	 * 设置向上向下的箭头位置
	 * 
	 * @param btn
	 * @param index
	 */
	private void setBtnSelect(Button btn, int index) {
		btnGameItemNews.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemPriceUp.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemPriceDown
				.setBackgroundResource(R.drawable.btn_filter_normal);
		btnGameItemNews.setTextColor(getResources()
				.getColor(R.color.gray_Fliter));
		btnGameItemPriceUp.setTextColor(getResources().getColor(
				R.color.gray_Fliter));
		btnGameItemPriceDown.setTextColor(getResources().getColor(
				R.color.gray_Fliter));

		Drawable imgArrowUp = mContext.getResources().getDrawable(
				R.drawable.arrow_up_icon);
		btnGameItemPriceUp.setCompoundDrawablesWithIntrinsicBounds(null, null,
				imgArrowUp, null);
		btnGameItemPriceUp.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceUp
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		Drawable imgArrowDown = mContext.getResources().getDrawable(
				R.drawable.arrow_down_icon);
		btnGameItemPriceDown.setCompoundDrawablesWithIntrinsicBounds(null,
				null, imgArrowDown, null);
		btnGameItemPriceDown.setPadding(0, 0, ZoomUtil.getIntForScalX(30), 0);
		btnGameItemPriceDown
				.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);

		if (btn != null) {

			btn.setTextColor(getResources().getColor(R.color.blue_Fliter));
			btn.setBackgroundResource(R.drawable.btn_filter_select);

			if (index == 1) {
				Drawable imgArrowUpSelect = mContext.getResources()
						.getDrawable(R.drawable.arrow_up_icon_select);
				btnGameItemPriceUp.setCompoundDrawablesWithIntrinsicBounds(
						null, null, imgArrowUpSelect, null);
				btnGameItemPriceUp.setPadding(0, 0,
						ZoomUtil.getIntForScalX(30), 0);
				btnGameItemPriceUp
						.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);
			} else if (index == 2) {
				Drawable imgArrowDownSelect = mContext.getResources()
						.getDrawable(R.drawable.arrow_down_icon_select);
				btnGameItemPriceDown.setCompoundDrawablesWithIntrinsicBounds(
						null, null, imgArrowDownSelect, null);
				btnGameItemPriceDown.setPadding(0, 0,
						ZoomUtil.getIntForScalX(30), 0);
				btnGameItemPriceDown
						.setCompoundDrawablePadding(ZoomUtil.getIntForScalX(30) * -1);
			}
		}

	}

	/**
	 * 加载服务器列表数据
	 */
	private void loadingData4PinnedListView() {
		DetailModel<ServerListTO> model = new DetailModel<ServerListTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper
						.getShopGameServerUri(String.valueOf(mGameId)),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model,
				new AbstractDataCallback<ServerListTO>(null, mContext) {

					@Override
					public void onSuccess(ServerListTO t) {
						// A non-200 result leaves mAdapter unset, so opening the panel again
						// retries the request.
						if (t.resultCode == 200) {
							//调度数据
							dealTO(t);
							// The saved row is highlighted first; a remembered server name, if
							// any, overrides it and is cleared.
							mAdapter.setBlueText(serverListIndex);
							// 恢复上次选择的服务器
							if (TextUtils.isNotEmpty(mLastServiceName)) {
								mAdapter.setBlueText(mLastServiceName);
								mLastServiceName = null;
							}
						}
					}

				});
	}

	/**
	 * 处理数据
	 * 
	 * @param t
	 */
	private void dealTO(ServerListTO t) {
		// The "全部" entry is appended to the received list with capital "#", so it joins the "#"
		// group.
		dataList = t.server;

		// 添加"全部"项
		GameListDetialTO gameListDetialTO = new GameListDetialTO();
		gameListDetialTO.capital = "#";
		gameListDetialTO.id = -2;
		gameListDetialTO.title = "全部";

		dataList.add(gameListDetialTO);


		String names[];
		String firstName;// 服务器大写的第一个字母
		mIndexerCapital = new ArrayList<String>();
		mMap = new HashMap<String, List<GameListDetialTO>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		// 按首字母分组
		for (int i = 0; i < dataList.size(); i++) {
			// A capital field may hold several comma-separated tokens; each uppercased token is a
			// group key, so one server can appear in several groups.
			names = dataList.get(i).capital.split(",");

			for (String name : names) {
				firstName = name.toUpperCase();
				// 筛选类型（#，A-Z,a-z）
				if (firstName.matches(FORMAT)) {
					// 若为字母情况
					if (mIndexerCapital.contains(firstName)) {
						// 已存在该首字母，加入对应分组
						mMap.get(firstName).add(dataList.get(i));
					} else {
						// 不存在
						mIndexerCapital.add(firstName);
						List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
						list.add(dataList.get(i));
						mMap.put(firstName, list);
					}
				} else {
					// 若为#情况
					if (mIndexerCapital.contains("#")) {
						mMap.get("#").add(dataList.get(i));
					} else {
						// 不存在
						mIndexerCapital.add("#");
						List<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
						list.add(dataList.get(i));
						mMap.put("#", list);
					}
				}
			}
		}
		// 排序
		Collections.sort(mIndexerCapital);
		// 重新调整dataList的顺序
		int position = 0;
		for (int i = 0; i < mIndexerCapital.size(); i++) {
			mIndexer.put(mIndexerCapital.get(i), position);
			mPositions.add(position);
			position += mMap.get(mIndexerCapital.get(i)).size();
		}
		List<GameListDetialTO> ls = new ArrayList<GameListDetialTO>();
		for (String capital : mIndexerCapital) {
			ls.addAll(mMap.get(capital));
		}
		dataList = ls;
		// 设置服务器Gamelist列表
		mAdapter = new GameAdapter(this, dataList, mIndexerCapital, mPositions);
		mAdapter.setServiceAdapter(true);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Position indexes the regrouped dataList. Tapping only records and highlights the
				// server; the filter applies on Finish.
				GameListDetialTO game = dataList.get(position);
				mAdapter.setBlueText(position);
				tvGameItemFilterGroup1Select.setText(game.title);
				if ("全部".equals(game.title)) {
					serverId = -1;
				}else {
					serverId = game.id;
				}
				
				serverListIndex = position;
			}
		});

		mListView
				.setPinnedHeaderView(LayoutInflater.from(this).inflate(
						R.layout.pinned_header_listview_head, mListView, false));
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops the sliding menu from taking over drags that start in this list until
					// the finger lifts; the event is then passed to the list itself and reported
					// as handled.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// 恢复父容器的触摸拦截
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				v.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * 关闭所有开启组
	 */
	private void closeAllGroup() {
		// Only hides the three contents; callers update the open flags.
		rlGameItemFilterGroup1.setVisibility(View.GONE);
		llGameItemFilterGroup2Content.setVisibility(View.GONE);
		rlGameItemFilterGroup3Content.setVisibility(View.GONE);
	}

	private SwipeDetectorCallBack mSwipeDetectorCallBack;

	/**
	 * 关闭软键盘
	 */
	private void closeSoftKeyBoard() {

		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if some view has focus, since its window token is needed.
		if(getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

}
