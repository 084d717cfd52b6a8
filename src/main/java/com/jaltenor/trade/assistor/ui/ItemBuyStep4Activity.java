/*
 * Runs the last step of buying an item. The item, quantity, coupon and check code arrive as intent
 * extras, and from them the activity requests a list of dynamic field descriptions from the
 * server. It turns those into input views and appends a purchase view. When the purchase view runs
 * mRunnable, the activity asks for a pay password and then submits either a bargain request or a
 * buy order, depending on an intent flag. The shared mViewManger holds the dynamic views, and both
 * mRunnable and dealSumbit read their values from it.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.ui.widget.controls.ControlsViewManger;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ItemBuyStep4Activity extends BaseActivity {
    /** 传递的物品details . */
    private ItemTO mItemTo;
    /** 购买数量. */
    private String mQuantity = "1";
    /** activity的主layout. */
    private ScrollView mScrollView;
    /** 动态属性layout. */
    private LinearLayout mDynamicParamLayout;
    /** 动态属性child layout. */
    private LinearLayout mDynamicChildLayout;
    /** 物品控件管理类. */
    private ControlsViewManger mViewManger;
    /**
     * Kept so the anonymous callbacks and listeners below can show toasts and start activities
     * from this activity.
     */
    private Context mContext;
    /**
     * Coupon id from the intent; the buy request includes it only when it is non-empty and not
     * "-1".
     */
    private String mCouponId;
    private String mCouponQuantity;
    /**
     * Check code from the intent, passed along with the item id when requesting the dynamic field
     * list.
     */
    private String mCheckCode;

    /**
     * Handed to ItemBuyView as its action. If getValueOfViews returns null, the flow stops before
     * the password prompt and no request is sent.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> value = mViewManger.getValueOfViews();
            if (value != null) {
                // ask for the pay password, then submit to server
                dealBuy();
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see
     * com.jaltenor.trade.assistor.ui.base.BaseActivity#getMainViewInOnCreateMethod
     * ()
     */
    @Override
    protected View getMainViewInOnCreateMethod() {
        // Calls the base implementation first, before any fields are set up.
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mViewManger = new ControlsViewManger(this);
        // Inflated without a parent, so the ScrollView itself becomes the activity's main view.
        mScrollView = (ScrollView) View.inflate(getApplicationContext(),
                R.layout.item_buy_activity_layout, null);
        mDynamicParamLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_model_view_layout);
        mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);
        mItemTo = (ItemTO) getIntent().getParcelableExtra("KEY_ITEM_TO");
        // getStringExtra returns null when the extra is absent, replacing the "1" default, and
        // that null is later sent as the quantity.
        mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
        mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
        mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
        mCheckCode = getIntent().getStringExtra("KEY_ITEM_BUY_CHECKCODE_KEY");
        // Only starts the request; the views are added later, when the callback fires.
        initModleViewDate();
        return mScrollView;
    }

    // 请求模型
    /**
     * initialize the model view of the activity.
     */
    private void initModleViewDate() {
        // get json param
        DetailModel<ModelViewTO> model = new DetailModel<ModelViewTO>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getContactInfoUri(""
                        + mItemTo.id, mCheckCode), JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(model, new AbstractDataCallback<ModelViewTO>(
                null, mContext) {

            @Override
            public void onSuccess(ModelViewTO t) {
                // use the model to init views
                if (t != null) {
                    // Views are built only for resultCode 200; any other code shows a failure
                    // toast and adds no views at all.
                    if (t.resultCode == 200) {
                        if (t.modelViewListTo != null) {
                            if(t.modelViewListTo != null && t.modelViewListTo.size() > 0){   
                                dynamicInitModleView(t.modelViewListTo);
                            }else{
                                Toast.makeText(mContext, "获取取货信息失败", Toast.LENGTH_SHORT)
                                .show();
                            }
                        } else {
                            Toast.makeText(mContext, "获取取货信息失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Runs after both branches above, so the purchase view is still added when
                        // the field list is missing or empty.
                        dynamicInitChildView();
                    } else {
                        Toast.makeText(mContext, "获取取货信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * if need contact info.
     * 
     * @param modelViewList the model
     */
    private void dynamicInitModleView(List<ModelViewItemTo> modelViewList) {
        // init model to views
        View view = mViewManger.getViewFromData(modelViewList);
        // Appends rather than replaces, so a second successful load would stack a duplicate set of
        // fields.
        mDynamicParamLayout.addView(view);
    }

    private void dynamicInitChildView() {
        // Passing mRunnable ties the purchase view's action to the value check and password prompt
        // in this activity.
        ItemBuyView view = new ItemBuyView(mContext, mRunnable, mItemTo,
                "Default");
        mDynamicChildLayout.addView(view);
    }

    private void dealBuy() {
        StringBuilder notice = new StringBuilder();
        notice.append("您的操作需要进行安全验证");

        // The notice text is set on the input layout before the dialog is shown, so it appears as
        // soon as the dialog opens.
        final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
        TextView noticeTextView = payPasswordInput.getNoticeTextView();
        noticeTextView.setText(notice.toString());
        DialogHelper.showInputPwConfirmDialog(payPasswordInput, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = payPasswordInput.getInput();
                // An empty password only produces a toast; no request is sent.
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else {
                    // A true FROM_BARGAIN extra sends the password to the bargain endpoint; false
                    // or missing places a normal buy order.
                    if(getIntent().getBooleanExtra("FROM_BARGAIN", false)){
                        dealBargain(input);
                    }else{
                        dealSumbit(input);
                    }
                }
            }
        });
    }
    private void dealBargain(String password){
        // The bargain request sends only the token, item id, password and the payPrice extra; the
        // dynamic field values are not included.
        Map<String, String> p = new HashMap<String, String>();
        p.put("token", JaltenorApp.token);
        p.put("itemId", String.valueOf(mItemTo.id));
        p.put("payPwd", password);
        p.put("payPrice", getIntent().getStringExtra("payPrice"));
        DetailModelUtil.getData(UriHelper.getOrderBargainUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {

            @Override
            public void onSuccess(JSONObject t) {
                
            }
            // The outcome is handled here from resultCode and resultMsg, while onSuccess does
            // nothing.
            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode,
                    String resultMsg) {
                if (resultCode == 200) {
                    Toast.makeText(mContext, "议价成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(mContext, MemberBargainActivity.class);
                    startActivity(intent);
                    // Finishing after opening the bargain list means pressing back will not return
                    // to this step.
                    finish();
                }else{
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    private void dealSumbit(String password) {
        Map<String, String> map = new HashMap<String, String>();
        // Dynamic values are copied in first, so the fixed keys put afterwards override any field
        // with the same name. For example, a dynamic field named "quantity" is replaced by
        // mQuantity.
        Map<String, String> value = mViewManger.getValueOfViews();
        for (String key : value.keySet()) {
            map.put(key, value.get(key));
        }
        map.put("token", UriHelper.getToken());
        map.put("payPwd", password);
        map.put("itemId", "" + mItemTo.id);
        map.put("quantity", mQuantity);
        // With mCouponId "-1", null or empty, neither coupon key is sent; with "12", both couponId
        // and couponQuantity are added.
        if(TextUtils.isNotEmpty(mCouponId) && !"-1".equals(mCouponId)){
            map.put("couponId", mCouponId);
            map.put("couponQuantity", mCouponQuantity);
        }
        
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getOrderBuyUri(),
                JaltenorApp.get().getApiContext(), map);
        DetailModelUtil.getData(model,
                new AbstractDataCallback<JSONObject>(null, mContext) {

                    @Override
                    public void onSuccess(JSONObject t) {
                    }
                    @Override
                    public void onSucess4JSONObject(JSONObject t, int resultCode,
                            String resultMsg) {
                        if (resultCode == 200) {
                            // optString yields an empty string when orderId is missing, so the
                            // order screen still opens, with an empty id.
                            String orderId = t.optString("orderId");
                            Intent intent = new Intent();
                            intent.setClass(mContext, OrderActivity.class);
                            intent.putExtra(
                                    "KEY_ITEM_TO_ORDER_ID", orderId);
                            // Unlike the bargain path, this activity is not finished, so pressing
                            // back from the order screen returns here.
                            mContext.startActivity(intent);
                        } else {
                            // Falls back to a fixed failure text when the server sends no message.
                            String s = (TextUtils.isEmpty(resultMsg)) ? "验证失败":resultMsg;
                            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected View getMainView() {
        // Returns null; the layout is built and returned in getMainViewInOnCreateMethod.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so the app-wide current activity points here whenever
        // this screen is in front.
        JaltenorApp.get().setCurrentActivity(this);
        // The title and back handler are set again on every resume; the back button simply
        // delegates to onBackPressed.
        getNavigationBarWidget().setCustomStyle("填写取货信息",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                });
    }
}
