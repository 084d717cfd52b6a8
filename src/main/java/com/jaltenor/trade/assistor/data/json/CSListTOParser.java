/*
 * Builds a CSListTO from a status text and an array of agents. Each agent has a string id, a
 * session key, a name and an icon.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.data.to.CSListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service agents of an order (order/{id}/listCs).
 */
public class CSListTOParser implements JsonParser<CSListTO> {

	@Override
	public String getDataType() {
		return Clz.CSListTO.name();
	}

	@Override
	public CSListTO parseObject(JSONObject o) throws ParserException {
		CSListTO to = new CSListTO();
		to.clz = Clz.CSListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// csStatusInfo is a plain string, empty when absent.
		to.csStatusInfo = o.optString("csStatusInfo", "");
		// The agent list exists even when csItemList is missing, so an empty list means no agents
		// were sent.
		to.csItemList = new ArrayList<CSListItemTO>();
		JSONArray jsonArray = o.optJSONArray("csItemList");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped.
				if (j != null) {
					CSListItemTO t = new CSListItemTO();
					t.clz = Clz.CSListTO;
					t.dataType = DataType.Item;
					t.id = j.optString("id", "");
					// sessionKey is copied as sent, empty when absent, and nothing here checks it.
					t.sessionKey = j.optString("sessionKey", "");
					t.name = j.optString("name", "");
					t.icon = j.optString("icon", "");
					to.csItemList.add(t);
				}
			}
		}
		return to;
	}

}
