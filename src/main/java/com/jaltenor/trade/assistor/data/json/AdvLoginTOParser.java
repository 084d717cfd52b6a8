/*
 * Reads just an id and a description into an AdvLoginTO. Unlike most parsers here, it takes no
 * result code or token from the response.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AdvLoginTO;

import org.json.JSONObject;

public class AdvLoginTOParser implements JsonParser<AdvLoginTO> {

	@Override
	public String getDataType() {
		return Clz.AdvLoginTO.name();
	}

	@Override
	public AdvLoginTO parseObject(JSONObject o) throws ParserException {
		AdvLoginTO to = new AdvLoginTO();
		to.clz = Clz.AdvLoginTO;
		to.dataType = DataType.Dir;
		// The id is read as a long and is -1 when missing.
		to.id = o.optLong("id", -1);
		to.description = o.optString("description", "");
		return to;
	}

}
