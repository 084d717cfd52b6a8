/*
 * Lets the user offer a price for an item within a range fetched from the server, and passes a
 * valid offer on to the purchase step. initData reads the ItemTO and availBalance extras, shows
 * the item, and asynchronously fills minPrice and maxPrice; a non-200 result closes the screen.
 * The submit button runs check, which requires a whole number within the range and not above the
 * balance. It then starts ItemBuyStep4Activity with the item, a FROM_BARGAIN flag and the price
 * string, and finishes.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.BargainTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

public class ItemBargainActivity extends BaseActivity {

	private LinearLayout mRootview;
	// 标题是 title="当前商品可议价范围：最小值-最大值元"，注意了，里面的“数字”是从服务器取得的
	private TextView mTvBargainTitle;
	// 议价输入段
	private EditText mEtBargain;
	// 提交议价
	private Button mBtBargainSubmit;
	// 议价商品图
	private ImageView mIvBargainIcon;
	// 议价商品名称和价格
	private TextView mTvBargainPrice;
	private TextView mTvBargainbuyTitle;
	private TextView mTvBargainbuyNotice;
	// 议价商品窗口
	private RelativeLayout mRlBargainItemArea;
	
	private Context mContext;
	private ItemTO mItemTo;
	/**
	 * Balance passed in by the caller as a string; it is parsed as a double only when an offer is
	 * checked.
	 */
	private String mAvailBalance;
	// 议价
	protected String maxPrice;
	protected String minPrice;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = (LinearLayout) View.inflate(mContext,
				R.layout.item_bargain_activity, null);
		initView();
		initData();
		return mRootview;
	}

	// 从上一个画面传来的商品ItemTO用intent.putExtra("ItemTO", 游戏商品);
	private void initData() {
		// The ItemTO extra is required, since mItemTo.id is read right below.
		mItemTo = getIntent().getParcelableExtra("ItemTO");
		mAvailBalance = getIntent().getStringExtra("availBalance");
		// 从服务器取得议价范围
			DetailModelUtil.getData(UriHelper.getToBargainUri(String.valueOf(mItemTo.id)),
					null, new AbstractDataCallback<BargainTO>(null, mContext) {
						@Override
						public void onSuccess(BargainTO t) {
							// Any resultCode other than 200 shows the server's message and closes
							// the screen.
							if(t.resultCode == 200){
								minPrice = t.minPrice;
								maxPrice = t.maxPrice;
								mTvBargainTitle.setText("当前商品可议价范围："+ minPrice + "-" + maxPrice + "元");
								mTvBargainbuyNotice.setText(t.notice);
							}else{
								Toast.makeText(mContext, t.resultMsg, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
		mTvBargainbuyTitle.setText(mItemTo.title);
		mTvBargainPrice.setText("￥" + mItemTo.price);
		DetailBinderFactory.bindIconNoRoundCorner(mIvBargainIcon,
				mItemTo.gameLogo, null);
	}

	private void initView() {
		mTvBargainTitle = (TextView) mRootview.findViewById(R.id.tvBargainTitle);
		mEtBargain = (EditText) mRootview.findViewById(R.id.etBargain);
		mBtBargainSubmit = (Button) mRootview.findViewById(R.id.btBargainSubmit);
		mIvBargainIcon = (ImageView) mRootview.findViewById(R.id.ivBargainIcon);
		mTvBargainPrice = (TextView) mRootview.findViewById(R.id.tvBargainPrice);
		mTvBargainbuyTitle = (TextView) mRootview.findViewById(R.id.tvBargainbuyTitle);
		mTvBargainbuyNotice = (TextView) mRootview.findViewById(R.id.tvBargainbuyNotice);

		mRlBargainItemArea = (RelativeLayout) mRootview
				.findViewById(R.id.rlBargainItemArea);

		// Tapping the item summary opens its detail screen with the item, its gameId and its
		// title.
		mRlBargainItemArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						GameItemDetailActvity.class);
				intent.putExtra("ItemTO", mItemTo);
				intent.putExtra("gameId", mItemTo.gameId);
				intent.putExtra("title", mItemTo.title);
				mContext.startActivity(intent);
			}
		});

		mBtBargainSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String payPrice = check();
				// check returns null after showing its own toast on every failure, so only a
				// validated price reaches the next step.
				if(!TextUtils.isEmpty(payPrice)){
					Intent intent = new Intent(mContext, ItemBuyStep4Activity.class);
					intent.putExtra("KEY_ITEM_TO", mItemTo);
					intent.putExtra("FROM_BARGAIN", true);
					intent.putExtra("payPrice", payPrice);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 议价金额验证
	 * @return 合法的议价金额，不合法时为 null
	 */
	private String check() {
		String payPrice = mEtBargain.getText().toString();
		if(TextUtils.isEmpty(payPrice)){
			Toast.makeText(mContext, "议价不能为空", Toast.LENGTH_SHORT).show();
			payPrice = null;
		}else{
			try {
				// Only whole numbers pass. Input such as "150.5", or bounds still null because the
				// range has not loaded, throws and falls to the invalid-amount toast.
				int price = Integer.parseInt(payPrice);
				// Both bounds are inclusive, so with a range of 100-200 both 100 and 200 are
				// accepted.
				if (price < Integer.parseInt(minPrice) || price > Integer.parseInt(maxPrice)) {
					Toast.makeText(mContext, "议价超出范围", Toast.LENGTH_SHORT).show();
					payPrice = null;
				}else{
					double availBalance = Double.parseDouble(mAvailBalance);
					// An offer equal to the balance passes, but with a balance of "120.5" an offer
					// of 150 is refused.
					if (availBalance<price) {
						Toast.makeText(mContext, "余额不足，请充值后再试", Toast.LENGTH_SHORT).show();
						payPrice = null;
					}
				}
	        } catch(Exception e) {
	        	Toast.makeText(mContext, "输入的金额不合法", Toast.LENGTH_SHORT).show();
	        	payPrice = null;
	        }
		}
		return payPrice;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {

		super.onResume();
		 JaltenorApp.get().setCurrentActivity(this);
		 getNavigationBarWidget().setCustomStyle("商品议价", new View.OnClickListener() {
		
		 @Override
		 public void onClick(View arg0) {
		 onBackPressed();
		 }
		 });
	}

	@Override
	public void onBackPressed() {
		// Back, including the navigation bar's back button set in onResume, simply closes this
		// screen.
		finish();
	}

}
