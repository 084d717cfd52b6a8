/*
 * Maps an order response onto an OrderTO. Scalar fields are read with fallbacks, and a nested
 * "orderStatus" object is converted by parseStatusTO only when it is present.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.OrderState;
import com.jaltenor.trade.assistor.data.to.OrderTO;

import org.json.JSONObject;

public class OrderTOParser implements JsonParser<OrderTO> {

	@Override
	public String getDataType() {
		return Clz.OrderTO.name();
	}

	@Override
	public OrderTO parseObject(JSONObject o) throws ParserException {
		OrderTO to = new OrderTO();
		to.clz = Clz.OrderTO;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token","");
		to.orderId = o.optInt("orderId", -1);
		// itemPrice and couponPrice are integers with -1 for absent keys, while itemFee is kept as
		// a string.
		to.itemPrice = o.optInt("itemPrice", -1);
		// Without an explicit fallback, org.json's optString returns an empty string when
		// "itemFee" is absent.
		to.itemFee=o.optString("itemFee");
		to.couponPrice = o.optInt("couponPrice", -1);
		to.orderNo = o.optString("orderNo", "");
		to.orderType = o.optString("orderType", "");
		to.itemId = o.optString("itemId","");
		to.itemTitle = o.optString("itemTitle","");
		to.gameIcon = o.optString("gameIcon","");
		to.createdDate = o.optString("createdDate","");
		to.differenceDesc = o.optString("differenceDesc", "");
		to.arbitrateDesc = o.optString("arbitrateDesc", "");
		to.arbitrateResult = o.optString("arbitrateResult", "");
		to.notice = o.optString("notice", "");
		to.canArbitrate = o.optBoolean("canArbitrate", false);
		to.isSeller = o.optBoolean("isSeller", false);
		// sellerGrade defaults to 1, not -1 like the other numeric fields.
		to.sellerGrade = o.optInt("sellerGrade", 1);
		to.hasCsAdmin = o.optBoolean("hasCsAdmin", false);
		to.completeDate = o.optString("completeDate", "");
		JSONObject object = o.optJSONObject("orderStatus");
		// orderStatus stays unset when the key is absent or not an object, so callers must handle
		// null.
		if(object!=null){
			to.orderStatus = parseStatusTO(object);
		}
		return to;
	}

	/**
	 * Reads the status id as a string and its description, each falling back to an empty string.
	 */
	private OrderState parseStatusTO(JSONObject j) {
		OrderState state = new OrderState();
		state.dataType = DataType.Item;
		state.description = j.optString("description", "");
		state.id = j.optString("id", "");
		return state;
	}



}
