/*
 * Reads a bargain response into a BargainTO: result code, token, message, a minimum and a maximum
 * price, and a notice. Everything except the code is a string.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BargainTO;

import org.json.JSONObject;

public class BargainTOParser implements JsonParser<BargainTO> {

	@Override
	public String getDataType() {
		return Clz.BargainTO.name();
	}

	@Override
	public BargainTO parseObject(JSONObject o) throws ParserException {
		BargainTO to = new BargainTO();
		to.clz = Clz.BargainTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		// The price bounds stay as text, and an absent bound is an empty string, not zero.
		to.minPrice = o.optString("minPrice", "");
		to.maxPrice = o.optString("maxPrice", "");
		to.notice = o.optString("notice", "");
		return to;
	}

}
