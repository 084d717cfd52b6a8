/*
 * Reads a single box item response into a BoxItemTO: its result code, token, message and a content
 * string.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BoxItemTO;

import org.json.JSONObject;

public class BoxItemTOParser implements JsonParser<BoxItemTO> {

	@Override
	public String getDataType() {
		return Clz.BoxItemTO.name();
	}

	@Override
	public BoxItemTO parseObject(JSONObject o) throws ParserException {
		BoxItemTO to = new BoxItemTO();
		to.clz = Clz.BoxItemTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		// content is passed through as text, empty when absent, and is not parsed further.
		to.content = o.optString("content", "");
		return to;
	}

}
