/*
 * Shows a paged list of gifts for sale in an expandable list and runs the purchase of the gift
 * whose group was last expanded. Each gift becomes a group and also the single child of that
 * group, so the group list and the child list stay aligned index by index. init inflates the
 * layout and sends the first page request, and it gives the adapter the same two lists that dealTO
 * later appends to. dealTO attaches a scroll listener that asks for the next page once 20 or more
 * groups are loaded and scrolling stops at or past the last group; the listener removes itself
 * before each request and dealTO attaches it again when the reply arrives. A buy click goes
 * through the login check, an optional pay-password check, a confirm dialog and then the submit
 * request.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.GiftSellViewAdapter;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GiftListItemTO;
import com.jaltenor.trade.assistor.data.to.GiftListTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftSellView extends LinearLayout {

    /**
     * Root view inflated from gift_sellview and added as the only child of this layout; the list
     * and the empty-state text are looked up inside it.
     */
    private View mView;

    private ExpandableListView mElistview;

    //总的Group Array，放置所有的Group对象
    private ArrayList<GiftListItemTO> mGroupArray;

    /**
     * 总的Child Array，放置所有的Child对象,一个组内的Group包含一个ArrayList<GiftListItemTO>
     * 将ArrayList<GiftListItemTO>放入mChildArray中，与mGroupArray,为一一对应的关系。
     */
    private ArrayList<ArrayList<GiftListItemTO>> mChildArray;

    private GiftSellViewAdapter mAdapter;

    private Context mContext;

    private View mFooterView;

    /**
     * Position of the last visible row, rewritten on every scroll; after a page is appended,
     * dealTO selects the row just before it and resets the value to 0.
     */
    private int mLastItem;

    //记录当前Group下的List信息
    private GiftListItemTO mCurrentGiftListItem;


    /**
     * When true, a buy click first asks for the pay password through UserCheckPwUtil and runs
     * dealBuy only after that check; when false, dealBuy runs at once.
     */
    private boolean mFromHomeFlag;
    
    public GiftSellView(Context context) {
        super(context);
        init(context);
    }
    
    public GiftSellView(Context context, boolean fromHomeFlag) {
        super(context);
        this.mFromHomeFlag = fromHomeFlag;
        init(context);
    }

    /**
     * The lists are created before initData because the request offset is mGroupArray.size(). The
     * adapter holds these same list objects, so rows appended by dealTO appear after
     * notifyDataSetChanged.
     */
    private void init(Context context) {
        //所在Activity的Context
        mContext = context;

        mGroupArray = new ArrayList<GiftListItemTO>();

        mChildArray = new ArrayList<ArrayList<GiftListItemTO>>();

        // The cast requires an Activity; any other Context throws ClassCastException here.
        LayoutInflater mInflater = ((Activity)context).getLayoutInflater();

        mView = mInflater.inflate(R.layout.gift_sellview, null);
        // Inflated once and reused: dealTO adds it as a list footer and the scroll listener
        // removes it before loading more.
        mFooterView = mInflater.inflate(R.layout.gift_expandable_list_footer, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mView.setLayoutParams(params);

        addView(mView);

        mElistview = (ExpandableListView) mView
                .findViewById(R.id.gift_sellview_listview);

        // A null indicator removes the default expand/collapse arrow from group rows.
        mElistview.setGroupIndicator(null);

        // 初始化数据
        initData();
        // 设置显示数据
        mAdapter = new GiftSellViewAdapter(mContext, mGroupArray, mChildArray);
        mAdapter.setOnChildClickListener(onChildBuyClickListenr);

        mElistview.setAdapter(mAdapter);

        mElistview
                .setOnGroupExpandListener(mOnGroupClickListener);

        // 设置分割线
        mElistview.setDivider(getContext().getResources().getDrawable(R.drawable.space_line));
    }

    /**
     * Requests a page of 20 gifts starting after the gifts already loaded; the same call is
     * repeated for "load more".
     */
    private void initData() {
        // The page size is fixed at 20 and the offset is the number of groups already loaded. For
        // example, the first call asks for 20 items from offset 0, and after one full page the
        // next call asks for 20 items from offset 20.
        DetailModel<GiftListTO> detailModel =
                new DetailModel<GiftListTO>(JaltenorApp.get().getRequestQueue(),
                        UriHelper.getGiftSellUri(20,mGroupArray.size()), JaltenorApp.get().getApiContext(), null);

        DetailModelUtil.getData(detailModel,
                new AbstractDataCallback<GiftListTO>(null, mContext) {
                    @Override
                    public void onSuccess(GiftListTO t) {
                        // Only code 200 reaches dealTO; any other code shows a toast and leaves
                        // the list and the scroll listener untouched.
                        if (t.resultCode==200) {         //根据返回码，判断数据请求结果
                            dealTO(t);
                        } else {
                            Toast.makeText(mContext, "请求礼包信息失败  ", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    protected void dealTO(GiftListTO t) {
        // Attached again on every reply, because the scroll listener detaches itself before it
        // triggers a request.
        mElistview.setOnScrollListener(loadListener);
        // An empty page shows the empty-state text. Nothing is appended, and the footer is not
        // added.
        if (t==null || t.giftItemList.size()==0) {
            mElistview.setEmptyView((TextView)mView.findViewById(R.id.gift_sellview_listview_empty));
        } else {
            for(GiftListItemTO item:t.giftItemList) {    //将groupItem加入mGroupArray中，并构建mChildArray
                mGroupArray.add(item);
                ArrayList<GiftListItemTO> childArray = new ArrayList<GiftListItemTO>();
                childArray.add(item);
                mChildArray.add(childArray);
            }
            mAdapter.notifyDataSetChanged();                // 通知数据改变
            // Example: if the last visible position was 19 when the load began, the list selects
            // row 18, so the user stays near the old end of the list.
            if (mAdapter!=null && mLastItem!=0) {           // 加载更多后定位到之前的位置
                mElistview.setSelection(mLastItem-1);
                mLastItem = 0;
            }
            // The footer appears only once the total reaches the page size. With 12 groups there
            // is no footer; with 20 or more it is added.
            if (mGroupArray!=null && mGroupArray.size()>=20) {
                mElistview.addFooterView(mFooterView);
            }
        }
    }

    /**
     * Wraps dealBuy so that it can be passed to checkPayPw, which runs it after the password
     * check, or run directly.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dealBuy();
        }
    };

    /**
     * 子项中的购买点击事件
     */
    OnClickListener onChildBuyClickListenr = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A user who is not logged in is sent to UserCheckPwUtil with the "CARD_SELL_ACTIVITY"
            // action, and no purchase starts.
            if(!JaltenorApp.isLogin) { 
                UserCheckPwUtil.getInstance().doAction(mContext, "CARD_SELL_ACTIVITY");
                return;
            }
            if(mFromHomeFlag) { //来自主页的购买，需要输入支付密码
                UserCheckPwUtil.getInstance().checkPayPw(mContext, runnable, "购买礼包");
            } else
                if(runnable != null) 
                    runnable.run();
            
        }
    };

    /**
     * 展开一组时收缩其他组
     */
    ExpandableListView.OnGroupExpandListener mOnGroupClickListener = new ExpandableListView.OnGroupExpandListener()
    {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding a group is the only place that sets mCurrentGiftListItem, which dealBuy
            // and dealSumbit read as the item to buy.
            mCurrentGiftListItem = mGroupArray.get(groupPosition);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (i != groupPosition && mElistview.isGroupExpanded(groupPosition)) {
                    mElistview.collapseGroup(i);
                }
            }
        }
    };

    /**
     * Builds a notice from the current item's title and price and shows it in a password-confirm
     * dialog. The confirm button shows a toast when the password is empty and calls dealSumbit
     * otherwise.
     */
    private void dealBuy() {
        StringBuilder notice = new StringBuilder();
        notice.append("您购买的商品为：").append(mCurrentGiftListItem.title).append("\n");
        notice.append("实际售价：").append(mCurrentGiftListItem.price).append("元");

        final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);

        TextView noticeTextView = payPasswordInput.getNoticeTextView();
        noticeTextView.setText(notice.toString());

         DialogHelper.showInputPwConfirmDialog(payPasswordInput, new OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = payPasswordInput.getInput();
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else {
                    dealSumbit(input,payPasswordInput);
                }
            }
        });

    }

    /**
     * Sends the token, the current item's id and the entered password as extra parameters to the
     * buy URI. onSuccess does nothing; the result is handled in onSucess4JSONObject.
     */
    private void dealSumbit( String pwd,final InputPwConfirmLayout payPasswordInput) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("token", UriHelper.getToken());
        extra.put("id", "" + mCurrentGiftListItem.id);
        extra.put("pwd", pwd);
        DetailModel<JSONObject> detailModel =
                new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                        UriHelper.getGiftSellBuyUri(), JaltenorApp.get().getApiContext(),extra);

        DetailModelUtil.getData(detailModel,
                new AbstractDataCallback<JSONObject>(null, mContext) {
                    @Override
                    public void onSuccess(JSONObject t) {
                    }

                    @Override
                    public void onSucess4JSONObject(JSONObject t, int resArg, String msgStr) {
                        if (null != t) {
                           
                            // The dialog is dismissed only when the reply object is non-null,
                            // whether the purchase succeeded or failed.
                            DialogHelper.dissmisslogoutConfirmDialog(mContext, payPasswordInput.getConatentEdit());

                            if (200 != resArg) {
                                // The server message is shown when present; otherwise a
                                // wrong-password text is shown.
                                String message = (!TextUtils.isEmpty(msgStr)) ? msgStr : "支付密码错误";
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(mContext, MyGoodsActivity.class);
                                mContext.startActivity(intent);
                                Toast.makeText(mContext, "购买成功", Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                });
    }

    AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Example: with firstVisibleItem 10 and 8 visible rows, mLastItem becomes 17.
            mLastItem = firstVisibleItem + visibleItemCount - 1;    // 最后一个可见项的position

            // 如果所有项未超过1页
            if(mAdapter != null && (mAdapter.getGroupCount() < 20 || mAdapter.getGroupCount()==0)) {
                // 数据为空或未超过1页时，不再监听滚动
                mElistview.setOnScrollListener(null);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // 如果所滑动的页面已达到总数则进行请求数据
            if(mAdapter!=null && (mGroupArray==null || mGroupArray.size()>=20) && mLastItem >= mAdapter.getGroupCount()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 停止监听滚动事件
                mElistview.setOnScrollListener(null);
                // 先移除footer，加载到足够数据后在dealTO中重新添加
                mElistview.removeFooterView(mFooterView);
                // The reload runs 100 ms later on the app handler; initData then uses the current
                // group count as the offset.
                JaltenorApp.get().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 100);
            }
        }
    };
}
