/*
 * Reads only the status part of a bind response into a BindResultTO: its result code, token and
 * message.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BindResultTO;

import org.json.JSONObject;

public class BindResultTOParser implements JsonParser<BindResultTO> {

	@Override
	public String getDataType() {
		return Clz.BindResultTO.name();
	}

	@Override
	public BindResultTO parseObject(JSONObject o) throws ParserException {
		BindResultTO to = new BindResultTO();
		to.clz = Clz.BindResultTO;
		to.dataType = DataType.Dir;
		// A response without resultCode yields -1, and one without a message yields an empty
		// string.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		return to;
	}

}
