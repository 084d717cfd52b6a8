/*
 * Turns a logout response into a LogoutTO that carries only its result code.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.LogoutTO;

import org.json.JSONObject;

public class LogoutTOParser implements JsonParser<LogoutTO> {

	@Override
	public String getDataType() {
		return Clz.LogoutTO.name();
	}




	@Override
	public LogoutTO parseObject(JSONObject json_object) throws ParserException {
		LogoutTO t = new LogoutTO();
		t.dataType = DataType.Item;
		t.clz = Clz.LogoutTO;
		// The only value read from the response; -1 when "resultCode" is absent, narrowed to
		// short.
		t.resultCode = (short) json_object.optInt("resultCode", -1);
		return t;
	}

	
}
