/*
 * Starts a purchase or a bargain for an item through the member safety check. toBuy first asks the
 * server (order/toBuy) for the buyer's data, packs the answer into an intent for
 * ItemBuyStep1Activity and hands that intent to MemberFastModifyUtil.safetyVerification instead of
 * starting it. toBargain skips the server call and hands over an ItemBargainActivity intent
 * directly.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.ItemBargainActivity;
import com.jaltenor.trade.assistor.ui.ItemBuyStep1Activity;

import org.json.JSONObject;

/**
 * Starts buying or bargaining for a listed item, after the account's safety check.
 */
public class BuyUtil {
	private static BuyUtil mInstance;

	private BuyUtil() {
	}

	public static BuyUtil getInstance() {
		if (mInstance == null) {
			mInstance = new BuyUtil();
		}
		return mInstance;
	}

	/**
	 * order/toBuy gives the buyer's phone and balance, the value of the quantity and whether an SMS
	 * code is needed; then ItemBuyStep1Activity opens.
	 */
	public void toBuy(final Context context, final ItemTO item, final int quantity) {
		// The item id is sent as a string, together with the quantity and item.isStock; the
		// response arrives through the callback below.
		DetailModelUtil.getData(UriHelper.getGoBuyUri(String.valueOf(item.id), quantity, item.isStock), null,
				new AbstractDataCallback<JSONObject>(null, context) {
					@Override
					public void onSuccess(JSONObject result) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
						// Only code 200 leads to the buy screen; any other code just shows a
						// toast.
						if (resultCode == 200) {
							Intent intent = new Intent(context, ItemBuyStep1Activity.class);
							intent.putExtra("KEY_ITEM_TO", item);
							intent.putExtra("KEY_PHONENUM", t.optString("phoneNum", ""));
							intent.putExtra("KEY_AVAIL_BALANCE", t.optString("availBalance", ""));
							// The quantity goes in twice: as a string under KEY_QUANTITY and as an
							// int under buyNum.
							intent.putExtra("KEY_QUANTITY", String.valueOf(quantity));
							intent.putExtra("KEY_ITEM_VALUE", t.optString("itemValue", ""));
							// A missing needCheckCode field counts as true, so the SMS code is
							// asked for unless the server says otherwise.
							intent.putExtra("NEEDCHECKCODE", t.optBoolean("needCheckCode", true));
							// read by MemberFastModifyActivity to buy again after an auto-registered user's check
							intent.putExtra("ItemTO", item);
							intent.putExtra("buyNum", quantity);
							// The intent is not started here; safetyVerification receives it
							// together with the action title.
							MemberFastModifyUtil.getInstance().safetyVerification(context, "购买商品", intent, null);
						} else {
							// An empty or null message falls back to "网络错误".
							Toast.makeText(context, TextUtils.isEmpty(resultMsg) ? "网络错误" : resultMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * ItemBargainActivity with the balance that the safety check has just read.
	 */
	public void toBargain(Context context, ItemTO item) {
		Intent intent = new Intent(context, ItemBargainActivity.class);
		intent.putExtra("ItemTO", item);
		MemberFastModifyUtil.getInstance().safetyVerification(context, "我的议价", intent, null);
	}
}
